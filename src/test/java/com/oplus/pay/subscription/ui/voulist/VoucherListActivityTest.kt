package com.oplus.pay.subscription.ui.voulist

import account.ProcessTokenParams
import android.app.Application
import android.os.Looper
import android.widget.ListView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.LiveData
import com.alibaba.android.arouter.launcher.ARouter
import com.oplus.pay.R
import com.oplus.pay.basic.Resource
import com.oplus.pay.basic.Status
import com.oplus.pay.subscription.MenuExtra
import com.oplus.pay.test.PayTestRunner
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import payserver.Account
import payserver.PayServer
import subscription.repository.SubscriptionRepositoryImpl

/** J16: the voucher list opened on its route (as the home's voucher item does) shows the account's unused voucher. */
@RunWith(PayTestRunner::class)
class VoucherListActivityTest {

    private fun waitFor(what: String, done: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!done()) {
            if (System.currentTimeMillis() > end) throw AssertionError(what)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            Thread.sleep(10)
        }
    }

    private fun <T> await(live: LiveData<Resource<T>>): T? {
        live.observeForever { }
        waitFor("answer") { live.value?.status.let { it != null && it != Status.LOADING } }
        return live.value!!.data
    }

    @Test
    fun routeListsTheUnusedVoucher() {
        val app = RuntimeEnvironment.getApplication() as Application
        val user = "vou-" + System.nanoTime()
        val account = PayServer.shared().state().account(user)
        account.vouchers.clear()
        account.vouchers.add(Account.Voucher("V1", 500, 0))
        account.vouchers.add(Account.Voucher("V2", 300, 0).apply { used = true })
        val token = await(SubscriptionRepositoryImpl().getProcessToken(ProcessTokenParams(user, "CN")))!!.processToken!!
        val home = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        ARouter.getInstance().build("/PaySubscription/voucher")
            .withString("processToken", token).withString("token", user).withString("countryCode", "CN")
            .withString("currencyCode", "CNY").withSerializable("extra_menu", MenuExtra(null))
            .navigation(home)
        val intent = shadowOf(app).nextStartedActivity
        val activity = Robolectric.buildActivity(VoucherListActivity::class.java, intent).setup().get()
        val list = { activity.findViewById<ListView>(R.id.listView) }
        waitFor("unused list") { list()?.adapter?.count == 1 }
        val row = list().adapter.getView(0, null, list())
        assertEquals("5", row.findViewById<TextView>(R.id.tv_amount).text.toString())
    }
}
