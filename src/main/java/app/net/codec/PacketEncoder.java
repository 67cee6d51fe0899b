/*
 * Turns outgoing Packet or PacketData objects into bytes through the shared Packer, wrapping their
 * command and payload in a Packet.Header. The type token is Object.class, so encode does its own
 * type check, and any other type throws EncoderException.
 */
package app.net.codec;

import com.qiyukf.common.net.socket.codec.EncoderException;
import com.qiyukf.desk.nimlib.ipc.model.PacketData;

import java.nio.ByteBuffer;

import app.codec.TypedEncoder;
import pack.Packer;
import packet.Packet;

public class PacketEncoder extends TypedEncoder<Object> {

    Packer packer;

    public PacketEncoder(Packer packer) {
        super(Object.class);
        this.packer = packer;
    }

    @Override
    protected ByteBuffer encode(Object obj) throws Exception {
        if (obj instanceof Packet) {
            final Packet pk = (Packet) obj;
            return packer.pack(new Packet.Header(pk.getCommand(), pk.getData().toBytes())).toByteBuffer();
        } else if (obj instanceof PacketData) {
            final PacketData pd = (PacketData)obj;
            // PacketData supplies the header's two fields from k() and j(), in that order.
            return packer.pack(new Packet.Header(pd.k(), pd.j())).toByteBuffer();
        } else {
            throw new EncoderException("unsupport request type: " + obj.getClass().getName());
        }
    }

}
