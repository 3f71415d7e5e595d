/*
 * Decides whether the current device is supported. It first compares the build brand, ignoring
 * case, with a stored brand string. Failing that, on Android N or later, it asks the package
 * manager for a named system feature. Both comparison strings are produced at class load by
 * XorUtils with key 8.
 */
package common.util;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.meituan.robust.PatchProxyResult;

public class DeviceUtils {
    public static ChangeQuickRedirect changeQuickRedirect;
    public static final String brand = XorUtils.xorString("", 8);
    public static final String featureName = XorUtils.xorString("", 8);

    private static String getBrand() {
        return Build.BRAND;
    }

    public static boolean isSupportedDevice(Context context) {
        // When an installed Robust patch redirect handles this method, its boolean replaces the
        // whole check below.
        PatchProxyResult proxy = PatchProxy.proxy(new Object[]{context}, null, changeQuickRedirect, true, 6088, new Class[]{Context.class}, Boolean.TYPE);
        if (proxy.isSupported) {
            return ((Boolean) proxy.result).booleanValue();
        }
        String brand2 = getBrand();
        // A missing or empty brand skips straight to the feature check instead of failing.
        if (!TextUtils.isEmpty(brand2) && brand2.equalsIgnoreCase(brand)) {
            return true;
        }
        try {
            // Below API 24 the device is reported unsupported unless the brand already matched.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                return false;
            }
            if (context.getPackageManager().hasSystemFeature(featureName)) {
                return true;
            }
            return false;
        } catch (Exception e) {
            return false;
        }
    }
}
