/*
 * Command IDs for the link service: key exchange and heartbeat.
 */
package com.qiyukf.desk.nimlib.biz.constant;

public interface ILinkService {
    interface CommandId {
        byte CID_EXCHANGE_KEY = 0x01;
        byte CID_HEARTBEAT = 0x02;
    }
}
