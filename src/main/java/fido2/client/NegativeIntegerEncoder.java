/*
 * Ties a CborEncoder and an output stream to NegativeInteger encoding, and keeps -1 as a
 * BigInteger constant.
 */
package fido2.client;

import java.io.ByteArrayOutputStream;
import java.math.BigInteger;

public final class NegativeIntegerEncoder extends AbstractEncoder<NegativeInteger> {
    public static final BigInteger MINUS_ONE = BigInteger.valueOf(-1);

    public NegativeIntegerEncoder(CborEncoder cborEncoder, ByteArrayOutputStream byteArrayOutputStream) {
        super(cborEncoder, byteArrayOutputStream);
    }
}
