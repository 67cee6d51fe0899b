/*
 * Reply for service 6, command "3", whose body carries nothing; unpackBody reads no bytes and
 * returns null.
 */
package app.protocol.reply;

import com.qiyukf.desk.nimlib.push.packet.pack.Unpack;

import com.qiyukf.desk.nimlib.biz.response.Response;
import com.qiyukf.desk.nimlib.biz.response.ResponseID;

@ResponseID(command = "3", service = 6)
public class EmptyReply extends Response {
    @Override
    public Unpack unpackBody(Unpack r) throws Exception {
        return null;
    }
}
