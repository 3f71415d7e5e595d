package com.oplus.pay.subscription.ui.subscribe

import android.content.DialogInterface
import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import com.oplus.pay.R
import com.oplus.pay.subscription.PayCentreSession
import com.oplus.pay.subscription.PayCentreSession.Companion.waitFor
import com.oplus.pay.subscription.MenuExtra
import com.oplus.pay.test.PayTestRunner
import java.text.SimpleDateFormat
import java.util.Date
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import payserver.Account

/** The auto-renew list from the server stand-in (each with its sign time and state); cancelling one moves it to the ended list. */
@RunWith(PayTestRunner::class)
class SubscribeActivityTest {

    @Test
    fun listsTheSubscriptionAndCancelsItsAutoRenewal() {
        val app = RuntimeEnvironment.getApplication()
        val session = PayCentreSession("sub")
        val account = session.account
        // One subscription keyed C1, titled vip, paid with alipay; its stored sign time is read
        // back below to build the expected date.
        account.subscriptions["C1"] = Account.Subscription("C1", "vip", "alipay")
        // The activity reads the session extra and an empty menu extra from these keys.
        val intent = Intent(app, SubscribeActivity::class.java)
            .putExtra("/PaySubscription/extra", session.extra)
            .putExtra("extra_menu", MenuExtra(null))
        val activity = Robolectric.buildActivity(SubscribeActivity::class.java, intent).setup().get()
        val valid = { activity.findViewById<RecyclerView>(R.id.opay_paysub_subscribe_valid_list) }
        // Both counts are checked because the adapter can hold the item before the RecyclerView
        // lays out a child, and getChildAt(0) below needs the laid-out row.
        waitFor("signed list") { valid()?.adapter?.itemCount == 1 && valid().childCount == 1 }
        val row = valid().getChildAt(0)
        assertEquals("vip", row.findViewById<TextView>(R.id.opay_paysub_subscribe_list_common_title).text.toString())
        // Built from the stored sign time with the same pattern the row must show, so the
        // expectation does not depend on when the test runs.
        val signed = SimpleDateFormat("yyyy-MM-dd HH:mm").format(Date(account.subscriptions["C1"]!!.signTime))
        // The date and the state are joined by a tab.
        assertEquals("$signed\tAuto-renewing", row.findViewById<TextView>(R.id.opay_paysub_subscribe_list_common_desc).text.toString())

        // Tapping the row opens the detail inside the same activity, so the wait looks up the
        // cancel button there.
        row.findViewById<View>(R.id.opay_paysub_subscribe_layout).performClick()
        waitFor("detail") { activity.findViewById<View>(R.id.opay_paysub_cancel_auto_renew_btn) != null }
        assertEquals("Auto-renewing", activity.findViewById<TextView>(R.id.opay_paysub_subscribe_detail_status).text.toString())
        // Cancel asks for confirmation first; the next line confirms it with the latest dialog's
        // positive button.
        activity.findViewById<View>(R.id.opay_paysub_cancel_auto_renew_btn).performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()

        val invalid = { activity.findViewById<RecyclerView>(R.id.opay_paysub_subscribe_invalid_list) }
        // After the cancel round trip, the ended list holds the one subscription.
        waitFor("ended list") { invalid()?.adapter?.itemCount == 1 }
        assertEquals("UNSIGNED", account.subscriptions["C1"]!!.status)
        assertEquals(View.GONE, valid().visibility)
    }
}
