/*
 * Wraps one double as a CBOR special value of the double-precision float type; equality and
 * hashing combine the inherited special type with the stored number, and the text form is the
 * plain Java double form.
 */
package fido2.client;

import com.normelia.fido2sdk.cbor.model.SpecialType;

import java.util.Objects;

/**
 * Special codepoint for IEEE-754 double precision float.
 */
public final class CborDouble extends CborSpecial {
    public final double value;

    /**
     * Constructor.
     *
     * @param value double.
     */
    public CborDouble(double value) {
        super(SpecialType.IEEE_754_DOUBLE_PRECISION_FLOAT);
        this.value = value;
    }

    @Override
    public final boolean equals(Object o) {
        boolean result = false;
        if (o instanceof CborDouble) {
            CborDouble other = (CborDouble) o;
            result = super.equals(o) && this.value == other.value;
        }
        return result;
    }

    @Override
    public final int hashCode() {
        return super.hashCode() ^ Objects.hashCode(this.value);
    }

    @Override
    public final String toString() {
        // For example, 1.5 prints as "1.5".
        return String.valueOf(value);
    }
}
