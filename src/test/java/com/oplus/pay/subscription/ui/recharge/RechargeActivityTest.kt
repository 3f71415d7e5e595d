package com.oplus.pay.subscription.ui.recharge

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

/** J5: the K-coin page shows the server stand-in's balance and ledger; a record opens its detail with its data and the server's order state. */
@RunWith(PayTestRunner::class)
class RechargeActivityTest {

    @Test
    fun showsBalanceAndOpensARecordsDetail() {
        val app = RuntimeEnvironment.getApplication()
        val session = PayCentreSession("coins")
        SubscriptionEndpoints.recharge(PayServer.shared().state(), session.account, "alipay", 60)
        val intent = Intent(app, RechargeActivity::class.java)
            .putExtra("key_extra_recharge_info", session.extra).putExtra("extra_menu", MenuExtra(null))
        val activity = Robolectric.buildActivity(RechargeActivity::class.java, intent).setup().get()
        val list = { activity.findViewById<ListView>(R.id.opay_paysub_recharge_cocoin_list) }
        waitFor("ledger") { (list()?.adapter as? HeaderViewListAdapter)?.wrappedAdapter?.count == 1 }
        assertEquals("10.60", activity.findViewById<TextView>(R.id.opay_paysub_recharge_cocoin_balance).text.toString())
        val row = list().adapter.getView(1, null, list())
        assertEquals("+0.60", row.findViewById<TextView>(R.id.opay_paysub_cocoin_detail_amount).text.toString())

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)) // the row's click debounce counts from uptime 0
        row.findViewById<View>(R.id.opay_paysub_cocoin_detail_item_layout).performClick()
        val detail = Robolectric.buildActivity(RechargeDetailActivity::class.java, shadowOf(app).nextStartedActivity).setup().get()
        assertEquals("Recharged", detail.findViewById<TextView>(R.id.opay_paysub_recharge_detail_trade_status).text.toString())
        waitFor("order detail") { detail.findViewById<View>(R.id.opay_paysub_trade_detail_info_layout).visibility == View.VISIBLE }
        assertEquals("Paid", detail.findViewById<TextView>(R.id.trade_status).text.toString())
        assertEquals("¥60", detail.findViewById<TextView>(R.id.actual_amount).text.toString())
    }
}
