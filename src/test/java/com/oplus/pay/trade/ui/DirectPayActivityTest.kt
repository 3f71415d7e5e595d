package com.oplus.pay.trade.ui

import android.app.Activity
import android.os.Looper
import com.oplus.pay.test.PayTestRunner
import com.oplus.pay.trade.model.PayRequest
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import pay.facade.TradeFacade
import payserver.PayServer

/** J2: a pay request with a preset channel opens /TradeCenter/directPay, which pays the order with that channel at once. */
@RunWith(PayTestRunner::class)
class DirectPayActivityTest {

    @Test
    fun aPresetChannelIsPaidWithoutTheCashierAndTheAlipayCancelClosesThePage() {
        val server = PayServer.shared()
        val order = server.state().newOrder(server.state().account("user-j2d"), "po-j2d", "Gems", "CN", "CNY", 600)
        val request = PayRequest().apply {
            mCountryCode = "CN"; mPartnerId = "2031"; mPartnerOrder = order.partnerOrder; mProductName = "Gems"
            mProductDesc = "Gems"; mNotifyUrl = ""; mPackageName = "com.example.game"; mCurrencyCode = "CNY"; mAmount = 6f
            mSource = "game"; mToken = "user-j2d"; processToken = order.processToken; prePayToken = order.prePayToken
            mAutoOrderChannel = "alipay"
        }
        val caller = Robolectric.buildActivity(Activity::class.java).setup().get()
        TradeFacade.startDirectPay(caller, request.toJsonString(), "pay-j2d", null, "0")
        val intent = shadowOf(caller).nextStartedActivity
        assertEquals(DirectPayActivity::class.java.name, intent.component!!.className)

        val page = Robolectric.buildActivity(DirectPayActivity::class.java, intent).setup().get()
        val end = System.currentTimeMillis() + 15_000
        while (!page.isFinishing && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50))
            Thread.sleep(10)
        }
        // The server paid the order with the preset channel; the alipay stand-in answers cancelled, so it stays unpaid.
        assertNotNull(order.payReqId)
        assertEquals("alipay", order.paymentCode)
        assertEquals("INIT", order.status)
        assertTrue(page.isFinishing)
    }
}
