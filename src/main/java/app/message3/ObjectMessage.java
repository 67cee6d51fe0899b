/*
 * Request for service 6, command 5, whose body is the Property payload written with
 * putMarshallable. Call setPayload before packRequest, because packing reads the field as it
 * stands at that moment.
 */
package app.message3;

import com.qiyukf.desk.nimlib.push.packet.marshal.Property;
import com.qiyukf.desk.nimlib.push.packet.pack.Pack;
import com.qiyukf.desk.nimlib.biz.request.Request;

public class ObjectMessage extends Request {
    private Property payload;

    @Override
    public byte getCommandId() {
        return 5;
    }

    @Override
    public byte getServiceId() {
        return 6;
    }

    @Override
    public Pack packRequest() {
        Pack pw = new Pack();
        pw.putMarshallable(payload);
        return pw;
    }

    public void setPayload(Property payload) {
        this.payload = payload;
    }
}
