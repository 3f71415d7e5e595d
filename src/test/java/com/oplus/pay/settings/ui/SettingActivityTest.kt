/*
 * Resolves the /Settings/main route with ARouter's LogisticsCenter, starts its destination with
 * isExistBankPayTypes set, and checks both rows and what each opens. It then checks that
 * /Settings/main_across maps to OsAcrossSettingActivity and that its bank row does the same. Last,
 * it opens a web page through PaySettingsFacade and queries the JavaScript bridge with the private
 * call helper. The feedback page is detected only by a log entry under the FeedbackHelper tag.
 */
package com.oplus.pay.settings.ui

import android.content.Intent
import android.os.Build
import android.os.Looper
import android.webkit.WebView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.android.arouter.core.LogisticsCenter
import com.alibaba.android.arouter.launcher.ARouter
import com.heytap.webview.extension.fragment.MelvoMexFragment
import com.oplus.pay.R
import com.oplus.pay.bank.ui.BankManagerActivity
import com.oplus.pay.settings.PaySettingsFacade
import com.oplus.pay.test.PayTestRunner
import com.oplus.pay.ui.web.PayMelvoMexActivity
import java.time.Duration
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import payserver.PayServer

/**
 * /Settings/main (platform SDK host, China set) lists bank cards and help; the bank entry opens
 * /Bank/main, help the feedback page (also from /Settings/main_across). A settings
 * web page (PaySettingsFacade.openWebPage) opens in PayMelvoMexActivity with the runtime's JS APIs.
 */
@RunWith(PayTestRunner::class)
class SettingActivityTest {

    /**
     * call invokes the bridge's invoke(name, params, callbackId) by reflection with "{}" and
     * callback id "c1", then idles the main looper so the answer is evaluated. It parses the JSON
     * that follows "c1", in the last evaluated script, up to the script's last closing
     * parenthesis; a script ending ("c1", {"code":0}) yields {"code":0}.
     */
    private fun call(webView: WebView, name: String): JSONObject {
        val bridge = shadowOf(webView).getJavascriptInterface(MelvoMexFragment.BRIDGE)
        // setAccessible is applied so the reflective call works even when the bridge class is not
        // public to the test.
        bridge.javaClass.getMethod("invoke", String::class.java, String::class.java, String::class.java)
            .apply { isAccessible = true }.invoke(bridge, name, "{}", "c1")
        shadowOf(Looper.getMainLooper()).idle()
        val script = shadowOf(webView).lastEvaluatedJavascript
        // The +6 skips the six characters of "c1", followed by a space: quote, c, 1, quote, comma,
        // space.
        return JSONObject(script.substring(script.indexOf("\"c1\", ") + 6, script.lastIndexOf(')')))
    }

    @Test
    fun settingsOpensBankEntryAndItsWebPageAnswersDeviceInfo() {
        val app = RuntimeEnvironment.getApplication()
        // The shared PayServer is obtained before any screen loads; its return value is not used.
        PayServer.shared()
        val route = ARouter.getInstance().build("/Settings/main")
        // completion fills the Postcard's destination class from ARouter's route table; without it
        // destination is not set and the Intent below has no target.
        LogisticsCenter.completion(route)
        // The same intent is reused for the across activity further down.
        val intent0 = Intent(app, route.destination).putExtra("isExistBankPayTypes", true)
        val settings = Robolectric.buildActivity(SettingActivity::class.java, intent0).setup().get()
        val list = settings.findViewById<RecyclerView>(R.id.set_list_one)
        list.measure(0, 0); list.layout(0, 0, 1080, 1920)
        // Titles are read row by row in adapter order, so the assertion checks the order too: bank
        // card management first, help second.
        val titles = (0 until list.adapter!!.itemCount).map {
            list.findViewHolderForAdapterPosition(it)!!.itemView.findViewById<TextView>(R.id.title).text.toString()
        }
        assertEquals(listOf(app.getString(R.string.bank_card_mng), app.getString(R.string.help_and_service)), titles)
        // One second of looper clock passes before the first click.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        list.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        assertEquals(BankManagerActivity::class.java.name, shadowOf(settings).nextStartedActivity.component!!.className)
        // help: with the signed-in account's token the feedback SDK opens its page (the stand-in logs it)
        ShadowLog.clear()
        list.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        val end = System.currentTimeMillis() + 10_000
        // Each round advances the looper clock 50 ms. check throws IllegalStateException with
        // "feedback page not opened" once 10 seconds of wall time have passed.
        while (ShadowLog.getLogsForTag("FeedbackHelper").isEmpty()) {
            check(System.currentTimeMillis() < end) { "feedback page not opened" }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
        }
        // the across-screen form (/Settings/main_across) shows the same entries in its own layout
        val across = ARouter.getInstance().build("/Settings/main_across").also { LogisticsCenter.completion(it) }
        // The route must resolve to OsAcrossSettingActivity, but the activity is then built
        // directly from intent0 rather than from the route.
        assertEquals(OsAcrossSettingActivity::class.java, across.destination)
        val os = Robolectric.buildActivity(OsAcrossSettingActivity::class.java, intent0).setup().get()
        val osList = os.findViewById<RecyclerView>(R.id.set_list_one)
        assertEquals(2, osList.adapter!!.itemCount)
        osList.measure(0, 0); osList.layout(0, 0, 1080, 1920)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        osList.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        assertEquals(BankManagerActivity::class.java.name, shadowOf(os).nextStartedActivity.component!!.className)

        // The URL passed here must equal lastLoadedUrl exactly, as asserted below.
        PaySettingsFacade.openWebPage(settings, "http://127.0.0.1:8080/help.html", "Help", true)
        val intent = shadowOf(settings).nextStartedActivity
        val page = Robolectric.buildActivity(PayMelvoMexActivity::class.java, intent).setup().get()
        // first picks the MelvoMexFragment among the page's fragments. getWebView is asked for the
        // platform WebView type so Robolectric's shadow can read its loaded URL and JavaScript
        // interfaces.
        val webView = (page.supportFragmentManager.fragments.first { it is MelvoMexFragment } as MelvoMexFragment)
            .getWebView(WebView::class.java)!!
        assertEquals("http://127.0.0.1:8080/help.html", shadowOf(webView).lastLoadedUrl)
        val info = call(webView, "common.device_info")
        // A known API answers code 0 and data.model equal to Build.MODEL; the unknown name
        // pay.unknown must answer code 3.
        assertEquals(0, info.getInt("code"))
        assertEquals(Build.MODEL, info.getJSONObject("data").getString("model"))
        assertEquals(3, call(webView, "pay.unknown").getInt("code"))
    }
}
