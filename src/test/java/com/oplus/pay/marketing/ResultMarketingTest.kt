package com.oplus.pay.marketing

import android.os.Looper
import androidx.lifecycle.LiveData
import com.oplus.pay.basic.Resource
import com.oplus.pay.basic.Status
import com.oplus.pay.biz.model.BizExt
import com.oplus.pay.marketing.model.request.MarketingBitParam
import com.oplus.pay.marketing.model.request.MarketingRequestParam
import com.oplus.pay.marketing.model.response.MarketingVoucher
import json.GsonHolder
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import com.oplus.pay.test.PayTestRunner
import org.robolectric.Shadows.shadowOf
import payserver.PayServer
import payserver.ServerState

/**
 * J21: the result page's marketing after a payment, through MarketingManager -> /Marketing/provider ->
 * the marketing repositories -> NetClientFactory -> the server stand-in.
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

    @Test
    fun paidOrderShowsItsRightsAndItsRewardIsGrantedOnce() {
        val order = order(paid = true)
        val result = await(MarketingManager.getMarketingPayResult(
            MarketingRequestParam("PAYRESULT_RIGHT,PAYRESULT_ACTIVITY", order.prePayToken, order.payReqId, "CN")))
        assertEquals(Status.SUCCESS, result.status)
        val right = result.data!!.marketingList!!.single().rightList!!.single()
        assertEquals("Saved 1.00", right.lightDetail)

        val bits = await(MarketingManager.getMarketingBits(
            MarketingBitParam(order.processToken, order.partnerOrder, "", bizExt(order)))).data!!
        val voucher = GsonHolder.gson().fromJson(bits.single().messageContent, MarketingVoucher::class.java)
        val vouchersBefore = order.account.vouchers.size

        val granted = await(MarketingManager.getMarketingBitText(
            MarketingBitParam(order.processToken, order.partnerOrder, voucher.assetToken, bizExt(order))))
        assertEquals(Status.SUCCESS, granted.status)
        assertEquals(vouchersBefore + 1, order.account.vouchers.size)
        assertEquals(190L, order.account.vouchers.last().discount)

        val again = await(MarketingManager.getMarketingBitText(
            MarketingBitParam(order.processToken, order.partnerOrder, voucher.assetToken, bizExt(order))))
        assertEquals(Status.ERROR, again.status)
        assertEquals(vouchersBefore + 1, order.account.vouchers.size)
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
