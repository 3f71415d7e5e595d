/*
 * Decoder typed on TagItem, built over the shared decoder base from the parent decoder and input
 * stream.
 */
package fido2.client;

import java.io.ByteArrayInputStream;

public final class CborUnsignedIntDecoder extends AbstractDecoder<TagItem> {
    public CborUnsignedIntDecoder(CborDecoder decoder, ByteArrayInputStream bais) {
        super(decoder, bais);
    }
}
