package com.oplus.pay.trade.ui

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.IntentFilter
import android.os.Looper
import android.os.SystemClock
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.HeaderViewListAdapter
import android.widget.ListView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.RecyclerView
import app.appinfo.AppInfo
import app.payment.ProcessRecoveryHelper
import app.widget.TapIntervalTracker
import com.coui.appcompat.edittext.COUICardSingleInputView
import com.oplus.pay.R
import com.oplus.pay.bank.ui.BankChannelActivity
import com.oplus.pay.biz.cta.PermissionStatementHelper
import com.oplus.pay.channel.cn.ali.ui.QuickPayActivity
import com.oplus.pay.marketing.model.response.CombineOrderInfo
import com.oplus.pay.outcomes.OutcomesCode
import com.oplus.pay.outcomes.PaymentResultPageTest
import com.oplus.pay.outcomes.ui.PaymentResultTransferActivity
import com.oplus.pay.pp.sdk.ui.SplashActivity
import com.oplus.pay.safe.PassAccounts
import com.oplus.pay.subscription.MenuExtra
import com.oplus.pay.subscription.PayCentreSession
import com.oplus.pay.subscription.ui.recharge.ApplyRefundActivity
import com.oplus.pay.subscription.ui.recharge.CoCoinBillDetailActivity
import com.oplus.pay.subscription.ui.recharge.CoCoinReChangeBillActivity
import com.oplus.pay.subscription.ui.recharge.RechargeActivity
import com.oplus.pay.subscription.ui.recharge.RechargeDetailActivity
import com.oplus.pay.subscription.ui.recharge.RefundProcessDetailActivity
import com.oplus.pay.subscription.ui.subscription.TranslucentSubscriptionActivity
import com.oplus.pay.test.PayTestRunner
import com.oplus.pay.trade.model.PayRequest
import com.oplus.pay.trade.ui.across.AcrossTradeCenterFragment
import com.oplus.pay.trade.ui.across.AcrossVouListActivity
import com.oplus.pay.trade.ui.buyplace.bindSummary
import com.oplus.pay.trade.ui.buyplace.bindVoucher
import com.oplus.pay.trade.ui.cocoin.CocoinRechargeActivity
import com.oplus.pay.trade.utils.RechargePopupHelper
import com.oplus.pay.trade.ui.half.AdaptableTradeCenterFragment
import com.oplus.pay.trade.ui.half.VouListActivity
import com.oplus.pay.ui.widget.PayCOUIInputView
import java.text.SimpleDateFormat
import java.time.Duration
import java.util.Date
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import pay.storage.CacheHelper
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import payserver.Account
import payserver.ConfigEndpoints
import payserver.PayServer

