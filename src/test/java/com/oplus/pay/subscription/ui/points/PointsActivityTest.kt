package com.oplus.pay.subscription.ui.points

import android.view.View
import android.widget.ListView
import android.widget.TextView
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
import payserver.SubscriptionEndpoints

/** J16 points: the page (as the home's points item opens it) shows the balance and the month's moves; no moves show the empty view. */
@RunWith(PayTestRunner::class)
class PointsActivityTest {

    private fun open(session: PayCentreSession): PointsActivity {
        val app = RuntimeEnvironment.getApplication()
        PointsActivity.start(app, session.extra, MenuExtra(null))
        return Robolectric.buildActivity(PointsActivity::class.java, shadowOf(app).nextStartedActivity).setup().get()
    }

    @Test
    fun showsTheBalanceAndTheMonthOfMoves() {
        val session = PayCentreSession("pts")
        val now = System.currentTimeMillis()
        SubscriptionEndpoints.credit(session.account, 120, now - 60_000, "Check-in")
        SubscriptionEndpoints.credit(session.account, -20, now, "Redeemed")
        val activity = open(session)
        val list = activity.findViewById<ListView>(R.id.opay_paysub_pointslist_detail_list)
        waitFor("balance") { activity.findViewById<TextView>(R.id.opay_paysub_pointslist_all_amount)?.text?.toString() == "100" }
        waitFor("month group") { list.adapter.count - list.headerViewsCount - list.footerViewsCount == 1 }
    }

    @Test
    fun noMovesShowTheEmptyView() {
        val activity = open(PayCentreSession("pts0"))
        val half = activity.findViewById<View>(R.id.opay_paysub_pointslist_abnormal_view)
        waitFor("empty view") { half.findViewById<TextView>(R.id.opay_paysub_abnormal_title)?.text?.toString() == "Nothing here yet" }
        assertEquals("0", activity.findViewById<TextView>(R.id.opay_paysub_pointslist_all_amount).text.toString())
    }
}
