/*
 * Builds a Retrofit client for SubscribeApi with Gson and a LiveData call adapter, against a
 * PayServer started before each test and stopped after it. It seeds account user-a with two
 * subscriptions. The call helper wraps each API call in a NoCacheBoundResource and waits for its
 * first non-loading Resource. processToken and signedCount are built on it, and the menu, unsign
 * and voucher tests first fetch a token through processToken.
 */
package com.oplus.pay.subscription

import android.os.Looper
import androidx.lifecycle.LiveData
import app.subscription.SubscribeApi
import calladapter.LiveDataCallAdapterFactory
import com.oplus.pay.basic.Resource
import com.oplus.pay.basic.Status
import com.oplus.pay.net.repository.NoCacheBoundResource
import com.oplus.pay.net.response.ApiResponse
import com.oplus.pay.safe.model.request.DeviceInfoParam
import com.oplus.pay.subscription.model.request.AuthInfo
import com.oplus.pay.subscription.model.request.AutoRenewUnsignRequest
import com.oplus.pay.subscription.model.request.CloseQuickParams
import com.oplus.pay.subscription.model.request.CloseQuickPayRequest
import com.oplus.pay.subscription.model.request.MenuTree
import com.oplus.pay.subscription.model.request.MenuTreeRequest
import com.oplus.pay.subscription.model.request.SubProcessTokenRequest
import com.oplus.pay.subscription.model.request.SubscribeInfoRequest
import com.oplus.pay.subscription.model.request.VouListRequest
import com.oplus.webcontainer.net.response.SuccessResponse
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import com.oplus.pay.test.PayTestRunner
import org.robolectric.Shadows.shadowOf
import payserver.Account
import payserver.PayServer
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * The pay centre calls (menu, subscriptions and their unsign, vouchers, quick pay close) through the
 * app's SubscribeApi, its signed request classes and bound resources, against the server stand-in.
 * PayCentreViewModelTest goes through the app's repository and NetClientFactory.
 */
@RunWith(PayTestRunner::class)
class PayCentreApiTest {

    private lateinit var server: PayServer
    private lateinit var api: SubscribeApi
    private lateinit var account: Account

    @Before
    fun setUp() {
        // The server is started in setUp and stopped in tearDown for every test, and each test
        // reseeds user-a's subscriptions C1 and C2.
        server = PayServer.start()
        api = Retrofit.Builder().baseUrl(server.baseUrl())
            .addConverterFactory(GsonConverterFactory.create())
            .addCallAdapterFactory(LiveDataCallAdapterFactory())
            .build().create(SubscribeApi::class.java)
        account = server.state().account("user-a")
        account.subscriptions["C1"] = Account.Subscription("C1", "VIP", "alipay")
        account.subscriptions["C2"] = Account.Subscription("C2", "CLOUD", "wxpay")
    }

    @After
    fun tearDown() = server.stop()

    /**
     * call observes the bound resource and idles the main looper every 10 ms. It returns the
     * Resource's data once the status leaves LOADING, so a reply with success false but a body is
     * returned for the test to check. Null data throws AssertionError with the Resource's message,
     * and 10 seconds with no answer throws "no answer".
     */
    private fun <R> call(make: () -> LiveData<ApiResponse<R>>): R {
        val live: LiveData<Resource<R>> = object : NoCacheBoundResource<R>() {
            override fun createCall() = make()
        }.asLiveData()
        live.observeForever { }
        val end = System.currentTimeMillis() + 10_000
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            val v = live.value
            if (v != null && v.status != Status.LOADING) return v.data ?: throw AssertionError(v.message)
            Thread.sleep(10)
        }
        throw AssertionError("no answer")
    }

    private fun processToken() =
        call { api.getProcessToken(SubProcessTokenRequest("user-a"), "CN") }.data!!.processToken!!

    private fun signedCount(token: String) =
        call { api.getSubscribeList(SubscribeInfoRequest(token), "CN") }.data!!.signedGoodsList!!.size

    @Test
    fun menuShowsTheAccountsSubscriptionsAndAssets() {
        val menu = call { api.getMenuList(MenuTreeRequest(MenuTree(processToken(), "CN")), "CN") }.data!!
        val order = menu.subscribeAndOrder!!.subscribeAndOrderMenuList!!
        // The SUBSCRIBE_INFO_FUNCTION entry's num, "2", matches the two seeded contracts C1 and
        // C2.
        assertEquals("2", order.first { it.menuCode == "SUBSCRIBE_INFO_FUNCTION" }.num)
        assertEquals("10.00", menu.virtualAsset!!.virtualAssetMenuList!!.first { it.menuCode == "COCOIN_FUNCTION" }.num)
        assertFalse(menu.paymentMethodAndManager!!.paymentMethodAndManagerMenuList!!.any { it.menuCode == "QUICK_PAYMENT_FUNCTION" })
    }

    @Test
    fun unsignMovesTheContractOutOfTheSignedList() {
        val token = processToken()
        assertEquals(2, signedCount(token))
        // Unsigning C1 must drop the signed count from 2 to 1.
        call { api.autoRenewUnsign(AutoRenewUnsignRequest(token, "MVIP", "C1"), "CN") }
        assertEquals(1, signedCount(token))
        // A second unsign of the same contract still returns a body, which call hands back, and
        // its success must be false.
        val again = call { api.autoRenewUnsign(AutoRenewUnsignRequest(token, "MVIP", "C1"), "CN") }
        assertFalse(again!!.success)
    }

    @Test
    fun vouchersListUsableOnes() {
        val list = call { api.getVoucherList(VouListRequest(processToken(), "1", "20", "1"), "CN") }.data!!.voucherList
        // Exactly one voucher must be listed, with amount 100.
        assertEquals(listOf("100"), list.map { it.vouAmt })
    }

    @Test
    fun closeQuickPayClosesItOnce() {
        // Marking the channel as quick-pay signed lets the first close answer CLOSED. The second
        // close of the same channel must answer with success false.
        account.quickPaySigned.add("alipay")
        val params = CloseQuickParams("user-a", AuthInfo("t", null), "CN", DeviceInfoParam("g", "o"))
        assertEquals("CLOSED", call { api.closeQuickPay(CloseQuickPayRequest(params), "CN") }.data!!.quickpayStatus)
        assertFalse(call { api.closeQuickPay(CloseQuickPayRequest(params), "CN") }.success)
    }
}
