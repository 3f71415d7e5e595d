/*
 * Supplies five named property strings, each made by passing a stored literal through decode,
 * which XORs it with key 8 via XorUtils. Every getter first lets a Robust patch redirect return
 * its own value. Each getter uses a distinct method id, so a patch can replace one property
 * without touching the others. getDefault bypasses both patching and decoding.
 */
package common.util;

import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.meituan.robust.PatchProxyResult;

public class PropertyStrings {
    public static ChangeQuickRedirect changeQuickRedirect;

    public static String decode(String str) {
        PatchProxyResult proxy = PatchProxy.proxy(new Object[]{str}, null, changeQuickRedirect, true, 6095, new Class[]{String.class}, String.class);
        if (proxy.isSupported) {
            return (String) proxy.result;
        }
        // XOR with the same key undoes itself, so this same call also turns plain text into the
        // stored form.
        return XorUtils.xorString(str, 8);
    }

    public static String getPropertyC() {
        PatchProxyResult proxy = PatchProxy.proxy(new Object[0], null, changeQuickRedirect, true, 6091, new Class[0], String.class);
        if (proxy.isSupported) {
            return (String) proxy.result;
        }
        // Getters C through G keep their encoded values inline; changing one means storing text
        // already XORed with 8.
        return decode("");
    }

    public static String getPropertyD() {
        PatchProxyResult proxy = PatchProxy.proxy(new Object[0], null, changeQuickRedirect, true, 6092, new Class[0], String.class);
        if (proxy.isSupported) {
            return (String) proxy.result;
        }
        return decode("");
    }

    public static String getPropertyE() {
        PatchProxyResult proxy = PatchProxy.proxy(new Object[0], null, changeQuickRedirect, true, 6093, new Class[0], String.class);
        if (proxy.isSupported) {
            return (String) proxy.result;
        }
        return decode("");
    }

    public static String getPropertyF() {
        PatchProxyResult proxy = PatchProxy.proxy(new Object[0], null, changeQuickRedirect, true, 6090, new Class[0], String.class);
        if (proxy.isSupported) {
            return (String) proxy.result;
        }
        return decode("");
    }

    public static String getPropertyG() {
        PatchProxyResult proxy = PatchProxy.proxy(new Object[0], null, changeQuickRedirect, true, 6094, new Class[0], String.class);
        if (proxy.isSupported) {
            return (String) proxy.result;
        }
        return decode("");
    }

    /**
     * Returns its literal directly with no patch check, unlike the getters above.
     */
    public static String getDefault() {
        return "";
    }
}
