/*
 * Request for service 6, command 4, whose body is the constructor's text written with putString.
 * No setter exists, so the text stays as given.
 */
package app.message3;

import com.qiyukf.desk.nimlib.push.packet.pack.Pack;
import com.qiyukf.desk.nimlib.biz.request.Request;

public class StringMessage extends Request {
    private String text;

    public StringMessage(String text) {
        this.text = text;
    }

    @Override
    public byte getCommandId() {
        return 4;
    }

    @Override
    public byte getServiceId() {
        return 6;
    }

    @Override
    public Pack packRequest() {
        return new Pack().putString(text);
    }
}
