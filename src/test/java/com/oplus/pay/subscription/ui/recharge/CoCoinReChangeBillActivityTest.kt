package com.oplus.pay.subscription.ui.recharge

import android.os.Looper
import android.view.View
import android.widget.HeaderViewListAdapter
import android.widget.ListView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import com.oplus.pay.R
import com.oplus.pay.subscription.MenuExtra
import com.oplus.pay.subscription.PayCentreSession
import com.oplus.pay.subscription.PayCentreSession.Companion.waitFor
import com.oplus.pay.subscription.model.RefundExtra
import com.oplus.pay.test.PayTestRunner
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import java.text.SimpleDateFormat
import java.time.Duration
import java.util.Date
import payserver.PayServer
import payserver.SubscriptionEndpoints

/** J6: the recharge bills list a recharge; its detail shows its order and applies for a refund, which the server stand-in makes, and shows it refunded. */
@RunWith(PayTestRunner::class)
class CoCoinReChangeBillActivityTest {

    @Test
    fun appliesForTheRefundOfARecharge() {
        val session = PayCentreSession("refund")
        val recharge = SubscriptionEndpoints.recharge(PayServer.shared().state(), session.account, "alipay", 60)
        val caller = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        CoCoinReChangeBillActivity.start(caller, RefundExtra(session.extra.bizExt, session.user), MenuExtra(null))
        val bills = Robolectric.buildActivity(CoCoinReChangeBillActivity::class.java, shadowOf(caller).nextStartedActivity).setup().get()
        val list = { bills.findViewById<ListView>(R.id.opay_paysub_bill_detail_list) }
        waitFor("recharges") { (list()?.adapter as? HeaderViewListAdapter)?.wrappedAdapter?.count == 1 }
        val rows = (list().adapter.getView(0, null, list()) as RecyclerView).adapter!!
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)) // the row's click debounce counts from uptime 0
        rows.createViewHolder(list(), 0).also { rows.bindViewHolder(it, 1) }.itemView.performClick()

        val detail = Robolectric.buildActivity(CoCoinBillDetailActivity::class.java, shadowOf(bills).nextStartedActivity).setup().get()
        // The recharge's partner order (with its copy link), pay type and pay time, from the server's paid recharge order.
        assertEquals(listOf("${recharge.partnerOrder}  Copy", "Alipay", SimpleDateFormat("yyyy-MM-dd HH:mm").format(Date(recharge.time))),
            listOf(R.id.refund_order, R.id.payment_method, R.id.trade_time).map { detail.findViewById<TextView>(it).text.toString() })
        waitFor("refundable") { detail.findViewById<View>(R.id.apply_refund_layout).visibility == View.VISIBLE }
        detail.findViewById<View>(R.id.apply_refund_layout).performClick()
        val apply = Robolectric.buildActivity(ApplyRefundActivity::class.java, shadowOf(detail).nextStartedActivity).setup().get()
        assertEquals("60", apply.findViewById<TextView>(R.id.refund_amount).text.toString())
        apply.findViewById<View>(R.id.apply_refund_btn).performClick()
        waitFor("refunded") { recharge.refunded == 60L }
        waitFor("detail shows it") { detail.findViewById<TextView>(R.id.refund_progress).text.toString() == "Fully refunded" }
    }
}
