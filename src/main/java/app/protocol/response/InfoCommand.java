package app.protocol.response;

import app.persist.PersistableSparseArray;
import codec.PackUtils;
import codec.PacketReader;
import command.BaseCommand;
import command.Command;

/**
 * Response to command "1" of service 7. The payload is a single sparse array read by PackUtils.
 */
@Command(command = "1", service = 7)
public class InfoCommand extends BaseCommand {
    private PersistableSparseArray data;

    @Override
    public PacketReader unpack(PacketReader reader) throws Exception {
        data = PackUtils.unpackSparseArray(reader);
        return null;
    }

    /**
     * Null until unpack has run.
     */
    public PersistableSparseArray getData() {
        return data;
    }
}
