package com.oplus.pay.subscription.ui.subscribe

import account.ProcessTokenParams
import android.app.Application
import android.content.DialogInterface
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.LiveData
import androidx.recyclerview.widget.RecyclerView
import com.oplus.pay.R
import com.oplus.pay.basic.Resource
import com.oplus.pay.basic.Status
import com.oplus.pay.biz.model.BizExt
import com.oplus.pay.subscription.MenuExtra
import com.oplus.pay.subscription.model.SubscriptionExtra
import com.oplus.pay.test.PayTestRunner
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import payserver.Account
import payserver.PayServer
import subscription.repository.SubscriptionRepositoryImpl

/** J9: the auto-renew list from the server stand-in; cancelling one moves it to the ended list. */
@RunWith(PayTestRunner::class)
class SubscribeActivityTest {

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
    fun listsTheSubscriptionAndCancelsItsAutoRenewal() {
        val app = RuntimeEnvironment.getApplication() as Application
        val server = PayServer.shared()
        val user = "sub-" + System.nanoTime()
        val account = server.state().account(user)
        account.subscriptions["C1"] = Account.Subscription("C1", "vip", "alipay")
        val token = await(SubscriptionRepositoryImpl().getProcessToken(ProcessTokenParams(user, "CN")))!!.processToken!!
        val intent = Intent(app, SubscribeActivity::class.java)
            .putExtra("/PaySubscription/extra", SubscriptionExtra(BizExt("CN", "", "", "", token), user))
            .putExtra("extra_menu", MenuExtra(null))
        val activity = Robolectric.buildActivity(SubscribeActivity::class.java, intent).setup().get()
        val valid = { activity.findViewById<RecyclerView>(R.id.opay_paysub_subscribe_valid_list) }
        waitFor("signed list") { valid()?.adapter?.itemCount == 1 && valid().childCount == 1 }
        val row = valid().getChildAt(0)
        assertEquals("vip", row.findViewById<TextView>(R.id.opay_paysub_subscribe_list_common_title).text.toString())

        row.findViewById<View>(R.id.opay_paysub_subscribe_layout).performClick()
        waitFor("detail") { activity.findViewById<View>(R.id.opay_paysub_cancel_auto_renew_btn) != null }
        assertEquals("Auto-renewing", activity.findViewById<TextView>(R.id.opay_paysub_subscribe_detail_status).text.toString())
        activity.findViewById<View>(R.id.opay_paysub_cancel_auto_renew_btn).performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()

        val invalid = { activity.findViewById<RecyclerView>(R.id.opay_paysub_subscribe_invalid_list) }
        waitFor("ended list") { invalid()?.adapter?.itemCount == 1 }
        assertEquals("UNSIGNED", account.subscriptions["C1"]!!.status)
        assertEquals(View.GONE, valid().visibility)
    }
}
