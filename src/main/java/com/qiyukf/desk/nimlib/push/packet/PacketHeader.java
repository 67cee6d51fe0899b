package com.qiyukf.desk.nimlib.push.packet;

import com.qiyukf.desk.nimlib.push.packet.marshal.Marshallable;
import com.qiyukf.desk.nimlib.push.packet.pack.Pack;
import com.qiyukf.desk.nimlib.push.packet.pack.Unpack;

/**
 * 数据包头：包长(varint，不含自身)、服务ID、命令ID、序号、标记，有返回码标记时再带返回码
 */
public class PacketHeader implements Marshallable {

    private static final byte TAG_COMPRESSED = 0x1;
    private static final byte TAG_RES_CODE = 0x2;

    private int packetLength;
    private byte serviceId;
    private byte commandId;
    private short serialId;
    private byte tag;
    private short resCode;

    public PacketHeader() {
    }

    public PacketHeader(byte serviceId, byte commandId) {
        this.serviceId = serviceId;
        this.commandId = commandId;
    }

    /**
     * Bytes after the length varint: service, command, serial, tag and, when set, the result code.
     */
    public int size() {
        return 5 + (hasResCode() ? 2 : 0);
    }

    @Override
    public void marshal(Pack p) {
        p.putVarInt(packetLength);
        p.putByte(serviceId);
        p.putByte(commandId);
        p.putShort(serialId);
        p.putByte(tag);
        if (hasResCode()) {
            p.putShort(resCode);
        }
    }

    @Override
    public void unmarshal(Unpack p) {
        packetLength = p.popVarInt();
        serviceId = p.popByte();
        commandId = p.popByte();
        serialId = p.popShort();
        tag = p.popByte();
        resCode = hasResCode() ? p.popShort() : 200;
    }

    public PacketHeader duplicate() {
        PacketHeader h = new PacketHeader(serviceId, commandId);
        h.packetLength = packetLength;
        h.serialId = serialId;
        h.tag = tag;
        h.resCode = resCode;
        return h;
    }

    /**
     * Clears what a send fills in (length, serial, flags), so a resend packs afresh.
     */
    public void reset() {
        packetLength = 0;
        serialId = 0;
        tag = 0;
        resCode = 0;
    }

    private boolean hasResCode() {
        return (tag & TAG_RES_CODE) != 0;
    }

    public boolean isCompressed() {
        return (tag & TAG_COMPRESSED) != 0;
    }

    public void setCompressed() {
        tag |= TAG_COMPRESSED;
    }

    public void clearCompressed() {
        tag &= ~TAG_COMPRESSED;
    }

    public void setPacketLength(int packetLength) {
        this.packetLength = packetLength;
    }

    public byte getServiceId() {
        return serviceId;
    }

    public byte getCommandId() {
        return commandId;
    }

    public short getSerialId() {
        return serialId;
    }

    public void setSerialId(short serialId) {
        this.serialId = serialId;
    }

    public short getResCode() {
        return resCode;
    }

    public void setResCode(short resCode) {
        this.resCode = resCode;
        tag |= TAG_RES_CODE;
    }

    @Override
    public String toString() {
        return "PacketHeader [SID " + serviceId + " , CID " + commandId + " , SER " + serialId + " , RES " + resCode + "]";
    }
}
