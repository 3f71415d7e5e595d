/*
 * Exercises Retrofit with Gson and LiveDataCallAdapterFactory against a PayServer started fresh
 * for each test and stopped after it, so server.calls() holds only that test's requests. init
 * wraps a call in NoCacheBoundResource. initMapped wraps that in CommonBoundResource, which the
 * tests use to read Resource.code. await idles the main looper until a final Resource arrives.
 * Request bodies sign themselves when constructed.
 */
package com.oplus.pay.net

import android.os.Looper
import androidx.lifecycle.LiveData
import calladapter.LiveDataCallAdapterFactory
import channel.api.PayChannelApi
import com.oplus.pay.channel.model.request.V2PayTypesAggregateRequest
import com.oplus.pay.channel.model.response.V2PayTypesAggregate
import com.oplus.pay.basic.Resource
import com.oplus.pay.basic.Status
import com.oplus.pay.net.repository.CommonBoundResource
import com.oplus.pay.net.repository.NoCacheBoundResource
import com.oplus.pay.net.response.ApiResponse
import com.oplus.webcontainer.net.response.SuccessResponse
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import com.oplus.pay.test.PayTestRunner
import org.robolectric.Shadows.shadowOf
import payserver.ApiError
import payserver.PayServer
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.http.Body
import retrofit2.http.Header
import retrofit2.http.POST
import signing.SignedRequest

/**
 * The Retrofit layer (LiveData call adapter, ApiResponse, bound resources, signed requests) against
 * the server stand-in.
 */
@RunWith(PayTestRunner::class)
class NetworkLayerTest {

    class Trade(val price: String, val partnerOrder: String, val countryCode: String, val currencyCode: String)

    /**
     * Signs in its init block, so the signature covers field values at construction only; a later
     * change to paymentProductCode is not re-signed.
     */
    class InitRequest(
        val userToken: String,
        var paymentProductCode: String,
        val tradeOrderInfo: Trade
    ) : SignedRequest<InitRequest>() {
        /**
         * Runs after the constructor properties are assigned, so sign sees all three fields.
         */
        init {
            sign(this)
        }
    }

    /**
     * Fields are nullable so a reply missing a part parses instead of failing.
     */
    class InitAnswer(val cashierInit: Init?, val calculateAmount: Calc?)
    class Init(val processToken: String?, val prePayToken: String?)
    class Calc(val tradeAmt: Amt?)
    class Amt(val actualAmount: String?, val paymentCode: String?)

    interface Api {
        @POST("/api/app/pay-flow/v2/cashier-pay-init")
        fun init(@Body r: InitRequest, @Header("countryCode") c: String): LiveData<ApiResponse<SuccessResponse<InitAnswer>>>

        /**
         * A path the server has no route for; the HTTP 404 surfaces as Resource code "404".
         */
        @POST("/api/app/pay-flow/v2/no-such-path")
        fun missing(@Body r: InitRequest, @Header("countryCode") c: String): LiveData<ApiResponse<SuccessResponse<InitAnswer>>>
    }

    private lateinit var server: PayServer
    private lateinit var api: Api

    /**
     * No client is set, so Retrofit uses a plain OkHttpClient without the app's interceptors;
     * bodies go out as plain JSON.
     */
    private fun retrofitAt(url: String) = Retrofit.Builder().baseUrl(url)
        .addConverterFactory(GsonConverterFactory.create())
        .addCallAdapterFactory(LiveDataCallAdapterFactory())
        .build()

    private fun apiAt(url: String) = retrofitAt(url).create(Api::class.java)

    @Before
    fun setUp() {
        // A new server per test; tearDown stops it.
        server = PayServer.start()
        api = apiAt(server.baseUrl())
    }

    @After
    fun tearDown() = server.stop()

    /**
     * Order po-1 priced "600", which the init reply echoes as actualAmount.
     */
    private fun request() = InitRequest("token-a", "P1", Trade("600", "po-1", "CN", "CNY"))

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

    /**
     * The to parameter lets a test aim at another server, such as one already stopped.
     */
    private fun init(r: InitRequest, to: Api = api) = object : NoCacheBoundResource<SuccessResponse<InitAnswer>>() {
        override fun createCall() = to.init(r, "CN")
    }.asLiveData()

