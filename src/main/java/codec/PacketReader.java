/*
 * Reads little-endian values in order from a window over a byte array, with every read advancing
 * one shared position. Running out of data raises UnpackException rather than
 * BufferUnderflowException. Strings and byte arrays are read as a varint length followed by that
 * many bytes, the layout PacketWriter.putByteArray writes.
 */
package codec;

import com.qiyukf.desk.nimlib.push.packet.pack.UnpackException;

import app.persist.Persistable;

import java.io.UnsupportedEncodingException;
import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class PacketReader {
    protected ByteBuffer buffer;

    public PacketReader(byte[] buffer) {
        this(buffer, 0, buffer.length);
    }

    public PacketReader(byte[] buffer, int start, int length) {
        super();
        // wrap shares the array and sets position to start and limit to start + length, so reads
        // begin at start.
        this.buffer = ByteBuffer.wrap(buffer, start, length);
        this.buffer.order(ByteOrder.LITTLE_ENDIAN);
    }

    public PacketReader(ByteBuffer buffer) {
        // Reads the source buffer's backing array from its position without moving that buffer's
        // own position; the source must be array-backed.
        this(buffer.array(), buffer.position(), (buffer.limit() - buffer.position()));
    }

    public PacketReader() {
        super();
        // Leaves buffer null, and every other method here uses it directly.
        this.buffer = null;
    }

    public ByteBuffer duplicateBuffer() {
        // The duplicate shares the bytes but has its own position, which lets CompressUtil read
        // the rest without consuming it.
        return this.buffer.duplicate();
    }

    public int remaining() {
        return this.buffer.limit() - this.buffer.position();
    }

    public byte readByte() {
        try {
            return this.buffer.get();
        } catch (BufferUnderflowException e) {
            throw new UnpackException();
        }
    }

    public int readInt() {
        try {
            return this.buffer.getInt();
        } catch (BufferUnderflowException e) {
            throw new UnpackException();
        }
    }

    public long readLong() {
        try {
            return this.buffer.getLong();
        } catch (BufferUnderflowException e) {
            throw new UnpackException();
        }
    }

    public Persistable readMarshallable(Persistable o) {
        o.readFrom(this);
        return o;
    }

    public byte[] readBytes(int length) {
        // Checking up front also rejects negative lengths, which would otherwise fail when the
        // array is created.
        if (length < 0 || length > this.remaining()) {
            throw new UnpackException();
        }
        try {
            byte[] compress = new byte[length];
            this.buffer.get(compress);
            return compress;
        } catch (BufferUnderflowException e) {
            throw new UnpackException();
        }
    }

    public short readShort() {
        try {
            return this.buffer.getShort();
        } catch (BufferUnderflowException e) {
            throw new UnpackException();
        }
    }

    public String readUtf8String() {
        return this.readString("utf-8");
    }

    public String readString(String charset) {
        try {
            // readByteArray consumes the varint length and then the bytes; an unknown charset name
            // becomes UnpackException.
            return new String(this.readByteArray(), charset);
        } catch (UnsupportedEncodingException e) {
            throw new UnpackException();
        }
    }

    public int readLength() {
        return PackUtils.readVarInt(this);
    }

    public byte[] readByteArray() {
        return this.readBytes(this.readLength());
    }

    @Override
    public String toString() {
        return this.buffer.toString();
    }
}
