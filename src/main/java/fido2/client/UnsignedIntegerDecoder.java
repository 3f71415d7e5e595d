/*
 * Decoder for UnsignedInteger that binds a CborDecoder and an input stream through AbstractDecoder
 * and adds no logic of its own.
 */
package fido2.client;

import java.io.ByteArrayInputStream;

public final class UnsignedIntegerDecoder extends AbstractDecoder<UnsignedInteger> {
    public UnsignedIntegerDecoder(CborDecoder decoder2, ByteArrayInputStream stream2) {
        super(decoder2, stream2);
    }
}
