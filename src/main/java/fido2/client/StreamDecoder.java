package fido2.client;

import java.io.ByteArrayInputStream;

/**
 * Only passes the decoder and input stream through to CborDecoder.
 */
public final class StreamDecoder extends CborDecoder<FloatValue> {
    public StreamDecoder(CborDecoder2 cborDecoder2, ByteArrayInputStream in) {
        super(cborDecoder2, in);
    }
}
