/*
 * Hex-encodes the MD5 digest of a string, and offers a 16-character slice of that hex.
 */
package app.device;

import android.text.TextUtils;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class DigestUtil {
    static String md5(String s) {
        try {
            MessageDigest instance = MessageDigest.getInstance("MD5");
            instance.update(s.getBytes());
            byte[] digest = instance.digest();
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                // Maps the signed byte to 0..255, and pads values below 16 with a leading zero, so
                // each byte gives two hex digits and 32 in all.
                int i = b < 0 ? b + 256 : b;
                if (i < 16) {
                    sb.append("0");
                }
                sb.append(Integer.toHexString(i));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException unused) {
            return "";
        }
    }

    static String shortMd5(String s) {
        String md5 = md5(s);
        // Keeps hex characters 8 through 23, while an empty result from a missing algorithm passes
        // through.
        return !TextUtils.isEmpty(md5) ? md5.substring(8, 24) : md5;
    }

}
