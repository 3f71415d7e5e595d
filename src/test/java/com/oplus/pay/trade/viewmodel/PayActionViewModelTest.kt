/*
 * Tests the cashier's pay action at two levels. The first two tests build PayCardProvider and
 * PayTypesCard from reflection proxies that answer chosen methods by name. They call
 * PayActionViewModel.startPay inside a Robolectric activity and read the loading LiveData, the
 * toast and the pay request id it publishes; one of them runs against an order placed in
 * PayServer's state. The third test calls PayActionUseCase's static helpers directly. It checks
 * how vouchers, coins and credits become the order's virtual assets and how the total deduction
 * text is summed.
 */
package com.oplus.pay.trade.viewmodel

import android.os.Looper
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.MutableLiveData
import app.pay.card.PayCardProvider
import app.pay.card.PayTypesCard
import com.google.gson.Gson
import com.oplus.pay.R
import com.oplus.pay.channel.model.response.V2Channel
import com.oplus.pay.subscription.model.response.Voucher
import com.oplus.pay.test.PayTestRunner
import com.oplus.pay.trade.model.PayRequest
import com.oplus.pay.trade.usecase.PayActionUseCase
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import payserver.PayServer
import java.lang.reflect.Proxy

/** Pressing pay on the cashier: PayActionViewModel -> PayHelper -> PayActionUseCase -> the channel's provider. */
@RunWith(PayTestRunner::class)
class PayActionViewModelTest {

    /**
     * Builds an implementation of interface T with java.lang.reflect.Proxy. Each call looks up the
     * method's name in answers and returns the mapped value. Names that are not listed, or that
     * map to null, return false for a primitive boolean, 0 for a primitive int and null otherwise.
     * Arguments are ignored, so all overloads of one name share an answer.
     */
    private inline fun <reified T> card(vararg answers: Pair<String, Any?>): T =
        Proxy.newProxyInstance(T::class.java.classLoader, arrayOf(T::class.java)) { _, m, _ ->
            answers.toMap()[m.name] ?: when (m.returnType) {
                Boolean::class.javaPrimitiveType -> false
                Int::class.javaPrimitiveType -> 0
                else -> null
            }
        } as T

    /**
     * A complete PayRequest for a 6.0 CNY game purchase. Its tokens match no server order, so a
     * test that needs a real order overwrites them.
     */
    private fun request() = PayRequest().apply {
        mCountryCode = "CN"; mPartnerId = "2031"; mPartnerOrder = "po-channel"; mProductName = "Gems"; mProductDesc = "Gems"
        mNotifyUrl = ""; mPackageName = "com.example.game"; mCurrencyCode = "CNY"; mAmount = 6f; mSource = "game"
        processToken = "pt-channel"; prePayToken = "pp-channel"; mToken = "user-channel"
    }

    /**
     * PayServer.shared() is called before the activity is built. The returned AppCompatActivity is
     * passed twice to startPay.
     */
    private fun start(): AppCompatActivity {
        PayServer.shared()
        return Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
    }

    @Test
    fun payingWithAPayTypeNoChannelServesShowsTheErrorAndEndsTheLoading() {
        val activity = start()
        // The selected channel's payment code is nopay. The test expects an error toast with code
        // 0 for it, not a payment.
        val channel = V2Channel().apply { paymentCode = "nopay"; paymentType = "NORMAL_PAY" }
        val cards: PayCardProvider = card("getPayRequest" to request(), "getPayTypesCard" to card<PayTypesCard>("getSelectedChannel" to channel))
        val loading = MutableLiveData<Boolean>()
        val viewModel = PayActionViewModel()

        // startPay returns the selected channel's paymentCode as its result, so it can be checked
        // even though the pay flow fails.
        val payType = viewModel.startPay(activity, activity, "unknown", loading, cards)
        shadowOf(Looper.getMainLooper()).idle()

        assertEquals("nopay", payType)
        // The toast is unknow_error_common formatted with "0". loading is set back to false, and
        // no pay request id is published.
        assertEquals(activity.getString(R.string.unknow_error_common, "0"), ShadowToast.getTextOfLatestToast())
        assertEquals(false, loading.value)
        assertNull(viewModel.getPayRequestIdLiveData().value)
    }

