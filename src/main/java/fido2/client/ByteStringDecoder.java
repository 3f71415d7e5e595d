/*
 * Ties a CborDecoder and a byte array stream to CborByteString decoding; adds no logic of its own.
 */
package fido2.client;

import java.io.ByteArrayInputStream;

public final class ByteStringDecoder extends AbstractDecoder<CborByteString> {
    public ByteStringDecoder(CborDecoder cborDecoder, ByteArrayInputStream byteArrayInputStream) {
        super(cborDecoder, byteArrayInputStream);
    }
}
