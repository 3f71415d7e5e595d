/*
 * Pays a bankplatform order whose paymentType is FREEPWD_PAY. replenishAndPay, called from a plain
 * Activity, starts BankQuickPayActivity; the test builds that screen from the intent and types the
 * password on the pay panel. It then waits for the cashier's answer, whose data must name the
 * order's server pay request. The account comes from PassAccounts.withPassword, so it has a
 * payment password.
 */
package com.oplus.pay.bank.ui

import android.app.Activity
import android.os.Looper
import com.oplus.pay.basic.Resource
import com.oplus.pay.basic.Status
import com.oplus.pay.biz.model.BizExt
import com.oplus.pay.channel.ChannelManager
import com.oplus.pay.order.model.request.OrderInfo
import com.oplus.pay.safe.PassAccounts
import com.oplus.pay.test.PayTestRunner
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import payserver.PayServer

/** The card pay: a bank card order needing more details goes to BankQuickPayActivity, which pays it on the server once the payer's password passes the panel, and answers the cashier. */
@RunWith(PayTestRunner::class)
class BankQuickPayActivityTest {

    @Test
    fun paysTheOrderAndAnswersTheCashier() {
        val state = PayServer.shared().state()
        // The nanoTime suffix keeps the account new on each run.
        val token = "user-bank-quick-" + System.nanoTime()
        val order = state.newOrder(PassAccounts.withPassword(token), "po-bq", "Gems", "CN", "CNY", 600)
        val bizExt = BizExt("CN", "partner1", "po-bq", "FULL", order.processToken, prePayToken = order.prePayToken)
        val info = OrderInfo(0, "bankplatform", "", "", "6.00", "Gems", "", "", "CNY", null, null, "com.example.game", null, null, null,
            null, null, null, null, null, null, null, price = null, count = null, token = token, extraInfo = null, bizExt = bizExt)
        // With FREEPWD_PAY the replenish step goes to BankQuickPayActivity, as the next assertion
        // checks.
        info.paymentType = "FREEPWD_PAY"
        val caller = Robolectric.buildActivity(Activity::class.java).setup().get()
        var answer: Resource<String>? = null
        ChannelManager.replenishAndPay(caller, info).observeForever { answer = it }
        val intent = shadowOf(caller).nextStartedActivity
        assertEquals(BankQuickPayActivity::class.java.name, intent.component!!.className)
        Robolectric.buildActivity(BankQuickPayActivity::class.java, intent).setup()
        // Types the digits on the password panel that the screen opened.
        PassAccounts.typeOnPanel("135790")
        // Waits up to 15 s of real time while there is no answer or it is still LOADING, moving
        // the looper clock 200 ms per round.
        val end = System.currentTimeMillis() + 15_000
        while ((answer == null || answer!!.status == Status.LOADING) && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200)); Thread.sleep(10)
        }
        // The answer's toString is the failure message, so a failed run shows the error the pay
        // ended with.
        assertEquals(answer.toString(), Status.SUCCESS, answer!!.status)
        assertTrue(answer!!.data, answer!!.data!!.contains(order.payReqId))
    }
}
