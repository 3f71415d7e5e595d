/*
 * Opens the bills screen with a session's extras and checks the month list it builds from the
 * shared PayServer state. Two bills land in one month group, newest first, and an account with
 * none gets the empty view.
 */
package com.oplus.pay.subscription.ui.bill

import android.content.Intent
import android.view.View
import android.widget.HeaderViewListAdapter
import android.widget.ListView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.oplus.pay.R
import com.oplus.pay.subscription.MenuExtra
import com.oplus.pay.subscription.PayCentreSession
import com.oplus.pay.subscription.PayCentreSession.Companion.waitFor
import com.oplus.pay.subscription.ui.bill.adapter.BillInfoListAdapter
import com.oplus.pay.test.PayTestRunner
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import payserver.PayServer

/** The bills list shows the account's bills from the server stand-in under their month; no bills shows the empty view. */
@RunWith(PayTestRunner::class)
class BillActivityTest {

    /**
     * Builds the activity with the session's extra and an empty menu extra, and takes it through
     * setup to resumed.
     */
    private fun open(session: PayCentreSession) = Robolectric.buildActivity(BillActivity::class.java,
        Intent(RuntimeEnvironment.getApplication(), BillActivity::class.java)
            .putExtra("/PaySubscription/extra", session.extra).putExtra("extra_menu", MenuExtra(null))).setup().get()

    @Test
    fun listsTheBillsUnderTheirMonth() {
        val session = PayCentreSession("bills")
        val state = PayServer.shared().state()
        for (name in listOf("Gems", "Gold")) {
            state.newPayRequest(state.newOrder(session.account, "P-$name", name, "CN", "CNY", 600))
            // Spaces the two orders' creation times apart so their order in the list is fixed.
            Thread.sleep(5)
        }
        val activity = open(session)
        val list = { activity.findViewById<ListView>(R.id.opay_paysub_bill_detail_list) }
        // Waits for exactly one footer before reading the adapter.
        waitFor("bills and the end footer") { list()?.footerViewsCount == 1 }
        val adapter = (list().adapter as HeaderViewListAdapter).wrappedAdapter as BillInfoListAdapter
        // Both bills share one month, so the outer list has one row.
        assertEquals(1, adapter.count)
        val rows = (adapter.getView(0, null, list()) as RecyclerView).adapter!!
        // The inner list has three items: position 0, plus one per bill at positions 1 and 2.
        assertEquals(3, rows.itemCount)
        // Each bill row is bound on a holder made for view type 0.
        val titles = (1..2).map { i ->
            rows.createViewHolder(list(), 0).also { rows.bindViewHolder(it, i) }
                .itemView.findViewById<TextView>(R.id.opay_paysub_billlist_bill_title).text.toString()
        }
        // Gold, created second, is listed before Gems.
        assertEquals(listOf("Gold", "Gems"), titles)
    }

    @Test
    fun noBillsShowsTheEmptyView() {
        val activity = open(PayCentreSession("nobills"))
        val empty = { activity.findViewById<View>(R.id.opay_paysub_bill_view) }
        waitFor("empty view") { empty()?.visibility == View.VISIBLE }
        assertEquals("No orders", empty().findViewById<TextView>(R.id.opay_paysub_abnormal_title).text.toString())
    }
}
