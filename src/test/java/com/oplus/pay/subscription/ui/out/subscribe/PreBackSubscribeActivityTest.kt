/*
 * Drives the PreBack auto-renew flow end to end under Robolectric. The session account gets one
 * subscription. The list activity is built from an intent carrying the session extra and an empty
 * menu extra, and a tap on its only row starts the detail activity for result. That started intent
 * is used to build the detail screen. Its cancel button and confirmation dialog must turn the
 * account's record to UNSIGNED, which the test polls for.
 */
package com.oplus.pay.subscription.ui.out.subscribe

import android.content.DialogInterface
import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import com.oplus.pay.R
import com.oplus.pay.subscription.MenuExtra
import com.oplus.pay.subscription.PayCentreSession
import com.oplus.pay.subscription.PayCentreSession.Companion.waitFor
import com.oplus.pay.test.PayTestRunner
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import payserver.Account

/** The PreBack auto-renew list opens its detail screen, whose cancel unsigns it on the server stand-in. */
@RunWith(PayTestRunner::class)
class PreBackSubscribeActivityTest {

    @Test
    fun detailScreenCancelsTheAutoRenewal() {
        val session = PayCentreSession("pbsub")
        // The map key must equal the subscription's id, since the final poll looks the record up
        // by "C2".
        session.account.subscriptions["C2"] = Account.Subscription("C2", "music", "alipay")
        val intent = Intent(RuntimeEnvironment.getApplication(), PreBackSubscribeActivity::class.java)
            .putExtra("/PaySubscription/extra", session.extra).putExtra("extra_menu", MenuExtra(null))
        val activity = Robolectric.buildActivity(PreBackSubscribeActivity::class.java, intent).setup().get()
        val valid = { activity.findViewById<RecyclerView>(R.id.opay_paysub_subscribe_valid_list) }
        // Both checks are needed: the adapter count shows the data arrived, and the child count
        // shows a row view is laid out, so getChildAt(0) is not null.
        waitFor("signed list") { valid()?.adapter?.itemCount == 1 && valid().childCount == 1 }
        valid().getChildAt(0).findViewById<View>(R.id.opay_paysub_subscribe_layout).performClick()

        // The detail activity is built from the exact intent the row tap started, so it receives
        // whatever extras the list passed on.
        val started = shadowOf(activity).nextStartedActivityForResult.intent
        val detail = Robolectric.buildActivity(PreBackSubscribeDetailActivity::class.java, started).setup().get()
        assertEquals("Auto-renewing", detail.findViewById<TextView>(R.id.opay_paysub_subscribe_detail_status).text.toString())
        detail.findViewById<View>(R.id.opay_paysub_cancel_auto_renew_btn).performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // The unsign reaches the account asynchronously after the dialog's positive button, so it
        // is polled rather than asserted once.
        waitFor("unsigned") { session.account.subscriptions["C2"]!!.status == "UNSIGNED" }
    }
}
