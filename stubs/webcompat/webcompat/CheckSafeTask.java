// Stand-in for the WebView compat library's feature check (package webcompat, not served): the
// framework WebView of this device has force-dark from Android 10 on.
package webcompat;

import android.os.Build;

public final class CheckSafeTask {
    public static boolean isFeatureSupported(String feature) {
        return "FORCE_DARK".equals(feature) && Build.VERSION.SDK_INT >= 29;
    }
}
