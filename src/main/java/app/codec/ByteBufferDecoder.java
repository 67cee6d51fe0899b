/*
 * Reassembles ByteBuffer reads into one growing buffer and runs the subclass decode method over
 * it. Each decoded object goes downstream through the parent handler's channelRead, and other
 * message types pass through unchanged. channelRead appends each chunk, then calls decodeAll.
 * channelInactive drains the rest with decodeAll and decodeLast before it propagates the event.
 * Outputs are emitted from finally blocks, so they reach downstream even when decoding throws.
 */
package app.codec;

import com.qiyukf.common.net.socket.codec.DecoderException;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

import channel.MainMeetingInfo;
import handler.InboundHandler;

/**
 * Collects incoming ByteBuffers into one buffer and calls decode until it stops making progress.
 * Between calls the buffer is in read mode, with the unread bytes between position and limit;
 * unread bytes wait for the next read.
 */
public abstract class ByteBufferDecoder extends InboundHandler {

    /**
     * Null when nothing is pending; otherwise in read mode, and possibly the very buffer a caller
     * passed in.
     */
    private ByteBuffer buffer;

    protected ByteBufferDecoder() {
    }

    // Replaces the buffer with a larger one that keeps the unread bytes and has room for size more.
    private void expandBuffer(MainMeetingInfo ctx, int size) {
        // Only the bytes between position and limit are copied, so consumed bytes are dropped, and
        // flip leaves the copies at 0..remaining. Example: 6 unread bytes and size 8 give capacity
        // 14, position 0, limit 6.
        ByteBuffer newBuffer = this.buffer;
        this.buffer = ByteBuffer.allocate(this.buffer.remaining() + size);
        this.buffer.put(newBuffer);
        this.buffer.flip();
    }

    @Override
    public void channelInactive() {
        // Runs one more full decode pass and then decodeLast, so a subclass can emit a final
        // message from trailing bytes; with nothing pending, decodeLast still runs on an empty
        // buffer.
        List<Object> out = new ArrayList<Object>();
        try {
            if (this.buffer != null) {
                decodeAll(this.buffer, out);
                decodeLast(this.buffer, out);
            } else {
                decodeLast(ByteBuffer.allocate(0), out);
            }
        } catch (DecoderException e) {
            throw e;
        } catch (Exception e2) {
            throw new DecoderException(e2);
        } finally {
            if (this.buffer != null) {
                this.buffer = null;
            }
            int count = out.size();
            for (int i = 0; i < count; i++) {
                super.channelRead(out.get(i));
            }
            super.channelInactive();
        }
    }

    @Override
    public void channelRead(Object msg) {
        if (msg instanceof ByteBuffer) {
            List<Object> out = new ArrayList<Object>();
            try {
                ((ByteBuffer) msg).flip();
                if (this.buffer == null) {
                    this.buffer = (ByteBuffer) msg;
                } else if (this.buffer.capacity() - this.buffer.limit() < ((ByteBuffer) msg).remaining()) {
                    expandBuffer(context, ((ByteBuffer) msg).remaining());
                    this.buffer.position(this.buffer.limit()).limit(this.buffer.capacity());
                    this.buffer.put((ByteBuffer) msg);
                    this.buffer.flip();
                } else {
                    // Appends in place after the limit and restores the read position, without
                    // reclaiming consumed bytes. Example: capacity 16, position 4, limit 10 and 5
                    // incoming bytes leave limit 15 and position 4.
                    int start = this.buffer.position();
                    this.buffer.position(this.buffer.limit()).limit(this.buffer.capacity());
                    this.buffer.put((ByteBuffer) msg);
                    this.buffer.limit(this.buffer.position()).position(start);
                }
                decodeAll(this.buffer, out);
            } catch (DecoderException e) {
                throw e;
            } catch (Throwable e2) {
                throw new DecoderException(e2);
            } finally {
                // A fully consumed buffer is dropped, so the next chunk becomes the buffer itself
                // instead of being copied.
                if (this.buffer != null && this.buffer.remaining() <= 0) {
                    this.buffer = null;
                }
                int size = out.size();
                for (int i = 0; i < size; i++) {
                    super.channelRead(out.get(i));
                }
            }
        } else {
            super.channelRead(msg);
        }
    }

    @Override
    public void channelReadComplete() {
        super.channelReadComplete();
    }

    protected void decodeAll(ByteBuffer buffer, List<Object> out) {
        try {
            // The loop ends when the buffer is empty, or when a decode call neither consumed
            // bytes nor produced output, meaning it is waiting for more data.
            while (buffer.remaining() > 0) {
                int outSize = out.size();
                int oldInputLength = buffer.remaining();
                decode(buffer, out);
                // Output without consumed input is rejected, because the same bytes would be
                // decoded again on every pass.
                if (outSize != out.size()) {
                    if (oldInputLength == buffer.remaining()) {
                        StringBuilder sb = new StringBuilder();
                        sb.append(getClass().getSimpleName());
                        sb.append(".decode() did not read anything but decoded a message.");
                        throw new DecoderException(sb.toString());
                    }
                } else if (oldInputLength == buffer.remaining()) {
                    return;
                }
            }
        } catch (DecoderException cause) {
            throw cause;
        } catch (Throwable cause2) {
            throw new DecoderException(cause2);
        }
    }

    /**
     * One extra decode call at end of stream; subclasses may override it to handle trailing bytes.
     */
    protected void decodeLast(ByteBuffer buffer, List<Object> out) throws Exception {
        decode(buffer, out);
    }

    protected abstract void decode(ByteBuffer byteBuffer, List<Object> list) throws Exception;
}
