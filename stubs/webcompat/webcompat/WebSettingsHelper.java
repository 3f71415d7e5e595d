// Stand-in for the WebView compat library's settings helper (package webcompat, not served): force
// dark goes to the framework setting; the framework has no strategy switch, so that is kept as is.
package webcompat;

import android.webkit.WebSettings;

public final class WebSettingsHelper {
    @SuppressWarnings("deprecation")
    public static void setForceDark(WebSettings settings, int mode) {
        settings.setForceDark(mode);
    }

    public static void setForceDarkStrategy(WebSettings settings, int strategy) {
    }
}
