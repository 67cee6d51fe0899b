/*
 * Reply for service 6, command "1", that decodes a list of property records.
 */
package app.protocol.reply;

import com.qiyukf.desk.nimlib.push.packet.pack.Unpack;
import com.qiyukf.desk.nimlib.push.packet.pack.PackHelper;

import app.persist.PersistableSparseArray;

import java.util.ArrayList;
import java.util.List;

import com.qiyukf.desk.nimlib.biz.response.Response;
import com.qiyukf.desk.nimlib.biz.response.ResponseID;

@ResponseID(command = "1", service = 6)
public class ItemListReply extends Response {
    private List<PersistableSparseArray> items;

    @Override
    public Unpack unpackBody(Unpack reader) throws Exception {
        // The body starts with a variable-length count followed by that many records. A count of 0
        // gives an empty list, and getItems returns null until a body is unpacked.
        this.items = new ArrayList();
        int len = reader.popVarInt();
        for (int i = 0; i < len; i++) {
            this.items.add(PackHelper.unpackProperty(reader));
        }
        return null;
    }

    public List<PersistableSparseArray> getItems() {
        return this.items;
    }
}
