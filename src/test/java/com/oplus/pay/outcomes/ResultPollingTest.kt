/*
 * Creates an unpaid order in the shared PayServer state, starts PaymentResultTransferViewModel
 * polling for it, and counts the server's query-pay-result calls to see how many queries were
 * made. The test marks the order paid between the first and second query. It then checks that a
 * third executeNextQuery sends nothing once hasRetriesLeft is false.
 */
package com.oplus.pay.outcomes

import android.os.Looper
import app.payment.result.PaymentResultTransferViewModel
import com.oplus.pay.basic.Status
import com.oplus.pay.biz.model.BizExt
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import com.oplus.pay.test.PayTestRunner
import org.robolectric.Shadows.shadowOf
import payserver.PayServer
import java.time.Duration

/**
 * The result hand-over page's polling (PaymentResultTransferViewModel over the outcomes repositories and
 * the server stand-in): it asks for the pay result at most twice, then polling ends.
 */
@RunWith(PayTestRunner::class)
class ResultPollingTest {

    private lateinit var server: PayServer

    @Before
    fun setUp() {
        server = PayServer.shared()
    }

    /**
     * Counts over all calls the shared server has recorded, so tests compare against a baseline
     * taken before polling starts.
     */
    private fun queries() = server.calls().count { it == "/api/pay-flow/v290/query-pay-result" }

    /** Runs the main looper (delays included) until the server has seen [count] result queries. */
    private fun awaitQueries(count: Int) {
        val end = System.currentTimeMillis() + 10_000
        while (queries() < count && System.currentTimeMillis() < end) {
            // idleFor advances the looper's clock by 500 ms, so queries scheduled with a delay
            // also run.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
            Thread.sleep(10)
        }
        assertEquals(count, queries())
    }

    private fun awaitAnswer(vm: PaymentResultTransferViewModel) = run {
        val end = System.currentTimeMillis() + 10_000
        // A null value or LOADING keeps the loop waiting; the value is read with !! afterwards, so
        // a timeout fails with a null pointer error.
        while (vm.normalPayResult.value?.status.let { it == null || it == Status.LOADING } && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
        vm.normalPayResult.value!!
    }

    @Test
    fun unpaidOrderIsAskedTwiceThenPollingEnds() {
        val state = server.state()
        val order = state.newOrder(state.account("token-q"), "PO-" + state.newId("q"), "Gems", "CN", "CNY", 600)
        state.newPayRequest(order)
        val param = OutcomesParam(channelId = "alipay", appPackage = "com.example.game", payOrder = order.payReqId,
            transType = "PAY", bizExt = BizExt(countryCode = "CN", partnerCode = "P1", partnerOrder = order.partnerOrder,
                screenType = "FULL", processToken = order.processToken))
        val vm = PaymentResultTransferViewModel()
        vm.normalPayResult.observeForever { }
        // This is the baseline, because earlier tests on the shared server may already have made
        // queries.
        val before = queries()

        vm.startPolling(param, false)
        awaitQueries(before + 1)
        val first = awaitAnswer(vm)
        assertEquals(Status.SUCCESS, first.status)
        assertEquals("INIT", first.data!!.orderStatus)

        state.channelPaid(order.payReqId)
        vm.executeNextQuery(param)
        awaitQueries(before + 2)
        assertEquals("OK", awaitAnswer(vm).data!!.orderStatus)
        assertFalse(vm.hasRetriesLeft())

        vm.executeNextQuery(param)
        // Five seconds of looper time gives any delayed query room to fire, and the count must
        // still stay at the baseline plus two.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5))
        assertEquals(before + 2, queries())
    }
}
