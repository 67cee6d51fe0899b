package app.protocol.response;

import app.persist.PersistableSparseArray;
import codec.PackUtils;
import codec.PacketReader;
import command.BaseCommand;
import command.Command;

/**
 * One class serves both command "2" and command "101" of service 7. Each carries a single sparse
 * array.
 */
@Command(command = {"2", "101"}, service = 7)
public class DetailCommand extends BaseCommand {
    private PersistableSparseArray data;

    @Override
    public PacketReader unpack(PacketReader reader) throws Exception {
        data = PackUtils.unpackSparseArray(reader);
        return null;
    }

    // Null until unpack has run.
    public PersistableSparseArray getData() {
        return data;
    }
}
