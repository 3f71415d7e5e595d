package fido2.client;

import java.io.ByteArrayOutputStream;

/**
 * CBOR encoder for unsigned integer items.
 */
public final class CborIntEncoder extends AbstractEncoder<UnsignedInteger> {
    /**
     * Constructed with the parent encoder and the stream it writes to.
     */
    public CborIntEncoder(CborEncoder parent, ByteArrayOutputStream baos) {
        super(parent, baos);
    }
}
