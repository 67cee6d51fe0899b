package app.message;

import codec.PacketReader;
import codec.PackUtils;
import app.persist.PersistableSparseArray;
import java.util.ArrayList;
import java.util.List;
import command.BaseCommand;
import command.Command;

@Command(command = { "6", "101" }, service = 4)
public class ItemListResponse extends BaseCommand {

    private List<PersistableSparseArray> items;

    @Override
    public PacketReader parse(PacketReader reader) throws Exception {
        // The count is read first; the loop then consumes exactly that many packed maps, and the
        // list keeps them in the order received.
        int length = reader.readLength();
        items = new ArrayList<>(length);
        for (int i = 0; i < length; i++) {
            PersistableSparseArray data = PackUtils.readPackMap(reader);
            items.add(data);
        }
        return null;
    }

    public List<PersistableSparseArray> getItems() {
        return items;
    }
}
