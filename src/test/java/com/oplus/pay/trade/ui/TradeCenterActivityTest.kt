package com.oplus.pay.trade.ui

import android.content.Intent
import android.os.Looper
import android.os.SystemClock
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.RecyclerView
import app.appinfo.AppInfo
import app.widget.TapIntervalTracker
import com.oplus.pay.R
import com.oplus.pay.biz.cta.PermissionStatementHelper
import com.oplus.pay.outcomes.ui.PaymentResultTransferActivity
import com.oplus.pay.pp.sdk.ui.SplashActivity
import com.oplus.pay.test.PayTestRunner
import com.oplus.pay.trade.model.PayRequest
import com.oplus.pay.trade.ui.half.VouListActivity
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

    private fun idleUntil(ms: Long = 15_000, done: () -> Boolean) {
        val end = System.currentTimeMillis() + ms
        while (!done() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            Thread.sleep(10)
        }
    }

    private val server = PayServer.shared()

    private fun panel(page: TradeCenterActivity) =
        (page.supportFragmentManager.findFragmentByTag("Flat_Fragment") as DialogFragment?)?.dialog?.window?.decorView

    /** A caller's pay request of 6.00 through the splash's preload; answers the cashier page it opens, once its channels show. */
    private fun openCashier(order: String, token: String): TradeCenterActivity {
        val app = RuntimeEnvironment.getApplication()
        PermissionStatementHelper.saveStatementAgreed()
        TapIntervalTracker.elapsedSinceLastTap("TimerObserver")
        SystemClock.sleep(2_000)
        val request = JSONObject().put("mType", 1).put("mAmount", 6.0).put("mCountryCode", "CN").put("mCurrencyCode", "CNY")
            .put("mPartnerId", "2031").put("mPartnerOrder", order).put("mSign", "c2lnbg==")
            .put("mNotifyUrl", "https://game.example/notify").put("mPackageName", "com.example.game").put("mAppVersion", "100")
            .put("mCurrencyName", "CNY").put("mSource", "game").put("mProductName", "60 gems").put("mProductDesc", "60 gems")
            .put("mToken", token)
        val pay = Intent(AppInfo.getMetaDataValue(app, "SENSOR_ACTION")).setPackage(app.packageName).putExtra("payParams", request.toString())
        val target = app.packageManager.queryIntentActivities(pay, 0).single().activityInfo
        val splash = Robolectric.buildActivity(SplashActivity::class.java, pay.setClassName(target.packageName, target.name)).setup().get()
        var intent: Intent? = null
        idleUntil { shadowOf(splash).nextStartedActivity?.also { intent = it } != null }
        assertEquals(TradeCenterActivity::class.java.name, intent!!.component!!.className)
        val page = Robolectric.buildActivity(TradeCenterActivity::class.java, intent).setup().get()
        idleUntil { "60 gems" in (panel(page)?.let(::texts) ?: emptyList()) }
        return page
    }

    private fun order(page: TradeCenterActivity) =
        server.state().orderByProcessToken(PayRequest.parseJson(page.intent.getStringExtra("/TradeCenter/payRequest")).processToken)

    @Test
    fun theCashierShowsTheOrderAndTheChannelsAndPaysWithTheChosenOne() {
        val page = openCashier("J1-CASHIER-1", "user-j1c")
        val root = panel(page)!!
        idleUntil { "Bank card" in texts(root) }
        // The order with its amount, the server's channels, and the amount on the pay button.
        assertTrue(texts(root).toString(), texts(root).containsAll(listOf("60 gems", "¥6.00", "Alipay", "WeChat Pay", "Bank card", "6.00")))

        (find(root, "WeChat Pay")!!.parent as View).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        root.findViewById<View>(R.id.btn_pay).performClick()
        val order = order(page)
        idleUntil { order.paymentCode != null }
        shadowOf(Looper.getMainLooper()).idle()
        // The server paid the order with the chosen channel; WeChat is not installed, so it stays unpaid and the cashier stays.
        assertEquals("wxpay", order.paymentCode)
        assertEquals("INIT", order.status)
        assertFalse(page.isFinishing)
    }

    @Test
    fun aVoucherChosenFromTheCashierChangesTheAmountShown() {
        val page = openCashier("J1-CASHIER-2", "user-j1v")
        val root = panel(page)!!
        var row = find(root, "K-coin voucher")!!
        while (row.parent !is RecyclerView) row = row.parent as View
        row.performClick()
        val started = shadowOf(page).nextStartedActivityForResult
        assertEquals(1001, started.requestCode)
        // The voucher list (J4) with the server's one voucher (1.00 off).
        val vouchers = Robolectric.buildActivity(VouListActivity::class.java, started.intent).setup().get()
        val list = vouchers.findViewById<RecyclerView>(R.id.voucherList)
        val tap = {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)) // past the items' click debounce
            list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY))
            list.layout(0, 0, 1080, 2000)
            list.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        }
        // The cashier's default voucher comes in ticked: a tap clears it, the next one chooses it and goes back.
        tap()
        assertFalse(vouchers.isFinishing)
        tap()
        assertTrue(vouchers.isFinishing)
        shadowOf(page).receiveResult(started.intent, shadowOf(vouchers).resultCode, shadowOf(vouchers).resultIntent)
        idleUntil { "-¥1.00" in texts(root) }
        // The cashier recalculated with the voucher: its row shows the 1.00 off, the pay button the server's new amount.
        val order = order(page)
        assertEquals(100L, order.voucherDeduct)
        assertTrue(texts(root).toString(), texts(root).containsAll(listOf("-¥1.00", "%.2f".format(order.payAmount() / 100.0))))
        assertFalse("6.00" in texts(root))
    }

    @Test
    fun withoutPayTypesTheCashierShowsItsNoDataViewAndThePayButtonIsOff() {
        server.state().account("user-j1e").payTypes.clear()
        val root = panel(openCashier("J1-CASHIER-3", "user-j1e"))!!
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertEquals(View.VISIBLE, root.findViewById<View>(R.id.trade_flat_no_data).visibility)
        assertEquals(View.GONE, root.findViewById<View>(R.id.trade_flat_net_error).visibility)
        assertFalse(root.findViewById<View>(R.id.btn_pay).isEnabled)
    }

    @Test
    fun aPayResultPushForThePayRequestInFrontOpensTheResultPage() {
        val page = openCashier("J1-CASHIER-4", "user-j1p")
        val root = panel(page)!!
        idleUntil { "WeChat Pay" in texts(root) }
        (find(root, "WeChat Pay")!!.parent as View).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        root.findViewById<View>(R.id.btn_pay).performClick()
        val order = order(page)
        idleUntil { order.payReqId != null && order.paymentCode != null }
        server.state().channelPaid(order.payReqId)
        // J23: the push receiver hands a PAYMENT_RESULT message to the cashier's push observer, which asks the server.
        fun push(payReqId: String, token: String, ms: Long = 3_000): Intent? {
            val content = JSONObject().put("payReqId", payReqId).put("prePayToken", token)
            page.sendBroadcast(Intent("${page.packageName}.pay.push.action.push.msg").putExtra("pushMsg",
                JSONObject().put("payMsgType", "PAYMENT_RESULT").put("payMsgContent", content.toString()).toString()))
            var started: Intent? = null
            idleUntil(ms) { shadowOf(page).nextStartedActivity?.also { started = it } != null }
            return started
        }
        assertEquals(null, push("PR-other", "t1")) // another pay request's result
        assertEquals(null, push(order.payReqId, "")) // no token counts as a repeat
        assertEquals(PaymentResultTransferActivity::class.java.name, push(order.payReqId, "t2", 15_000)!!.component!!.className)
    }
}
