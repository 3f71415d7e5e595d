/*
 * CBOR simple value such as false, true, null or undefined, kept as its numeric value plus its
 * SimpleValueType.
 */
package fido2.client;

import com.normelia.fido2sdk.cbor.model.SimpleValueType;
import com.normelia.fido2sdk.cbor.model.SpecialType;

import java.util.Objects;

public final class SimpleValue extends CborSpecial {
    /**
     * Shared instances built from the type, so they always use the SIMPLE_VALUE encoding.
     */
    public static final SimpleValue FALSE_VALUE = new SimpleValue(SimpleValueType.FALSE);
    public static final SimpleValue NULL_VALUE = new SimpleValue(SimpleValueType.NULL);
    public static final SimpleValue TRUE_VALUE = new SimpleValue(SimpleValueType.TRUE);
    public static final SimpleValue UNDEFINED_VALUE = new SimpleValue(SimpleValueType.UNDEFINED);
    public final int intValue;
    public final SimpleValueType type;

    /**
     * Equality checks the special-item part and intValue only; type is not compared, and hashCode
     * mixes in the same int.
     */
    @Override
    public final boolean equals(Object obj) {
        boolean z = false;
        if (!(obj instanceof SimpleValue)) {
            return false;
        }
        SimpleValue simpleValue = (SimpleValue) obj;
        if (super.equals(obj) && this.intValue == simpleValue.intValue) {
            z = true;
        }
        return z;
    }

    @Override
    public final int hashCode() {
        return super.hashCode() ^ Objects.hashCode(Integer.valueOf(this.intValue));
    }

    /**
     * Values up to 23 fit in the header byte and get SIMPLE_VALUE; larger ones need the next byte,
     * so 32, for example, gets SIMPLE_VALUE_NEXT_BYTE.
     */
    public SimpleValue(int i) {
        super(i <= 23 ? SpecialType.SIMPLE_VALUE : SpecialType.SIMPLE_VALUE_NEXT_BYTE);
        this.intValue = i;
        this.type = SimpleValueType.ofByte(i);
    }

    public SimpleValue(SimpleValueType simpleValueType) {
        super(SpecialType.SIMPLE_VALUE);
        this.intValue = simpleValueType.getValue();
        this.type = simpleValueType;
    }
}
