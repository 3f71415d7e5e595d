package com.oplus.pay.opensdk.web.jsapi

import android.webkit.WebView
import androidx.fragment.app.FragmentActivity
import com.oplus.pay.opensdk.web.ui.SecureWebActivity
import com.oplus.pay.test.PayTestRunner
import com.oplus.web.container.comunication.jsapi.JsApiRegistry
import com.oplus.web.container.webview.core.SecureWebContainerFragment
import com.oplus.web.container.webview.core.WebContainerFragment
import js.JsBridgeWebView
import mq.WebViewContainerHelper
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper

/**
 * An H5 pay page opened in the app's web container calls pay.jumpCashier (HIGH): the order it
 * passes goes out as the cashier broadcast to the app's own package, and pay.openSecureActivity
 * (CRITICAL) opens its URL in SecureWebActivity; a page from a LOW host is refused both.
 */
@RunWith(PayTestRunner::class)
class JumpCashierExecuteTest {

    /**
     * The container starts its page by intent, so the activity class is read from the started
     * intent and built with Robolectric.
     */
    private fun open(url: String): WebView {
        val app = RuntimeEnvironment.getApplication()
        WebViewContainerHelper.openWebContainer(app, "CN", url, null)
        val intent = shadowOf(app).nextStartedActivity
        @Suppress("UNCHECKED_CAST")
        val cls = Class.forName(intent.component!!.className) as Class<FragmentActivity>
        val page = Robolectric.buildActivity(cls, intent).setup().get()
        return (page.supportFragmentManager.fragments.single() as WebContainerFragment).webView!!
    }

    private fun call(webView: WebView, method: String, args: String): JSONObject {
        (shadowOf(webView).getJavascriptInterface(JsBridgeWebView.BRIDGE) as JsBridgeWebView.Bridge).invoke("pay", method, args, "c")
        ShadowLooper.idleMainLooper()
        val script = shadowOf(webView).lastEvaluatedJavascript
        // Skips the five characters of "c", and its space, and drops the closing parenthesis,
        // leaving the reply JSON.
        return JSONObject(script.substring(script.indexOf("\"c\", ") + 5, script.lastIndexOf(')')))
    }

    @Test
    fun payPageJumpsToCashierWithItsOrder() {
        val app = RuntimeEnvironment.getApplication()
        val order = """{"prePayToken":"pp-1","mPartnerId":"2031","mCountryCode":"CN","mToken":"tk"}"""
        val page = open("http://127.0.0.1:8080/h5pay.html")
        assertEquals(0, call(page, "jumpCashier", order).getInt("code"))
        // The cashier broadcast must be limited to the app's own package.
        val sent = shadowOf(app).broadcastIntents.last()
        assertEquals(app.packageName, sent.`package`)
        val params = JSONObject(sent.getStringExtra("params")!!)
        assertEquals("pp-1", params.getString("prePayToken"))
        // The order omits mCurrencyName, and it arrives as an empty string.
        assertEquals("", params.getString("mCurrencyName"))
        // a required field missing, or an app link nothing installed opens
        assertEquals(-1, call(page, "jumpCashier", """{"prePayToken":"pp-1","mCountryCode":"CN","mToken":"tk"}""").getInt("code"))
        assertFalse(call(page, "CheckAppExistsByLink", """{"schemeUrl":"nosuchapp://open"}""").getJSONObject("data").getBoolean("installed"))

        // pay.openSecureActivity (CRITICAL) shows the page's URL in the secure container
        val secureArgs = """{"url":"http://127.0.0.1:8080/secure.html","country":"CN"}"""
        // Code 0 means the call was accepted; the secure activity is then built from the next
        // started intent.
        assertEquals(0, call(page, "openSecureActivity", secureArgs).getInt("code"))
        val secure = Robolectric.buildActivity(SecureWebActivity::class.java, shadowOf(app).nextStartedActivity).setup().get()
        val secureWeb = (secure.supportFragmentManager.fragments.single() as SecureWebContainerFragment).webView
        assertEquals("http://127.0.0.1:8080/secure.html", shadowOf(secureWeb).lastLoadedUrl)

        // Same port and path as the allowed page; only the host differs, and that alone leads to
        // refusal.
        val low = open("http://localhost:8080/h5pay.html")
        assertEquals(JsApiRegistry.CODE_HOST_REFUSED, call(low, "jumpCashier", order).getInt("code"))
        assertEquals(JsApiRegistry.CODE_HOST_REFUSED, call(low, "openSecureActivity", secureArgs).getInt("code"))
    }
}
