/*
 * A CBOR array item: an ordered, mutable list of child items under the ARRAY major type, whose
 * equality, hashing and text form all depend on the list contents.
 */
package fido2.client;

import com.normelia.fido2sdk.cbor.model.MajorType;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * 配列を表します。
 */

public class CborArray extends SimpleItem {
    public final ArrayList<CborItem> items = new ArrayList<>();

    /**
     * Constructor.
     */
    public CborArray() {
        super(MajorType.ARRAY);
    }

    public final void addItem(CborItem item) {
        items.add(item);
    }

    @Override
    public final boolean equals(Object o) {
        boolean result = false;
        if (o instanceof CborArray) {
            CborArray other = (CborArray) o;
            result = super.equals(o) && this.items.equals(other.items);
        }
        return result;
    }

    @Override
    public final int hashCode() {
        return super.hashCode() ^ this.items.hashCode();
    }

    @Override
    public final String toString() {
        StringBuilder result = new StringBuilder();
        result.append("[");
        // When the inherited value flag is true, "_ " follows the opening bracket, giving for
        // example "[_ 1, 2]" instead of "[1, 2]".
        if (this.value) {
            result.append("_ ");
        }
        String list = Arrays.toString(items.toArray());
        // Arrays.toString yields "[1, 2]"; dropping its first character leaves "1, 2]", which is
        // appended after the prefix, and an empty list gives "[]".
        return result.append(list.substring(1)).toString();
    }
}
