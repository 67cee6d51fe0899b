/*
 * Request for service 6, command 1, whose packed body is the single int value. The value stays 0
 * unless setValue runs before packRequest.
 */
package app.message3;

import com.qiyukf.desk.nimlib.push.packet.pack.Pack;
import com.qiyukf.desk.nimlib.biz.request.Request;

public class IntMessage extends Request {
    private int value;

    @Override
    public byte getCommandId() {
        return 1;
    }

    @Override
    public byte getServiceId() {
        return 6;
    }

    @Override
    public Pack packRequest() {
        return new Pack()
                .putInt(value);
    }

    public void setValue(int value) {
        this.value = value;
    }
}
