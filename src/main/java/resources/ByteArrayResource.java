/*
 * Wraps a non-null byte array as a Glide resource and reports the array length as its size.
 */
package resources;

import com.bumptech.glide.load.engine.Resource;

import com.bumptech.glide.util.Preconditions;

public class ByteArrayResource implements Resource<byte[]> {
    private final byte[] bytes;

    public ByteArrayResource(final byte[] bytes) {
        // Null is rejected here, so get and getSize can use the array without a guard.
        this.bytes = Preconditions.checkNotNull(bytes);
    }

    @Override
    public Class<byte[]> getResourceClass() {
        return byte[].class;
    }

    @Override
    public byte[] get() {
        return bytes;
    }

    @Override
    public int getSize() {
        return bytes.length;
    }

    /**
     * Does nothing, so the array stays referenced for as long as this resource is.
     */
    @Override
    public void recycle() {

    }
}
