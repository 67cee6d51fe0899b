/*
 * Parses the body of the service 2, command "8" response as a string list, read with
 * PackHelper.unpackStrings and returned by getNames.
 */
package command;

import java.util.List;

import com.qiyukf.desk.nimlib.push.packet.pack.PackHelper;
import com.qiyukf.desk.nimlib.push.packet.pack.Unpack;

import com.qiyukf.desk.nimlib.biz.response.Response;
import com.qiyukf.desk.nimlib.biz.response.ResponseID;

@ResponseID(command = "8", service = 2)
public class StringListResponse extends Response {
    private List<String> names;

    @Override
    public Unpack unpackBody(Unpack reader) throws Exception {
        names = PackHelper.unpackStrings(reader);
        return null;
    }

    public List<String> getNames() {
        return names;
    }
}
