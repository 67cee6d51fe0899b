/*
 * Deflate framing: compressBytes writes a little-endian int holding the original length, followed
 * by the deflated bytes. uncompress reads that int from a PacketReader, accepts only lengths from
 * 0 to below 10 MiB, and inflates the reader's remaining bytes into a buffer of exactly that size.
 * Both methods return buffers flipped for reading.
 */
package codec;

import com.qiyukf.desk.nimlib.push.packet.pack.UnpackException;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.zip.Deflater;
import java.util.zip.Inflater;

public class CompressUtil {
    public CompressUtil() {
        super();
    }
    public static ByteBuffer compress(ByteBuffer data){
        // Uses the backing array, so the buffer must be array-backed; only the bytes between
        // position and limit are compressed.
        return CompressUtil.compressBytes( data.array(), data.position(), data.limit() - data.position());
    }

    public static ByteBuffer compressBytes(byte[] data, int offset, int limit) {
        // The output array is sized at input + 0.1% + 16 bytes (5000 bytes gives 5021), and one
        // deflate call writes into it and returns the count written.
        byte[] lated = new byte[limit + 4 + limit / 1000 + 12];
        Deflater deflater = new Deflater();
        deflater.setInput(data, offset, limit);
        deflater.finish();
        int latedBytesArrayLength = deflater.deflate(lated);
        deflater.end();
        ByteBuffer buffer = ByteBuffer.allocate(latedBytesArrayLength + 4);
        buffer.order(ByteOrder.LITTLE_ENDIAN);
        // The original length goes first so that uncompress can allocate its output before
        // inflating.
        buffer.putInt(limit);
        buffer.put(lated, 0, latedBytesArrayLength);
        ((Buffer) buffer).flip();
        return buffer;
    }

    public static ByteBuffer uncompress(PacketReader reader) throws UnpackException {
        int length = reader.readInt();
        // 10485760 is 10 * 1024 * 1024; negative lengths and lengths at or above this fall through
        // to the exception below.
        if(length >= 0 && length < 10485760) {
            try {
                ByteBuffer unlated = ByteBuffer.allocate(length);
                Inflater inflater = new Inflater();
                try {
                    // A duplicate is read, so the reader's own position stays just after the
                    // length int.
                    ByteBuffer compress = reader.duplicateBuffer();
                    inflater.setInput(compress.array(), compress.position(), compress.limit() - compress.position());
                    ((Buffer) unlated).position(inflater.inflate(unlated.array()));
                } finally {
                    inflater.end();
                }
                ((Buffer) unlated).flip();
                return unlated;
            } catch (Exception e) {
                // Any failure, including corrupt deflate data, is reported as UnpackException.
                throw new UnpackException("uncompress error");
            }
        }
        throw new UnpackException("invalid uncompress len:" + length);
    }
}
