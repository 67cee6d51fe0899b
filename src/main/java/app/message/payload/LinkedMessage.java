package app.message.payload;

import app.persist.PersistableSparseArray;
import codec.PacketWriter;
import packet.Packet;

public class LinkedMessage extends Packet {

    private PersistableSparseArray payload;

    @Override
    public byte getServiceId() {
        return 0x01;
    }

    @Override
    public byte getCommandId() {
        return 0x05;
    }

    /**
     * This uses the same body as ContextMessage, a single marshalled payload, but under service
     * 0x01 and command 0x05.
     */
    @Override
    public PacketWriter buildBody() {
        return new PacketWriter().putMarshallable(this.payload);
    }

    public void setPayload(PersistableSparseArray payload) {
        this.payload = payload;
    }

}
