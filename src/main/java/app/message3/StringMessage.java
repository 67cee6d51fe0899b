package app.message3;

import codec.PacketWriter;
import packet.Packet;

public class StringMessage extends Packet {
    private String text;

    public StringMessage(String text) {
        this.text = text;
    }

    @Override
    public byte getType() {
        return 4;
    }

    @Override
    public byte getPriority() {
        return 6;
    }

    @Override
    public PacketWriter toEntity() {
        return new PacketWriter().putString(text);
    }
}
