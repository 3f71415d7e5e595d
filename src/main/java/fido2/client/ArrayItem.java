/*
 * Array item that keeps its children in a list and passes null to ValueHolder.
 */
package fido2.client;

import java.util.LinkedList;

public final class ArrayItem extends ValueHolder<ArrayItem> {
    public final LinkedList items;

    public ArrayItem() {
        super(null);
        this.items = new LinkedList();
    }
}
