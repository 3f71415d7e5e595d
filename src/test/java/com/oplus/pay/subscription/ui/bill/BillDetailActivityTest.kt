package com.oplus.pay.subscription.ui.bill

import account.ProcessTokenParams
import android.app.Application
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.lifecycle.LiveData
import com.oplus.pay.R
import com.oplus.pay.basic.Resource
import com.oplus.pay.basic.Status
import com.oplus.pay.biz.model.BizExt
import com.oplus.pay.subscription.BillInfoExtra
import com.oplus.pay.subscription.MenuExtra
import com.oplus.pay.subscription.QueryType
import com.oplus.pay.subscription.model.SubscriptionExtra
import com.oplus.pay.test.PayTestRunner
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import payserver.PayServer
import subscription.repository.SubscriptionRepositoryImpl

/** J8 bill detail: a failed bill shows the list's data, then the server's status and its error row. */
@RunWith(PayTestRunner::class)
class BillDetailActivityTest {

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
    fun failedBillShowsServerStatusAndErrorRow() {
        val app = RuntimeEnvironment.getApplication() as Application
        val server = PayServer.shared()
        val user = "bill-" + System.nanoTime()
        val account = server.state().account(user)
        val order = server.state().newOrder(account, "P-bd", "Gems", "CN", "CNY", 600).apply { server.state().newPayRequest(this) }
        val token = await(SubscriptionRepositoryImpl().getProcessToken(ProcessTokenParams(user, "CN")))!!.processToken!!
        val bill = BillInfoExtra(null, null, null, order.payReqId, QueryType.PAYMENT_FAILURE.type, "600", null, null, null,
            "Game", null, "Alipay", null, "2026-02-10 12:00", null, "Failed", "Gems", null, null, null, null, null, null, null, null)
        BillDetailActivity.start(app, SubscriptionExtra(BizExt("CN", "", "", "", token), user), bill, MenuExtra(null))
        val intent = shadowOf(app).nextStartedActivity
        val activity = Robolectric.buildActivity(BillDetailActivity::class.java, intent).setup().get()
        val desc = { activity.findViewById<TextView>(R.id.opay_paysub_paytypedetail_typeDesc).text.toString() }
        waitFor("server status") { desc() == "Not paid" }
        assertEquals("Gems", activity.findViewById<TextView>(R.id.opay_paysub_billdetail_goodsname).text.toString())
        assertEquals("Alipay", activity.findViewById<TextView>(R.id.opay_paysub_paytypedetail_paytype).text.toString())
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.opay_paysub_paytypedetail_error_message_layout).visibility)
        assertEquals("The payment was not completed",
            activity.findViewById<TextView>(R.id.opay_paysub_paytypedetail_errorMessage).text.toString())
    }
}
