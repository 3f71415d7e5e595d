package fido2.client;

import java.io.ByteArrayInputStream;

/**
 * Only passes the decoder and input stream through to AbstractDecoder.
 */
public final class StreamDecoder extends AbstractDecoder<FloatValue> {
    public StreamDecoder(CborDecoder cborDecoder, ByteArrayInputStream in) {
        super(cborDecoder, in);
    }
}
