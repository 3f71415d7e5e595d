/*
 * CBOR unsigned-integer item that stores its value as a BigInteger under the UNSIGNED_INTEGER
 * major type.
 */
package fido2.client;

import com.normelia.fido2sdk.cbor.model.MajorType;

import java.math.BigInteger;

public final class UnsignedInteger extends BigIntegerValue {
    public UnsignedInteger(long value) {
        this(BigInteger.valueOf(value));
        // Checked after the this() call: 0 passes, -1 throws. The BigInteger constructor does not
        // check the sign.
        CborItem.checkArgument(value >= 0, "value " + value + " is not >= 0");
    }

    public UnsignedInteger(BigInteger value) {
        super(MajorType.UNSIGNED_INTEGER, value);
    }
}
