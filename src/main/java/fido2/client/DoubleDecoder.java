/*
 * Ties a CborDecoder and a byte array stream to CborDouble decoding; adds no logic of its own.
 */
package fido2.client;

import java.io.ByteArrayInputStream;

public final class DoubleDecoder extends AbstractDecoder<CborDouble> {
    public DoubleDecoder(CborDecoder cborDecoder, ByteArrayInputStream byteArrayInputStream) {
        super(cborDecoder, byteArrayInputStream);
    }
}
