/*
 * Base for outgoing requests: each subclass supplies a service id, a command id and a Pack body.
 * The header is built from those two ids.
 */
package com.qiyukf.desk.nimlib.biz.request;

import com.qiyukf.desk.nimlib.push.packet.PacketHeader;
import com.qiyukf.desk.nimlib.push.packet.pack.Pack;

public abstract class Request {

    private PacketHeader header;

    private Object attachment;

    public abstract Pack packRequest();

    public abstract byte getServiceId();

    public abstract byte getCommandId();

    public PacketHeader getPacketHeader() {
        // The header is built once and then cached, so the ids are read only on the first call.
        if (header == null) {
            header = new PacketHeader(getServiceId(), getCommandId());
        }
        return header;
    }

    public Object getAttachment() {
        return attachment;
    }

    public void setAttachment(Object attachment) {
        this.attachment = attachment;
    }
}
