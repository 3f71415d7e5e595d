package fido2.client;

import java.nio.charset.StandardCharsets;

public final class Base64Util {
    public static String encodeBase64(byte[] bArr) {
        if (bArr == null) {
            return "";
        }
        // Flag 11 is URL_SAFE, NO_WRAP and NO_PADDING together (8+2+1). A null input gives "", but
        // decodeBase64 maps null to null.
        return android.util.Base64.encodeToString(bArr, 11);
    }

    public static byte[] decodeBase64(String str) {
        if (str == null) {
            return null;
        }
        return android.util.Base64.decode(str, 11);
    }

    public static String toUtf8String(byte[] bArr) {
        return bArr != null ? new String(bArr, StandardCharsets.UTF_8) : "";
    }
}
