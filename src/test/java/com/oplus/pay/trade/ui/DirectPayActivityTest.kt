package com.oplus.pay.trade.ui

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Looper
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.oplus.pay.test.PayTestRunner
import com.oplus.pay.trade.model.PayRequest
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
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
    fun aPresetChannelIsPaidWithoutTheCashierAndTheAlipayCancelReachesTheCaller() {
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

        val screen = Robolectric.buildActivity(DirectPayActivity::class.java, intent).setup()
        val page = screen.get()
        val cleared = mutableListOf<String?>()
        LocalBroadcastManager.getInstance(page).registerReceiver(object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) { cleared += intent.getStringExtra("reason") }
        }, IntentFilter("com.oplus.pay.trade.ACTION_CLEAR_PAYMENT_STATUS"))
        // The alipay app is in front while its SDK pays (the page pauses) and answers cancelled.
        screen.pause()
        idleUntil { cleared.isNotEmpty() }
        // The server paid the order with the preset channel; cancelled in alipay, it stays unpaid, and the page waits for its own end.
        assertEquals(listOf("channel_error_6001"), cleared)
        assertNotNull(order.payReqId)
        assertEquals("alipay", order.paymentCode)
        assertEquals("INIT", order.status)
        assertFalse(page.isFinishing)

        // Back in front, the page asks the server for the pay's result until it gives up: the caller gets the cancel.
        screen.resume()
        idleUntil { page.isFinishing }
        val result = shadowOf(page.application).broadcastIntents.single { it.action == "nearme.pay.response" }
        assertEquals("com.example.game", result.`package`)
        assertEquals(1004, JSONObject(result.getStringExtra("response")!!).getInt("errCode"))
        assertEquals(order.partnerOrder, JSONObject(result.getStringExtra("response")!!).getString("order"))
        assertTrue(page.isFinishing)
    }

    private fun idleUntil(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 15_000
        while (!done() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50))
            Thread.sleep(10)
        }
    }
}
