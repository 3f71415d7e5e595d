/*
 * Decodes a CBOR credential list into entries of user name, credential id, display name and rpId;
 * a field may be a byte or text string, and anything else leaves it null.
 */
package fido2.client;

import com.normelia.fido2sdk.cbor.CborException;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/** The stored-credential list of a query answer: a CBOR array of maps keyed by field name. */
public final class CredentialListParser {
    public static final class CredentialEntry {
        public byte[] userName, credentialId, displayName;
        public String rpId;
    }

    public List<CredentialEntry> credentials;

    public static CredentialListParser parse(byte[] cbor) throws CborException {
        CredentialListParser parsed = new CredentialListParser();
        // Null or empty input returns a parser whose credentials list is null, not empty.
        if (cbor == null || cbor.length == 0) return parsed;
        CborItem item = new CborDecoder(new ByteArrayInputStream(cbor)).decodeNext();
        if (!(item instanceof CborArray)) throw new CborException("credential list is not an array");
        parsed.credentials = new ArrayList<>();
        for (CborItem e : ((CborArray) item).items) {
            // Items that are not maps are skipped rather than failing the whole list.
            if (!(e instanceof MapItem)) continue;
            MapItem map = (MapItem) e;
            CredentialEntry entry = new CredentialEntry();
            entry.userName = bytes(map, "userName");
            entry.credentialId = bytes(map, "credentialId");
            entry.displayName = bytes(map, "displayName");
            byte[] rp = bytes(map, "rpId");
            // rpId is the only field turned into a String, decoded as UTF-8.
            entry.rpId = rp == null ? null : new String(rp, StandardCharsets.UTF_8);
            parsed.credentials.add(entry);
        }
        return parsed;
    }

    private static byte[] bytes(MapItem map, String key) {
        CborItem v = map.get(new TextStringItem(key));
        if (v instanceof CborByteString) return ((CborByteString) v).getBytes();
        // Text values are re-encoded as UTF-8, so "ab" gives the bytes 0x61 0x62; a missing key
        // gives null.
        if (v instanceof TextStringItem) return ((TextStringItem) v).value.getBytes(StandardCharsets.UTF_8);
        return null;
    }
}
