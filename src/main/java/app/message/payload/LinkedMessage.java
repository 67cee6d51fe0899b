/*
 * Request carrying one marshalled Property set through setPayload; packRequest chains
 * putMarshallable on a new Pack and returns it.
 */
package app.message.payload;

import com.qiyukf.desk.nimlib.push.packet.marshal.Property;
import com.qiyukf.desk.nimlib.push.packet.pack.Pack;
import com.qiyukf.desk.nimlib.biz.request.Request;

public class LinkedMessage extends Request {

    private Property payload;

    @Override
    public byte getServiceId() {
        return 0x01;
    }

    @Override
    public byte getCommandId() {
        return 0x05;
    }

    @Override
    public Pack packRequest() {
        return new Pack().putMarshallable(this.payload);
    }

    public void setPayload(Property payload) {
        this.payload = payload;
    }

}
