/*
 * Response for command "1" of service 7 that reads exactly one property block from the body into
 * data; getData returns null if unpackBody has not run.
 */
package app.protocol.response;

import app.persist.PersistableSparseArray;
import com.qiyukf.desk.nimlib.push.packet.pack.PackHelper;
import com.qiyukf.desk.nimlib.push.packet.pack.Unpack;
import com.qiyukf.desk.nimlib.biz.response.Response;
import com.qiyukf.desk.nimlib.biz.response.ResponseID;

@ResponseID(command = "1", service = 7)
public class InfoCommand extends Response {
    private PersistableSparseArray data;

    @Override
    public Unpack unpackBody(Unpack reader) throws Exception {
        data = PackHelper.unpackProperty(reader);
        return null;
    }

    public PersistableSparseArray getData() {
        return data;
    }
}
