package app.message3;

import app.persist.PersistableSparseArray;
import codec.PacketWriter;
import packet.Packet;

public class ObjectMessage extends Packet {
    private PersistableSparseArray payload;

    @Override
    public byte getType() {
        return 5;
    }

    @Override
    public byte getPriority() {
        return 6;
    }

    @Override
    public PacketWriter toEntity() {
        PacketWriter pw = new PacketWriter();
        pw.putMarshallable(payload);
        return pw;
    }

    public void setPayload(PersistableSparseArray payload) {
        this.payload = payload;
    }
}
