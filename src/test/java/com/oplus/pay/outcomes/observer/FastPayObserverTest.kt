/*
 * Takes a fresh server account through a paid order to the result page. The order is created and
 * marked paid in the shared PayServer state, OutcomesHelper starts the hand-over page from a bare
 * cashier activity, and the result page is built from the intent the hand-over page starts. The
 * test then accepts the offer dialog and toggles the page's check box, watching the account's
 * default status for alipay move to OPEN and then to CLOSE.
 */
package com.oplus.pay.outcomes.observer

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.os.Looper
import android.widget.CheckBox
import androidx.appcompat.app.AlertDialog
import com.oplus.pay.R
import com.oplus.pay.biz.model.BizExt
import com.oplus.pay.outcomes.OutcomesHelper
import com.oplus.pay.outcomes.OutcomesParam
import com.oplus.pay.outcomes.ui.OutcomesActivity
import com.oplus.pay.outcomes.ui.PaymentResultTransferActivity
import com.oplus.pay.test.PayTestRunner
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import payserver.Account
import payserver.PayServer
import java.time.Duration

/**
 * Password-free pay from the result page: after a paid order the server offers password-free pay for its pay type; "Enable"
 * checks the page's switch, which sets it as the default on the server (OPEN); unchecking closes it.
 */
@RunWith(PayTestRunner::class)
class FastPayObserverTest {

    /**
     * Advances the main looper 100 ms at a time for up to 15 s and returns silently on timeout, so
     * the caller's assertion reports the failure.
     */
    private fun idleUntil(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 15_000
        while (!done() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            Thread.sleep(10)
        }
    }

    private fun showResult(account: Account, partnerOrder: String): OutcomesActivity {
        val state = PayServer.shared().state()
        val order = state.newOrder(account, partnerOrder, "60 gems", "CN", "CNY", 600)
        state.newPayRequest(order)
        state.channelPaid(order.payReqId)
        val param = OutcomesParam(channelId = "alipay", appPackage = "com.example.game", payOrder = order.payReqId, transType = "PAY",
            bizExt = BizExt(countryCode = "CN", partnerCode = "2031", partnerOrder = partnerOrder, screenType = "FULLSCREEN",
                processToken = order.processToken, prePayToken = order.prePayToken))
        val cashier = Robolectric.buildActivity(Activity::class.java).setup().get()
        OutcomesHelper.startOutcomes(cashier, param)
        // nextStartedActivity is the intent the cashier tried to start, which is used here to
        // build the hand-over page.
        val transfer = Robolectric.buildActivity(PaymentResultTransferActivity::class.java, shadowOf(cashier).nextStartedActivity).setup().get()
        var toResult: Intent? = null
        // The hand-over page polls the server asynchronously, so its next started intent is
        // checked after each idle step until one appears for the result page.
        idleUntil { toResult = shadowOf(transfer).nextStartedActivity; toResult != null }
        return Robolectric.buildActivity(OutcomesActivity::class.java, toResult).setup().get()
    }

    @Test
    fun offerSetsTheDefaultAndTheSwitchClosesIt() {
        // A nanoTime suffix gives each run a new account with no default pay type status left
        // over.
        val account = PayServer.shared().state().account("FASTPAY-" + System.nanoTime())
        fun status(expected: String): String? { idleUntil { account.defaultPayTypeStatus["alipay"] == expected }; return account.defaultPayTypeStatus["alipay"] }
        fun offer(): AlertDialog { idleUntil { ShadowDialog.getLatestDialog()?.isShowing == true }; return ShadowDialog.getLatestDialog() as AlertDialog }
        // "Enable" checks the page's switch, which makes alipay the password-free default; unchecking it closes it.
        val page = showResult(account, "FASTPAY-1")
        offer().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        assertEquals("OPEN", status("OPEN"))
        page.findViewById<CheckBox>(R.id.rb_bottom_recommend).performClick()
        assertEquals("CLOSE", status("CLOSE"))
    }
}
