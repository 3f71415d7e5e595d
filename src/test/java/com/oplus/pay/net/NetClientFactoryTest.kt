package com.oplus.pay.net

import android.os.Looper
import androidx.lifecycle.LiveData
import channel.api.PayChannelApi
import com.oplus.pay.basic.Resource
import com.oplus.pay.basic.Status
import com.oplus.pay.channel.model.request.V2PayTypesAggregateRequest
import com.oplus.pay.channel.model.response.V2PayTypesAggregate
import com.oplus.pay.net.repository.NoCacheBoundResource
import com.oplus.pay.test.PayTestRunner
import com.oplus.webcontainer.net.response.SuccessResponse
import net2.NetClientFactory
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import payserver.PayServer
import com.platform.usercenter.trace.rumtime.AutoTrace

/**
 * The cashier's pay-type call through the app's own client (NetClientFactory: base URL from the BUILD_TYPES switch and
 * the debug host provider, trace headers, statistics, body encryption) to the server stand-in.
 */
@RunWith(PayTestRunner::class)
class NetClientFactoryTest {

    @Test
    fun cashierCallGoesThroughTheAppsClientToTheStandIn() {
        // What the app's start does first: context, storage, then the router (with the route tables a build
        // plugin would register).
        val server = PayServer.shared()
        val order = server.state().newOrder(server.state().account("user-a"), "po-9", "Gems", "CN", "CNY", 600)
        val api = NetClientFactory.getRetrofit().create(PayChannelApi::class.java)
        val live: LiveData<Resource<SuccessResponse<V2PayTypesAggregate>>> =
            object : NoCacheBoundResource<SuccessResponse<V2PayTypesAggregate>>() {
                override fun createCall() = api.queryPayTypesAggregate(
                    V2PayTypesAggregateRequest(processToken = order.processToken, userToken = "user-a"), "CN"
                )
            }.asLiveData()
        live.observeForever { }
        val end = System.currentTimeMillis() + 10_000
        while (live.value?.status.let { it == null || it == Status.LOADING } && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
        val answer = live.value!!
        assertEquals(answer.message, Status.SUCCESS, answer.status)
        assertEquals(3, answer.data!!.data!!.paymentAggregateList!!.single().payTypeList!!.size)
        assertTrue(server.calls().contains("/api/app/pay-flow/v2/list-pay-types-aggregate"))
        assertEquals(server.baseUrl(), NetClientFactory.getRetrofit().baseUrl().toString())
        // The statistics interceptor reported the answer through the /NetRouterStatistics provider.
        val reported = AutoTrace.get().events.last { it["event_id"] == "event_id_net_response_success" }
        assertEquals("200", reported["res_code"])
        assertTrue(reported["url"]!!.endsWith("/list-pay-types-aggregate"))
    }
}
