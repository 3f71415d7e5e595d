/*
 * Robolectric tests drive FastPayPollingObserver.onResume with a FastPayViewModel preset as an
 * alipay fast pay for a new server order. They collect what the ChannelItemListener receives in
 * results: error codes as strings and item results as ChannelQueryResp. The first test resumes
 * three times and marks the channel paid between the first and second resume. The second test
 * resumes on an activity that is then destroyed, and afterwards on a new activity sharing the same
 * view model.
 */
package com.oplus.pay.trade.fast.polling

import android.os.Looper
import androidx.fragment.app.FragmentActivity
import com.oplus.pay.outcomes.model.ChannelQueryResp
import com.oplus.pay.test.PayTestRunner
import com.oplus.pay.trade.model.PayRequest
import com.oplus.pay.trade.polling.PaymentPollingManager
import com.oplus.pay.trade.viewmodel.FastPayViewModel
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import payserver.PayServer
import payserver.ServerState
import java.lang.ref.WeakReference
import java.time.Duration

/** Back on the fast pay screen, its pay is polled once a resume: unpaid fails, paid ends it, and a polled order is not asked again. */
@RunWith(PayTestRunner::class)
class FastPayPollingObserverTest {

    /**
     * JUnit creates a new test class instance for each test method, so results starts empty in
     * every test.
     */
    private val results = mutableListOf<Any?>()
    private val listener = object : PaymentPollingManager.ChannelItemListener {
        override fun onItemResult(resp: ChannelQueryResp?) { results.add(resp) }
        override fun onError(code: String, message: String?) { results.add(code) }
    }

    /** A new order of [user] that the server took as an alipay fast pay, and the fast pay screen's view model for it. */
    private fun fastPay(user: String, partnerOrder: String): Pair<ServerState.Order, FastPayViewModel> {
        val state = PayServer.shared().state()
        val order = state.newOrder(state.account(user), partnerOrder, "gem", "CN", "CNY", 600)
        // newPayRequest gives the order a payReqId, which is copied into the view model's payOrder
        // below.
        state.newPayRequest(order)
        return order to FastPayViewModel().apply {
            payRequest.value = PayRequest().apply {
                mCountryCode = "CN"; mPartnerOrder = order.partnerOrder; processToken = order.processToken; prePayToken = order.prePayToken
            }
            isFastPay.value = true; defaultPayType.value = "alipay"; payOrder.value = order.payReqId
        }
    }

    @Test
    fun theFastPayIsPolledOnResumeUntilPaidAndThenNotAgain() {
        val (order, viewModel) = fastPay("user-fpoll", "po-fpoll")
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val observer = FastPayPollingObserver(WeakReference(activity), viewModel, listener)
        // Calls onResume, then idles in 100 ms steps until results holds at least the given number
        // of entries or 15 s pass. The loop is a do-while, so resume(0) still gets one step.
        fun resume(answers: Int) {
            observer.onResume(activity)
            val end = System.currentTimeMillis() + 15_000
            do { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); Thread.sleep(10) }
            while (results.size < answers && System.currentTimeMillis() < end)
        }

        resume(1)
        // Before channelPaid the query reports unpaid, and that arrives through onError as
        // CHANNEL_STATUS_FAIL.
        assertEquals(listOf<Any?>("CHANNEL_STATUS_FAIL"), results)
        PayServer.shared().state().channelPaid(order.payReqId)
        resume(2)
        // The paid answer must equal a ChannelQueryResp built from partnerOrder, payReqId, null,
        // true and alipay.
        assertEquals(ChannelQueryResp(order.partnerOrder, order.payReqId, null, true, "alipay"), results[1])
        resume(0)
        // Two more seconds with the size still 2 show that the paid order is not queried again on
        // the third resume.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        assertEquals(2, results.size)
    }

    @Test
    fun aPayWhosePageClosedBeforeItsQueryIsPolledOnTheNextPage() {
        val (_, viewModel) = fastPay("user-fpoll-closed", "po-fpoll-closed")
        val closed = Robolectric.buildActivity(FragmentActivity::class.java).setup()
        FastPayPollingObserver(WeakReference(closed.get()), viewModel, listener).onResume(closed.get())
        // The first page is torn down right after onResume. Its result is expected to come through
        // the next page's observer, not to be lost.
        closed.pause().stop().destroy()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))

        val next = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        FastPayPollingObserver(WeakReference(next), viewModel, listener).onResume(next)
        val end = System.currentTimeMillis() + 15_000
        do { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); Thread.sleep(10) }
        while ("CHANNEL_STATUS_FAIL" !in results && System.currentTimeMillis() < end)
        assertEquals("CHANNEL_STATUS_FAIL", results.lastOrNull())
    }
}
