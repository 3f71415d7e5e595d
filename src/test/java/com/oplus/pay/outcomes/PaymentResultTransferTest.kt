package com.oplus.pay.outcomes

import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import com.oplus.pay.test.PayTestRunner

/**
 * The result page stops polling the server while a payment's result is being handed over (the
 * channel's result is about to come, or is coming): the rule goes through the route
 * /PaymentResultTransfer/provider as the result page and the channels reach it.
 */
@RunWith(PayTestRunner::class)
class PaymentResultTransferTest {

    @Test
    fun pollingPausesOnlyForTheOrderInTransferUntilBothFlagsClear() {
        PaymentResultTransferHelper.setWillStartTransfer("ORDER-1", "token-1", true)
        assertTrue(PaymentResultTransferHelper.isTransferring("ORDER-1", "token-1"))
        assertFalse(PaymentResultTransferHelper.isTransferring("ORDER-2", "token-1"))

        PaymentResultTransferHelper.setTransferInProgressWithOrder("ORDER-1", "token-1", true)
        PaymentResultTransferHelper.setWillStartTransfer("ORDER-1", "token-1", false)
        assertTrue(PaymentResultTransferHelper.isTransferring("ORDER-1", "token-1"))

        PaymentResultTransferHelper.setTransferInProgressWithOrder("ORDER-1", "token-1", false)
        assertFalse(PaymentResultTransferHelper.isTransferring("ORDER-1", "token-1"))
    }
}
