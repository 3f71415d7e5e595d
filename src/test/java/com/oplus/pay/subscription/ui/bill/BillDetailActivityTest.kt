/*
 * Starts the bill detail the way the bill list would, with a failed bill's list data. The server's
 * answer must then replace the status text and show the error row, while the list's goods and
 * pay-type fields stay.
 */
package com.oplus.pay.subscription.ui.bill

import android.view.View
import android.widget.TextView
import com.oplus.pay.R
import com.oplus.pay.subscription.PayCentreSession
import com.oplus.pay.subscription.PayCentreSession.Companion.waitFor
import com.oplus.pay.subscription.BillInfoExtra
import com.oplus.pay.subscription.MenuExtra
import com.oplus.pay.subscription.QueryType
import com.oplus.pay.test.PayTestRunner
import payserver.PayServer
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Bill detail: a failed bill shows the list's data, then the server's status and its error row. */
@RunWith(PayTestRunner::class)
class BillDetailActivityTest {

    @Test
    fun failedBillShowsServerStatusAndErrorRow() {
        val app = RuntimeEnvironment.getApplication()
        val session = PayCentreSession("bill")
        val state = PayServer.shared().state()
        // An order with a pay request that is never paid, so the server reports it unpaid.
        val order = state.newOrder(session.account, "P-bd", "Gems", "CN", "CNY", 600).apply { state.newPayRequest(this) }
        // Positional list data carrying the failure query type, amount 600, the pay-type and
        // goods-name text the screen should keep, and Failed as the status; the rest is null.
        val bill = BillInfoExtra(null, null, null, order.payReqId, QueryType.PAYMENT_FAILURE.type, "600", null, null, null,
            "Game", null, "Alipay", null, "2026-02-10 12:00", null, "Failed", "Gems", null, null, null, null, null, null, null, null)
        BillDetailActivity.start(app, session.extra, bill, MenuExtra(null))
        // start() only records the intent on the application's shadow, and the activity is then
        // built from that same intent, extras included.
        val intent = shadowOf(app).nextStartedActivity
        val activity = Robolectric.buildActivity(BillDetailActivity::class.java, intent).setup().get()
        val desc = { activity.findViewById<TextView>(R.id.opay_paysub_paytypedetail_typeDesc).text.toString() }
        // The list's Failed text stays until the server's Not paid arrives.
        waitFor("server status") { desc() == "Not paid" }
        assertEquals("Gems", activity.findViewById<TextView>(R.id.opay_paysub_billdetail_goodsname).text.toString())
        assertEquals("Alipay", activity.findViewById<TextView>(R.id.opay_paysub_paytypedetail_paytype).text.toString())
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.opay_paysub_paytypedetail_error_message_layout).visibility)
        assertEquals("The payment was not completed",
            activity.findViewById<TextView>(R.id.opay_paysub_paytypedetail_errorMessage).text.toString())
    }
}
