/*
 * Computes MD5 digests and renders them as lowercase hex text. generateMD5 streams a file through
 * the digest in 1024-byte chunks and formats the result with convertHashToString. The md5Hex
 * overloads hash a string's UTF-8 bytes or a raw byte array and format the result with hex; both
 * formatting routines give the same two-digits-per-byte output. On failure generateMD5 and
 * md5Hex(byte[]) return "", while md5Hex(String) returns null.
 */
package com.nearme.common.util;

import android.text.TextUtils;

import java.io.FileInputStream;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MD5Util {

    private static String convertHashToString(byte[] md5Bytes) {
        if (null == md5Bytes) {
            return "";
        }
        String returnVal = "";
        for (int i = 0; i < md5Bytes.length; i++) {
            // Masking with 0xff turns negative bytes into 0..255, and adding 0x100 forces three
            // hex digits so that substring(1) keeps two with a leading zero, e.g. 0x0a gives 266,
            // "10a", then "0a", and -1 gives 511, "1ff", then "ff".
            returnVal += Integer.toString((md5Bytes[i] & 0xff) + 0x100, 16).substring(1);
        }
        return returnVal.toLowerCase();
    }

    public static String generateMD5(String fileName) {
        FileInputStream fis = null;
        try {
            fis = new FileInputStream(fileName);
            byte[] buffer = new byte[1024];
            MessageDigest digest = MessageDigest.getInstance("MD5");
            int numRead = 0;
            // The loop ends only when read returns -1; a zero-length read is skipped by the check
            // below.
            while (numRead != -1) {
                numRead = fis.read(buffer);
                if (numRead > 0)
                    digest.update(buffer, 0, numRead);
            }
            return convertHashToString(digest.digest());
        } catch (Exception e) {
            return "";
        } finally {
            try {
                if (fis != null) {
                    fis.close();
                }
            } catch (Exception e) {
            }
        }
    }

    static final char[] HEX_DIGITS = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b',
            'c', 'd', 'e', 'f'};

    public static String hex(byte[] array) {
        if (array == null)
            return "";
        int length = array.length;
        char[] chars = new char[length * 2];
        int i = 0;
        for (byte b : array) {
            // The shift sign-extends negative bytes, so the 0xF mask is needed to keep only the
            // high nibble, e.g. -1 gives index 15, 'f'.
            chars[i++] = HEX_DIGITS[b >> 4 & 0xF];
            chars[i++] = HEX_DIGITS[b & 0xF];
        }
        return new String(chars);
    }

    public static String md5Hex(String message) {
        try {
            // A null or empty message skips hashing and falls through to return null.
            if (!TextUtils.isEmpty(message)) {
                return md5Hex(message.getBytes("UTF-8"));
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return null;
    }

    public static String md5Hex(byte[] bytes) {
        try {
            return hex(MessageDigest.getInstance("MD5").digest(bytes));
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return "";
    }

}
