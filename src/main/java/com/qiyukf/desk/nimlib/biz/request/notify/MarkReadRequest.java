/*
 * Marks one message read via service 4, command 3; the body is the message id as a long followed
 * by a marshalled PacketHeader.
 */
package com.qiyukf.desk.nimlib.biz.request.notify;

import com.qiyukf.desk.nimlib.biz.request.Request;
import com.qiyukf.desk.nimlib.push.packet.PacketHeader;
import com.qiyukf.desk.nimlib.push.packet.pack.Pack;

public class MarkReadRequest extends Request {

    private long msgId;
    /**
     * This header is separate from the inherited one that getPacketHeader returns; the caller sets
     * it and it is written only into the body.
     */
    private PacketHeader header;

    @Override
    public Pack packRequest() {
        Pack pack = new Pack();
        pack.putLong(msgId);
        pack.putMarshallable(header);
        return pack;
    }

    @Override
    public byte getServiceId() {
        return 4;
    }

    @Override
    public byte getCommandId() {
        return 3;
    }

    public void setMsgId(long msgId) {
        this.msgId = msgId;
    }

    public void setHeader(PacketHeader header) {
        this.header = header;
    }
}
