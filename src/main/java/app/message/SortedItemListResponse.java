/*
 * Decodes a response body into property records like the unsorted variant, then orders them by the
 * long stored under key 7. Decoding and sorting happen together in unpackBody, so getItems returns
 * the sorted list afterwards and null before decoding.
 */
package app.message;

import com.qiyukf.desk.nimlib.push.packet.pack.Unpack;
import com.qiyukf.desk.nimlib.push.packet.pack.PackHelper;
import app.persist.PersistableSparseArray;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import com.qiyukf.desk.nimlib.biz.response.Response;
import com.qiyukf.desk.nimlib.biz.response.ResponseID;

@ResponseID(command = { "4", "9", "100" }, service = 4)
public class SortedItemListResponse extends Response {

    private List<PersistableSparseArray> items;

    // 按键 7 的值升序排列
    private void sortItems(List<PersistableSparseArray> items) {
        Collections.sort(items, new Comparator<PersistableSparseArray>() {
            @Override
            public int compare(PersistableSparseArray o1, PersistableSparseArray o2) {
                // Compares the key-7 values by their long difference and reduces it to -1, 0 or 1
                // for the int result. For example, 5 and 9 give -4, which becomes -1, so the
                // record holding 5 sorts first.
                long diff = o1.getLong(7) - o2.getLong(7);
                if (diff == 0L) {
                    return 0;
                }
                return (diff > 0L) ? 1 : -1;
            }
        });
    }

    @Override
    public Unpack unpackBody(Unpack reader) throws Exception {
        int length = reader.popVarInt();
        items = new ArrayList<>(length);
        for (int i = 0; i < length; i++) {
            PersistableSparseArray data = PackHelper.unpackProperty(reader);
            items.add(data);
        }
        // Sorting runs after every record has been read. Collections.sort is stable, so records
        // with equal key-7 values keep the order they had on the wire.
        sortItems(items);
        return null;
    }

    public List<PersistableSparseArray> getItems() {
        return items;
    }
}
