/*
 * Special CBOR item holding a float, typed as an IEEE 754 single-precision value.
 */
package fido2.client;

import com.normelia.fido2sdk.cbor.model.SpecialType;

public final class FloatValue extends SpecialItem {
    public FloatValue(float f) {
        super(SpecialType.IEEE_754_SINGLE_PRECISION_FLOAT, f);
    }
}
