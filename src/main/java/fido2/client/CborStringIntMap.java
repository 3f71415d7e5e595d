/*
 * Decodes CBOR bytes into a map from text to int, taking each integer key of the maps inside a
 * single top-level array and storing it under that key's text value.
 */
package fido2.client;

import com.normelia.fido2sdk.cbor.CborException;

import java.io.ByteArrayInputStream;
import java.util.HashMap;
import java.util.LinkedList;

/**
 * keyがStringでvalueがIntegerのMap(とみなすことができるByteStringのラッパー)
 */
public final class CborStringIntMap {


    public final HashMap<String, Integer> map;

    public CborStringIntMap(HashMap<String, Integer> map) {
        this.map = map;
    }

    public static CborStringIntMap parse(byte[] cbor) throws CborException {
        // Use Cbor to parse byte array into list of objects
        HashMap<String, Integer> ret = new HashMap<>();

        CborDecoder decoder = new CborDecoder(new ByteArrayInputStream(cbor));
        LinkedList<CborItem> items = new LinkedList<>();
        // Reads every top-level item; a null from decodeNext marks the end of input.
        while (true) {
            CborItem item = decoder.decodeNext();
            if (item == null) {
                break;
            }
            items.add(item);
        }
        // Anything other than exactly one top-level array, such as two items or a bare map, yields
        // an empty map.
        if (items.size() == 1 && items.get(0) instanceof CborArray) {
            CborArray array = (CborArray) items.get(0);
            for (CborItem cborItem : array.items) {
                if (cborItem instanceof MapItem) {
                    MapItem map = (MapItem) cborItem;
                    for (CborItem key : (LinkedList<CborItem>) map.keys) {
                        // Keys and values are swapped: [{1: "a", 2: "b"}] gives {"a"=1, "b"=2}, a
                        // repeated text keeps the last int, and the value under an integer key
                        // must be a text string or the cast throws.
                        if (key instanceof UnsignedInteger) {
                            int value = ((UnsignedInteger) key).value.intValue();
                            ret.put(((TextStringItem) map.get(key)).value, value);
                        }
                    }
                }
            }
        }
        return new CborStringIntMap(ret);
    }
}
