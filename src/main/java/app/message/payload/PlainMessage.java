package app.message.payload;

import codec.PacketWriter;
import packet.Packet;

public class PlainMessage extends Packet {

    @Override
    public byte getServiceId() {
        return 0x02;
    }

    @Override
    public byte getCommandId() {
        return 0x01;
    }

    /**
     * The body is always empty, so this message carries nothing but its service and command ids.
     */
    @Override
    public PacketWriter buildBody() {
        return new PacketWriter();
    }

}
