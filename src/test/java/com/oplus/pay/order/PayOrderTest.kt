/*
 * Drives PayOrderFacade.calculate against orders created directly in the shared PayServer state,
 * and waits on the returned LiveData by running the main looper. Each test builds an order for one
 * account token and turns it into a PreCalculateInfo naming a voucher. It then reads the computed
 * actual amount and the voucher the server recorded on the order.
 */
package com.oplus.pay.order

import android.os.Looper
import androidx.lifecycle.LiveData
import com.oplus.pay.basic.Resource
import com.oplus.pay.basic.Status
import com.oplus.pay.biz.model.BizExt
import com.oplus.pay.order.model.request.PreCalculateInfo
import com.oplus.pay.order.model.request.VirtualAssets
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import com.oplus.pay.test.PayTestRunner
import org.robolectric.Shadows.shadowOf
import payserver.PayServer
import payserver.ServerState

/**
 * The order step: the cashier's calculation goes through PayOrderFacade -> /Order/provider
 * (PayCenterProvider) -> the order repositories -> NetClientFactory -> the server stand-in. (The pay itself
 * goes through the risk check's /Pay_Safe/provider, not in the build yet.)
 */
@RunWith(PayTestRunner::class)
class PayOrderTest {

    private lateinit var server: PayServer

    @Before
    fun setUp() {
        server = PayServer.shared()
    }

    /**
     * Observing forever keeps the LiveData active so its source runs. The loop idles the main
     * looper every 10 ms for up to 10 s and returns the first non-LOADING value, so either SUCCESS
     * or ERROR ends the wait, while a timeout throws.
     */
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

    private fun newOrder(): ServerState.Order {
        val state = server.state()
        return state.newOrder(state.account("token-o"), "PO-" + state.newId("o"), "Gems", "CN", "CNY", 600)
    }

    private fun calculation(order: ServerState.Order, voucherId: String?) = PreCalculateInfo(
        hasCombineOrder = "N", paymentCode = "alipay", appPackage = "com.example.game", appSubPackage = null,
        cocoinRechargeAmount = null, cashierShowType = "NORMAL",
        virtualAssets = VirtualAssets(voucherId, 1, null, null, null, null, null), userToken = "token-o",
        bizExt = BizExt(countryCode = "CN", partnerCode = "P1", partnerOrder = order.partnerOrder,
            screenType = "FULL", processToken = order.processToken)
    )

    @Test
    fun calculationOfTheOrderTakesTheChosenVoucher() {
        val order = newOrder()
        val voucher = order.account.vouchers.first { !it.used }
        val result = await(PayOrderFacade.calculate(calculation(order, voucher.id)))
        assertEquals(result.message, Status.SUCCESS, result.status)
        // The order's amount is 600, so a voucher worth, say, 100 must yield actualAmount "500",
        // compared as text.
        assertEquals((600 - voucher.discount).toString(), result.data!!.tradeAmt!!.actualAmount)
        assertEquals(voucher.id, order.voucherId)

        // The same order with an id the account has no voucher for must end in ERROR.
        val refused = await(PayOrderFacade.calculate(calculation(order, "no-such-voucher")))
        assertEquals(Status.ERROR, refused.status)
    }
}
