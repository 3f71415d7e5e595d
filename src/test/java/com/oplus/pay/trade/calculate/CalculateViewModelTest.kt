/*
 * Robolectric tests run CalculateViewModel against the shared PayServer. A helper gets a cashier
 * init for a 6.00 CNY order through CashierSoltaDexUseCase and builds a PayRequest from its
 * tokens; then calculate and the view model's LiveData values are checked. The second test skips
 * the server and passes two CalculateResponseLiveData objects to publishResults in order, checking
 * that the later one replaces the promotion map.
 */
package com.oplus.pay.trade.calculate

import android.os.Looper
import com.google.gson.Gson
import com.oplus.pay.basic.Status
import com.oplus.pay.order.model.response.CalculateResponse
import com.oplus.pay.order.model.response.CalculateResponseV2
import com.oplus.pay.subscription.model.request.TradeOrderInfo
import com.oplus.pay.test.PayTestRunner
import com.oplus.pay.trade.model.PayRequest
import com.oplus.pay.trade.model.request.CashierSoltaDexParam
import com.oplus.pay.trade.model.response.CashierSoltaDexResponse
import com.oplus.pay.trade.usecase.CalculateUseCase
import com.oplus.pay.trade.usecase.CashierSoltaDexUseCase
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import payserver.PayServer

/**
 * Deducting a voucher and coins at the cashier: the calculation card's view model asks the
 * server (calculate-trade-amount-pro, through /Order/provider) and shows what is left to pay.
 */
@RunWith(PayTestRunner::class)
class CalculateViewModelTest {

    @Before
    fun start() {
        // Calls PayServer.shared() before each test so the shared server instance exists before
        // any use case sends a request.
        PayServer.shared()
    }

    /**
     * Drains the main looper about every 10 ms until done() is true or 10 s pass. It doesn't fail
     * on timeout, so a missing callback shows up later as a failed assertion or a null.
     */
    private fun idleUntil(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (System.currentTimeMillis() < end && !done()) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
    }

    /** The cashier's init for a 6.00 CNY order of [user]: its process token and the account's assets. */
    private fun cashierInit(user: String): Pair<PayRequest, CashierSoltaDexResponse> {
        // A price of "600" matches the mAmount of 6.0f set below, read as 600 minor units for 6.00
        // CNY.
        val order = Gson().fromJson(
            """{"partnerOrder":"CALC-$user","productName":"Gems","price":"600","countryCode":"CN","currencyCode":"CNY"}""",
            TradeOrderInfo::class.java
        )
        val live = CashierSoltaDexUseCase.fetchCashierSoltaDex(
            CashierSoltaDexParam(user, order, null, "CASHIER", null, null, null, null, "CN")
        )
        // The empty observeForever observer keeps the LiveData active while the test waits; it is
        // never removed.
        live.observeForever { }
        // Waits until the status leaves LOADING. A null value or null status counts as not done
        // yet.
        idleUntil { live.value?.status.let { it != null && it != Status.LOADING } }
        val data = live.value!!.data!!
        val request = PayRequest().apply {
            processToken = data.cashierInit!!.processToken
            prePayToken = data.cashierInit!!.prePayToken
            mToken = user
            mCountryCode = "CN"
            mCurrencyCode = "CNY"
            mPartnerOrder = "CALC-$user"
            mAmount = 6.0f
        }
        return request to data
    }

    @Test
    fun voucherAndCoinsAreDeductedFromTheAmountToPay() {
        val (request, init) = cashierInit("user-calc")
        val voucher = init.virtualAssets!!.voucherInfoList!!.first()
        val viewModel = CalculateViewModel()
        var calculated = false
        viewModel.onCalculated = { calculated = true }

        // The first voucher and 200 coins are applied to the 600 order. The results expected below
        // are voucher 100, coins 200 and amount 600 - 100 - 200 = 300.
        viewModel.calculate(false, init.virtualAssets, null, request, voucher, null, false, 200f, null)
        idleUntil { calculated }

        assertEquals(100, viewModel.voucherCount.value)
        assertEquals(200, viewModel.couponCount.value)
        assertEquals("300", viewModel.formattedAmount.value)

        // The card's update: the voucher and coin deductions keep their own slots.
        val update = CalculateUseCase.CalculateResponseLiveData()
        // kebiAmount ends up in couponCount and voucherUseAmount in voucherCount, as the values 50
        // and 150 asserted below show.
        viewModel.updateCalculation(update, kebiAmount = 50, voucherUseAmount = 150, null, null, null, "400")
        // publishResults pushes the filled update into the voucherCount and couponCount LiveData
        // read below.
        viewModel.publishResults(update)
        assertEquals(150, viewModel.voucherCount.value)
        assertEquals(50, viewModel.couponCount.value)
    }

    @Test
    fun aRecalculationWithoutPromotionsDropsTheLastPromotionAmounts() {
        fun amount(code: String?, value: String) =
            CalculateResponse(value, null, null, null, null, null, null, null, null, null, code, null, null, null, null, null)
        val viewModel = CalculateViewModel()
        val withPromotion = CalculateUseCase.CalculateResponseLiveData()
        withPromotion.calculateResponseV2.value = CalculateResponseV2(amount(null, "600"), listOf(amount("alipay", "500")))
        viewModel.publishResults(withPromotion)
        val withoutPromotion = CalculateUseCase.CalculateResponseLiveData()
        withoutPromotion.calculateResponseV2.value = CalculateResponseV2(amount(null, "600"), emptyList())
        viewModel.publishResults(withoutPromotion)

        // With an empty promotion list only the base amount 600 is left, under
        // NO_PROMOTION_PAYMENTCODE. The alipay 500 from the first call is gone, not merged.
        assertEquals(mapOf("NO_PROMOTION_PAYMENTCODE" to "600"), viewModel.promotionAmounts.value)
    }
}
