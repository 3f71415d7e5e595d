/*
 * Hashes a string's UTF-8 bytes with SHA-256 and returns the digest as lowercase hex, or null if
 * hashing fails.
 */
package com.nearme.common.util;

import java.math.BigInteger;
import java.security.MessageDigest;

public class Sha256Util {

    public static String sha256(String text) {
        String sha = null;
        try {
            MessageDigest sha256 = MessageDigest.getInstance("SHA-256");
            sha256.reset();
            sha256.update(text.getBytes("utf8"));
            // Signum 1 keeps the value positive, and %064x pads it to 64 digits so leading zero
            // bytes are not lost.
            sha = String.format("%064x", new BigInteger(1, sha256.digest()));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return sha;
    }
}
