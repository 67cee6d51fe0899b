/*
 * Defines the heartbeat request, service 1 command 2, which uses an empty Pack as its body.
 */
package com.qiyukf.desk.nimlib.push.biz.request;

import com.qiyukf.desk.nimlib.biz.request.Request;
import com.qiyukf.desk.nimlib.push.packet.pack.Pack;

/**
 * 收发协议的心跳请求包
 */
public class KeepAliveRequest extends Request {
    @Override
    public byte getServiceId() {
        return 1;
    }

    @Override
    public byte getCommandId() {
        return 2;
    }

    @Override
    public Pack packRequest() {
        return new Pack();
    }
}
