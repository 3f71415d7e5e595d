/*
 * CBOR tag item that holds a long tag number; two tags are equal only if the base type-and-tag
 * check and the numbers both match.
 */
package fido2.client;

import com.normelia.fido2sdk.cbor.model.MajorType;

import java.util.Objects;

public final class TagItem extends CborItem {
    public TagItem(long tag) {
        super(MajorType.TAG);
        // The inherited tag field stays null; the number lives only in tagNumber.
        this.tagNumber = tag;
    }

    @Override
    public final boolean equals(Object other) {
        if (other instanceof TagItem) {
            TagItem tagItem = (TagItem) other;
            return(super.equals(other) && this.tagNumber == tagItem.tagNumber);
        }
        return false;
    }

    @Override
    public final int hashCode() {
        // The number's Long hash is XOR-ed in; for tag 24 it contributes 24.
        return super.hashCode() ^ Objects.hashCode(this.tagNumber);
    }

    @Override
    public final String toString() {
        // Tag 24 prints as "Tag(24)".
        return String.format("Tag(%d)", this.tagNumber);
    }

    public final long tagNumber;
}
