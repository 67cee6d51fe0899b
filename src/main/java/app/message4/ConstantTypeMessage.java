package app.message4;

import app.persist.PersistableSparseArray;
import codec.PacketWriter;
import protocol.Packet;

/**
 * Request with module 7, command 7. The body is only the marshalled config.
 */
public class ConstantTypeMessage extends Packet {

    private PersistableSparseArray config;

    @Override
    public byte getCommandId() {
        return 7;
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

    public void setConfig(PersistableSparseArray config) {
        this.config = config;
    }

}
