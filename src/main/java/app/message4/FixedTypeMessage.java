package app.message4;

import app.persist.PersistableSparseArray;
import codec.PacketWriter;
import protocol.Packet;

/**
 * Request with module 7, command 1, carrying one marshallable config.
 */
public class FixedTypeMessage extends Packet {

    private PersistableSparseArray config;

    @Override
    public byte getCommandId() {
        return 1;
    }

    @Override
    public byte getModuleId() {
        return 7;
    }

    @Override
    public PacketWriter pack() {
        return new PacketWriter()
                .putMarshallable(config);
    }

    /**
     * Returns the stored reference, not a copy. CounterTask writes into it before sending.
     */
    public PersistableSparseArray getConfig() {
        return config;
    }

    public void setConfig(PersistableSparseArray config) {
        this.config = config;
    }

}
