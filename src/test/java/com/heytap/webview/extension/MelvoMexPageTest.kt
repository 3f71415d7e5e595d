/*
 * Opens a page through ActivityLauncher and MelvoMexActivity, then calls the fragment's JavaScript
 * bridge directly and reads each answer from the last script the WebView evaluated. The activity
 * must be set up before its fragment and WebView exist. close is called last because it finishes
 * the activity.
 */
package com.heytap.webview.extension

import android.webkit.WebView
import androidx.appcompat.widget.Toolbar
import com.heytap.webview.extension.activity.ActivityLauncher
import com.heytap.webview.extension.activity.MelvoMexActivity
import com.heytap.webview.extension.fragment.MelvoMexFragment
import com.oplus.pay.R
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import com.oplus.pay.test.PayTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper

/**
 * Menu pages: ActivityLauncher opens a page in MelvoMexActivity (default style); the page's
 * calls of the style's JS APIs (title, close) through the fragment's bridge are answered.
 */
@RunWith(PayTestRunner::class)
class MelvoMexPageTest {

    /**
     * Looks up the object registered under MelvoMexFragment.BRIDGE and calls its invoke(name,
     * args, callbackId) by reflection, since the interface comes back typed only as an object. The
     * answer is posted to the main looper, so that looper is idled before reading. The JSON is cut
     * from just after the quoted c1, comma and space (6 characters) to the last parenthesis; for
     * f("c1", {"code":0}) that gives {"code":0}.
     */
    private fun call(webView: WebView, name: String, args: String): JSONObject {
        val bridge = shadowOf(webView).getJavascriptInterface(MelvoMexFragment.BRIDGE)
        bridge.javaClass.getMethod("invoke", String::class.java, String::class.java, String::class.java)
            .apply { isAccessible = true }.invoke(bridge, name, args, "c1")
        ShadowLooper.idleMainLooper()
        val script = shadowOf(webView).lastEvaluatedJavascript
        return JSONObject(script.substring(script.indexOf("\"c1\", ") + 6, script.lastIndexOf(')')))
    }

    @Test
    fun pageOpensAndItsTitleAndCloseCallsAreAnswered() {
        val app = RuntimeEnvironment.getApplication()
        ActivityLauncher().setUrl("http://127.0.0.1:8080/invoices.html").launch(app)
        // launch only starts an intent on the application; the shadow hands that intent back so
        // the activity can be built from it.
        val intent = shadowOf(app).nextStartedActivity
        val activity = Robolectric.buildActivity(MelvoMexActivity::class.java, intent).setup().get()
        val fragment = activity.supportFragmentManager.fragments.single() as MelvoMexFragment
        val webView = fragment.getWebView(WebView::class.java)!!
        assertEquals("http://127.0.0.1:8080/invoices.html", shadowOf(webView).lastLoadedUrl)

        assertEquals(0, call(webView, "title", "{\"title\":\"Invoices\"}").getInt("code"))
        assertEquals("Invoices", activity.findViewById<Toolbar>(R.id.default_style_toolbar).title)

        // An unknown API name is expected to answer with code 3 rather than throw.
        assertEquals(3, call(webView, "common.unknown", "{}").getInt("code"))

        assertEquals(0, call(webView, "close", "{}").getInt("code"))
        assertTrue(activity.isFinishing)
    }
}
