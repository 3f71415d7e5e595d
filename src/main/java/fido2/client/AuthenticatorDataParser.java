/*
 * Returns just the extensions bytes of authenticator data, which stay null when flag 0x80 is
 * clear.
 */
package fido2.client;

import com.normelia.fido2sdk.cbor.CborException;

import java.io.ByteArrayInputStream;
import java.util.Arrays;

/** WebAuthn authenticator data: rpIdHash(32) flags(1) counter(4) [attested credential] [extensions]. */
public final class AuthenticatorDataParser {
    public byte[] extensions;

    public static AuthenticatorDataParser parse(byte[] data) throws CborException {
        AuthenticatorDataParser parsed = new AuthenticatorDataParser();
        if (data == null || data.length < 37) throw new CborException("authenticator data too short");
        int flags = data[32] & 0xff;
        int pos = 37;
        if ((flags & 0x40) != 0) {
            // The credential id length sits after the 16-byte AAGUID, big-endian: bytes 0x00 0x40
            // give 64, so pos jumps from 37 to 119.
            int idLength = ((data[pos + 16] & 0xff) << 8) | (data[pos + 17] & 0xff);
            pos += 18 + idLength;
            ByteArrayInputStream in = new ByteArrayInputStream(data, pos, data.length - pos);
            new CborDecoder(in).decodeNext();
            // The public key has no length prefix, so it is decoded and its end is taken from what
            // the stream has left.
            pos = data.length - in.available();
        }
        if ((flags & 0x80) != 0) parsed.extensions = Arrays.copyOfRange(data, pos, data.length);
        return parsed;
    }
}
