package com.qiyukf.desk.nimlib.ipc.model;

import com.qiyukf.desk.nimlib.push.packet.PacketHeader;

import java.nio.ByteBuffer;

/**
 * 已打包的请求：包头与包体
 */
public class PacketData {

    private final PacketHeader header;
    private final ByteBuffer body;

    public PacketData(PacketHeader header, ByteBuffer body) {
        this.header = header;
        this.body = body;
    }

    public PacketHeader getHeader() {
        return header;
    }

    public ByteBuffer getBody() {
        return body;
    }
}
