package app.message.payload;

import app.persist.PersistableSparseArray;
import codec.PacketWriter;
import packet.Packet;

public class ContextMessage extends Packet {

    private PersistableSparseArray payload;

    @Override
    public byte getServiceId() {
        return 0x02;
    }

    @Override
    public byte getCommandId() {
        return 0x02;
    }

    /**
     * Set the payload before building, because the body holds nothing but the marshalled payload.
     */
    @Override
    public PacketWriter buildBody() {
        PacketWriter writer = new PacketWriter();
        writer.putMarshallable(this.payload);
        return writer;
    }

    public void setPayload(PersistableSparseArray payload) {
        this.payload = payload;
    }

}
