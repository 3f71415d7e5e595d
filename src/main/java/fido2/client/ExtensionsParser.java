/*
 * Decodes the first CBOR item of extensions and, when it is a map, keeps one byte-string value and
 * one text value from it.
 */
package fido2.client;

import com.normelia.fido2sdk.cbor.CborException;

import java.io.ByteArrayInputStream;

/** The extensions map of authenticator data: its byte-string entry (the supports list) and its text entry. */
public final class ExtensionsParser {
    public byte[] cborString;
    private String text;

    public String getText() {
        return text;
    }

    public static ExtensionsParser parse(byte[] extensions) throws CborException {
        ExtensionsParser parsed = new ExtensionsParser();
        CborItem item = new CborDecoder(new ByteArrayInputStream(extensions)).decodeNext();
        if (item instanceof MapItem) {
            // Keys are ignored; if several values share a type, the last one seen in iteration
            // wins, and a non-map leaves both null.
            for (CborItem value : ((MapItem) item).entries.values()) {
                if (value instanceof CborByteString) parsed.cborString = ((CborByteString) value).getBytes();
                if (value instanceof TextStringItem) parsed.text = ((TextStringItem) value).value;
            }
        }
        return parsed;
    }
}
