/*
 * Unwraps a notify packet for service 4, commands 1 and 2. It reads a notify id and an inner
 * packet header, then rebuilds the inner packet as a fresh Unpack of that header followed by the
 * remaining bytes. That Unpack is returned for further parsing.
 */
package com.qiyukf.desk.nimlib.push.biz.response;

import com.qiyukf.desk.nimlib.biz.response.Response;
import com.qiyukf.desk.nimlib.biz.response.ResponseID;
import com.qiyukf.desk.nimlib.log.NimLog;
import com.qiyukf.desk.nimlib.push.packet.PacketHeader;
import com.qiyukf.desk.nimlib.push.packet.pack.Pack;
import com.qiyukf.desk.nimlib.push.packet.pack.Unpack;

/**
 * 消息通知包
 */
@ResponseID(service = 4, command = {"1", "2"})
public class NotifyResponse extends Response {
    private long notifyId;
    private PacketHeader innerHeader;

    @Override
    public Unpack unpackBody(Unpack unpack) throws Exception {
        notifyId = unpack.popLong();

        innerHeader = new PacketHeader();
        innerHeader.unmarshal(unpack);
        // The inner packet's own serial id is discarded and replaced based on the outer command
        // id: command 2 yields 0 and any other command yields 1.
        if (header.getCommandId() == 2) {
            innerHeader.setSerialId((short) 0);
        } else {
            innerHeader.setSerialId((short) 1);
        }

        NimLog.core("packet in notify: " + innerHeader);

        Pack pk = new Pack();
        pk.putMarshallable(innerHeader);
        pk.putBuffer(unpack.getBuffer());
        return new Unpack(pk.getBuffer());
    }

    public long getNotifyId() {
        return notifyId;
    }

    public PacketHeader getInnerHeader() {
        return innerHeader;
    }
}
