package com.oplus.pay.subscription.ui.quickpay

import android.widget.TextView
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import com.oplus.pay.R
import com.oplus.pay.subscription.PayCentreSession
import com.oplus.pay.subscription.PayCentreSession.Companion.waitFor
import com.oplus.pay.subscription.model.QuickPaySubscriptionExtra
import com.oplus.pay.test.PayTestRunner
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** J11 (pay centre): the quick-pay menu's start opens QuickPayActivity; its nav-graph home opens the pay-type list with the account's signed and signable types from the server. */
@RunWith(PayTestRunner::class)
class QuickPayActivityTest {

    @Test
    fun payTypeListSceneShowsTheAccountsQuickPayTypes() {
        val session = PayCentreSession("qplist")
        session.account.quickPaySigned.add("alipay")
        val caller = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        val launcher = caller.activityResultRegistry.register("qp", ActivityResultContracts.StartActivityForResult()) {}
        QuickPayActivity.start(caller, QuickPayScene.QUICK_PAY_PAY_TYPE_LIST_SCENE.value, null, QuickPaySubscriptionExtra(session.extra.bizExt, session.user), launcher)
        val activity = Robolectric.buildActivity(QuickPayActivity::class.java, shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity).setup().get()
        fun list(id: Int) = activity.findViewById<RecyclerView>(id)
        waitFor("pay types") { list(R.id.opay_paysub_paytypelist_signed_list)?.childCount == 1 && list(R.id.opay_paysub_paytypelist_support_list)?.childCount == 2 }
        assertEquals("Alipay", list(R.id.opay_paysub_paytypelist_signed_list).getChildAt(0).findViewById<TextView>(R.id.opay_paysub_signed_list_common_paytype).text.toString())
    }
}
