/*
 * Base for CBOR items that carry a non-null BigInteger; equality requires both the CborItem state
 * and the number to match.
 */
package fido2.client;

import com.normelia.fido2sdk.cbor.model.MajorType;

import java.math.BigInteger;
import java.util.Objects;

public abstract class BigIntegerValue extends CborItem {
    public final BigInteger value;

    public BigIntegerValue(MajorType majorType, BigInteger bigInteger) {
        super(majorType);
        Objects.requireNonNull(bigInteger);
        this.value = bigInteger;
    }

    public final BigInteger getValue() {
        return this.value;
    }

    @Override
    public final boolean equals(Object obj) {
        boolean z = false;
        if (!(obj instanceof BigIntegerValue)) {
            return false;
        }
        BigIntegerValue bigIntegerValue = (BigIntegerValue) obj;
        if (super.equals(obj) && this.value.equals(bigIntegerValue.value)) {
            z = true;
        }
        return z;
    }

    /**
     * XORs the same two parts that equals compares, so equal items hash alike; the constructor's
     * null check spares both methods a null test.
     */
    @Override
    public final int hashCode() {
        return super.hashCode() ^ this.value.hashCode();
    }

    @Override
    public final String toString() {
        return this.value.toString();
    }
}
