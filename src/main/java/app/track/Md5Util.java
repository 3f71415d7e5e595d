/*
 * Returns the lowercase hex MD5 of a string's bytes, using one shared MessageDigest.
 */
package app.track;

import android.text.TextUtils;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Md5Util {
    private static final char[] HEX_DIGITS = new char[]{'0', '1', '2', '3', '4',
            '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};
    private static MessageDigest digest = null;

    static {
        try {
            digest = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
        }
    }

    private static void appendHexByte(byte b, StringBuffer buf) {
        // Example: byte 0xA7 gives index 0xA, which is 'a', then index 0x7, which is '7',
        // producing "a7"; masking keeps negative bytes in range.
        buf.append(HEX_DIGITS[(b & 0xF0) >> 4]);
        buf.append(HEX_DIGITS[b & 0xF]);
    }

    private static String toHex(byte[] bytes) {
        return toHexRange(bytes, 0, bytes.length);
    }

    private static String toHexRange(byte[] bytes, int start, int range) {
        StringBuffer buf = new StringBuffer(range * 2);
        int end = start + range;
        for (int i = start; i < end; i++) {
            appendHexByte(bytes[i], buf);
        }
        return buf.toString();
    }

    public static String md5(String dirname) {
        // A null or empty input returns "" without hashing; getBytes uses the platform default
        // charset.
        if (TextUtils.isEmpty(dirname)) {
            return "";
        }
        return digestBytes(dirname.getBytes());
    }

    /**
     * Synchronized because the digest is shared; digest() also resets it for the next call.
     */
    private static synchronized String digestBytes(byte[] bytes) {
        digest.update(bytes);
        return toHex(digest.digest());
    }
}
