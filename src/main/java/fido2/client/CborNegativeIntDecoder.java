/*
 * Decoder for negative integer items, built over the shared decoder base from the parent decoder
 * and byte stream; MINUS_ONE holds -1 as a BigInteger.
 */
package fido2.client;

import java.io.ByteArrayInputStream;
import java.math.BigInteger;

public final class CborNegativeIntDecoder extends AbstractDecoder<NegativeInteger> {
    public static final BigInteger MINUS_ONE = BigInteger.valueOf(-1);

    public CborNegativeIntDecoder(CborDecoder decoder, ByteArrayInputStream bais) {
        super(decoder, bais);
    }
}
