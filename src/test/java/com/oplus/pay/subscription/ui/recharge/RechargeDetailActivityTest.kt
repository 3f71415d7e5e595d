package com.oplus.pay.subscription.ui.recharge

import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.oplus.pay.R
import com.oplus.pay.subscription.MenuExtra
import com.oplus.pay.subscription.PayCentreSession
import com.oplus.pay.subscription.PayCentreSession.Companion.waitFor
import com.oplus.pay.subscription.RechargeInfoExtra
import com.oplus.pay.test.PayTestRunner
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import payserver.SubscriptionEndpoints

/** J5 record detail: a K-coin ledger record shows its own data, then the server stand-in's order state. */
@RunWith(PayTestRunner::class)
class RechargeDetailActivityTest {

    @Test
    fun recordShowsItsDataThenTheServersOrder() {
        val session = PayCentreSession("coins")
        SubscriptionEndpoints.recharge(session.account, "R-coins", 60)
        val caller = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        RechargeDetailActivity.start(caller, RechargeInfoExtra("Recharge", "+60", "60", "RECHARGE", "R-coins", "2026-02-10 12:00"),
            MenuExtra(null), session.extra)
        val detail = Robolectric.buildActivity(RechargeDetailActivity::class.java, shadowOf(caller).nextStartedActivity).setup().get()
        assertEquals("Recharged", detail.findViewById<TextView>(R.id.opay_paysub_recharge_detail_trade_status).text.toString())
        assertEquals("60 K-coins", detail.findViewById<TextView>(R.id.opay_paysub_recharge_detail_kebi_balance).text.toString())
        waitFor("order detail") { detail.findViewById<View>(R.id.opay_paysub_trade_detail_info_layout).visibility == View.VISIBLE }
        assertEquals("Paid", detail.findViewById<TextView>(R.id.trade_status).text.toString())
        assertEquals("¥60", detail.findViewById<TextView>(R.id.actual_amount).text.toString())
    }
}
