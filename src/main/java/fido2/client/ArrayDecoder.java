/*
 * Ties a CborDecoder and a byte array stream to CborArray decoding; adds no logic of its own.
 */
package fido2.client;

import java.io.ByteArrayInputStream;

public final class ArrayDecoder extends AbstractDecoder<CborArray> {
    public ArrayDecoder(CborDecoder cborDecoder, ByteArrayInputStream byteArrayInputStream) {
        super(cborDecoder, byteArrayInputStream);
    }
}
