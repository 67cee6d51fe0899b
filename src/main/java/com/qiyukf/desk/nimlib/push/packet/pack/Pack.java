/*
 * Builds a little-endian binary message by appending fixed-width numbers, length-prefixed byte
 * arrays and strings, and nested Marshallable objects to one growing ByteBuffer. Each put method
 * that writes to the buffer first calls ensureCapacity, which swaps in a larger copy when space
 * runs short, up to a 1 MiB ceiling; a write past that ceiling becomes a PackException. The put
 * methods return this, so calls can be chained, and getBuffer hands out a flipped view of
 * everything written so far.
 */
package com.qiyukf.desk.nimlib.push.packet.pack;

import android.text.TextUtils;

import com.qiyukf.desk.nimlib.push.packet.marshal.Marshallable;

import java.io.UnsupportedEncodingException;
import codec.ByteBufferFactory;

import java.nio.Buffer;
import java.nio.BufferOverflowException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * 数据编码
 */
public class Pack {
    /**
     * Hard ceiling for growth, 1024*1024 bytes; ensureCapacity refuses any write that would need
     * more.
     */
    private int capacity = 1024 * 1024;
    /**
     * Starts at 1024 bytes but ensureCapacity replaces this field when growing, so a reference to
     * an older buffer stops seeing new writes.
     */
    private ByteBuffer buffer = ByteBufferFactory.allocate(1024);

    public Pack() {
        // All multi-byte values are written little-endian, the same order Unpack reads with; grown
        // buffers copy this order.
        buffer.order(ByteOrder.LITTLE_ENDIAN);
    }

    public int size() {
        // Nothing reads from this buffer, so the write position equals the number of bytes
        // written.
        return buffer.position();
    }

    public ByteBuffer getBuffer() {
        // The duplicate shares content but has its own position and limit, so flipping it gives a
        // 0..size() view without disturbing later appends.
        ByteBuffer dup = buffer.duplicate();
        ((Buffer) dup).flip();
        return dup;
    }

    public Pack putRaw(byte[] bytes) {
        try {
            ensureCapacity(bytes.length);
            buffer.put(bytes);
            return this;
        }
        catch (BufferOverflowException e) {
            throw new PackException();
        }
    }

    public Pack putByte(byte bt) {
        try {
            ensureCapacity(1);
            buffer.put(bt);
            return this;
        }
        catch (BufferOverflowException e) {
            throw new PackException();
        }
    }

    public Pack putString(String str) {
        try {
            // Null and empty strings both encode as a zero length with no payload, so
            // Unpack.popString returns an empty string for either.
            return putVarbin(TextUtils.isEmpty(str) ? null : str.getBytes("utf-8"));
        } catch (UnsupportedEncodingException e) {
            throw new PackException();
        }
    }

    public Pack putInt(int val) {
        try {
            ensureCapacity(4);
            buffer.putInt(val);
            return this;
        }
        catch (BufferOverflowException e) {
            throw new PackException();
        }
    }

    public Pack putVarInt(int value) {
        // Uses the same length encoding, PackHelper.lengthToBytes, that putVarbin writes before
        // its payload.
        byte[] bytes = PackHelper.lengthToBytes(value);
        return putRaw(bytes);
    }

    public Pack putBoolean(boolean val) {
        try {
            ensureCapacity(1);
            // Writes 1 or 0; Unpack.popBoolean reads any positive byte as true.
            buffer.put((byte) (val ? 0x1 : 0x0));
            return this;
        }
        catch (BufferOverflowException e) {
            throw new PackException();
        }
    }

    public Pack putLong(long val) {
        try {
            ensureCapacity(8);
            buffer.putLong(val);
            return this;
        }
        catch (BufferOverflowException e) {
            throw new PackException();
        }
    }

    public Pack putStringAsLong(String val) {
        try {
            // A null or non-numeric string fails parsing, and that failure, like any other here,
            // is rethrown as PackException.
            long l = Long.valueOf(val);
            this.putLong(l);
            return this;
        } catch (Exception e) {
            throw new PackException();
        }
    }

    public Pack putShort(short val) {
        try {
            ensureCapacity(2);
            buffer.putShort(val);
            return this;
        }
        catch (BufferOverflowException e) {
            throw new PackException();
        }
    }

    public Pack putVarbin(byte[] bytes) {
        try {
            if (bytes == null) {
                return putVarInt(0);
            }
            if (bytes.length > 0x7FFFFFFD) {
                throw new PackException();
            }

            // Reserves room for the prefix and the payload together, so the two puts below land in
            // the same buffer with no regrowth between them.
            ensureCapacity(bytes.length + PackHelper.getByteCount(bytes.length));
            buffer.put(PackHelper.lengthToBytes(bytes.length));
            buffer.put(bytes);
            return this;
        }
        catch (BufferOverflowException e) {
            throw new PackException();
        }
    }

    public Pack putMarshallable(Marshallable mar) {
        // The object writes its own fields through this Pack's put methods, so growth and the size
        // ceiling apply as usual.
        mar.marshal(this);
        return this;
    }

    public Pack putBuffer(ByteBuffer buf) {
        try {
            // Copies all of buf's remaining bytes and advances buf's position to its limit.
            ensureCapacity(buf.remaining());
            buffer.put(buf);
            return this;
        }
        catch (BufferOverflowException e) {
            throw new PackException();
        }
    }

    public void ensureCapacity(int increament) throws BufferOverflowException {
        // When enough space remains, the buffer is left as it is.
        if (buffer.remaining() < increament) {
            // Needed capacity is the current capacity plus the shortfall; e.g. capacity 1024,
            // position 1000 (24 remaining) and an increment of 100 give 1100.
            int requiredCapacity = buffer.capacity() + increament - buffer.remaining();
            if (requiredCapacity > capacity) {
                throw new BufferOverflowException();
            }

            // Grows to at least double the old size so repeated appends rarely reallocate, capped
            // at the ceiling; with the numbers above, max(1100, 2048) gives 2048.
            int tmp = Math.max(requiredCapacity, buffer.capacity() * 2);
            int newCapacity = Math.min(tmp, capacity);
            ByteBuffer newBuffer = ByteBuffer.allocate(newCapacity);
            newBuffer.order(buffer.order());
            ((Buffer) buffer).flip();
            newBuffer.put(buffer);
            buffer = newBuffer;
        }
    }

    @Override
    public String toString() {
        return buffer.toString() + " Size " + size();
    }
}
