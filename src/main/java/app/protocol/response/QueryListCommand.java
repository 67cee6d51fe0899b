/*
 * Response for command "6" of service 7, whose body is a count followed by that many property
 * blocks.
 */
package app.protocol.response;

import java.util.ArrayList;
import java.util.List;

import app.persist.PersistableSparseArray;
import com.qiyukf.desk.nimlib.push.packet.pack.PackHelper;
import com.qiyukf.desk.nimlib.push.packet.pack.Unpack;
import com.qiyukf.desk.nimlib.biz.response.Response;
import com.qiyukf.desk.nimlib.biz.response.ResponseID;

@ResponseID(command = "6", service = 7)
public class QueryListCommand extends Response {
    private List<PersistableSparseArray> items;

    @Override
    public Unpack unpackBody(Unpack reader) throws Exception {
        // The leading int sizes the list, so 0 yields an empty list, 3 reads three blocks in
        // order, and a negative count makes the ArrayList constructor throw
        // IllegalArgumentException.
        int count = reader.popInt();
        items = new ArrayList<>(count);
        for (int i = 0; i < count; i++) {
            items.add(PackHelper.unpackProperty(reader));
        }
        return null;
    }

    public List<PersistableSparseArray> getItems() {
        return items;
    }
}
