/*
 * Command IDs for the notify service; 0x07 has no constant here, and the two YSF_ IDs sit apart at
 * 100 and 101.
 */
package com.qiyukf.desk.nimlib.biz.constant;

public interface INotifyService {
    interface CommandId {
        byte CTOC = 0x01;
        byte STOC = 0x02;
        byte MARK_READ = 0x03;
        byte SYNC_UNREAD_MSG = 0x04;
        byte BATCH_MARK_READ = 0x05;
        byte SYNC_SYSTEM_MESSAGE = 0x06;

        byte SYNC_AVCHAT_RECORD = 0x08;
        byte SYNC_ROAMING_MSG = 0x09;

        byte YSF_UNREAD_MSG = 100;
        byte YSF_SYSTEM_MSG = 101;
    }
}
