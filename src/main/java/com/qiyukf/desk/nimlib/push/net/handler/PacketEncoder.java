/*
 * Writes outbound Request or PacketData messages as packed bytes through PackagePacker. A Request
 * builds its body with packRequest first, while PacketData supplies its header and body directly.
 */
package com.qiyukf.desk.nimlib.push.net.handler;

import com.qiyukf.desk.nimlib.biz.request.Request;
import com.qiyukf.desk.nimlib.ipc.model.PacketData;
import com.qiyukf.desk.nimlib.push.packet.pack.Pack;
import com.qiyukf.desk.nimlib.push.packet.pack.PackagePacker;

import io.netty.buffer.ByteBuf;
import io.netty.channel.ChannelHandlerContext;
import io.netty.handler.codec.MessageToByteEncoder;

/**
 * 数据包编码类
 *
 */
public class PacketEncoder extends MessageToByteEncoder<Object> {

    PackagePacker packer;

    public PacketEncoder(PackagePacker packer) {
        // Accepting Object lets both message types reach encode; any other type produces no output
        // bytes.
        super(Object.class);
        this.packer = packer;
    }

    @Override
    protected void encode(ChannelHandlerContext ctx, Object msg, ByteBuf out) throws Exception {
        if (msg instanceof Request) {
            Request request = (Request) msg;
            // The request's own header is packed together with its serialized body.
            Pack p = packer.packRequest(request.getPacketHeader(), request.packRequest().getBuffer());
            out.writeBytes(p.getBuffer());
        } else if (msg instanceof PacketData) {
            PacketData data = (PacketData) msg;
            Pack p = packer.packRequest(data.getHeader(), data.getBody());
            out.writeBytes(p.getBuffer());
        }
    }
}
