/*
 * Request with service 4 and command 3. Its body is the timestamp as a long followed by the
 * marshalled payload. Call both setters before packRequest; an unset timestamp is written as 0.
 */
package packet;

import com.qiyukf.desk.nimlib.push.packet.pack.Pack;

import com.qiyukf.desk.nimlib.biz.request.Request;

import com.qiyukf.desk.nimlib.push.packet.marshal.Marshallable;

public class TimedPayloadPacket extends Request{
    private long timestamp;
    private Marshallable payload;

    @Override
    public byte getCommandId() {
        return 3;
    }

    @Override
    public byte getServiceId() {
        return 4;
    }

    public void setPayload(Marshallable payload) {
        this.payload = payload;
    }

    @Override
    public Pack packRequest() {
        Pack writer = new Pack();
        writer.putLong(timestamp);
        writer.putMarshallable(payload);
        return writer;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }
}
