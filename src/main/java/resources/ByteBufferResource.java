package resources;

import rewind.Rewinder;

import java.nio.Buffer;
import java.nio.ByteBuffer;

/**
 * Gives the same buffer back each time, rewound to the start.
 */
public class ByteBufferResource implements Rewinder<ByteBuffer> {
    private final ByteBuffer buffer;

    public ByteBufferResource(ByteBuffer buffer) {
        this.buffer = buffer;
    }

    /**
     * Casting to Buffer binds the call to Buffer.position(int), so it also resolves on runtimes
     * without ByteBuffer's covariant override. Only the position resets; the limit stays.
     */
    @Override
    public ByteBuffer rewindAndGet() {
        ((Buffer) buffer).position(0);
        return buffer;
    }

    /**
     * Nothing to release; the buffer is not owned here.
     */
    @Override
    public void cleanup() {}

    public static class ByteBufferFactory implements Rewinder.Factory<ByteBuffer> {
        @Override
        public Class<ByteBuffer> getDataClass() {
            return ByteBuffer.class;
        }

        @Override
        public Rewinder<ByteBuffer> build(ByteBuffer data) {
            return new ByteBufferResource(data);
        }
    }
}
