/*
 * Request on service 7, command 7 whose packed body is only the Property last given to setConfig,
 * so set it before the request is packed.
 */
package app.message4;

import com.qiyukf.desk.nimlib.push.packet.marshal.Property;
import com.qiyukf.desk.nimlib.push.packet.pack.Pack;
import com.qiyukf.desk.nimlib.biz.request.Request;

public class ConstantTypeMessage extends Request {

    private Property config;

    @Override
    public byte getCommandId() {
        return 7;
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

    public void setConfig(Property config) {
        this.config = config;
    }

}
