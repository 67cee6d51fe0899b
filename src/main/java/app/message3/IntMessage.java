package app.message3;

import codec.PacketWriter;
import packet.Packet;

public class IntMessage extends Packet {
    private int value;

    @Override
    public byte getType() {
        return 1;
    }

    @Override
    public byte getPriority() {
        return 6;
    }

    @Override
    public PacketWriter toEntity() {
        return new PacketWriter()
                .putInt(value);
    }

    public void setValue(int value) {
        this.value = value;
    }
}
