/*
 * Builds a two-element array, numerator then denominator, carrying tag number 30. A null part or a
 * zero denominator raises CborException; negative denominators are accepted.
 */
package fido2.client;

import com.normelia.fido2sdk.cbor.CborException;

import java.math.BigInteger;

public final class FractionItem extends CborArray {
    public FractionItem(BigIntegerValue numerator, BigIntegerValue denominator) throws CborException {
        setTagNumber(30);
        if (numerator == null) {
            throw new CborException("Numerator is null");
        }
        if (denominator == null) {
            throw new CborException("Denominator is null");
        }
        if (denominator.getValue().equals(BigInteger.ZERO)) {
            throw new CborException("Denominator is zero");
        }
        addItem(numerator);
        addItem(denominator);
    }
}
