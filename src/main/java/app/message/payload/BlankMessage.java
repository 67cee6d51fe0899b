package app.message.payload;

import codec.PacketWriter;
import packet.Packet;

public class BlankMessage extends Packet {

    @Override
    public byte getServiceId() {
        return 0x06;
    }

    @Override
    public byte getCommandId() {
        return 0x02;
    }

    /**
     * The body is empty; this differs from PlainMessage only in its service and command ids.
     */
    @Override
    public PacketWriter buildBody() {
        return new PacketWriter();
    }

}