    private fun initMapped(r: InitRequest) = object : CommonBoundResource<InitAnswer>() {
        override fun createSource() = init(r)
    }.getLiveData()

    @Test
    fun signedRequestReachesServerAndAnswerIsParsed() {
        val answer = await(init(request()))
        assertEquals(Status.SUCCESS, answer.status)
        assertEquals(true, answer.data!!.success)
        val init = answer.data!!.data!!.cashierInit!!
        assertTrue(init.processToken!!.isNotEmpty())
        assertEquals("600", answer.data!!.data!!.calculateAmount!!.tradeAmt!!.actualAmount)
        // Exactly one request reached the server.
        assertEquals(listOf("/api/app/pay-flow/v2/cashier-pay-init"), server.calls())
    }

    @Test
    fun payTypesOfTheOrderParseIntoTheAppModel() {
        // The processToken from init ties the pay-types query to that order.
        val init = await(init(request())).data!!.data!!.cashierInit!!
        val channels = retrofitAt(server.baseUrl()).create(PayChannelApi::class.java)
        val types = await(object : NoCacheBoundResource<SuccessResponse<V2PayTypesAggregate>>() {
            override fun createCall() = channels.queryPayTypesAggregate(
                V2PayTypesAggregateRequest(processToken = init.processToken, userToken = "token-a"), "CN"
            )
        }.asLiveData())
        val list = types.data!!.data!!.paymentAggregateList!!.single().payTypeList!!
        // Expects three codes in this order, with the first marked default.
        assertEquals(listOf("alipay", "wxpay", "bankplatform"), list.map { it.paymentCode })
        assertTrue(list.first().defaultPayment)

        val otherAccount = await(object : NoCacheBoundResource<SuccessResponse<V2PayTypesAggregate>>() {
            override fun createCall() = channels.queryPayTypesAggregate(
                V2PayTypesAggregateRequest(processToken = init.processToken, userToken = "token-b"), "CN"
            )
        }.asLiveData())
        // The same processToken with another user's token gets ORDER_NOT_FOUND in the reply's
        // error body.
        assertEquals(ApiError.ORDER_NOT_FOUND, otherAccount.data!!.error!!.code)
    }

    @Test
    fun fieldChangedAfterSigningIsRefused() {
        // apply runs after the constructor's sign, so the body no longer matches its signature.
        val tampered = request().apply { paymentProductCode = "P2" }
        val refused = await(initMapped(tampered))
        assertEquals(Status.ERROR, refused.status)
        assertEquals(ApiError.SIGN_INVALID, refused.code)
    }

    @Test
    fun errorsMapToResourceCodes() {
        // An empty userToken is answered with the AUTH code.
        val noToken = await(initMapped(InitRequest("", "P1", Trade("600", "po-2", "CN", "CNY"))))
        assertEquals(ApiError.AUTH, noToken.code)

        val notFound = await(object : NoCacheBoundResource<SuccessResponse<InitAnswer>>() {
            override fun createCall() = api.missing(request(), "CN")
        }.asLiveData())
        assertEquals(Status.ERROR, notFound.status)
        assertEquals("404", notFound.code)

        // Starting and then stopping a server yields a base URL nothing listens on; the connection
        // failure maps to code "-1".
        val stopped = PayServer.start().apply { stop() }
        val down = await(init(request(), apiAt(stopped.baseUrl())))
        assertEquals(Status.ERROR, down.status)
        assertEquals("-1", down.code)
    }

    @Test
    fun callIsSentOnceWhateverTheObservers() {
        // Uses the adapter's LiveData directly: the first active observer starts the call.
        val live = api.init(request(), "CN")
        val first = androidx.lifecycle.Observer<ApiResponse<SuccessResponse<InitAnswer>>> { }
        live.observeForever(first)
        val end = System.currentTimeMillis() + 10_000
        while (live.value == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
        // Removing the observer and adding another reactivates the LiveData; the single logged
        // call shows reactivation does not resend.
        live.removeObserver(first)
        live.observeForever { }
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(1, server.calls().size)
    }
}
