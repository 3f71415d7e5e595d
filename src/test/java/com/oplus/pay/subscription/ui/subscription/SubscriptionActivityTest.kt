package com.oplus.pay.subscription.ui.subscription

import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.widget.ListView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.android.arouter.launcher.ARouter
import com.oplus.pay.R
import com.oplus.pay.subscription.PayCentreSession.Companion.waitFor
import com.oplus.pay.subscription.ui.points.PointsActivity
import com.oplus.pay.subscription.ui.quickpay.QuickPayActivity
import com.oplus.pay.subscription.ui.setting.FastPaySettingsActivity
import com.oplus.pay.subscription.ui.voulist.VoucherListActivity
import com.oplus.pay.test.PayTestRunner
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import payserver.PayServer
import payserver.SubscriptionEndpoints
import com.platform.usercenter.sdk.verifysystembasic.AcVerifyAgent
import java.net.URL
import java.time.Duration

/** The pay centre opened on its route (with the region its callers pass) shows the server stand-in's menu entries and fetches the business config; its Vouchers item opens the voucher list. */
@RunWith(PayTestRunner::class)
class SubscriptionActivityTest {

    private val app = RuntimeEnvironment.getApplication()

    private fun openHome(): SubscriptionActivity {
        val caller = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        ARouter.getInstance().build("/PaySubscription/subscription").withString("key_subscription_region_params", "CN").navigation(caller)
        return Robolectric.buildActivity(SubscriptionActivity::class.java, shadowOf(app).nextStartedActivity).setup().get()
    }

    @Test
    fun routeShowsTheMenuEntries() {
        val configs = { PayServer.shared().calls().count { it == "/api/app/pay-flow/v2/get-config" } }
        val before = configs()
        val home = openHome()
        fun titles(id: Int, title: Int = R.id.opay_paysub_item_title) = home.findViewById<RecyclerView>(id)?.let { list ->
            (0 until list.childCount).map { list.getChildAt(it).findViewById<TextView>(title).text.toString() }
        }
        waitFor("menu") { titles(R.id.opay_paysub_subscription_list_two)?.size == 2 && home.findViewById<RecyclerView>(R.id.opay_paysub_subscription_list_three).childCount == 3 }
        assertEquals(listOf("Orders", "Subscriptions"), titles(R.id.opay_paysub_subscription_list_two))
        waitFor("config") { configs() > before } // the home's start fetches the business config
        assertEquals(listOf("Coins", "Vouchers", "Points"), titles(R.id.opay_paysub_subscription_list_three, R.id.opay_paysub_sub_three_item_desc_title))

        // the Vouchers item opens the voucher list (its route) on the home's session, which lists the account's unused vouchers
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)) // the item's click debounce counts from uptime 0
        home.findViewById<RecyclerView>(R.id.opay_paysub_subscription_list_three).getChildAt(1).performClick()
        val started = shadowOf(app).nextStartedActivity
        val unused = PayServer.shared().state().account(started.getStringExtra("token")).vouchers.count { !it.used }
        val vouchers = Robolectric.buildActivity(VoucherListActivity::class.java, started).setup().get()
        waitFor("vouchers") { unused > 0 && vouchers.findViewById<ListView>(R.id.listView)?.adapter?.count == unused }
    }

    /**
     * Bills and subscriptions (once the account check passes and the server's identity check answers it), coins and
     * invoices open their menu links, pages that the server stand-in serves, in the web container.
     */
    @Test
    fun webItemsOpenTheirPagesInTheWebContainer() {
        AcVerifyAgent.ticket = "acct-verify-home" // the user passes the account check
        try {
            val home = openHome()
            val items = listOf(R.id.opay_paysub_subscription_list_two to 0, R.id.opay_paysub_subscription_list_two to 1,
                R.id.opay_paysub_subscription_list_three to 0, R.id.opay_paysub_subscription_list_five to 0)
            waitFor("menu") { items.all { (list, i) -> home.findViewById<RecyclerView>(list)?.getChildAt(i) != null } }
            val opened = items.map { (list, i) ->
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)) // past the items' click debounce
                home.findViewById<RecyclerView>(list).getChildAt(i).performClick()
                var page: Intent? = null
                waitFor("page") { shadowOf(app).nextStartedActivity?.also { page = it } != null }
                val link = page!!.getParcelableExtra<Uri>("\$melvomex_uri").toString()
                assertTrue(link, URL(link).readText().contains("<h1>")) // the stand-in serves it
                page!!.component!!.shortClassName.substringAfterLast('.') + " " + link.removePrefix(PayServer.shared().baseUrl())
            }
            assertEquals(listOf("PayWebToolbarActivity pay-centre/orders.html", "OplusPayWebContainerActivity pay-centre/subscriptions.html",
                "PayWebToolbarActivity pay-centre/coins.html", "PayWebToolbarActivity pay-centre/invoices.html"), opened)
        } finally {
            AcVerifyAgent.ticket = null
        }
    }

    /** The other native items (bills, subscriptions and coins open web pages): quick pay management lists the account's signed types, points show its balance, payment settings its quick-pay type. */
    @Test
    fun quickPayPointsAndSettingsItemsOpenTheirScreens() {
        val account = PayServer.shared().state().account("TEST-TOKEN-1000000001") // the signed-in account
        account.quickPaySigned.add("alipay")
        try {
            SubscriptionEndpoints.credit(account, 120, System.currentTimeMillis(), "Check-in")
            val home = openHome()
            fun row(list: Int, title: Int, text: String) = home.findViewById<RecyclerView>(list)?.let { l ->
                (0 until l.childCount).map { l.getChildAt(it) }.firstOrNull { it.findViewById<TextView>(title)?.text == text } }
            val rows = { listOf(row(R.id.opay_paysub_subscription_list_one, R.id.opay_paysub_sub_rv_item_desc_title, "Manage quick pay"),
                row(R.id.opay_paysub_subscription_list_three, R.id.opay_paysub_sub_three_item_desc_title, "Points"),
                row(R.id.opay_paysub_subscription_list_four, R.id.opay_paysub_item_title, "Payment settings")) }
            waitFor("menu") { rows().all { it != null } }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)) // the items' click debounce counts from uptime 0
            val (quick, points, settings) = rows().map { it!! }

            quick.performClick()
            val types = Robolectric.buildActivity(QuickPayActivity::class.java, shadowOf(app).nextStartedActivity).setup().get()
            waitFor("signed types") { types.findViewById<RecyclerView>(R.id.opay_paysub_paytypelist_signed_list)?.childCount == 1 }

            points.performClick()
            val page = Robolectric.buildActivity(PointsActivity::class.java, shadowOf(app).nextStartedActivity).setup().get()
            val balance = points.findViewById<TextView>(R.id.opay_paysub_three_item_balance).text.toString()
            waitFor("balance") { page.findViewById<TextView>(R.id.opay_paysub_pointslist_all_amount)?.text?.toString() == balance }

            settings.performClick()
            val fast = Robolectric.buildActivity(FastPaySettingsActivity::class.java, shadowOf(app).nextStartedActivity).setup().get()
            waitFor("quick-pay type") { fast.findViewById<TextView>(R.id.tv_select)?.text.toString() == "Alipay" }
        } finally {
            account.quickPaySigned.remove("alipay")
        }
    }
}
