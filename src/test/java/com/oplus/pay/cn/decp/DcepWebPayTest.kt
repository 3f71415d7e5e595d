package com.oplus.pay.cn.decp

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Looper
import android.view.View
import android.webkit.WebView
import com.jalrovik.webview.web.FragmentWebLoadingBase
import com.oplus.pay.R
import com.jalrovik.webview.web.JsCallJavascriptInterface
import com.jalrovik.jsbridge.JsCallMethodCheck
import com.jalrovik.webview.web.TranslucentLoadingWebActivity
import com.jalrovik.webview.web.WebviewLoadingActivity
import com.oplus.pay.biz.ScreenType
import com.oplus.pay.biz.model.BizExt
import com.oplus.pay.channel.ChannelManager
import com.oplus.pay.channel.model.request.ChannelExtras
import com.oplus.pay.channel.model.request.OpenChannelParams
import com.oplus.pay.outcomes.ui.PaymentResultTransferActivity
import com.oplus.pay.test.PayTestRunner
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import payment.model.ChannelOrder
import payserver.PayServer

/**
 * Digital-currency pay: the cashier's dceppay pay opens the channel's page in the jalrovik web container;
 * the page reports the result through its JS API sendLocalBroadCast, which only listed hosts may call.
 */
@RunWith(PayTestRunner::class)
class DcepWebPayTest {

    /** The page's call of a JS API through window.RainbowBridgeEx; returns the answer the page gets. */
    private fun call(webView: WebView, method: String, params: JSONObject): JSONObject {
        val bridge = shadowOf(webView).getJavascriptInterface("RainbowBridgeEx") as JsCallJavascriptInterface
        bridge.call(JSONObject().put("method", method).put("params", params).put("callbackId", "cb").toString())
        shadowOf(Looper.getMainLooper()).idle()
        val script = shadowOf(webView).lastEvaluatedJavascript
        return JSONObject(script.substring(script.indexOf("\"cb\",") + 5, script.lastIndexOf(')')))
    }

    private var cashier: Activity? = null

    /** The cashier pays the server's order po-decp with dceppay, whose channel data is [page]; returns the page's intent. */
    private fun pay(page: String): Intent {
        val server = PayServer.shared()
        val order = server.state().newOrder(server.state().account("user-decp"), "po-decp", "Gems", "CN", "CNY", 600)
        server.state().newPayRequest(order)
        pay.order.OrderStoreImpl.saveOrder(order.partnerOrder, order.payReqId, "dceppay", "")
        val cashier = Robolectric.buildActivity(Activity::class.java).setup().get().also { cashier = it }
        ChannelManager.pay(cashier, OpenChannelParams(
            payReqId = order.payReqId, paymentCode = "dceppay", channelCode = "", paymentType = "NORMAL_PAY", channelPaymentScene = "",
            channelOrder = ChannelOrder("", page), appPackage = "com.example.game", channelExtras = ChannelExtras(),
            bizExtra = BizExt(countryCode = "CN", partnerCode = "2031", partnerOrder = order.partnerOrder,
                screenType = ScreenType.HALFSCREEN.type, processToken = order.processToken, prePayToken = order.prePayToken)
        ))
        shadowOf(Looper.getMainLooper()).idle()
        return shadowOf(cashier).nextStartedActivity
    }

    @Test
    fun dcepPayOpensTheChannelPageWhoseJsCallsTheWhitelistAnswers() {
        val app = RuntimeEnvironment.getApplication()
        val server = PayServer.shared()
        // The remote JS API whitelist: the server's host may send broadcasts (API 90).
        app.getSharedPreferences("net_remote_config", Context.MODE_PRIVATE).edit()
            .putString("jsapi", """{"list":[{"name":"127.0.0.1","methods":[{"id":90,"name":"sendLocalBroadCast"}]}]}""").commit()
        val page = server.baseUrl() + "/h5/decp.html?order=po-decp"
        val intent = pay(page)
        assertEquals(WebviewLoadingActivity::class.java.name, intent.component?.className)
        val web = Robolectric.buildActivity(WebviewLoadingActivity::class.java, intent).setup().get()
        val fragment = web.supportFragmentManager.fragments.single() as FragmentWebLoadingBase
        val webView = fragment.webView
        assertEquals(page, shadowOf(webView).lastLoadedUrl)

        // An API the host is not listed for is refused; an unknown one is not found.
        assertEquals(-2, call(webView, "getToken", JSONObject()).getInt("code"))
        assertEquals(-1, call(webView, "noSuchApi", JSONObject()).getInt("code"))
        assertFalse(web.isFinishing)

        // The page reports paid through its listed JS API: the answer reaches the page, and the channel's
        // receiver hands the paid result to the cashier, which opens the hand-over to the result page.
        val paid = JSONObject().put("action", "digital_currency_pay_result").put("result", "{\"result\":0}")
        assertEquals(0, call(webView, "sendLocalBroadCast", paid).getInt("code"))
        val result = shadowOf(cashier!!).nextStartedActivity
        assertEquals(PaymentResultTransferActivity::class.java.name, result?.component?.className)

        // The same page opened from another host may not send it.
        fragment.requestUrl(page.replace("127.0.0.1", "localhost"), 0)
        assertEquals(-2, call(webView, "sendLocalBroadCast", paid).getInt("code"))
        assertTrue(shadowOf(webView).lastLoadedUrl.contains("localhost"))

        // A page asking for a translucent background opens in the translucent container.
        val translucent = pay("$page&isTranslucentBg=true")
        assertEquals(TranslucentLoadingWebActivity::class.java.name, translucent.component?.className)
        val glass = Robolectric.buildActivity(TranslucentLoadingWebActivity::class.java, translucent).setup().get()
        assertEquals("$page&isTranslucentBg=true",
            shadowOf((glass.supportFragmentManager.fragments.single() as FragmentWebLoadingBase).webView).lastLoadedUrl)
    }

