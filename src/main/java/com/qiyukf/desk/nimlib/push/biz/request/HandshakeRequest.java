/*
 * Builds the handshake request, service 1 command 1, whose body is the version as an int followed
 * by the data bytes written raw.
 */
package com.qiyukf.desk.nimlib.push.biz.request;

import com.qiyukf.desk.nimlib.biz.request.Request;
import com.qiyukf.desk.nimlib.push.packet.pack.Pack;

/**
 * 握手请求
 */

public class HandshakeRequest extends Request {

    /**
     * Both fields are set only through the constructor and read back only when packing.
     */
    private int version;
    private byte[] data;

    public HandshakeRequest(int version, byte[] data) {
        this.version = version;
        this.data = data;
    }

    @Override
    public Pack packRequest() {
        Pack pack = new Pack();
        pack.putInt(version);
        pack.putRaw(data);
        return pack;
    }

    @Override
    public byte getServiceId() {
        return 1;
    }

    @Override
    public byte getCommandId() {
        return 1;
    }
}
