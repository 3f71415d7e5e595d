/*
 * Opens the voucher list through its ARouter route with the tokens and region the home passes. The
 * account holds one unused and one used voucher, and only the unused one may be listed, with its
 * amount. The test then edits the listed voucher's fields and renders the row again under a fixed
 * time zone to check the countdown text. The default zone is restored afterwards.
 */
package com.oplus.pay.subscription.ui.voulist

import android.widget.ListView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.alibaba.android.arouter.launcher.ARouter
import com.oplus.pay.R
import com.oplus.pay.subscription.PayCentreSession
import com.oplus.pay.subscription.PayCentreSession.Companion.waitFor
import com.oplus.pay.subscription.MenuExtra
import com.oplus.pay.test.PayTestRunner
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import payserver.Account
import java.util.TimeZone

/** The voucher list opened on its route (as the home's voucher item does) shows the account's unused voucher. */
@RunWith(PayTestRunner::class)
class VoucherListActivityTest {

    @Test
    fun routeListsTheUnusedVoucher() {
        val app = RuntimeEnvironment.getApplication()
        val session = PayCentreSession("vou")
        val account = session.account
        // Cleared first so the account holds exactly these two vouchers; a count of one then shows
        // that the used V2 is left out.
        account.vouchers.clear()
        account.vouchers.add(Account.Voucher("V1", 500, 0))
        account.vouchers.add(Account.Voucher("V2", 300, 0).apply { used = true })
        val home = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        // Navigation only records the intent on the shadow application; the activity is built from
        // that intent below.
        ARouter.getInstance().build("/PaySubscription/voucher")
            .withString("processToken", session.token).withString("token", session.user).withString("countryCode", "CN")
            .withString("currencyCode", "CNY").withSerializable("extra_menu", MenuExtra(null))
            .navigation(home)
        val intent = shadowOf(app).nextStartedActivity
        val activity = Robolectric.buildActivity(VoucherListActivity::class.java, intent).setup().get()
        val list = { activity.findViewById<ListView>(R.id.listView) }
        waitFor("unused list") { list()?.adapter?.count == 1 }
        // The row comes from the adapter's getView rather than a child view, so it does not wait
        // on layout; the amount 500 must read "5".
        val row = list().adapter.getView(0, null, list())
        assertEquals("5", row.findViewById<TextView>(R.id.tv_amount).text.toString())
        // A voucher counting down under a day shows the time left, whatever the device's zone.
        val zone = TimeZone.getDefault()
        // TimeZone.setDefault changes the zone for the whole process, so the old zone is kept for
        // restoring.
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Shanghai"))
        (list().adapter as VoucherAdapter).getVouchers()[0].apply { isOverStriking = "4"; usableTime = "3600000" }
        // The row is built again so the changed fields are read; a usable time of 3600000 ms is
        // one hour and must read 01:00:00.
        val left = list().adapter.getView(0, null, list()).findViewById<TextView>(R.id.tv_use_time).text.toString()
        // Restored before the assertion so that a failing check does not leave the zone set for
        // later tests.
        TimeZone.setDefault(zone)
        assertEquals("Valid for 01:00:00 after receiving", left)
    }
}
