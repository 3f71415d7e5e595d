package com.oplus.pay.trade.usecase

import android.os.Looper
import com.google.gson.Gson
import com.oplus.pay.basic.Status
import com.oplus.pay.subscription.model.request.TradeOrderInfo
import com.oplus.pay.test.PayTestRunner
import com.oplus.pay.trade.model.request.CashierSoltaDexParam
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import payserver.PayServer

/**
 * The cashier's init (what /TradeCenter/trade_api initCashierPay runs): the order goes to the
 * server through the app's repository and network layer, and comes back with its process token,
 * the account's pay types and the amount to pay.
 */
@RunWith(PayTestRunner::class)
class CashierInitTest {

    @Test
    fun cashierInitAnswersTheOrderWithPayTypesAndAmount() {
        // What the start sets up before a cashier call: the key-value store, the routes, the server.
        PayServer.shared()
        val order = Gson().fromJson(
            """{"partnerOrder":"INIT-1","productName":"Gems","price":"600","countryCode":"CN","currencyCode":"CNY"}""",
            TradeOrderInfo::class.java
        )
        val live = CashierSoltaDexUseCase.fetchCashierSoltaDex(
            CashierSoltaDexParam("user-cashier", order, null, "CASHIER", null, null, null, null, "CN")
        )
        live.observeForever { }
        val end = System.currentTimeMillis() + 10_000
        while (System.currentTimeMillis() < end && live.value?.status.let { it == null || it == Status.LOADING }) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
        val answer = live.value
        assertEquals(answer?.message, Status.SUCCESS, answer?.status)
        assertNotNull(answer!!.data!!.cashierInit!!.processToken)
        val codes = answer.data!!.payTypeList!!.paymentAggregateList!!.flatMap { it.payTypeList.orEmpty() }.map { it.paymentCode }
        assertEquals(listOf("alipay", "wxpay", "bankplatform"), codes)
        assertEquals("600", answer.data!!.calculateAmount!!.tradeAmt!!.actualAmount)
    }
}
