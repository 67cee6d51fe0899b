package app.message.payload;

import codec.PacketWriter;
import packet.Packet;

/**
 * The body is the int type followed by the raw data bytes, and readers must take them in that
 * order.
 */
public class RawBytesMessage extends Packet {

    private int type;
    private byte[] data;

    public RawBytesMessage(int type, byte[] data) {
        this.type = type;
        this.data = data;
    }

    @Override
    public byte getServiceId() {
        return 0x01;
    }

    @Override
    public byte getCommandId() {
        return 0x01;
    }

    @Override
    public PacketWriter buildBody() {
        PacketWriter writer = new PacketWriter();
        writer.putInt(this.type);
        writer.putBytes(this.data);
        return writer;
    }

}
