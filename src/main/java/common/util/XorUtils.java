/*
 * Applies a byte-wise XOR with a caller-chosen key to a string, which DeviceUtils and
 * PropertyStrings use to turn stored literals into usable text.
 */
package common.util;

import android.text.TextUtils;

import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.meituan.robust.PatchProxyResult;

public class XorUtils {
    public static ChangeQuickRedirect changeQuickRedirect;

    // XORs every byte of the string with the key; used to decode stored strings.
    public static String xorString(String str, int key) {
        PatchProxyResult proxy = PatchProxy.proxy(new Object[]{str, new Integer(key)}, null, changeQuickRedirect, true, 6096, new Class[]{String.class, Integer.TYPE}, String.class);
        if (proxy.isSupported) {
            return (String) proxy.result;
        }
        // Null and empty input both return an empty string on this path.
        if (TextUtils.isEmpty(str)) {
            return "";
        }
        // The default charset is used both ways, and each result is cast to a byte. For example,
        // key 8 turns 'A' (0x41) into 'I' (0x49).
        byte[] bytes = str.getBytes();
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) (bytes[i] ^ key);
        }
        return new String(bytes);
    }
}
