/*
 * Request whose body is the marshalled Property given to setPayload; packRequest writes whatever
 * was last set, so setPayload must be called first.
 */
package app.message.payload;

import com.qiyukf.desk.nimlib.push.packet.marshal.Property;
import com.qiyukf.desk.nimlib.push.packet.pack.Pack;
import com.qiyukf.desk.nimlib.biz.request.Request;

public class ContextMessage extends Request {

    private Property payload;

    @Override
    public byte getServiceId() {
        return 0x02;
    }

    @Override
    public byte getCommandId() {
        return 0x02;
    }

    @Override
    public Pack packRequest() {
        Pack writer = new Pack();
        writer.putMarshallable(this.payload);
        return writer;
    }

    public void setPayload(Property payload) {
        this.payload = payload;
    }

}
