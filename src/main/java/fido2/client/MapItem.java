/*
 * CBOR map item that stores entries in a HashMap and records key order in a separate list for
 * toString. Equality and hash use only the superclass state and the entries, so two maps with the
 * same pairs in different order are equal.
 */
package fido2.client;

import com.normelia.fido2sdk.cbor.model.MajorType;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;

public final class MapItem extends SimpleItem {
    public final HashMap<CborItem, CborItem> entries;
    // Keys in insertion order
    public final LinkedList keys;

    public MapItem() {
        super(MajorType.MAP);
        this.keys = new LinkedList();
        this.entries = new HashMap<>();
    }

    /**
     * The size is only an initial HashMap capacity; the map still grows past it.
     */
    public MapItem(int size) {
        super(MajorType.MAP);
        this.keys = new LinkedList();
        this.entries = new HashMap<>(size);
    }

    public final CborItem get(CborItem key) {
        return this.entries.get(key);
    }

    public final void put(CborItem key, CborItem value) {
        // Replacing the value of an existing key keeps that key at its first position in keys.
        if (this.entries.put(key, value) == null) {
            this.keys.add(key);
        }
    }

    @Override
    public final boolean equals(Object obj) {
        if (obj instanceof MapItem) {
            MapItem mapItem = (MapItem) obj;
            if (super.equals(obj) && this.entries.equals(mapItem.entries)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public final int hashCode() {
        return super.hashCode() ^ this.entries.hashCode();
    }

    @Override
    public final String toString() {
        StringBuilder sb = new StringBuilder();
        // "{_" marks an indefinite-length map
        if (this.value) {
            sb.append("{_ ");
        } else {
            sb.append("{ ");
        }
        Iterator iterator = this.keys.iterator();
        while (iterator.hasNext()) {
            CborItem cborItem = (CborItem) iterator.next();
            sb.append(cborItem);
            sb.append(": ");
            sb.append(this.entries.get(cborItem));
            sb.append(", ");
        }
        // Drops the trailing separator; an empty map prints "{  }".
        if (sb.toString().endsWith(", ")) {
            sb.setLength(sb.length() - 2);
        }
        sb.append(" }");
        return sb.toString();
    }
}
