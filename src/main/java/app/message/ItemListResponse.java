/*
 * Decodes a response body into a list of property records. It reads a variable-length count first,
 * then unpacks that many records in the order they arrive. The list exists only after unpackBody
 * has run, so getItems returns null before decoding.
 */
package app.message;

import com.qiyukf.desk.nimlib.push.packet.pack.Unpack;
import com.qiyukf.desk.nimlib.push.packet.pack.PackHelper;
import app.persist.PersistableSparseArray;
import java.util.ArrayList;
import java.util.List;
import com.qiyukf.desk.nimlib.biz.response.Response;
import com.qiyukf.desk.nimlib.biz.response.ResponseID;

@ResponseID(command = { "6", "101" }, service = 4)
public class ItemListResponse extends Response {

    private List<PersistableSparseArray> items;

    @Override
    public Unpack unpackBody(Unpack reader) throws Exception {
        // The count sizes the list up front; a count of zero leaves an empty list rather than
        // null.
        int length = reader.popVarInt();
        items = new ArrayList<>(length);
        for (int i = 0; i < length; i++) {
            PersistableSparseArray data = PackHelper.unpackProperty(reader);
            items.add(data);
        }
        return null;
    }

    public List<PersistableSparseArray> getItems() {
        return items;
    }
}
