/*
 * Robolectric tests open FastPayActivity through ARouter from a plain caller activity, with an
 * order created in the shared PayServer state. They then pump the main looper until the page
 * finishes. Each test reads the order's server fields (payReqId, paymentCode, status), the next
 * started activity or the pay response broadcast to see which path the page took. The paths are:
 * pay and then hand over to TradeCenterActivity, refuse a request with no processToken,
 * sign-and-pay a renewal with no prePayToken, or stop when the loading dialog is cancelled.
 */
package com.oplus.pay.trade.fast

import android.app.Activity
import android.os.Looper
import com.alibaba.android.arouter.launcher.ARouter
import com.oplus.pay.test.PayTestRunner
import com.oplus.pay.trade.fast.ui.FastPayActivity
import com.oplus.pay.trade.model.PayRequest
import com.oplus.pay.trade.ui.TradeCenterActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.json.JSONObject
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import payserver.PayServer

/** A pay request with a fast pay type opens /TradeCenter/fastPay, which pays at once with that type. */
@RunWith(PayTestRunner::class)
class FastPayActivityTest {

    /**
     * Navigates from the caller and takes the intent that Robolectric recorded instead of
     * launching it. It then builds FastPayActivity from that intent, runs onOpen right after setup
     * and steps the looper in 50 ms slices until the page finishes or 15 s pass.
     */
    private fun open(request: PayRequest, payType: String, onOpen: (FastPayActivity) -> Unit = {}): Pair<Activity, FastPayActivity> {
        val caller = Robolectric.buildActivity(Activity::class.java).setup().get()
        ARouter.getInstance().build("/TradeCenter/fastPay")
            .withString("/TradeCenter/payRequest", request.toJsonString())
            .withString("/TradeCenter/fastPayType", payType).navigation(caller)
        // nextStartedActivity pops the recorded intent, so a later call returns the next one or
        // null.
        val intent = shadowOf(caller).nextStartedActivity
        assertEquals(FastPayActivity::class.java.name, intent.component!!.className)
        val page = Robolectric.buildActivity(FastPayActivity::class.java, intent).setup().get()
        // onOpen runs before any looper time passes, so a test can act on what setup showed, such
        // as the loading dialog, before queued work runs.
        onOpen(page)
        val end = System.currentTimeMillis() + 15_000
        while (!page.isFinishing && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50))
            Thread.sleep(10)
        }
        return caller to page
    }

    /**
     * Creates a 600-unit CNY order for the user in the server state, plus a PayRequest that
     * carries that order's processToken and prePayToken. mAmount 6f matches 600 as 6.00.
     */
    private fun request(user: String, partnerOrder: String) = PayServer.shared().state().let { state ->
        val order = state.newOrder(state.account(user), partnerOrder, "Gems", "CN", "CNY", 600)
        order to PayRequest().apply {
            mCountryCode = "CN"; mPartnerId = "2031"; mPartnerOrder = order.partnerOrder; mProductName = "Gems"
            mProductDesc = "Gems"; mNotifyUrl = ""; mPackageName = "com.example.game"; mCurrencyCode = "CNY"; mAmount = 6f
            mSource = "game"; mToken = user; processToken = order.processToken; prePayToken = order.prePayToken
        }
    }

    @Test
    fun theFastPayTypeIsPaidAtOnceAndAFailedChannelOpensTheCashier() {
        val (order, request) = request("user-fast", "po-fast")
        val (_, page) = open(request, "alipay")
        // The server took the pay with the fast pay type; the alipay stand-in cancels, so it stays unpaid.
        assertNotNull(order.payReqId)
        assertEquals("alipay", order.paymentCode)
        // INIT means the server holds the pay request but has not marked the order paid.
        assertEquals("INIT", order.status)
        // A fast pay that did not go through hands the request to the full cashier and closes.
        val next = shadowOf(page).nextStartedActivity
        assertEquals(TradeCenterActivity::class.java.name, next.component!!.className)
        // The cashier intent keeps the fast-pay flag, the pay type and the same request JSON,
        // matched here by partnerOrder.
        assertTrue(next.getBooleanExtra("/TradeCenter/isFastPay", false))
        assertEquals("alipay", next.getStringExtra("/TradeCenter/fastPayType"))
        assertEquals(order.partnerOrder, PayRequest.parseJson(next.getStringExtra("/TradeCenter/payRequest")).mPartnerOrder)
        assertTrue(page.isFinishing)
    }

    @Test
    fun aRequestWithoutProcessTokenIsNotPaidAndTellsTheCallerOfTheServiceError() {
        val (order, request) = request("user-fast-n", "po-fast-n")
        // apply changes the request before open serializes it, so the page receives it with
        // processToken null.
        val (_, page) = open(request.apply { processToken = null }, "alipay")
        assertNull(order.payReqId)
        // No cashier is started on this path; the caller hears only through the
        // nearme.pay.response broadcast.
        assertNull(shadowOf(page).nextStartedActivity)
        val answer = shadowOf(page.application).broadcastIntents.last { it.action == "nearme.pay.response" }
        assertEquals(5005, JSONObject(answer.getStringExtra("response")!!).getInt("errCode"))
        assertTrue(page.isFinishing)
    }

    @Test
    fun aRenewRequestWithoutPrePayTokenSignsAndPaysOnTheServer() {
        val (order, request) = request("user-fast-s", "po-fast-s")
        val (_, page) = open(request.apply {
            // Clearing prePayToken and setting mAutoRenew 1 with a renewalExtra JSON is what sends
            // this request down the server's sign-and-pay route.
            prePayToken = null; mAutoRenew = 1; signAgreementNotifyUrl = ""
            renewalExtra = """{"renewProductCode":"vip-month","signPartnerOrder":"sp-fast-s"}"""
        }, "alipay")
        // The server's sign-and-pay took the request with the fast pay type; the alipay stand-in cancels: the cashier opens.
        assertNotNull(order.payReqId)
        assertEquals("alipay", order.paymentCode)
        assertEquals("INIT", order.status)
        assertEquals(TradeCenterActivity::class.java.name, shadowOf(page).nextStartedActivity.component!!.className)
        assertTrue(page.isFinishing)
    }

    @Test
    fun aPayCancelledOnTheLoadingDialogIsNotStarted() {
        val (order, request) = request("user-fast-c", "po-fast-c")
        // The dialog is cancelled straight after setup, before the looper has run any queued work.
        val (_, page) = open(request, "alipay") { ShadowDialog.getLatestDialog().cancel() }
        val end = System.currentTimeMillis() + 3_000
        // Waits up to 3 s more for a payReqId that should not appear. The null check below holds
        // only if nothing reached the server in that time.
        while (order.payReqId == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50))
            Thread.sleep(10)
        }
        assertTrue(page.isFinishing)
        assertNull(order.payReqId)
    }
}
