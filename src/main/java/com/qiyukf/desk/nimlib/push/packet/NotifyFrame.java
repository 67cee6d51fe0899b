/*
 * Pairs a message id with a PacketHeader and serializes them as a long followed by the header.
 */
package com.qiyukf.desk.nimlib.push.packet;

import com.qiyukf.desk.nimlib.push.packet.marshal.Marshallable;
import com.qiyukf.desk.nimlib.push.packet.pack.Pack;
import com.qiyukf.desk.nimlib.push.packet.pack.Unpack;

public class NotifyFrame implements Marshallable {
    public Long msgId;
    public PacketHeader header;

    @Override
    public void marshal(Pack p) {
        // marshal and unmarshal must keep the same field order, or decoding misreads the frame.
        p.putLong(msgId);
        p.putMarshallable(header);
    }

    @Override
    public void unmarshal(Unpack p) {
        msgId = p.popLong();
        header = new PacketHeader();
        p.popMarshallable(header);
    }


    @Override
    public String toString() {
        return "NotifyFrame [MSGID " + msgId + ", header " + header + "]";
    }
}
