/*
 * Tests the points page against accounts credited directly through SubscriptionEndpoints. The page
 * is opened the way the app does it: PointsActivity.start fires an intent on the application, and
 * the next started intent is built into the activity. The ListView's items between header and
 * footer views are month Groups, each drawn as a nested RecyclerView of credits. Groups are
 * counted as adapter count minus header and footer counts. Paging is triggered by calling the
 * BounceLayout's load-more callback directly, and a single footer view marks the end of the data.
 */
package com.oplus.pay.subscription.ui.points

import android.view.View
import android.widget.ListView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.oplus.pay.R
import com.oplus.pay.subscription.MenuExtra
import com.oplus.pay.subscription.PayCentreSession
import com.oplus.pay.subscription.PayCentreSession.Companion.waitFor
import com.oplus.pay.subscription.model.response.Group
import com.oplus.pay.subscription.ui.pullfresh.BounceLayout
import com.oplus.pay.test.PayTestRunner
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import payserver.SubscriptionEndpoints

/** Points: the page (as the home's points item opens it) shows the balance and the month's moves (signed as earned or spent), pages on by the last move's time into the same month; no moves show the empty view. */
@RunWith(PayTestRunner::class)
class PointsActivityTest {

    /**
     * Going through start rather than a hand-made intent also covers the extras that start packs.
     */
    private fun open(session: PayCentreSession): PointsActivity {
        val app = RuntimeEnvironment.getApplication()
        PointsActivity.start(app, session.extra, MenuExtra(null))
        return Robolectric.buildActivity(PointsActivity::class.java, shadowOf(app).nextStartedActivity).setup().get()
    }

    @Test
    fun showsTheBalanceAndTheMonthOfMoves() {
        val session = PayCentreSession("pts")
        val now = System.currentTimeMillis()
        // Two moves a minute apart: the balance is 120 - 20 = 100, and both fall in one month
        // group.
        SubscriptionEndpoints.credit(session.account, 120, now - 60_000, "Check-in")
        SubscriptionEndpoints.credit(session.account, -20, now, "Redeemed")
        val activity = open(session)
        val list = activity.findViewById<ListView>(R.id.opay_paysub_pointslist_detail_list)
        waitFor("balance") { activity.findViewById<TextView>(R.id.opay_paysub_pointslist_all_amount)?.text?.toString() == "100" }
        waitFor("month group") { list.adapter.count - list.headerViewsCount - list.footerViewsCount == 1 }
        // Its rows (after the month header) show what was earned with a plus, what was spent with one minus.
        val rows = (list.adapter.getView(list.headerViewsCount, null, list) as RecyclerView).adapter!!
        // Binds positions 1 and 2 into fresh holders of view type 0 instead of reading laid-out
        // children; the newest move comes first, so -20 precedes +120.
        val amounts = (1..2).map { i -> rows.createViewHolder(list, 0).also { rows.bindViewHolder(it, i) }
            .itemView.findViewById<TextView>(R.id.opay_paysub_points_list_amount).text.toString() }
        assertEquals(listOf("-20", "+120"), amounts)
    }

    @Test
    fun theNextPageOfTheSameMonthJoinsItsGroup() {
        val session = PayCentreSession("pts25")
        val now = System.currentTimeMillis()
        // Twenty-five credits one second apart in the same month; the first page holds 20, so
        // load-more must add the other 5 to that group rather than open a second one.
        repeat(25) { SubscriptionEndpoints.credit(session.account, 1, now - it * 1000L, "Check-in") }
        val activity = open(session)
        val list = activity.findViewById<ListView>(R.id.opay_paysub_pointslist_detail_list)
        // Reads adapter position 1 as the month group, with one header ahead of it; it is null
        // until the adapter holds more than that header.
        val month = { list.adapter.takeIf { it.count > 1 }?.getItem(1) as Group? }
        waitFor("first page") { month()?.creditsList?.size == 20 }
        activity.findViewById<BounceLayout>(R.id.opay_paysub_pointslist_bounce_layout).bounceCallBack!!.onLoadMore()
        waitFor("second page") { month()?.creditsList?.size == 25 }
        waitFor("end footer") { list.footerViewsCount == 1 }
        // After the second page there is still exactly one group.
        assertEquals(1, list.adapter.count - list.headerViewsCount - list.footerViewsCount)
    }

    @Test
    fun theNextPageOfTheLastShownMonthJoinsThatMonth() {
        val session = PayCentreSession("pts2m")
        val now = System.currentTimeMillis()
        repeat(10) { SubscriptionEndpoints.credit(session.account, 1, now - it * 1000L, "Check-in") }
        // Ten credits now and 15 forty days earlier (40 × 86 400 000 ms) give two months; the
        // first page of 20 is 10 + 10, and the next page's remaining 5 must join the older group,
        // giving 10 and 15.
        repeat(15) { SubscriptionEndpoints.credit(session.account, 1, now - 40L * 86_400_000 - it * 1000L, "Check-in") }
        val activity = open(session)
        val list = activity.findViewById<ListView>(R.id.opay_paysub_pointslist_detail_list)
        // Maps each row between header and footer to its group's credit count; the cast assumes
        // every such row is a Group.
        val months = { (list.headerViewsCount until list.adapter.count - list.footerViewsCount).map { (list.adapter.getItem(it) as Group).creditsList?.size } }
        waitFor("first page") { months() == listOf(10, 10) }
        activity.findViewById<BounceLayout>(R.id.opay_paysub_pointslist_bounce_layout).bounceCallBack!!.onLoadMore()
        waitFor("end footer") { list.footerViewsCount == 1 }
        assertEquals(listOf(10, 15), months())
    }

    @Test
    fun startWithoutTheSubscriptionExtraOpensThePage() {
        val app = RuntimeEnvironment.getApplication()
        PointsActivity.start(app, null, MenuExtra(null)) // the home's points item while its extra is still unset
        val activity = Robolectric.buildActivity(PointsActivity::class.java, shadowOf(app).nextStartedActivity).setup().get()
        // Passes as long as the activity does not finish itself when the subscription extra is
        // null.
        assertEquals(false, activity.isFinishing)
    }

    @Test
    fun noMovesShowTheEmptyView() {
        val activity = open(PayCentreSession("pts0"))
        // The abnormal view doubles as the empty state, and its title text is what marks the empty
        // case.
        val half = activity.findViewById<View>(R.id.opay_paysub_pointslist_abnormal_view)
        waitFor("empty view") { half.findViewById<TextView>(R.id.opay_paysub_abnormal_title)?.text?.toString() == "Nothing here yet" }
        // With no credits the balance reads 0.
        assertEquals("0", activity.findViewById<TextView>(R.id.opay_paysub_pointslist_all_amount).text.toString())
    }
}
