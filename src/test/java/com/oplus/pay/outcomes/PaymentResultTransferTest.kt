package com.oplus.pay.outcomes

import android.app.Application
import com.alibaba.android.arouter.launcher.ARouter
import com.oplus.pay.basic.AppContext
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import com.oplus.pay.test.PayTestRunner
import org.robolectric.RuntimeEnvironment
import router.RouteTables

/**
 * The result page stops polling the server while a payment's result is being handed over (the
 * channel's result is about to come, or is coming): the rule goes through the route
 * /PaymentResultTransfer/provider as the result page and the channels reach it.
 */
@RunWith(PayTestRunner::class)
class PaymentResultTransferTest {

    @Before
    fun setUp() {
        // The app context and the router as the app's start sets them up (route tables first).
        AppContext.init(RuntimeEnvironment.getApplication())
        RouteTables.register()
        ARouter.init(RuntimeEnvironment.getApplication() as Application)
    }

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
