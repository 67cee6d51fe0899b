/*
 * Writes little-endian values into a growable buffer that starts at 1 KiB and is capped at 1 MiB.
 * Every put first reserves room through ensureCapacity, and running out of room raises
 * PackException. Written bytes occupy 0 up to position, and getReadableBuffer exposes them without
 * disturbing further writes.
 */
package codec;

import android.text.TextUtils;

import com.qiyukf.desk.nimlib.push.packet.pack.PackException;

import app.persist.Persistable;

import java.io.UnsupportedEncodingException;
import java.nio.Buffer;
import java.nio.BufferOverflowException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class PacketWriter {
    private ByteBuffer buffer;
    private int maxSize;

    public PacketWriter() {
        super();
        // Maximum size 0x100000 = 1 MiB; the starting buffer is 0x400 = 1024 bytes.
        this.maxSize = 0x100000;
        this.buffer = ByteBufferFactory.allocate(0x400);
        this.buffer.order(ByteOrder.LITTLE_ENDIAN);
    }

    public void ensureCapacity(int newCapacity) throws BufferOverflowException {
        // While writing, limit stays at capacity, so remaining is the free space after position.
        if (this.buffer.remaining() >= newCapacity) {
            return;
        }

        // required equals position + newCapacity; at capacity 1024 and position 1000, asking for
        // 100 gives 1024 + 100 - 24 = 1100, and grown = max(1100, 2048) = 2048.
        int required = this.buffer.capacity() + newCapacity - this.buffer.remaining();
        if (required > this.maxSize) {
            throw new BufferOverflowException();
        }

        int grown = Math.max(required, this.buffer.capacity() * 2);
        // Because required is already at most maxSize, capping at maxSize still leaves enough
        // room.
        ByteBuffer newBuffer = ByteBuffer.allocate(Math.min(grown, this.maxSize));
        newBuffer.order(this.buffer.order());
        ((Buffer) this.buffer).flip();
        // After the flip, bytes 0 to the old position are copied, so the new buffer's position
        // equals the old size and writing continues there.
        newBuffer.put(this.buffer);
        this.buffer = newBuffer;
    }

    public ByteBuffer getReadableBuffer() {
        // Flipping the duplicate sets its limit to the bytes written and its position to 0; after
        // 10 bytes, readable covers 0 to 10 while the writer's position stays at 10.
        ByteBuffer readable = this.buffer.duplicate();
        ((Buffer) readable).flip();
        return readable;
    }

    public PacketWriter putBoolean(boolean value) {
        try {
            this.ensureCapacity(1);
            // A boolean is one byte, 1 for true and 0 for false.
            byte encoded = 1;
            if (!value) {
                encoded = 0;
            }

            this.buffer.put(encoded);
            return this;
        }
        catch(BufferOverflowException e) {
            throw new PackException();
        }
    }

    public PacketWriter putBuffer(ByteBuffer src) {
        try {
            // Copies all remaining bytes of src and advances src's position to its limit.
            this.ensureCapacity(src.remaining());
            this.buffer.put(src);
            return this;
        }
        catch(BufferOverflowException e) {
            throw new PackException();
        }
    }

    public PacketWriter putByte(byte b) {
        try {
            this.ensureCapacity(1);
            this.buffer.put(b);
            return this;
        }
        catch(BufferOverflowException e) {
            throw new PackException();
        }
    }

    public PacketWriter putInt(int i) {
        try {
            this.ensureCapacity(4);
            this.buffer.putInt(i);
            return this;
        }
        catch(BufferOverflowException e) {
            throw new PackException();
        }
    }

    public PacketWriter putLong(long i) {
        try {
            this.ensureCapacity(8);
            this.buffer.putLong(i);
            return this;
        }
        catch(BufferOverflowException e) {
            throw new PackException();
        }
    }

    public PacketWriter putMarshallable(Persistable p) {
        // The object writes its own fields through this writer's put methods.
        p.writeTo(this);
        return this;
    }

    public PacketWriter putBytes(byte[] bytes) {
        try {
            this.ensureCapacity(bytes.length);
            this.buffer.put(bytes);
            return this;
        }
        catch(BufferOverflowException e) {
            throw new PackException();
        }
    }

    public PacketWriter putShort(short s) {
        try {
            this.ensureCapacity(2);
            this.buffer.putShort(s);
            return this;
        }
        catch(BufferOverflowException e) {
            throw new PackException();
        }
    }

    public PacketWriter putString(String string) {
        try {
            // Both null and empty strings are written as a single zero length byte.
            return this.putByteArray((TextUtils.isEmpty(string) ? null : string.getBytes("utf-8")));
        }
        catch(UnsupportedEncodingException e) {
            throw new PackException();
        }
    }

    public PacketWriter putLongString(String s) {
        try {
            // The text is parsed as a decimal long and written as 8 bytes; null or non-numeric
            // input becomes PackException.
            this.putLong(Long.valueOf(s));
            return this;
        }
        catch(Exception e) {
            throw new PackException();
        }
    }

    public PacketWriter putVarInt(int i) {
        return this.putBytes(PackUtils.encodeVarInt(i));
    }

    public PacketWriter putByteArray(byte[] data) {
        try {
            if(data != null) {
                // Arrays longer than 0x7FFFFFFD bytes throw PackException.
                if(data.length <= 0x7FFFFFFD) {
                    // Room for both the prefix and the data is reserved in one call, so the two
                    // puts below cannot trigger a resize between them.
                    this.ensureCapacity(PackUtils.varIntSize(data.length) + data.length);
                    this.buffer.put(PackUtils.encodeVarInt(data.length));
                    this.buffer.put(data);
                    return this;
                }

                throw new PackException();
            }

            return this.putVarInt(0);
        }
        catch(BufferOverflowException e) {
            throw new PackException();
        }
    }

    public int size() {
        // The number of bytes written so far.
        return this.buffer.position();
    }

    @Override
    public String toString() {
        return this.buffer.toString() + " Size " + this.size();
    }
}
