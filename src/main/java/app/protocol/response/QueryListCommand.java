package app.protocol.response;

import java.util.ArrayList;
import java.util.List;

import app.persist.PersistableSparseArray;
import codec.PackUtils;
import codec.PacketReader;
import command.BaseCommand;
import command.Command;

/**
 * Response to command "6" of service 7. The payload is an int count followed by that many sparse
 * arrays.
 */
@Command(command = "6", service = 7)
public class QueryListCommand extends BaseCommand {
    private List<PersistableSparseArray> items;

    @Override
    public PacketReader unpack(PacketReader reader) throws Exception {
        // A count of zero gives an empty list. A negative count makes the ArrayList constructor
        // throw IllegalArgumentException.
        int count = reader.readInt();
        items = new ArrayList<>(count);
        for (int i = 0; i < count; i++) {
            items.add(PackUtils.unpackSparseArray(reader));
        }
        return null;
    }

    /**
     * Null until unpack has run.
     */
    public List<PersistableSparseArray> getItems() {
        return items;
    }
}
