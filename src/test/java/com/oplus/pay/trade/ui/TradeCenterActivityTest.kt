package com.oplus.pay.trade.ui

import android.content.Intent
import android.os.Looper
import android.os.SystemClock
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import app.appinfo.AppInfo
import app.widget.TapIntervalTracker
import com.oplus.pay.R
import com.oplus.pay.biz.cta.PermissionStatementHelper
import com.oplus.pay.pp.sdk.ui.SplashActivity
import com.oplus.pay.test.PayTestRunner
import com.oplus.pay.trade.model.PayRequest
import java.time.Duration
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import payserver.PayServer

/**
 * J1: a caller's pay request goes through the splash's preload to the cashier (/TradeCenter/main), whose panel shows
 * the order, its amount and the server's channels; the chosen channel and the pay button hand the order to
 * /ChannelManager/provider, which pays it on the server with that channel and calls the channel's SDK.
 */
@RunWith(PayTestRunner::class)
class TradeCenterActivityTest {

    private fun texts(v: View): List<String> = when (v) {
        is TextView -> if (v.isShown) listOf(v.text.toString()) else emptyList()
        is ViewGroup -> (0 until v.childCount).flatMap { texts(v.getChildAt(it)) }
        else -> emptyList()
    }

    private fun find(v: View, text: String): View? = if (v is TextView && v.text.toString() == text) v
    else (v as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { find(g.getChildAt(it), text) } }

    private fun idleUntil(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 15_000
        while (!done() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            Thread.sleep(10)
        }
    }

    @Test
    fun theCashierShowsTheOrderAndTheChannelsAndPaysWithTheChosenOne() {
        val server = PayServer.shared()
        val app = RuntimeEnvironment.getApplication()
        PermissionStatementHelper.saveStatementAgreed()
        TapIntervalTracker.elapsedSinceLastTap("TimerObserver")
        SystemClock.sleep(2_000)
        val request = JSONObject().put("mType", 1).put("mAmount", 6.0).put("mCountryCode", "CN").put("mCurrencyCode", "CNY")
            .put("mPartnerId", "2031").put("mPartnerOrder", "J1-CASHIER-1").put("mSign", "c2lnbg==")
            .put("mNotifyUrl", "https://game.example/notify").put("mPackageName", "com.example.game").put("mAppVersion", "100")
            .put("mCurrencyName", "CNY").put("mSource", "game").put("mProductName", "60 gems").put("mProductDesc", "60 gems")
            .put("mToken", "user-j1c")
        val pay = Intent(AppInfo.getMetaDataValue(app, "SENSOR_ACTION")).setPackage(app.packageName).putExtra("payParams", request.toString())
        val target = app.packageManager.queryIntentActivities(pay, 0).single().activityInfo
        val splash = Robolectric.buildActivity(SplashActivity::class.java, pay.setClassName(target.packageName, target.name)).setup().get()
        var intent: Intent? = null
        idleUntil { shadowOf(splash).nextStartedActivity?.also { intent = it } != null }
        assertEquals(TradeCenterActivity::class.java.name, intent!!.component!!.className)

        val page = Robolectric.buildActivity(TradeCenterActivity::class.java, intent).setup().get()
        val panel = { page.supportFragmentManager.findFragmentByTag("Flat_Fragment") as DialogFragment? }
        val shown = { panel()?.dialog?.window?.decorView?.let(::texts) ?: emptyList() }
        idleUntil { "Bank card" in shown() }
        // The order with its amount, the server's channels, and the amount on the pay button.
        assertTrue(shown().toString(), shown().containsAll(listOf("60 gems", "¥6.00", "Alipay", "WeChat Pay", "Bank card", "6.00")))

        val root = panel()!!.dialog!!.window!!.decorView
        (find(root, "WeChat Pay")!!.parent as View).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        root.findViewById<View>(R.id.btn_pay).performClick()
        val order = server.state().orderByProcessToken(PayRequest.parseJson(intent!!.getStringExtra("/TradeCenter/payRequest")).processToken)
        idleUntil { order.paymentCode != null }
        shadowOf(Looper.getMainLooper()).idle()
        // The server paid the order with the chosen channel; WeChat is not installed, so it stays unpaid and the cashier stays.
        assertEquals("wxpay", order.paymentCode)
        assertEquals("INIT", order.status)
        assertFalse(page.isFinishing)
    }
}
