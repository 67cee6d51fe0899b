/*
 * Request whose body is an int type followed by a raw byte array, both fixed at construction;
 * packRequest writes them in that order.
 */
package app.message.payload;

import com.qiyukf.desk.nimlib.push.packet.pack.Pack;
import com.qiyukf.desk.nimlib.biz.request.Request;

public class RawBytesMessage extends Request {

    private int type;
    private byte[] data;

    public RawBytesMessage(int type, byte[] data) {
        this.type = type;
        this.data = data;
    }

    @Override
    public byte getServiceId() {
        return 0x01;
    }

    @Override
    public byte getCommandId() {
        return 0x01;
    }

    @Override
    public Pack packRequest() {
        // The type must be written before the data, because the body is laid out in that order.
        Pack writer = new Pack();
        writer.putInt(this.type);
        writer.putRaw(this.data);
        return writer;
    }

}
