package utils;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

import com.oplus.pay.basic.util.digest.DigestHelper;

/** MD5 of bytes, text (UTF-8) and files; hex in lower case. */
public final class Md5Utils {
    private Md5Utils() {
    }

    public static byte[] md5Bytes(byte[] bytes) {
        return DigestHelper.INSTANCE.md5Bytes(bytes);
    }

    public static byte[] md5Bytes(String text) {
        return md5Bytes(text.getBytes(StandardCharsets.UTF_8));
    }

    public static String md5Hex(String text) {
        return DigestHelper.INSTANCE.md5(text);
    }

    /** Null for an unreadable file. */
    public static String getFileMd5(File file) {
        byte[] bytes = FileUtils.readBytes(file);
        return bytes == null ? null : DigestHelper.INSTANCE.digest(bytes);
    }
}
