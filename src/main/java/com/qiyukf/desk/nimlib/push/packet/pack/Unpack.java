/*
 * Reads values back in the little-endian layout Pack writes, from a ByteBuffer view over a byte
 * array. Each pop advances the shared position, so values must be popped in the order they were
 * put, and running out of data surfaces as UnpackException. Length-prefixed data is read as a
 * length through PackHelper.popVarInt followed by that many bytes.
 */
package com.qiyukf.desk.nimlib.push.packet.pack;

import com.qiyukf.desk.nimlib.push.packet.marshal.Marshallable;

import java.io.UnsupportedEncodingException;
import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class Unpack {
    /**
     * Left null by the no-argument constructor; it must be set before any pop is called.
     */
    protected ByteBuffer buffer;

    public int length() {
        // Number of bytes still unread.
        return buffer.limit() - buffer.position();
    }

    public Unpack(byte[] bytes, int offset, int length) {
        // The wrap exposes the whole array, but the position starts at offset and the limit at
        // offset+length, so only that window is read.
        this.buffer = ByteBuffer.wrap(bytes, offset, length);
        this.buffer.order(ByteOrder.LITTLE_ENDIAN);
    }

    public Unpack(byte[] bytes) {
        this(bytes, 0, bytes.length);
    }

    public Unpack(ByteBuffer buf) {
        // Requires an array-backed buffer; reads from its position to its limit without moving
        // buf's own position.
        this(buf.array(), buf.position(), buf.limit() - buf.position());
    }

    public Unpack() {
        buffer = null;
    }

    public ByteBuffer getBuffer() {
        // The copy has its own position, so reading from it does not consume this Unpack.
        return buffer.duplicate();
    }

    public byte[] popRaw(int sz) {
        try {
            byte[] raw = new byte[sz];
            buffer.get(raw);
            return raw;
        }
        catch (BufferUnderflowException e) {
            throw new UnpackException();
        }
    }

    public byte popByte() {
        try {
            return buffer.get();
        }
        catch (BufferUnderflowException e) {
            throw new UnpackException();
        }
    }

    public byte[] popVarbin() {
        return popRaw(popVarInt());
    }

    public String popString() {
        return popString("utf-8");
    }

    public String popString(String encode) {
        try {
            byte[] bytes = popVarbin();
            // A zero length yields an empty string, which is what Pack.putString writes for null
            // or empty input.
            return new String(bytes, encode);
        } catch (UnsupportedEncodingException e) {
            throw new UnpackException();
        }
    }

    public int popInt() {
        try {
            return buffer.getInt();
        }
        catch (BufferUnderflowException e) {
            throw new UnpackException();
        }
    }

    public int popVarInt() {
        return PackHelper.popVarInt(this);
    }

    public long popLong() {
        try {
            return buffer.getLong();
        }
        catch (BufferUnderflowException e) {
            throw new UnpackException();
        }
    }

    public String popLongAsString() {
        try {
            // Reads the same 8 bytes as popLong but returns them as decimal text, the counterpart
            // of Pack.putStringAsLong.
            long value = buffer.getLong();
            return String.valueOf(value);
        }
        catch (BufferUnderflowException e) {
            throw new UnpackException();
        }
    }

    public short popShort() {
        try {
            return buffer.getShort();
        }
        catch (BufferUnderflowException e) {
            throw new UnpackException();
        }
    }

    public Marshallable popMarshallable(Marshallable mar) {
        // Fills the given object from the current position and returns that same object.
        mar.unmarshal(this);
        return mar;
    }

    public boolean popBoolean() {
        // Any positive byte is true; zero and bytes 0x80 and above, which are negative as Java
        // bytes, are false.
        return popByte() > 0;
    }

    @Override
    public String toString() {
        return buffer.toString();
    }
}
