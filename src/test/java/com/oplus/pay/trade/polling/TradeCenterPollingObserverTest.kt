/*
 * Robolectric test drives TradeCenterPollingObserver on a fragment's view lifecycle for a server
 * order with a pay request, with a PaymentStatusClearReceiver registered for the same observer. It
 * checks what the listener receives over two resumes. It also checks the static
 * PaymentPollingStatusManager state for the order key built by PaymentPollingStateManager: polling
 * may start again after the unpaid answer, and the key reads cleared after the paid one.
 */
package com.oplus.pay.trade.polling

import android.os.Looper
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import com.oplus.pay.R
import com.oplus.pay.outcomes.model.ChannelQueryResp
import com.oplus.pay.test.PayTestRunner
import com.oplus.pay.trade.model.PayRequest
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import payserver.PayServer
import java.lang.ref.WeakReference
import java.time.Duration

/** Back on the cashier, the pending pay is polled; unpaid ends in a retryable error, paid ends it and the clear receiver drops the order. */
@RunWith(PayTestRunner::class)
class TradeCenterPollingObserverTest {

    @Test
    fun pollingEndsOnUnpaidThenOnPaidAndTheClearReceiverDropsTheOrder() {
        val state = PayServer.shared().state()
        val order = state.newOrder(state.account("user-poll"), "po-1", "gem", "CN", "CNY", 600)
        state.newPayRequest(order)
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        // A layout-backed fragment added with commitNow has its viewLifecycleOwner ready when
        // onResume is called on it.
        val fragment = Fragment(R.layout.opay_ft_trade_center_item_more_payment_methods)
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
        val req = PayRequest().apply {
            mToken = "user-poll"; mCountryCode = "CN"; mPartnerOrder = order.partnerOrder
            processToken = order.processToken; prePayToken = order.prePayToken
        }
        val results = mutableListOf<Any?>()
        // These fields point the observer at the order: alipay as channel, payReqId as contract
        // code and no business order id.
        val observer = TradeCenterPollingObserver(WeakReference(fragment), req, object : PaymentOrderFields {
            override fun getBusinessOrderId(): String? = null
            override fun getChannelCode(): String? = "alipay"
            override fun getContractCode(): String? = order.payReqId
        }, null, object : PaymentPollingManager.ChannelItemListener {
            override fun onItemResult(resp: ChannelQueryResp?) { results.add(resp?.payReqId) }
            override fun onError(code: String, message: String?) { results.add(code) }
        })
        PaymentStatusClearReceiver(activity, req, observer).register()
        // The key is built from payReqId and null, matching getContractCode and getBusinessOrderId
        // above.
        val key = PaymentPollingStateManager.buildOrderKey(order.payReqId, null)
        fun resumeAndWait() {
            // Waits for one new listener result after this resume, then drains the remaining
            // queued work so follow-up steps run before the asserts.
            val n = results.size
            observer.onResume(fragment.viewLifecycleOwner)
            val end = System.currentTimeMillis() + 10_000
            while (results.size == n && System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); Thread.sleep(10)
            }
            shadowOf(Looper.getMainLooper()).idle()
        }

        resumeAndWait()
        assertEquals(listOf<Any?>("ALL_ORDERS_FAILED"), results)
        // After ALL_ORDERS_FAILED the key still allows polling to start, which the second resume
        // relies on.
        assertTrue(PaymentPollingStatusManager.shouldStartPolling(key))

        state.channelPaid(order.payReqId)
        resumeAndWait()
        assertEquals(listOf<Any?>("ALL_ORDERS_FAILED", order.payReqId), results)
        // Once paid, the observer's store holds no active orders and the key reads cleared.
        assertTrue(observer.getOrderStatusStore().getActivePaymentOrders().isEmpty())
        assertTrue(PaymentPollingStatusManager.isCleared(key))
    }
}
