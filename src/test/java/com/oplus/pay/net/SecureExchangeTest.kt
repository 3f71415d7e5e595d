/*
 * Builds an OkHttp client with StatisticsInterceptor and SecurityRequestInterceptor as application
 * interceptors. A network interceptor records each request's Content-Type and body as they leave
 * the app. payTypes makes an order on the fresh server and runs the pay-types query through
 * NoCacheBoundResource, idling the main looper until it settles. One test checks that the sealed
 * exchange round-trips. The other swaps the server's cipher so the answer cannot be opened.
 */
package com.oplus.pay.net

import android.os.Looper
import androidx.lifecycle.LiveData
import calladapter.LiveDataCallAdapterFactory
import channel.api.PayChannelApi
import com.oplus.pay.basic.Resource
import com.oplus.pay.basic.Status
import com.oplus.pay.channel.model.request.V2PayTypesAggregateRequest
import com.oplus.pay.channel.model.response.V2PayTypesAggregate
import com.oplus.pay.net.interceptors.SecurityRequestInterceptor
import com.oplus.pay.net.interceptors.StatisticsInterceptor
import com.oplus.pay.net.repository.NoCacheBoundResource
import com.oplus.webcontainer.net.response.SuccessResponse
import okhttp3.OkHttpClient
import okio.Buffer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import com.oplus.pay.test.PayTestRunner
import org.robolectric.Shadows.shadowOf
import payserver.PayServer
import payserver.WireCipher
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * The body encryption of the app's SecurityRequestInterceptor (RequestEncryptor, BodyCipher, KmsCrypto)
 * against the server stand-in, which opens the request and seals its answer with its own key. The
 * statistics interceptor sits before it as in NetClientFactory: it reads the opened answer and must hand
 * it on whole.
 */
@RunWith(PayTestRunner::class)
class SecureExchangeTest {

    private lateinit var server: PayServer
    /**
     * One Content-Type and body pair per request sent; JUnit makes a new instance per test, so the
     * list starts empty each time.
     */
    private val wire = mutableListOf<Pair<String?, String>>()
    private lateinit var api: PayChannelApi

    @Before
    fun setUp() {
        server = PayServer.start()
        val client = OkHttpClient.Builder()
            .addInterceptor(StatisticsInterceptor())
            .addInterceptor(SecurityRequestInterceptor("biz-public-key"))
            .addNetworkInterceptor { chain ->
                val buffer = Buffer().also { chain.request().body?.writeTo(it) }
                wire += chain.request().header("Content-Type") to buffer.readUtf8()
                chain.proceed(chain.request())
            }
            .build()
        api = Retrofit.Builder().baseUrl(server.baseUrl()).client(client)
            .addConverterFactory(GsonConverterFactory.create())
            .addCallAdapterFactory(LiveDataCallAdapterFactory())
            .build().create(PayChannelApi::class.java)
    }

    @After
    fun tearDown() = server.stop()

    /**
     * Polls every 10 ms and throws after 10 seconds; an ERROR resource is returned, not thrown.
     */
    private fun payTypes(): Resource<SuccessResponse<V2PayTypesAggregate>> {
        val account = server.state().account("user-a")
        val order = server.state().newOrder(account, "po-1", "Gems", "CN", "CNY", 600)
        val live: LiveData<Resource<SuccessResponse<V2PayTypesAggregate>>> =
            object : NoCacheBoundResource<SuccessResponse<V2PayTypesAggregate>>() {
                override fun createCall() = api.queryPayTypesAggregate(
                    V2PayTypesAggregateRequest(processToken = order.processToken, userToken = "user-a"), "CN"
                )
            }.asLiveData()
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

    @Test
    fun sealedRequestIsOpenedByServerAndItsSealedAnswerByApp() {
        val answer = payTypes()
        assertEquals(Status.SUCCESS, answer.status)
        val types = answer.data!!.data!!.paymentAggregateList!!.single().payTypeList!!
        assertEquals(listOf("alipay", "wxpay", "bankplatform"), types.map { it.paymentCode })

        // single() also proves exactly one request went out.
        val (type, body) = wire.single()
        assertEquals("application/encrypted-json; charset=UTF-8", type)
        // The plaintext field name is absent from the bytes sent.
        assertFalse(body.contains("processToken"))
    }

    @Test
    fun answerSealedWithAnotherKeyIsAnErrorNotData() {
        // The server now seals with a key the app does not hold. The unopenable answer must end as
        // ERROR with null data rather than parsed content.
        server.setCipher(WireCipher("other-app:other-key"))
        val answer = payTypes()
        assertEquals(Status.ERROR, answer.status)
        assertEquals(null, answer.data)
    }
}
