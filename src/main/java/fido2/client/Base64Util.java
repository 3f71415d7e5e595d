/*
 * Converts bytes to and from URL-safe base64 with no padding or line breaks, and turns bytes into
 * UTF-8 text.
 */
package fido2.client;

import java.nio.charset.StandardCharsets;

public final class Base64Util {
    public static String encodeBase64(byte[] bArr) {
        if (bArr == null) {
            return "";
        }
        // A null input gives "", but
        // decodeBase64 maps null to null.
        return android.util.Base64.encodeToString(bArr, android.util.Base64.URL_SAFE | android.util.Base64.NO_WRAP | android.util.Base64.NO_PADDING);
    }

    /**
     * Takes the format encodeBase64 writes; for example, one byte encodes to two characters
     * because the padding is dropped.
     */
    public static byte[] decodeBase64(String str) {
        if (str == null) {
            return null;
        }
        return android.util.Base64.decode(str, android.util.Base64.URL_SAFE | android.util.Base64.NO_WRAP | android.util.Base64.NO_PADDING);
    }

    public static String toUtf8String(byte[] bArr) {
        return bArr != null ? new String(bArr, StandardCharsets.UTF_8) : "";
    }
}
