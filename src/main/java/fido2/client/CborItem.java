/*
 * A CBOR data item: it holds a required major type and an optional tag. Equality and hashing
 * combine both values; subclasses extend them by calling super.equals and XOR-ing their own field
 * into hashCode.
 */
package fido2.client;

import com.normelia.fido2sdk.cbor.model.MajorType;

import java.util.Objects;

public class CborItem {
    public final MajorType majorType;
    public TagItem tag;

    public CborItem(MajorType majorType) {
        this.majorType = majorType;
        // A null type throws NullPointerException, so no constructed instance holds a null
        // majorType.
        Objects.requireNonNull(majorType, "majorType is null");
    }

    /**
     * The integer subclasses call this after construction to reject values with the wrong sign.
     */
    public static void checkArgument(boolean state, String message) {
        if (!state) {
            throw new IllegalArgumentException(message);
        }
    }

    public final void setTagNumber(int tagNumber) {
        if (tagNumber < 0) {
            throw new IllegalArgumentException("tag number must be 0 or greater");
        }
        // Replaces any existing tag; 0 is accepted and negative numbers are rejected.
        this.tag = new TagItem(tagNumber);
    }


    public final void setTag(TagItem item) {
        this.tag = item;
    }

    @Override
    public boolean equals(Object other) {
        if (other instanceof CborItem) {
            CborItem src = (CborItem) other;
            // Two untagged items match on type alone, while a tagged and an untagged item never
            // match.
            if (this.tag != null) {
                return this.tag.equals(src.tag) && this.majorType == src.majorType;
            } else {
                return src.tag == null && this.majorType == src.majorType;
            }
        }
        return false;
    }

    @Override
    public int hashCode() {
        return Objects.hash(this.majorType, this.tag);
    }
}
