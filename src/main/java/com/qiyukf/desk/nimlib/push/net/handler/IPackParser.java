/*
 * Defines the decryption and parsing steps that AbstractPackDecoder calls for each frame.
 */
package com.qiyukf.desk.nimlib.push.net.handler;

import io.netty.channel.ChannelHandlerContext;

/**
 * 数据包解密与解析
 */
public interface IPackParser {

    void decrypt(byte[] dst, int start, int len);

    Object parsePacket(ChannelHandlerContext ctx, byte[] packet) throws Exception;
}
