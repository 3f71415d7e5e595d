/*
 * Array carrying tag 38 whose first two items are the given key and value text strings, in that
 * order.
 */
package fido2.client;

/**
 * キーと値を持つタグ付き配列。
 */
public final class CborPairArray extends CborArray {
    public CborPairArray(TextStringItem key, TextStringItem value) {
        setTagNumber(38);
        addItem(key);
        addItem(value);
    }
}
