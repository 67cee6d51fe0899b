/*
 * Reply for service 6, command "5", whose body is one string. unpackBody reads it and getText
 * returns it; the text is null before unpacking.
 */
package app.protocol.reply;

import com.qiyukf.desk.nimlib.push.packet.pack.Unpack;

import com.qiyukf.desk.nimlib.biz.response.Response;
import com.qiyukf.desk.nimlib.biz.response.ResponseID;

@ResponseID(command = "5", service = 6)
public class TextReply extends Response {
    String text;

    @Override
    public Unpack unpackBody(Unpack reader) throws Exception {
        this.text = reader.popString();
        return null;
    }

    public String getText() {
        return this.text;
    }
}
