package app.message;

import codec.PacketReader;
import codec.PackUtils;
import app.persist.PersistableSparseArray;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import command.BaseCommand;
import command.Command;

@Command(command = { "4", "9", "100", "101" }, service = 4)
public class SortedItemListResponse extends BaseCommand {

    private List<PersistableSparseArray> items;

    // 按键 7 的值升序排列
    private void sortItems(List<PersistableSparseArray> items) {
        // Sorts in place, ascending by key 7. Collections.sort is stable, so entries with equal
        // keys keep their wire order.
        Collections.sort(items, new Comparator<PersistableSparseArray>() {
            @Override
            public int compare(PersistableSparseArray o1, PersistableSparseArray o2) {
                long diff = o1.getLong(7) - o2.getLong(7);
                if (diff == 0L) {
                    return 0;
                }
                // Returns only the sign of the difference rather than casting it to int, which
                // would truncate differences outside the int range.
                return (diff > 0L) ? 1 : -1;
            }
        });
    }

    @Override
    public PacketReader parse(PacketReader reader) throws Exception {
        int length = reader.readLength();
        items = new ArrayList<>(length);
        for (int i = 0; i < length; i++) {
            PersistableSparseArray data = PackUtils.readPackMap(reader);
            items.add(data);
        }
        sortItems(items);
        return null;
    }

    public List<PersistableSparseArray> getItems() {
        return items;
    }
}
