/*
 * Hands out heap ByteBuffers of a given size through a static method; PacketWriter gets its
 * starting buffer here.
 */
package codec;

import java.nio.ByteBuffer;

public class ByteBufferFactory {
    static ByteBufferFactory shared;

    static {
        ByteBufferFactory.shared = new ByteBufferFactory();
    }

    public static ByteBuffer allocate(int size) {
        return ByteBuffer.allocate(size);
    }

}
