/*
 * Opens the PreBack coin page for a session that has just recharged and checks the balance and the
 * single ledger row it loads. It then taps the refund button and checks that the recharge-bills
 * screen it starts carries the session's token.
 */
package com.oplus.pay.subscription.ui.out.recharge

import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.HeaderViewListAdapter
import android.widget.ListView
import android.widget.TextView
import com.oplus.pay.R
import com.oplus.pay.subscription.MenuExtra
import com.oplus.pay.subscription.PayCentreSession
import com.oplus.pay.subscription.PayCentreSession.Companion.waitFor
import com.oplus.pay.subscription.model.RefundExtra
import com.oplus.pay.subscription.ui.recharge.CoCoinReChangeBillActivity
import com.oplus.pay.test.PayTestRunner
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration
import payserver.PayServer
import payserver.SubscriptionEndpoints

/** The PreBack K-coin page shows the server stand-in's balance and ledger; its refund button opens the recharge bills. */
@RunWith(PayTestRunner::class)
class PreBackRechargeActivityTest {

    @Test
    fun showsBalanceAndOpensTheRechargeBills() {
        val session = PayCentreSession("pbcoins")
        // Adds 30 to the new account's 1000, which the page shows as 10.30.
        SubscriptionEndpoints.recharge(PayServer.shared().state(), session.account, "alipay", 30)
        val intent = Intent(RuntimeEnvironment.getApplication(), PreBackRechargeActivity::class.java)
            .putExtra("key_extra_recharge_info", session.extra).putExtra("extra_menu", MenuExtra(null))
        val activity = Robolectric.buildActivity(PreBackRechargeActivity::class.java, intent).setup().get()
        val list = { activity.findViewById<ListView>(R.id.opay_paysub_recharge_cocoin_list) }
        // One row, the recharge, counted inside the header-wrapping adapter.
        waitFor("ledger") { (list()?.adapter as? HeaderViewListAdapter)?.wrappedAdapter?.count == 1 }
        assertEquals("10.30", activity.findViewById<TextView>(R.id.opay_paysub_recharge_cocoin_balance).text.toString())

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)) // the button's click debounce counts from uptime 0
        activity.findViewById<View>(R.id.opay_paysub_cocoin_refund).performClick()
        // Takes the intent the click started from the activity's shadow.
        val bills = shadowOf(activity).nextStartedActivity
        assertEquals(CoCoinReChangeBillActivity::class.java.name, bills.component!!.className)
        // The refund extra must carry the same process token the session got from the server.
        assertEquals(session.token, (bills.getSerializableExtra("extra_cocoin_refund_params") as RefundExtra).bizExt!!.processToken)
    }
}
