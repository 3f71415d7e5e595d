/*
 * Special item that stores a float under the IEEE 754 half-precision special type.
 */
package fido2.client;

import com.normelia.fido2sdk.cbor.model.SpecialType;

public final class HalfPrecisionFloatItem extends SpecialItem {
    public HalfPrecisionFloatItem(float value) {
        super(SpecialType.IEEE_754_HALF_PRECISION_FLOAT, value);
    }
}
