/*
 * Request on service 7, command 1 whose body is the marshalled config; getConfig hands out that
 * same object, which CounterTask edits in place before each retry.
 */
package app.message4;

import com.qiyukf.desk.nimlib.push.packet.marshal.Property;
import com.qiyukf.desk.nimlib.push.packet.pack.Pack;
import com.qiyukf.desk.nimlib.biz.request.Request;

public class FixedTypeMessage extends Request {

    private Property config;

    @Override
    public byte getCommandId() {
        return 1;
    }

    @Override
    public byte getServiceId() {
        return 7;
    }

    @Override
    public Pack packRequest() {
        return new Pack()
                .putMarshallable(config);
    }

    public Property getConfig() {
        return config;
    }

    public void setConfig(Property config) {
        this.config = config;
    }

}