    /** The channel page fails to load, the user taps the error view to retry and the page loads; a later failure shows the error view again. */
    @Test
    fun aFailureAfterARecoveredOneShowsTheErrorViewAgain() {
        val page = PayServer.shared().baseUrl() + "/h5/decp.html?order=po-decp"
        val web = Robolectric.buildActivity(WebviewLoadingActivity::class.java, pay(page)).setup().get()
        val fragment = web.supportFragmentManager.fragments.single() as FragmentWebLoadingBase
        val webView = fragment.webView
        val client = shadowOf(webView).webViewClient
        fun errorView() = fragment.requireView().findViewById<View>(R.id.web_error_view)

        client.onPageStarted(webView, page, null)
        client.onReceivedError(webView, -2, "net::ERR_CONNECTION_REFUSED", page)
        assertEquals(View.VISIBLE, errorView().visibility)

        errorView().findViewById<View>(R.id.empty_layout).performClick()
        assertEquals(page, shadowOf(webView).lastLoadedUrl)
        client.onPageStarted(webView, page, null)
        client.onPageFinished(webView, page)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(View.GONE, errorView().visibility)

        client.onPageStarted(webView, page, null)
        client.onReceivedError(webView, -2, "net::ERR_CONNECTION_REFUSED", page)
        assertEquals(View.VISIBLE, errorView().visibility)
    }

    /** A page that sets its title with a color that is no hex color has the call done, the color ignored. */
    @Test
    fun aTitleColorThatIsNoColorIsIgnored() {
        JsCallMethodCheck.restoreRemoteConfigJSAPI("""{"list":[{"name":"127.0.0.1","methods":[{"id":1,"name":"setClientTitle"}]}]}""")
        val web = Robolectric.buildActivity(WebviewLoadingActivity::class.java,
            pay(PayServer.shared().baseUrl() + "/h5/decp.html?order=po-decp")).setup().get()
        val webView = (web.supportFragmentManager.fragments.single() as FragmentWebLoadingBase).webView
        assertEquals(0, call(webView, "setClientTitle", JSONObject().put("title", "Pay").put("titleColor", "zz")).getInt("code"))
    }

    /** A page closes the other open pages whose urls hold the keywords it names, not only itself. */
    @Test
    fun closePagesClosesTheOtherMatchingPages() {
        val page = PayServer.shared().baseUrl() + "/h5/decp.html?order=po-decp"
        fun open(url: String) = Robolectric.buildActivity(WebviewLoadingActivity::class.java,
            Intent(RuntimeEnvironment.getApplication(), WebviewLoadingActivity::class.java)
                .putExtra(FragmentWebLoadingBase.WEB_VIEW_INIT_URL, url)).setup().get()
        val bind = open("$page&step=bind-close")
        val verify = open("$page&step=verify-close")
        verify.closePages(listOf("step=bind-close"))
        assertTrue(bind.isFinishing)
        assertFalse(verify.isFinishing)
    }

    /** A channel page whose url holds a bare percent sign (not an escape) still opens, and the cashier goes on. */
    @Test
    fun aPageUrlWithABarePercentSignOpens() {
        val page = PayServer.shared().baseUrl() + "/h5/decp.html?order=po-decp&off=5%"
        val intent = pay(page)
        assertEquals(WebviewLoadingActivity::class.java.name, intent.component?.className)
        assertEquals(page, intent.getStringExtra(FragmentWebLoadingBase.WEB_VIEW_INIT_URL))
    }
}
