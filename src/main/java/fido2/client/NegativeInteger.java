/*
 * CBOR negative-integer item that stores its value as a BigInteger under the NEGATIVE_INTEGER
 * major type.
 */
package fido2.client;

import com.normelia.fido2sdk.cbor.model.MajorType;

import java.math.BigInteger;

public final class NegativeInteger extends BigIntegerValue {
    public NegativeInteger(long value) {
        this(BigInteger.valueOf(value));
        // The sign check comes after this() because delegation must come first: -1 passes, 0
        // throws. The BigInteger constructor does not check the sign.
        CborItem.checkArgument(value < 0, "value " + value + " is not < 0");
    }

    public NegativeInteger(BigInteger value) {
        super(MajorType.NEGATIVE_INTEGER, value);
    }
}
