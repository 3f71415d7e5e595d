package fido2.client;

import java.io.ByteArrayOutputStream;

/**
 * Typed to MapItem; shares the CborEncoder and output stream passed in.
 */
public final class ByteStringEncoder2 extends AbstractEncoder<MapItem> {
    public ByteStringEncoder2(CborEncoder encoder, ByteArrayOutputStream stream) {
        super(encoder, stream);
    }
}
