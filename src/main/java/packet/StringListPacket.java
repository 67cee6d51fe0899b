package packet;

import java.util.ArrayList;
import java.util.List;

import codec.PacketWriter;
import codec.PackUtils;

import protocol.Packet;

/**
 * Carries a list holding exactly one string.
 */
public class StringListPacket extends Packet {
    List<String> values;

    public StringListPacket(String s) {
        values = new ArrayList<>(1);
        values.add(s);
    }

    @Override
    public byte getType() {
        return 8;
    }

    @Override
    public byte getVersion() {
        return 2;
    }

    @Override
    public PacketWriter encode() {
        PacketWriter writer = new PacketWriter();
        // Encoded as varint count 1, then a varint byte length and the UTF-8 bytes. A null or
        // empty string is written as length 0.
        PackUtils.marshalCollection(writer, this.values);
        return writer;
    }
}
