/*
 * Runs the web container inside Robolectric. A page is routed through WebContainerRouter to an
 * activity, and the fragment's JsBridgeWebView is taken out. JS API calls are then made directly
 * on the bridge object the view registered. Answers come back as evaluated JavaScript, which
 * call() parses. WebInitializer.initialize() runs before each test so the container is set up
 * before any page opens.
 */
package com.oplus.pay.web

import android.net.Uri
import android.webkit.WebView
import com.oplus.pay.web.interceptors.DeviceHeaderInterceptor
import com.oplus.pay.web.interceptors.ExtraParamsInterceptor
import com.oplus.pay.web.ui.OplusPayWebContainerActivity
import com.oplus.pay.web.ui.PayWebFragment
import com.oplus.pay.web.ui.PayWebToolbarActivity
import com.oplus.pay.web.usecase.WebContainerUseCase
import com.oplus.web.container.comunication.jsapi.JsApiRegistry
import com.oplus.web.container.webview.core.WebContainerFragment
import com.oplus.web.container.webview.core.WebContainerRouter
import gs.WebInitializer
import js.JsBridgeWebView
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import com.oplus.pay.test.PayTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper

/**
 * A page opened through WebContainerRouter (as WebContainerUseCase opens it) loads in
 * its container with the interceptors' parameters and headers, and its JS API calls through the
 * container's bridge are answered, or refused when the page's host lacks the API's level.
 */
@RunWith(PayTestRunner::class)
class WebContainerTest {

    @Before
    fun setUp() {
        WebInitializer.initialize()
    }

    private fun open(url: String): JsBridgeWebView {
        val app = RuntimeEnvironment.getApplication()
        // start(app) only starts an activity intent. The test reads that intent from the shadow
        // application and builds the activity itself; setup() takes it through create, start and
        // resume so the fragment exists. single() fails if the container holds anything other than
        // exactly one fragment.
        WebContainerRouter()
            .setUri(Uri.parse(url))
            .setContainer(PayWebFragment::class.java, OplusPayWebContainerActivity::class.java)
            .setCountryCode("CN")
            .addInterceptor(ExtraParamsInterceptor())
            .addInterceptor(DeviceHeaderInterceptor())
            .start(app)
        val intent = shadowOf(app).nextStartedActivity
        val activity = Robolectric.buildActivity(OplusPayWebContainerActivity::class.java, intent).setup().get()
        val fragment = activity.supportFragmentManager.fragments.single() as WebContainerFragment
        return fragment.webView!!
    }

    /** Calls product.method as a page does and returns the answer the page gets. */
    private fun call(webView: WebView, product: String, method: String): JSONObject {
        // The bridge is the object the web view registered under BRIDGE, the same object a call
        // from the page reaches; cb1 is the callback id the answer will name.
        val bridge = shadowOf(webView).getJavascriptInterface(JsBridgeWebView.BRIDGE) as JsBridgeWebView.Bridge
        bridge.invoke(product, method, "{}", "cb1")
        // The answer may be posted to the main looper, so the looper is idled before the last
        // evaluated script is read.
        ShadowLooper.idleMainLooper()
        val script = shadowOf(webView).lastEvaluatedJavascript
        assertTrue(script, script.contains("\"cb1\""))
        // The JSON is cut from just after "cb1", plus a space (7 characters) up to the last
        // closing parenthesis. For example, f("cb1", {"code":0}) yields {"code":0}.
        return JSONObject(script.substring(script.indexOf("\"cb1\", ") + 7, script.lastIndexOf(')')))
    }

    @Test
    fun pageLoadsWithInterceptorsAndAnAllowedHostGetsItsAnswer() {
        val webView = open("http://127.0.0.1:8080/invoice.html?id=7")

        // The loaded URL keeps the page's path and id=7 and gains a versionName parameter from the
        // interceptors. The page is loaded with an X-Device header.
        val loaded = Uri.parse(shadowOf(webView).lastLoadedUrl)
        assertEquals("/invoice.html", loaded.path)
        assertEquals("7", loaded.getQueryParameter("id"))
        assertTrue(loaded.getQueryParameter("versionName") != null)
        assertTrue(shadowOf(webView).lastAdditionalHttpHeaders.containsKey("X-Device"))

        assertEquals(0, call(webView, "vip", "getHeaderJson").getInt("code"))
    }

    @Test
    fun hostsBelowTheApiLevelAndUnknownApisAreRefused() {
        // localhost is listed at LOW: a LOW API runs, a HIGH one is refused.
        val low = open("http://localhost:8080/marketing.html")
        assertEquals(JsApiRegistry.CODE_HOST_REFUSED, call(low, "vip", "getHeaderJson").getInt("code"))
        // launchActivity passes the host check for localhost but answers CODE_NOT_IMPLEMENTED.
        assertEquals(JsApiRegistry.CODE_NOT_IMPLEMENTED, call(low, "vip", "launchActivity").getInt("code"))

        // A host not listed has level NONE.
        val unknown = open("https://pages.example.org/x.html")
        assertEquals(JsApiRegistry.CODE_HOST_REFUSED, call(unknown, "vip", "makeToast").getInt("code"))
        // An API name the registry lacks gives CODE_NOT_FOUND even for an unlisted host. So for a
        // missing API the lookup result, not the host refusal, decides the code.
        assertEquals(JsApiRegistry.CODE_NOT_FOUND, call(unknown, "pay", "noSuchApi").getInt("code"))
    }

    @Test
    fun webContainerUseCaseOpensThePageInTheToolbarContainer() {
        val app = RuntimeEnvironment.getApplication()
        // With these arguments after the URL (null, false, true), the started intent targets
        // PayWebToolbarActivity. The page path and its a=1 query are kept.
        WebContainerUseCase.openWebContainer(app, "CN", "http://127.0.0.1:8080/settings/subscription?a=1", null, false, true)
        val intent = shadowOf(app).nextStartedActivity
        assertEquals(PayWebToolbarActivity::class.java.name, intent.component!!.className)
        val activity = Robolectric.buildActivity(PayWebToolbarActivity::class.java, intent).setup().get()
        val fragment = activity.supportFragmentManager.fragments.single() as WebContainerFragment
        val loaded = Uri.parse(shadowOf(fragment.webView!!).lastLoadedUrl)
        assertEquals("/settings/subscription", loaded.path)
        assertEquals("1", loaded.getQueryParameter("a"))
    }
}
