/*
 * Opens the web container on a local task page and builds the activity it started. It then invokes
 * the pay.accountVerify bridge method with callback id "c", reading each reply from the last
 * evaluated JavaScript. Before the third call it writes the task-wall meta-data keys into the
 * app's live package info. A finally block removes them, so other tests see them absent.
 */
package com.oplus.pay.opensdk.galvoza.jsapi

import androidx.fragment.app.FragmentActivity
import com.oplus.pay.test.PayTestRunner
import com.oplus.web.container.webview.core.WebContainerFragment
import js.JsBridgeWebView
import mq.WebViewContainerHelper
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper

/**
 * A task page calls pay.accountVerify (HIGH): no token is refused, a host app without the task-wall
 * keys gets "sdk ini failed", and with them the account risk check runs (the stand-in cancels).
 */
@RunWith(PayTestRunner::class)
class PayAccountVerifyExecuteTest {

    @Test
    fun pageAsksForAccountVerification() {
        val app = RuntimeEnvironment.getApplication()
        WebViewContainerHelper.openWebContainer(app, "CN", "http://127.0.0.1:8080/task.html", null)
        val intent = shadowOf(app).nextStartedActivity
        @Suppress("UNCHECKED_CAST")
        val page = Robolectric.buildActivity(Class.forName(intent.component!!.className) as Class<FragmentActivity>, intent).setup().get()
        val webView = (page.supportFragmentManager.fragments.single() as WebContainerFragment).webView!!
        fun call(args: String): JSONObject {
            (shadowOf(webView).getJavascriptInterface(JsBridgeWebView.BRIDGE) as JsBridgeWebView.Bridge).invoke("pay", "accountVerify", args, "c")
            ShadowLooper.idleMainLooper()
            val script = shadowOf(webView).lastEvaluatedJavascript
            // The callback script holds "c", then the JSON, then a closing parenthesis; the +5
            // skips the five characters of "c", and its space.
            return JSONObject(script.substring(script.indexOf("\"c\", ") + 5, script.lastIndexOf(')')))
        }
        assertEquals("token is null", call("""{"token":""}""").getString("msg"))
        // With a token but without the meta-data keys, the call fails with code -2.
        assertEquals(-2, call("""{"token":"tk"}""").getInt("code"))
        // getInternalMutablePackageInfo gives the bundle the app reads at call time, so later puts
        // take effect without reinstalling.
        val meta = shadowOf(app.packageManager).getInternalMutablePackageInfo(app.packageName).applicationInfo.metaData
        val key = "com.oplus.pay.opensdk.galvoza."
        meta.putString(key + "BIZ_K", "k")
        meta.putString(key + "BIZ_S", "s")
        meta.putString(key + "BUSINESS_ID", "b-1")
        meta.putInt(key + "APP_ID", 7)
        try {
            val cancelled = call("""{"token":"tk"}""")
            assertEquals(-1, cancelled.getInt("code"))
            assertEquals("user cancels verification", cancelled.getString("msg"))
        } finally {
            listOf("BIZ_K", "BIZ_S", "BUSINESS_ID", "APP_ID").forEach { meta.remove(key + it) }
        }
    }
}
