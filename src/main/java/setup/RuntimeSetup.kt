package setup

import android.content.pm.ApplicationInfo
import android.webkit.WebView
import app.webview2.WebRuntime

/**
 * The web runtime's one-time setup (WebRuntime.applyConfig runs it once): page debugging follows
 * the app's debuggable flag.
 */
object RuntimeSetup {
    @JvmStatic
    fun setUp() {
        val app = WebRuntime.application ?: return
        WebView.setWebContentsDebuggingEnabled(app.applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE != 0)
    }
}
