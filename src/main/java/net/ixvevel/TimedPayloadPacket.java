package net.ixvevel;

import codec.PacketWriter;

import protocol.Packet;

import marshal.Payload;

public class TimedPayloadPacket extends Packet{
    private long timestamp;
    private Payload payload;

    @Override
    public byte getCommand() {
        return 3;
    }

    @Override
    public byte getVersion() {
        return 4;
    }

    public void setPayload(Payload payload) {
        this.payload = payload;
    }

    /**
     * The timestamp long precedes the marshalled payload, and readers must use the same order. An
     * unset timestamp encodes as 0.
     */
    @Override
    public PacketWriter encode() {
        PacketWriter writer = new PacketWriter();
        writer.putLong(timestamp);
        writer.putMarshallable(payload);
        return writer;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }
}
