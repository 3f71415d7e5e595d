/*
 * CBOR text string item wrapping a String that may be null. Two items are equal when the
 * superclass parts match and the strings are equal or both null.
 */
package fido2.client;

import com.normelia.fido2sdk.cbor.model.MajorType;

public final class TextStringItem extends SimpleItem {
    public final String value;

    public TextStringItem(String value) {
        super(MajorType.UNICODE_STRING);
        this.value = value;
    }

    @Override
    public final boolean equals(Object obj) {
        if (obj instanceof TextStringItem) {
            TextStringItem textStringItem = (TextStringItem) obj;
            if (super.equals(obj)) {
                String ownValue = this.value;
                if (ownValue != null) {
                    return ownValue.equals(textStringItem.value);
                }
                return textStringItem.value == null;
            }
            return false;
        }
        return false;
    }

    @Override
    public final int hashCode() {
        // A null value hashes to 0 regardless of the superclass, which stays consistent with
        // equals because equal items then both hold null.
        if (this.value == null) {
            return 0;
        }
        int hashCode = super.hashCode();
        return this.value.hashCode() + hashCode;
    }

    @Override
    public final String toString() {
        String ownValue = this.value;
        return ownValue == null ? "null" : ownValue;
    }
}
