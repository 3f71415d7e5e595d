/*
 * Checks what PayTypesViewModel exposes for the cashier's pay-types card. The first test runs end
 * to end: it fetches a cashier init from PayServer through CashierSoltaDexUseCase to get a
 * processToken. It then asks the view model for the aggregate and checks the default code and the
 * folded list. The second test loads a hand-written aggregate and checks folding and where
 * disabled items are placed. The await helper waits for asynchronous LiveData results by idling
 * the Robolectric main looper.
 */
package com.oplus.pay.trade.viewmodel

import android.os.Looper
import com.google.gson.Gson
import com.oplus.pay.basic.Status
import com.oplus.pay.channel.model.response.V2PayTypesAggregate
import com.oplus.pay.subscription.model.request.TradeOrderInfo
import com.oplus.pay.test.PayTestRunner
import com.oplus.pay.trade.model.PayRequest
import com.oplus.pay.trade.model.request.CashierSoltaDexParam
import com.oplus.pay.trade.usecase.CashierSoltaDexUseCase
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import payserver.PayServer

/** The cashier's pay-types card: what PayTypesViewModel loads from the server and shows. */
@RunWith(PayTestRunner::class)
class PayTypesViewModelTest {

    /**
     * Calls read for up to ten seconds, idling the main looper and sleeping 10 ms between tries.
     * It returns the last read, which is null if no value arrived in time.
     */
    private fun <T> await(read: () -> T?): T? {
        val end = System.currentTimeMillis() + 10_000
        while (System.currentTimeMillis() < end && read() == null) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
        return read()
    }

    @Test
    fun payTypesOfTheOrderLoadFoldedToTheDefaultAggregate() {
        PayServer.shared()
        val order = Gson().fromJson(
            """{"partnerOrder":"PAY-TYPES","productName":"Gems","price":"600","countryCode":"CN","currencyCode":"CNY"}""",
            TradeOrderInfo::class.java
        )
        // The cashier init is fetched first because the pay-types request below must carry its
        // processToken.
        val init = CashierSoltaDexUseCase.fetchCashierSoltaDex(
            CashierSoltaDexParam("user-pt", order, null, "CASHIER", null, null, null, null, "CN")
        )
        init.observeForever { }
        // Waits until the status is no longer LOADING. The !! calls fail the test at once if the
        // init returned no data or no cashierInit.
        val token = await { init.value?.takeIf { it.status != Status.LOADING } }!!.data!!.cashierInit!!.processToken
        val request = PayRequest().apply {
            processToken = token
            mToken = "user-pt"
            mCountryCode = "CN"
            mCurrencyCode = "CNY"
            mPartnerOrder = "PAY-TYPES"
            mAmount = 6.0f
        }

        val viewModel = PayTypesViewModel()
        viewModel.v2PayTypesAggregateLiveData.observeForever { }
        // FULLSCREEN is passed as given, and the result arrives in v2PayTypesAggregateLiveData,
        // which is observed above so it stays active.
        viewModel.getV2PayTypesAggregate(request, "FULLSCREEN")
        val answer = await { viewModel.v2PayTypesAggregateLiveData.value }!!

        assertEquals(answer.message, Status.SUCCESS, answer.status)
        assertEquals("alipay", viewModel.getDefaultPaymentCode())
        // Payment codes are collected across every aggregate that is shown, flattened in order; an
        // aggregate with a null list contributes none.
        val shown = viewModel.getFilteredPaymentAggregateList().flatMap { it.payTypeList.orEmpty() }.map { it.paymentCode }
        assertEquals(listOf("alipay", "wxpay", "bankplatform"), shown)
    }

    @Test
    fun foldShowsOnlyTheDefaultAggregateAndGreyedItemsSinkWhenAllAreShown() {
        val aggregate = Gson().fromJson(
            """{"paymentAggregateList":[
              {"aggregateCode":"CARDS","payTypeList":[{"paymentCode":"card","disable":true}]},
              {"aggregateCode":"WALLETS","payTypeList":[
                {"paymentCode":"wxpay","disable":true},{"paymentCode":"alipay","defaultPayment":true}]}]}""",
            V2PayTypesAggregate::class.java
        )
        val viewModel = PayTypesViewModel()
        // setPreloadedPayTypesAggregate fills the view model directly, with no server call.
        viewModel.setPreloadedPayTypesAggregate(aggregate)

        // When folded, only WALLETS is listed, because it holds alipay, the item marked
        // defaultPayment; CARDS is hidden.
        assertEquals(listOf("WALLETS"), viewModel.getFilteredPaymentAggregateList().map { it.aggregateCode })
        viewModel.toggleShowAllPaymentMethods()
        val all = viewModel.getFilteredPaymentAggregateList()
        // After the toggle both aggregates are shown. CARDS, whose only item is disabled, comes
        // after WALLETS, and inside WALLETS the disabled wxpay moves below alipay.
        assertEquals(listOf("WALLETS", "CARDS"), all.map { it.aggregateCode })
        assertEquals(listOf("alipay", "wxpay"), all[0].payTypeList!!.map { it.paymentCode })
    }
}
