package com.oplus.pay.marketing

import android.os.Looper
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.lifecycle.LiveData
import com.oplus.pay.basic.Resource
import com.oplus.pay.basic.Status
import com.oplus.pay.R
import com.oplus.pay.biz.model.BizExt
import com.oplus.pay.marketing.model.request.MarketingBitParam
import com.oplus.pay.marketing.model.request.MarketingRequestParam
import com.oplus.pay.outcomes.PaymentResultPageTest
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import com.oplus.pay.test.PayTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import payserver.PayServer
import payserver.ServerState

/**
 * J21: the result page's marketing after a payment, from the result page (and MarketingManager) through
 * /Marketing/provider -> the marketing repositories -> NetClientFactory -> the server stand-in.
 */
@RunWith(PayTestRunner::class)
class ResultMarketingTest {

    private lateinit var server: PayServer

    @Before
    fun setUp() {
        server = PayServer.shared()
    }

    private fun <T> await(live: LiveData<Resource<T>>): Resource<T> {
        live.observeForever { }
        val end = System.currentTimeMillis() + 10_000
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            val v = live.value
            if (v != null && v.status != Status.LOADING) return v
            Thread.sleep(10)
        }
        throw AssertionError("no answer")
    }

    /** An order of the stand-in with one pay request, paid (a channel reported it) when [paid]. */
    private fun order(paid: Boolean): ServerState.Order {
        val state = server.state()
        val order = state.newOrder(state.account("token-m"), "PO-" + state.newId("m"), "Gems", "CN", "CNY", 2000)
        order.voucherDeduct = 100
        state.newPayRequest(order)
        if (paid) state.channelPaid(order.payReqId)
        return order
    }

    private fun bizExt(order: ServerState.Order) =
        BizExt(countryCode = "CN", partnerCode = "P1", partnerOrder = order.partnerOrder, screenType = "FULL")

    /**
     * A paid order's result page shows what the order saved and the server's paster; the paster's button
     * receives the order's reward (its Lua: MarketingLuaHelper.loadMartingInfo -> get-asset, receiveMarketingBit
     * -> grant-asset), once; pressed again, it leaves the page.
     */
    @Test
    fun paidOrderShowsItsRightsAndItsRewardIsGrantedOnce() {
        val order = order(paid = true)
        val vouchersBefore = order.account.vouchers.size
        val grants = { server.calls().count { it == "/api/pay-result-marketing/v400/grant-asset" } }
        val grantsBefore = grants()
        order.account.pasterOffered = true
        val found = ArrayList<View>()
        val page = try {
            PaymentResultPageTest.resultPage(order).also {
                PaymentResultPageTest.idleUntil {
                    ShadowDialog.getLatestDialog()?.window?.decorView?.findViewsWithText(found, "Get", View.FIND_VIEWS_WITH_TEXT)
                    found.isNotEmpty()
                }
            }
        } finally {
            order.account.pasterOffered = false
        }
        assertEquals("Saved 1.00", page.findViewById<TextView>(R.id.tv_vip_right_info).text.toString())
        val button = found.single() as TextView
        val title = (button.parent as RelativeLayout).getChildAt(0) as TextView
        assertEquals("Paid", title.text.toString())

        button.performClick()
        PaymentResultPageTest.idleUntil { button.text.toString() == "Open" }
        assertEquals("Open", button.text.toString())
        assertEquals("Voucher added", title.text.toString())
        assertEquals(grantsBefore + 1, grants())
        assertEquals(vouchersBefore + 1, order.account.vouchers.size)
        assertEquals(190L, order.account.vouchers.last().discount)

        // Pressed again, the button leaves the page; the caller app gets the paid result.
        button.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(page.isFinishing)
        val response = shadowOf(RuntimeEnvironment.getApplication()).broadcastIntents.last { it.action == "nearme.pay.response" }
        assertEquals(1001, JSONObject(response.getStringExtra("response")!!).getInt("errCode"))
    }

    @Test
    fun unpaidOrderGetsNoMarketing() {
        val order = order(paid = false)
        val result = await(MarketingManager.getMarketingPayResult(
            MarketingRequestParam("PAYRESULT_RIGHT", order.prePayToken, order.payReqId, "CN")))
        assertTrue(result.data!!.marketingList!!.isEmpty())
        val bits = await(MarketingManager.getMarketingBits(
            MarketingBitParam(order.processToken, order.partnerOrder, "", bizExt(order))))
        assertTrue(bits.data!!.isEmpty())
    }

    @Test
    fun resultMarketingShowsOnlyOnTheAcrossScreenCashierWithoutMerchantStyle() {
        fun ext(screenType: String) =
            BizExt(countryCode = "ID", partnerCode = "M1", partnerOrder = "PO-s", screenType = screenType, currency = "IDR")
        assertTrue(MarketingManager.isMarketingEnabled(ext("ACROSS")))
        assertFalse(MarketingManager.isMarketingEnabled(ext("FULL")))
        assertFalse(MarketingManager.isMarketingEnabled(null))
    }
}