    @Test
    fun pressingPayPlacesThePreOrderOnTheServerAndKeepsItsPayRequestId() {
        val activity = start()
        val state = PayServer.shared().state()
        // The server order is created with amount 600 and its own tokens. The request is then
        // pointed at those tokens so the server's pay call finds a matching order.
        val order = state.newOrder(state.account("user-channel"), "po-channel-s", "Gems", "CN", "CNY", 600)
        val req = request().apply { processToken = order.processToken; prePayToken = order.prePayToken; mPartnerOrder = "po-channel-s" }
        val channel = V2Channel().apply { paymentCode = "alipay"; paymentType = "NORMAL_PAY" }
        val cards: PayCardProvider = card("getPayRequest" to req, "getPayTypesCard" to card<PayTypesCard>("getSelectedChannel" to channel))
        val loading = MutableLiveData<Boolean>()
        val viewModel = PayActionViewModel()

        viewModel.startPay(activity, activity, "unknown", loading, cards)
        val end = System.currentTimeMillis() + 10_000
        // Waits up to ten seconds for loading to turn false, which marks the end of the pay flow;
        // idling the main looper runs the posted LiveData updates.
        while (loading.value != false && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(10)
        }

        // The server's pay answered with a new pay request; the alipay stand-in leaves it unpaid.
        assertEquals(order.payReqId, viewModel.getPayRequestIdLiveData().value)
        // On the server side, the order records alipay as its paymentCode and stays in status
        // INIT.
        assertEquals(listOf("alipay", "INIT"), listOf(order.paymentCode, order.status))
    }

    @Test
    fun theOrderCarriesTheChosenVoucherAndCoinsAndTheDeductionTextSumsTheDiscounts() {
        val req = request()
        val voucher = Gson().fromJson("""{"id":"v1","type":"2"}""", Voucher::class.java)
        // The voucher flag is true and the count is 1, so the voucher's id v1 and its numeric type
        // 2 pass through. The coin amount 150f becomes 150L, and 3.7f becomes creditCount 3, cut
        // to a whole number.
        val withVoucher = PayActionUseCase.buildVirtualAssets(null, req, 0, voucher, 1, null, true, 150f, 3.7f)!!
        assertEquals(listOf("v1", 2, "N", 3, null, 150L),
            withVoucher.run { listOf(voucherId, voucherType, virtualVoucher, creditCount, virtualVouCode, cocoinAmount) })
        // No voucher counted: coins only, truncated to whole fen.
        val coinsOnly = PayActionUseCase.buildVirtualAssets(null, req, 0, voucher, 0, null, false, 12.9f, null)!!
        // 12.9f coins become cocoinAmount 12, and with the voucher flag false the voucher id is
        // null and its type is 0.
        assertEquals(listOf<Any?>(null, 0, 12L), listOf(coinsOnly.voucherId, coinsOnly.voucherType, coinsOnly.cocoinAmount))
        // A recharge with no coins to deduct sends no assets.
        req.mType = 0
        // With mType set to 0 and a null last argument, buildVirtualAssets returns null even
        // though 150f coins and a voucher are passed.
        assertNull(PayActionUseCase.buildVirtualAssets(null, req, 0, voucher, 1, null, true, 150f, null))

        val format = RuntimeEnvironment.getApplication().getString(R.string.total_deduction)
        // base 100 + coins 50 + voucher 200, plus the combined order's 300 while its voucher is not chosen.
        assertEquals(String.format(format, "6.50"), PayActionUseCase.getTotalDeductionText(50, 200, 0, false, true, 300, 100))
        // When the combined order's voucher is chosen, its 300 is left out: 100 + 50 + 200 = 350,
        // shown as 3.50. The 650 above shows as 6.50, so the sum is counted in hundredths.
        assertEquals(String.format(format, "3.50"), PayActionUseCase.getTotalDeductionText(50, 200, 0, true, true, 300, 100))
        // When every amount is zero and both flags are false, the result is an empty string rather
        // than a formatted 0.00.
        assertEquals("", PayActionUseCase.getTotalDeductionText(0, 0, 0, false, false, 0, 0))
        // formatAmount reads its string as hundredths, so "1999" becomes "19.99".
        assertEquals("19.99", PayActionUseCase.formatAmount("1999"))
    }
}
