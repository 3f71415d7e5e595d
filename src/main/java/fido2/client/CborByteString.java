package fido2.client;

import com.normelia.fido2sdk.cbor.model.MajorType;

import java.util.Arrays;

/**
 * A class used to represent a byte array in the CBOR world.
 */
public final class CborByteString extends SimpleItem {
    /**
     * Holds the caller's array reference without copying it, so later changes to that array show
     * here.
     */
    public final byte[] bytes;

    /**
     * Constructor from bytes.
     *
     * @param bytes value.
     */
    public CborByteString(byte[] bytes) {
        super(MajorType.BYTE_STRING);
        if (bytes == null) {
            this.bytes = null;
        } else {
            this.bytes = bytes;
        }
    }

    /**
     * Retrieves the binary value stored.
     *
     * @return value.
     */
    public final byte[] getBytes() {
        return this.bytes == null ? null : this.bytes;
    }

    @Override
    public final boolean equals(Object o) {
        boolean result = false;
        if (o instanceof CborByteString) {
            CborByteString other = (CborByteString) o;
            // Compares contents, not references. Two null arrays count as equal, and
            // Arrays.hashCode gives 0 for null, which keeps hashCode consistent.
            result = super.equals(o) && Arrays.equals(this.bytes, other.bytes);
        }
        return result;
    }

    @Override
    public final int hashCode() {
        return super.hashCode() ^ Arrays.hashCode(this.bytes);
    }
}
