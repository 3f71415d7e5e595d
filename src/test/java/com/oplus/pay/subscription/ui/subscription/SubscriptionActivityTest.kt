package com.oplus.pay.subscription.ui.subscription

import android.os.Looper
import android.widget.ListView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.android.arouter.launcher.ARouter
import com.oplus.pay.R
import com.oplus.pay.subscription.PayCentreSession.Companion.waitFor
import com.oplus.pay.subscription.ui.voulist.VoucherListActivity
import com.oplus.pay.test.PayTestRunner
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import payserver.PayServer
import java.time.Duration

/** J7: the pay centre opened on its route (with the region its callers pass) shows the server stand-in's menu entries; its Vouchers item opens the voucher list. */
@RunWith(PayTestRunner::class)
class SubscriptionActivityTest {

    @Test
    fun routeShowsTheMenuEntries() {
        PayServer.shared()
        val app = RuntimeEnvironment.getApplication()
        val caller = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        ARouter.getInstance().build("/PaySubscription/subscription").withString("key_subscription_region_params", "CN").navigation(caller)
        val home = Robolectric.buildActivity(SubscriptionActivity::class.java, shadowOf(app).nextStartedActivity).setup().get()
        fun titles(id: Int, title: Int = R.id.opay_paysub_item_title) = home.findViewById<RecyclerView>(id)?.let { list ->
            (0 until list.childCount).map { list.getChildAt(it).findViewById<TextView>(title).text.toString() }
        }
        waitFor("menu") { titles(R.id.opay_paysub_subscription_list_two)?.size == 2 && home.findViewById<RecyclerView>(R.id.opay_paysub_subscription_list_three).childCount == 2 }
        assertEquals(listOf("Orders", "Subscriptions"), titles(R.id.opay_paysub_subscription_list_two))
        assertEquals(listOf("Coins", "Vouchers"), titles(R.id.opay_paysub_subscription_list_three, R.id.opay_paysub_sub_three_item_desc_title))

        // the Vouchers item opens the voucher list (its route) on the home's session, which lists the account's unused vouchers
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)) // the item's click debounce counts from uptime 0
        home.findViewById<RecyclerView>(R.id.opay_paysub_subscription_list_three).getChildAt(1).performClick()
        val started = shadowOf(app).nextStartedActivity
        val unused = PayServer.shared().state().account(started.getStringExtra("token")).vouchers.count { !it.used }
        val vouchers = Robolectric.buildActivity(VoucherListActivity::class.java, started).setup().get()
        waitFor("vouchers") { unused > 0 && vouchers.findViewById<ListView>(R.id.listView)?.adapter?.count == unused }
    }
}
