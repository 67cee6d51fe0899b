/*
 * Response registered for commands "2" and "101" of service 7, whose body is a single property
 * block read by PackHelper.unpackProperty into data.
 */
package app.protocol.response;

import app.persist.PersistableSparseArray;
import com.qiyukf.desk.nimlib.push.packet.pack.PackHelper;
import com.qiyukf.desk.nimlib.push.packet.pack.Unpack;
import com.qiyukf.desk.nimlib.biz.response.Response;
import com.qiyukf.desk.nimlib.biz.response.ResponseID;

@ResponseID(command = {"2", "101"}, service = 7)
public class DetailCommand extends Response {
    private PersistableSparseArray data;

    @Override
    public Unpack unpackBody(Unpack reader) throws Exception {
        data = PackHelper.unpackProperty(reader);
        // Returns null after reading; data stays null until unpackBody has run.
        return null;
    }

    public PersistableSparseArray getData() {
        return data;
    }
}
