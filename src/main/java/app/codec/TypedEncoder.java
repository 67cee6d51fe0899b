/*
 * Converts messages of one configured class into a ByteBuffer through encodeTyped and passes every
 * other message to the parent encode unchanged. Failures other than EncoderException are wrapped
 * in one.
 */
package app.codec;

import com.qiyukf.common.net.socket.codec.EncoderException;

import java.nio.ByteBuffer;

import channel.MeetingEventListener;
import handler.OutboundHandler;

public abstract class TypedEncoder<I> extends OutboundHandler {
    private final Class<? extends I> type;

    @Override
    public void encode(Object msg, MeetingEventListener promise) {
        try {
            if (accepts(msg)) {
                super.encode(encodeTyped((I) msg), promise);
            } else {
                super.encode(msg, promise);
            }
        } catch (EncoderException e) {
            throw e;
        } catch (Throwable e) {
            throw new EncoderException(e);
        }
    }

    public boolean accepts(Object msg) throws Exception {
        // A null type accepts nothing, so every message passes through.
        return this.type != null && this.type.isInstance(msg);
    }

    protected TypedEncoder(Class<? extends I> outboundMessageType) {
        this.type = outboundMessageType;
    }

    protected abstract ByteBuffer encodeTyped(I msg) throws Exception;
}
