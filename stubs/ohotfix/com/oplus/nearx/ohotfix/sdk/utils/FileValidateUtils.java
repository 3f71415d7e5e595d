// Stand-in for the hotfix SDK's file check (com.oplus.nearx.ohotfix.sdk.utils, not served; the tree
// holds the rest of this SDK as com.oplus.nearx.mivavik.sdk): a downloaded patch passes when its
// digest of the given kind equals the expected hex value.
package com.oplus.nearx.ohotfix.sdk.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public final class FileValidateUtils {
    public enum TypeEnum {
        MD5("MD5"),
        SHA1("SHA-1"),
        SHA256("SHA-256");

        private final String algorithm;

        TypeEnum(String algorithm) {
            this.algorithm = algorithm;
        }
    }

    private FileValidateUtils() {
    }

    public static boolean b(TypeEnum type, String expected, File file) {
        if (type == null || expected == null || file == null || !file.isFile()) {
            return false;
        }
        try (InputStream in = new FileInputStream(file)) {
            MessageDigest digest = MessageDigest.getInstance(type.algorithm);
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                digest.update(buffer, 0, read);
            }
            StringBuilder hex = new StringBuilder();
            for (byte b : digest.digest()) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString().equalsIgnoreCase(expected.trim());
        } catch (IOException | NoSuchAlgorithmException e) {
            return false;
        }
    }
}
