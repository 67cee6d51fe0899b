/*
 * Turns each decrypted packet from AbstractPackDecoder into a NioResponse. It reads the
 * PacketHeader, inflates the rest of the packet when the header is flagged compressed, and
 * delegates decryption to the PackagePacker passed in.
 */
package com.qiyukf.desk.nimlib.push.net.handler;

import com.qiyukf.desk.nimlib.log.NimLog;
import com.qiyukf.desk.nimlib.push.packet.PacketHeader;
import com.qiyukf.desk.nimlib.push.packet.pack.PackagePacker;
import codec.CompressUtil;
import codec.PacketReader;
import com.qiyukf.desk.nimlib.push.packet.pack.Unpack;

import io.netty.channel.ChannelHandlerContext;

import java.nio.ByteBuffer;

/**
 * 数据包解码
 *
 */
public class PacketDecoder extends AbstractPackDecoder {

    private PackagePacker unpacker;

    public PacketDecoder(PackagePacker unpacker) {
        super();
        this.unpacker = unpacker;
    }

    @Override
    public Object parsePacket(ChannelHandlerContext ctx, byte[] packet) throws Exception {
        Unpack up = new Unpack(packet);
        PacketHeader header = new PacketHeader();
        up.popMarshallable(header);

        NimLog.core("received " + header);

        if (header.isCompressed()) {
            // Only the bytes after the header are uncompressed; clearing the flag keeps the
            // returned header consistent with the now plain body.
            ByteBuffer uncompressedBuffer = CompressUtil.uncompress(new PacketReader(up.getBuffer()));
            up = new Unpack(uncompressedBuffer);
            header.clearCompressed();
        }

        NioResponse ret = new NioResponse();
        ret.header = header;
        ret.body = up;
        return ret;
    }

    /**
     * The base class calls this first on the four size bytes and then on the body.
     */
    @Override
    public void decrypt(byte[] dst, int start, int len) {
        unpacker.decrypt(dst, start, len);
    }
}