/**
 * A caller's pay request goes through the splash's preload to the cashier (/TradeCenter/main), whose panel shows
 * the order, its amount and the server's channels; the chosen channel and the pay button hand the order to
 * /ChannelManager/provider, which pays it on the server with that channel and calls the channel's SDK. A bank card's pay (a
 * bound card, or a new one added on the add-card screen) is confirmed with the SMS code the server sent and ends on the result page.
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

    private val server = PayServer.shared()

    private fun panel(page: TradeCenterActivity) =
        (page.supportFragmentManager.findFragmentByTag("Flat_Fragment") as DialogFragment?)?.dialog?.window?.decorView

    private fun across(page: TradeCenterActivity) = page.supportFragmentManager.findFragmentById(R.id.nav_host_fragment)
        ?.childFragmentManager?.fragments?.firstOrNull { it is AcrossTradeCenterFragment }?.view

    /** A caller's pay request (of 6.00 unless [amount] says otherwise) through the splash's preload; answers the cashier page it opens, once its screen shows the order. */
    private fun openCashier(order: String, token: String, screen: (TradeCenterActivity) -> View? = ::panel, amount: Double = 6.0): TradeCenterActivity =
        startPay(order, token, 1, amount).also { page -> idleUntil { "60 gems" in (screen(page)?.let(::texts) ?: emptyList()) } }

    /** The cashier page a caller's pay request (mType 1: buy, 0: recharge) opens through the splash. */
    private fun startPay(order: String, token: String, type: Int, amount: Double = 6.0): TradeCenterActivity {
        val app = RuntimeEnvironment.getApplication()
        PermissionStatementHelper.saveStatementAgreed()
        TapIntervalTracker.elapsedSinceLastTap("TimerObserver")
        SystemClock.sleep(2_000)
        val request = JSONObject().put("mType", type).put("mAmount", amount).put("mCountryCode", "CN").put("mCurrencyCode", "CNY")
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
        return Robolectric.buildActivity(TradeCenterActivity::class.java, intent).setup().get()
    }

    /**
     * Taps the cashier's voucher row; in the voucher list it opens, chooses the voucher showing [face] (by default the
     * server's one voucher, 1.00 off, which the cashier chose already) and hands the result back.
     */
    private fun chooseVoucher(page: TradeCenterActivity, root: View, screen: Class<out android.app.Activity>, face: String = "1", ticked: Boolean = true, receive: Boolean = false) {
        var row = find(root, "K-coin voucher")!!
        while (row.parent !is RecyclerView) row = row.parent as View
        row.performClick()
        val started = shadowOf(page).nextStartedActivityForResult
        assertEquals(screen.name, started.intent.component!!.className)
        assertEquals(1001, started.requestCode)
        val vouchers = Robolectric.buildActivity(screen, started.intent).setup().get()
        val list = vouchers.findViewById<RecyclerView>(R.id.voucherList)
        val item = { at: Int ->
            list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY))
            list.layout(0, 0, 1080, 2000)
            list.findViewHolderForAdapterPosition(at)!!.itemView
        }
        val at = (1 until list.adapter!!.itemCount).first { face in texts(item(it)) } // after the tips row
        if (receive) { // a receivable voucher: its Get button asks the server for it, and the received one takes its row
            find(item(at), "Get")!!.performClick()
            idleUntil { find(item(at), "Get") == null }
        }
        val tap = {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)) // past the items' click debounce
            item(at).performClick()
        }
        // A voucher the cashier chose comes in ticked: a tap clears it, the next one chooses it and goes back.
        if (ticked) {
            tap()
            assertFalse(vouchers.isFinishing)
        }
        tap()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)) // the large-screen list fades out first
        assertTrue(vouchers.isFinishing)
        shadowOf(page).receiveResult(started.intent, shadowOf(vouchers).resultCode, shadowOf(vouchers).resultIntent)
    }

    private fun order(page: TradeCenterActivity) =
        server.state().orderByProcessToken(PayRequest.parseJson(page.intent.getStringExtra("/TradeCenter/payRequest")).processToken)

    /** Chooses WeChat Pay in the panel and presses pay (the bottom button, or the center one that a recharge shows); gives the server's order of the page. */
    private fun payWithWeChat(page: TradeCenterActivity, root: View): payserver.ServerState.Order {
        (find(root, "WeChat Pay")!!.parent as View).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        listOf(R.id.btn_pay, R.id.btn_pay_center).map { root.findViewById<View>(it) }.first { it.isShown }.performClick()
        return order(page)
    }

    @Test
    fun theCashierShowsTheOrderAndTheChannelsAndPaysWithTheChosenOne() {
        val page = openCashier("CASHIER-1", "user-cashier-c")
        val root = panel(page)!!
        idleUntil { "Bank card" in texts(root) }
        // The order with its amount, the server's channels, and the amount on the pay button.
        assertTrue(texts(root).toString(), texts(root).containsAll(listOf("60 gems", "¥6.00", "Alipay", "WeChat Pay", "Bank card", "6.00")))

        val cleared = mutableListOf<String?>()
        LocalBroadcastManager.getInstance(page).registerReceiver(object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) { cleared += intent.getStringExtra("reason") }
        }, IntentFilter("com.oplus.pay.trade.ACTION_CLEAR_PAYMENT_STATUS"))
        val order = payWithWeChat(page, root)
        idleUntil { cleared.isNotEmpty() } // the channel's answer comes after the server's
        assertEquals(listOf("channel_error_1001001001"), cleared)
        cleared.clear()
        // The server paid the order with the chosen channel; WeChat is not installed, so it stays unpaid and the cashier stays.
        assertEquals("wxpay", order.paymentCode)
        assertEquals("INIT", order.status)
        assertFalse(page.isFinishing)

        // Another try with Alipay, whose app answers cancelled: the pay state is cleared and the cashier stays with its channels.
        (find(root, "Alipay")!!.parent as View).performClick()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)) // past the pay button's click debounce
        root.findViewById<View>(R.id.btn_pay).performClick()
        idleUntil { cleared.isNotEmpty() }
        assertEquals(listOf("channel_error_6001"), cleared)
        assertEquals("alipay", order.paymentCode)
        assertFalse(page.isFinishing)
        assertTrue(texts(root).toString(), texts(root).containsAll(listOf("Alipay", "WeChat Pay", "Bank card", "6.00")))
    }

    @Test
    fun aPayResultPushForThePayRequestInFrontOpensTheResultPage() {
        val page = openCashier("CASHIER-4", "user-cashier-p")
        val root = panel(page)!!
        idleUntil { "WeChat Pay" in texts(root) }
        val order = payWithWeChat(page, root)
        idleUntil { order.payReqId != null && order.paymentCode != null }
        server.state().channelPaid(order.payReqId)
        // The push receiver hands a PAYMENT_RESULT message to the cashier's push observer, which asks the server.
        fun push(payReqId: String, token: String, ms: Long = 3_000): Intent? {
            sendPush(page, payReqId, token)
            val end = System.currentTimeMillis() + ms
            while (System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
                shadowOf(page).nextStartedActivity?.let { return it }
                Thread.sleep(10)
            }
            return null
        }
        assertNull(push("PR-other", "t1")) // another pay request's result
        assertNull(push(order.payReqId, "")) // no token counts as a repeat
        assertEquals(PaymentResultTransferActivity::class.java.name, push(order.payReqId, "t2", 15_000)!!.component!!.className)
    }

    private fun sendPush(page: TradeCenterActivity, payReqId: String, token: String) {
        val content = JSONObject().put("payReqId", payReqId).put("prePayToken", token)
        page.sendBroadcast(Intent("${page.packageName}.pay.push.action.push.msg").putExtra("pushMsg",
            JSONObject().put("payMsgType", "PAYMENT_RESULT").put("payMsgContent", content.toString()).toString()))
    }

    @Test
    fun aPayResultPushAfterTheProcessIsGoneSendsTheSavedPaymentsResultToTheCaller() {
        val page = openCashier("CASHIER-5", "user-cashier-r")
        val root = panel(page)!!
        idleUntil { "WeChat Pay" in texts(root) }
        val order = payWithWeChat(page, root)
        // The pay's answer is saved; a push that comes once the paying process is gone restores it.
        idleUntil { order.payReqId != null && ProcessRecoveryHelper.getSavedPaymentData()?.payOrder == order.payReqId }
        CacheHelper.open().putString("KEY_CURRENT_PROCESS_ID", "-7")
        sendPush(page, order.payReqId, "t1")
        shadowOf(Looper.getMainLooper()).idle()
        val result = shadowOf(page.application).broadcastIntents.single { it.action == "nearme.pay.response" }
        assertEquals("com.example.game", result.`package`)
        assertEquals("CASHIER-5", JSONObject(result.getStringExtra("response")!!).getString("order"))
    }

    @Test
    fun aVoucherAndTheCoinsChosenInTheCashierArePaidWithTheOrder() {
        // The account holds vouchers of 1.00 off from 6.00, 2.50 off from 5.00, 9.00 off from 50.00, and 4.70 in coins.
        val account = server.state().account("user-cashier-v")
        account.vouchers.clear()
        account.vouchers += listOf(Account.Voucher("V-100", 100, 600), Account.Voucher("V-250", 250, 500), Account.Voucher("V-900", 900, 5000))
        account.coinBalance = 470
        val page = openCashier("CASHIER-2", "user-cashier-v", amount = 12.8)
        val root = panel(page)!!
        idleUntil { "WeChat Pay" in texts(root) }
        // The list shows each voucher's face amount; the 2.50 one is chosen.
        chooseVoucher(page, root, VouListActivity::class.java, "2.5", ticked = false)
        idleUntil { "-¥2.50" in texts(root) }
        // The cashier recalculated: its rows show the voucher and the coins, the pay button the rest, the deduction line both.
        assertTrue(texts(root).toString(), texts(root).containsAll(listOf("-¥2.50", "-¥4.70", "5.60", page.getString(R.string.total_deduction, "7.20"))))

        // The pay carries both: the server charges the rest, and once the channel reports it paid, spends the voucher and the coins.
        val order = payWithWeChat(page, root)
        idleUntil { order.payReqId != null }
        assertEquals(listOf<Any?>("V-250", 250L, 470L, 560L), listOf(order.voucherId, order.voucherDeduct, order.coinDeduct, order.payAmount()))
        server.state().channelPaid(order.payReqId)
        assertTrue(account.voucher("V-250").used)
        assertEquals(0L, account.coinBalance)
        // The pay's result push opens the result page: the paid rest, and the product at its price before the deductions.
        shadowOf(page).clearNextStartedActivities() // the voucher list it opened
        sendPush(page, order.payReqId, "t1")
        var transfer: Intent? = null
        idleUntil { shadowOf(page).nextStartedActivity?.also { transfer = it } != null }
        val shown = texts(PaymentResultPageTest.resultPage(transfer!!).window.decorView)
        assertTrue(shown.toString(), shown.containsAll(listOf("5.60", "60 gems", "¥12.80", "-¥7.20")))
    }

    @Test
    fun aReceivableVoucherIsReceivedInTheVoucherListAndChosenForTheOrder() {
        val account = server.state().account("user-cashier-g")
        account.vouchers.clear()
        account.receivableVouchers += Account.Voucher("R-200", 200, 500)
        val page = openCashier("CASHIER-7", "user-cashier-g")
        val root = panel(page)!!
        idleUntil { "WeChat Pay" in texts(root) }
        chooseVoucher(page, root, VouListActivity::class.java, "2", ticked = false, receive = true)
        idleUntil { "-¥2.00" in texts(root) }
        assertTrue(account.receivableVouchers.isEmpty())
        assertEquals(listOf<Any?>("R-200", 200L), listOf(order(page).voucherId, order(page).voucherDeduct))
    }

    @Test
    fun withoutPayTypesTheCashierShowsItsNoDataViewAndThePayButtonIsOff() {
        server.state().account("user-cashier-e").payTypes.clear()
        val root = panel(openCashier("CASHIER-3", "user-cashier-e"))!!
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertEquals(View.VISIBLE, root.findViewById<View>(R.id.trade_flat_no_data).visibility)
        assertEquals(View.GONE, root.findViewById<View>(R.id.trade_flat_net_error).visibility)
        assertFalse(root.findViewById<View>(R.id.btn_pay).isEnabled)
    }

    @Test
    fun theServersNoticeShowsOnTheCashierUntilClosed() {
        server.state().account("user-cashier-n").speakers["speaker_buy"] = "Double gems today"
        val page = openCashier("CASHIER-5", "user-cashier-n")
        val root = panel(page)!!
        assertTrue(texts(root).toString(), "Double gems today" in texts(root))
        val tips = find(root, "Double gems today")!!.parent as ViewGroup
        tips.getChildAt(tips.childCount - 1).performClick() // its close button
        assertFalse("Double gems today" in texts(root))
    }

    @Test
    fun aRechargeRequestOpensTheCoinRechargePage() { // once paid it is in the pay centre's coin ledger and bills, and refunds
        ConfigEndpoints.protocol("COINABLE_RECHARGE_PROTOCOL", "https://pay.example/{0}/recharge.html")
        server.state().account("user-coins-r").apply { rechargeBannerOffered = true; rechargePopupOffered = true }
        val page = startPay("RECHARGE-1", "user-coins-r", 0)
        var intent: Intent? = null
        idleUntil { shadowOf(page).nextStartedActivity?.also { intent = it } != null }
        assertEquals(CocoinRechargeActivity::class.java.name, intent!!.component!!.className)
        assertTrue(page.isFinishing)
        val recharge = Robolectric.buildActivity(CocoinRechargeActivity::class.java, intent).setup().get()
        val root = recharge.window.decorView
        // The page with the account's coin balance from the server (1000 fen) and its amounts, the first one chosen.
        idleUntil { "30 K-coins" in texts(root) }
        assertTrue(texts(root).toString(), texts(root).containsAll(listOf("Recharge K-coins", "10.00", "6 K-coins", "648 K-coins")))
        idleUntil { recharge.findViewById<View>(R.id.coin_banner) != null } // the server's banner under the amounts
        assertTrue(recharge.findViewById<View>(R.id.coin_banner).isShown)
        var chip = find(root, "30 K-coins")!!
        while (chip.parent !is RecyclerView) chip = chip.parent as View
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)) // past the chips' click debounce
        chip.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // Recharge asks for the protocol first; agreeing orders the 30 coins and opens the cashier.
        recharge.findViewById<View>(R.id.opay_trade_center_cocoin_next_btn).performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idleUntil { shadowOf(recharge).nextStartedActivity?.also { intent = it }?.component?.className == TradeCenterActivity::class.java.name }
        assertEquals(TradeCenterActivity::class.java.name, intent!!.component!!.className)
        // The cashier opens with the server's recharge order for the 30 coins chosen (3000 fen), unpaid.
        val cashier = Robolectric.buildActivity(TradeCenterActivity::class.java, intent).setup().get()
        val order = order(cashier)
        assertTrue(order.rechargeCoins > 0)
        assertEquals(3000L, order.amount)
        assertEquals("INIT", order.status)

        // Paid there, the recharge is in the pay centre's coin ledger of the same account, with the balance it made, in the recharge page's unit.
        idleUntil { panel(cashier)?.let { "WeChat Pay" in texts(it) } == true }
        val toasts = ShadowToast.shownToastCount()
        val shown = { ShadowDialog.getShownDialogs().count { it.isShowing } }
        val dialogs = shown()
        payWithWeChat(cashier, panel(cashier)!!)
        // Pay now first shows the server's recharge popup over a see-through overlay, without an error.
        var popup: AlertDialog? = null
        idleUntil { (ShadowDialog.getLatestDialog() as? AlertDialog)?.takeIf { it.isShowing && it.getButton(DialogInterface.BUTTON_POSITIVE).text == "Continue" }?.also { popup = it } != null }
        assertEquals("You pay 30.00 CNY for K-coins, which can't be refunded. See the Recharge agreement.",
            popup!!.findViewById<TextView>(android.R.id.message)!!.text.toString())
        assertEquals(toasts, ShadowToast.shownToastCount())
        assertEquals(dialogs + 2, shown())
        // Its Cancel takes the overlay down with it and puts the pay button back; the choice is kept, so the popup is not asked again.
        popup!!.getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)) // past the pay button's click debounce
        assertEquals(dialogs, shown())
        assertFalse(RechargePopupHelper.shouldShowRechargePopup())
        // Where no choice is kept (as on a new device) Pay now asks again; its Continue pays.
        RechargePopupHelper.saveRechargePopupOperate("")
        payWithWeChat(cashier, panel(cashier)!!)
        idleUntil { (ShadowDialog.getLatestDialog() as? AlertDialog)?.takeIf { it.isShowing && it !== popup }?.also { popup = it } != null }
        popup!!.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idleUntil { order.payReqId != null && order.paymentCode != null }
        assertEquals("wxpay", order.paymentCode)
        server.state().channelPaid(order.payReqId)
        val ledger = Robolectric.buildActivity(RechargeActivity::class.java, Intent(recharge, RechargeActivity::class.java)
            .putExtra("key_extra_recharge_info", PayCentreSession("", "user-coins-r").extra).putExtra("extra_menu", MenuExtra(null))).setup().get()
        val list = ledger.findViewById<ListView>(R.id.opay_paysub_recharge_cocoin_list)
        idleUntil { (list.adapter as? HeaderViewListAdapter)?.wrappedAdapter?.count == 1 }
        assertEquals("+30.00", list.adapter.getView(1, null, list).findViewById<TextView>(R.id.opay_paysub_cocoin_detail_amount).text.toString())
        assertEquals("40.00", ledger.findViewById<TextView>(R.id.opay_paysub_recharge_cocoin_balance).text.toString())

        // Every page shows it as the same money: its record, then its bill, the bill's detail, the refund of what is
        // left of it (20.00 of the 40.00 are spent, as a pay with coins spends them) and that refund's progress.
        fun text(page: Activity, id: Int) = page.findViewById<TextView>(id).text.toString()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)) // past the rows' click debounce
        list.adapter.getView(1, null, list).findViewById<View>(R.id.opay_paysub_cocoin_detail_item_layout).performClick()
        val record = Robolectric.buildActivity(RechargeDetailActivity::class.java, shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity).setup().get()
        idleUntil { record.findViewById<View>(R.id.opay_paysub_trade_detail_info_layout).isShown }
        assertEquals(listOf("Recharged", "Paid", "¥30.00"), listOf(R.id.opay_paysub_recharge_detail_trade_status, R.id.trade_status, R.id.actual_amount).map { text(record, it) })
        server.state().account("user-coins-r").coinBalance -= 2000
        fun bills() = ledger.findViewById<View>(R.id.opay_paysub_cocoin_refund).performClick().let { // its bills, loaded anew
            Robolectric.buildActivity(CoCoinReChangeBillActivity::class.java, shadowOf(ledger).nextStartedActivity).setup().get() }
        fun bill(page: CoCoinReChangeBillActivity) = page.findViewById<ListView>(R.id.opay_paysub_bill_detail_list).let { l ->
            idleUntil { (l.adapter as? HeaderViewListAdapter)?.wrappedAdapter?.count == 1 }
            (l.adapter.getView(0, null, l) as RecyclerView).adapter!!.let { a -> a.createViewHolder(l, 0).also { a.bindViewHolder(it, 1) }.itemView } }
        val bills = bills()
        bill(bills).performClick()
        val detail = Robolectric.buildActivity(CoCoinBillDetailActivity::class.java, shadowOf(bills).nextStartedActivity).setup().get()
        assertEquals(listOf("30.00", "${order.partnerOrder}  Copy", "WeChat Pay", SimpleDateFormat("yyyy-MM-dd HH:mm").format(Date(order.successTime))),
            listOf(R.id.cocoin_recharge_amount, R.id.refund_order, R.id.payment_method, R.id.trade_time).map { text(detail, it) })
        idleUntil { detail.findViewById<View>(R.id.apply_refund_layout).isShown }
        detail.findViewById<View>(R.id.apply_refund_layout).performClick()
        val apply = Robolectric.buildActivity(ApplyRefundActivity::class.java, shadowOf(detail).nextStartedActivity).setup().get()
        assertEquals("20.00", text(apply, R.id.refund_amount))
        apply.findViewById<View>(R.id.apply_refund_btn).performClick()
        idleUntil { text(detail, R.id.refund_progress) == "Refunded 20.00" }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)) // past the refund button's click debounce
        assertEquals(listOf("Refunded 20.00", "-¥30.00", "Refunded 20.00"), listOf(text(detail, R.id.refund_progress)) + bill(bills()).let { row ->
            listOf(R.id.opay_paysub_billlist_bill_amount, R.id.opay_paysub_billlist_bill_result).map { row.findViewById<TextView>(it).text.toString() } })
        detail.findViewById<View>(R.id.refund_progress_layout).performClick()
        val progress = Robolectric.buildActivity(RefundProcessDetailActivity::class.java, shadowOf(detail).nextStartedActivity).setup().get()
        idleUntil { text(progress, R.id.refund_amount) == "¥20.00" }
        assertEquals(listOf("¥20.00", "Refunded 20.00"), listOf(R.id.refund_amount, R.id.refund_status).map { text(progress, it) })
    }

    /**
     * Chooses the panel's row showing [row] and presses pay ([addCard] takes the screen the pay opens, if any); the pay asks for the
     * SMS code the server sent to the card's phone, which confirms it; the result page shows the order paid, and leaving it, the caller hears success.
     */
    private fun payWithSmsCode(page: TradeCenterActivity, row: String, addCard: (Intent) -> Unit = {}) {
        val root = panel(page)!!
        idleUntil { row in texts(root) }
        (find(root, row)!!.parent as View).performClick()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)) // past the pay button's click debounce
        root.findViewById<View>(R.id.btn_pay).performClick()
        val order = order(page)
        idleUntil { order.smsCode != null || shadowOf(page).peekNextStartedActivity() != null }
        shadowOf(page).nextStartedActivity?.let(addCard)
        idleUntil { order.smsCode != null && ShadowDialog.getLatestDialog()?.isShowing == true }
        val dialog = ShadowDialog.getLatestDialog()
        assertEquals("138****5678", dialog.findViewById<TextView>(R.id.tv_pay_mobile).text.toString())
        val code = dialog.findViewById<EditText>(R.id.code_container_edittext)
        code.setText(if (order.smsCode == "000000") "111111" else "000000")
        idleUntil { ShadowToast.getTextOfLatestToast() == "wrong SMS code" }
        assertEquals("INIT", order.status)
        code.setText(order.smsCode)
        endsPaid(page, order)
    }

    /** The result page that the pay opens shows the order paid; leaving it, the caller hears success. */
    private fun endsPaid(page: TradeCenterActivity, order: payserver.ServerState.Order, amount: String = "6.00") {
        var transfer: Intent? = null
        idleUntil { shadowOf(page).nextStartedActivity?.also { transfer = it } != null }
        val result = PaymentResultPageTest.resultPage(transfer!!)
        assertEquals("Paid, the merchant has been told", result.findViewById<TextView>(R.id.tv_result_state).text.toString())
        assertTrue(texts(result.window.decorView).toString(), amount in texts(result.window.decorView))
        result.onBackPressed()
        shadowOf(Looper.getMainLooper()).idle()
        val response = JSONObject(shadowOf(result.application).broadcastIntents.last { it.action == "nearme.pay.response" }.getStringExtra("response")!!)
        assertEquals(listOf<Any>(OutcomesCode.CODE_SUCCESS.code, order.partnerOrder), listOf(response.getInt("errCode"), response.getString("order")))
    }

    @Test
    fun aBoundCardPaysWithItsSmsCodeAndEndsPaid() {
        val account = server.state().account("user-cashier-bb")
        account.cards += Account.Card("B-1", "6222020000005678", "Industrial and Commercial Bank", "0").apply { phoneNo = "13812345678" }
        payWithSmsCode(openCashier("BANK-1", "user-cashier-bb"), "Industrial and Commercial Bank(5678)")
    }

    @Test
    fun aNewCardAddedOnTheAddCardScreenPaysWithItsSmsCodeAndEndsPaid() {
        val account = server.state().account("user-cashier-bn")
        payWithSmsCode(openCashier("BANK-2", "user-cashier-bn"), "Bank card") { intent ->
            val bank = Robolectric.buildActivity(BankChannelActivity::class.java, intent).setup().get()
            bank.findViewById<COUICardSingleInputView>(R.id.et_bank_num).editText.setText("6222020000001234")
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)) // past the button's debounce
            bank.findViewById<View>(R.id.bank_input_next).performClick()
            idleUntil { bank.findViewById<RecyclerView>(R.id.lv_bank_list) != null }
            val list = bank.findViewById<RecyclerView>(R.id.lv_bank_list)
            list.measure(0, 0); list.layout(0, 0, 1080, 1920)
            listOf("Li Lei", "11010519491231002X", "13812345678").forEachIndexed { i, text ->
                (list.findViewHolderForAdapterPosition(i)!!.itemView as PayCOUIInputView).editText.setText(text)
            }
            bank.findViewById<View>(R.id.bank_verify_next).performClick()
        }
        assertEquals("6222020000001234", account.cards.single().cardNo)
    }

    /** A password-free Alipay (signed or not) chosen in [account]'s cashier and paid: the quick-pay page that the pay opens, started. */
    private fun payPasswordFree(account: Account, order: String): Pair<TradeCenterActivity, QuickPayActivity> {
        account.payTypes[0] = Account.PayType("alipay", "FREEPWD_PAY", "Alipay", "alipay")
        val page = openCashier(order, account.token, amount = 8.8)
        val root = panel(page)!!
        idleUntil { "Alipay" in texts(root) }
        (find(root, "Alipay")!!.parent as View).performClick()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)) // past the pay button's click debounce
        root.findViewById<View>(R.id.btn_pay).performClick()
        var quick: Intent? = null
        idleUntil { shadowOf(page).nextStartedActivity?.also { quick = it } != null }
        assertEquals(QuickPayActivity::class.java.name, quick!!.component!!.className)
        return page to Robolectric.buildActivity(QuickPayActivity::class.java, quick).setup().get()
    }

    /** A password-free Alipay (signed, fingerprint pay opened) chosen in the cashier is verified by the fingerprint, not the password, and charged. */
    @Test
    fun aPasswordFreeAlipayIsPaidByTheFingerprintAndEndsPaid() {
        val account = PassAccounts.withPassword("user-cashier-q").apply { quickPaySigned += "alipay" }
        PassAccounts.openFingerPay(account.token)
        val dialogs = ShadowDialog.getShownDialogs().size
        val (page, quickPay) = payPasswordFree(account, "QUICK-1")
        val order = order(page)
        PassAccounts.idleWithFido2Until { order.payReqId != null }
        assertTrue(ShadowDialog.getShownDialogs().drop(dialogs).none { it.findViewById<View>(R.id.button1) != null })
        endsPaid(page, order, "8.80")
        assertEquals("OK", order.status)
        assertTrue(quickPay.isFinishing)
        PassAccounts.resetFido2()
    }

    /**
     * An Alipay password-free pay not signed yet: the cashier's pay opens the pay centre's verify page, whose password lets it
     * sign and pay at once (the pay in alipay signs the agreement); once alipay reports it paid, the order ends paid and the type signed.
     */
    @Test
    fun anUnsignedPasswordFreeAlipayIsSignedWithThePayAndEndsPaid() {
        val account = PassAccounts.withPassword("user-cashier-qs")
        val app = RuntimeEnvironment.getApplication()
        com.alipay.sdk.app.PayTask.resultStatus = "9000"
        try {
            val (page, _) = payPasswordFree(account, "QUICK-2")
            val order = order(page)
            var linked = false
            var verified = false
            idleUntil {
                order.payReqId?.let { if (verified) server.state().channelPaid(it) } // alipay answered paid: its channel reports the pay done
                if (order.status != "OK") { // once paid, the result page that the pay starts is left to endsPaid
                    shadowOf(app).nextStartedActivity?.let { started -> // the verify link's home needs the ROM's region, which this JVM lacks
                        if (started.data?.path == "/openquickpayverify") linked = started.setClass(app, TranslucentSubscriptionActivity::class.java).putExtra("key_subscription_region_params", "CN") != null
                        Robolectric.buildActivity(Class.forName(started.component!!.className).asSubclass(Activity::class.java), started).setup()
                    }
                    if (linked && !verified && ShadowDialog.getLatestDialog()?.findViewById<View>(R.id.button1) != null) verified = PassAccounts.typeOnPanel("135790") != null
                }
                order.status == "OK"
            }
            endsPaid(page, order, "8.80")
            assertEquals(listOf("alipay"), account.quickPaySigned)
        } finally {
            com.alipay.sdk.app.PayTask.resultStatus = "6001"
        }
    }

    @Test
    @Config(qualifiers = "w1280dp-h800dp-land")
    fun onALandscapeTabletTheCashierShowsItsLargeScreenLayoutAndItsVoucherList() {
        shadowOf(RuntimeEnvironment.getApplication().packageManager).setSystemFeature("oplus.hardware.type.tablet", true)
        val page = openCashier("CASHIER-4", "user-cashier-l", ::across)
        val root = across(page)!!
        idleUntil { "Bank card" in texts(root) }
        // No panel: the same cards in the large-screen layout under the nav host.
        assertNull(panel(page))
        assertTrue(texts(root).toString(), texts(root).containsAll(listOf("60 gems", "¥6.00", "Alipay", "WeChat Pay", "6.00")))
        // Its voucher list is the large-screen one; the voucher chosen there recalculates the amount as in the panel.
        chooseVoucher(page, root, AcrossVouListActivity::class.java)
        idleUntil { "-¥1.00" in texts(root) }
        assertEquals(100L, order(page).voucherDeduct)
    }

    /** A buy place whose voucher list comes empty leaves its voucher line as it was, and its summary counts none. */
    @Test
    fun aBuyPlaceWithAnEmptyVoucherListLeavesItsVoucherLineAsItWas() {
        val info = CombineOrderInfo(0, title = "VIP", tag = "", titleDesc = "", transType = "PAY", amount = 600,
            signNotifyUrl = null, voucherAttachInfo = null, renewTemplates = null, voucherInfos = emptyList())
        val name = TextView(RuntimeEnvironment.getApplication()).apply { text = "before" }
        bindVoucher(name, info)
        assertEquals("before", name.text.toString())
        bindSummary(name, info) // its summary counts no voucher
        assertEquals("00", name.text.toString())
    }

    /** A cashier panel made without its pay request reads a blank request. */
    @Test
    fun aCashierPanelWithoutItsPayRequestReadsABlankRequest() {
        assertEquals(PayRequest().toJsonString(), AdaptableTradeCenterFragment().getPayRequest().toJsonString())
    }
}
