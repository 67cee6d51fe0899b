/*
 * Base class for decoded server packets. The header is supplied through setHeader, and subclasses
 * parse the body from an Unpack. The helpers read the status, serial and command ids from that
 * header. Body parsing is gated by hasBody, which by default allows it only for result code 200.
 */
package com.qiyukf.desk.nimlib.biz.response;

import com.qiyukf.desk.nimlib.push.packet.PacketHeader;
import com.qiyukf.desk.nimlib.push.packet.pack.Unpack;

/**
 * 响应基类,用户特定的数据格式的包体解析 <br>
 */
public abstract class Response {

    protected PacketHeader header;

    public PacketHeader getHeader() {
        return header;
    }

    public void setHeader(PacketHeader header) {
        this.header = header;
    }

    public abstract Unpack unpackBody(Unpack unpacker) throws Exception;

    /**
     * 是否有包体
     *
     * @return
     */
    public boolean hasBody() {
        // Subclasses that override unpackOnError get their body parsed even when the result code
        // is an error.
        return unpackOnError() || isSuccess();

    }

    /**
     * 出错时是否进行unpack包体数据
     *
     * @return
     */
    protected boolean unpackOnError() {
        return false;
    }

    public boolean isSuccess() {
        return header != null && header.getResCode() == 200;
    }


    public boolean isOfflineMsg() {
        return header != null && header.getSerialId() == 0;
    }

    public short serialid() {
        return (header != null ? header.getSerialId() : 0);
    }

    public byte commandid() {
        return (header != null ? header.getCommandId() : 0);
    }

    public short getResCode() {
        // With no header this reports 500, so a missing header reads as a failure.
        return (header != null ? header.getResCode() : 500);
    }

}
