/*
 * Request with an empty body, told apart from the others only by its service and command id bytes.
 */
package app.message.payload;

import com.qiyukf.desk.nimlib.push.packet.pack.Pack;
import com.qiyukf.desk.nimlib.biz.request.Request;

public class PlainMessage extends Request {

    @Override
    public byte getServiceId() {
        return 0x02;
    }

    @Override
    public byte getCommandId() {
        return 0x01;
    }

    @Override
    public Pack packRequest() {
        return new Pack();
    }

}
