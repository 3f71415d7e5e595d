/*
 * Encoder for CborDouble that only hands its encoder and byte stream to the base.
 */
package fido2.client;

import java.io.ByteArrayOutputStream;

public final class DoubleEncoder extends AbstractEncoder<CborDouble> {
    public DoubleEncoder(CborEncoder cborEncoder, ByteArrayOutputStream out) {
        super(cborEncoder, out);
    }
}
