/*
 * XORs each byte of the string's default-charset encoding with the low byte of key and decodes the
 * result back to a string. Null or empty input gives an empty string.
 */
package env.check;

import android.text.TextUtils;

/**
 * 异或加密/解密
 */
public class XorCodec {

    public static String xorEncode(String content, int key) {
        if (TextUtils.isEmpty(content)) {
            return "";
        }
        byte[] bytes = content.getBytes();
        for (int i = 0, count = bytes.length; i < count; ++i) {
            bytes[i] ^= key;
        }
        String result = new String(bytes);
        return result;
    }
}
