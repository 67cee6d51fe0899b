/*
 * Splits the incoming byte stream into length-prefixed packets, decrypts each one and passes it to
 * parsePacket, adding non-null results to the output list. The packetSize field carries progress
 * between decode calls. -1 means the four size bytes are still unread, and a larger value means
 * the length is known and the body is still awaited. Short input therefore just returns and is
 * retried when more bytes arrive.
 */
package com.qiyukf.desk.nimlib.push.net.handler;

import com.qiyukf.desk.nimlib.log.NimLog;
import com.qiyukf.desk.nimlib.push.packet.pack.PackHelper;
import com.qiyukf.desk.nimlib.push.packet.pack.UnpackException;

import io.netty.buffer.ByteBuf;
import io.netty.channel.ChannelHandlerContext;
import io.netty.handler.codec.ByteToMessageDecoder;

import java.nio.ByteOrder;
import java.util.List;

public abstract class AbstractPackDecoder extends ByteToMessageDecoder implements IPackParser {

    int packetSize = -1;
    byte[] sizeBytes = new byte[4];


    @Override
    protected void decode(ChannelHandlerContext ctx, ByteBuf in, List<Object> out) throws Exception {
        in = in.order(ByteOrder.LITTLE_ENDIAN);

        while (in.readableBytes() > 0) {
            if (packetSize <= 4) {
                if (in.readableBytes() < 4) {
                    return;
                }
                in.readBytes(sizeBytes);

                // The size bytes are decrypted before the length is read, and the body after them,
                // so decrypt sees bytes in wire order.
                decrypt(sizeBytes, 0, sizeBytes.length);

                packetSize = PackHelper.bytesToLength(sizeBytes);
                if (packetSize <= 4) {
                    // A length of 4 or less cannot hold a body, so the input is treated as corrupt
                    // and UnpackException is thrown.
                    decodeException();
                    return;
                }
                packetSize += PackHelper.getByteCount(packetSize);
            }
            NimLog.v("core", "received packetSize: " + packetSize + " readleBytes: " + in.readableBytes());
            if (in.readableBytes() < (packetSize - 4)) {
                return;
            }

            byte[] packet = new byte[packetSize];

            System.arraycopy(sizeBytes, 0, packet, 0, 4);

            in.readBytes(packet, 4, packetSize - 4);

            decrypt(packet, 4, packetSize - 4);
            // Reset before parsing so a failed parse still leaves the decoder waiting for a fresh
            // length prefix.
            packetSize = -1;

            try {
                Object frame = parsePacket(ctx, packet);
                if (frame != null) {
                    out.add(frame);
                }
            } catch (UnpackException e) {
                decodeException();
                break;
            }
        }
    }

    @Override
    public void channelInactive(ChannelHandlerContext ctx) throws Exception {
        super.channelInactive(ctx);
        // Dropping the pending length keeps a half-read packet from carrying over to a later
        // connection.
        packetSize = -1;
    }

    private void decodeException() {
        packetSize = -1;
        throw new UnpackException("Nio handle packet error");
    }
}
