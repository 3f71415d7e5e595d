/*
 * CBOR simple value that adds a boolean to the base type-and-tag equality and hash.
 */
package fido2.client;

import com.normelia.fido2sdk.cbor.model.MajorType;

import java.util.Objects;

public class SimpleItem extends CborItem {
    public boolean value = false;

    public SimpleItem(MajorType majorType) {
        super(majorType);
    }

    @Override
    public boolean equals(Object resource) {
        if (resource instanceof SimpleItem) {
            SimpleItem other = (SimpleItem) resource;
            return super.equals(resource) && this.value == other.value;
        }
        return false;
    }

    @Override
    public int hashCode() {
        // The boxed Boolean's hash (1231 for true, 1237 for false) is XOR-ed into the base hash.
        return super.hashCode() ^ Objects.hashCode(this.value);
    }
}
