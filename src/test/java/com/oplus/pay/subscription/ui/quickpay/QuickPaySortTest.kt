package com.oplus.pay.subscription.ui.quickpay

import android.widget.TextView
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import com.coui.appcompat.toolbar.COUIToolbar
import com.oplus.pay.R
import com.oplus.pay.subscription.PayCentreSession
import com.oplus.pay.subscription.PayCentreSession.Companion.waitFor
import com.oplus.pay.subscription.model.QuickPaySubscriptionExtra
import com.oplus.pay.subscription.ui.quickpay.adapter.SignedPayTypeAdapter
import com.oplus.pay.subscription.model.request.PayTypesParam
import com.oplus.pay.subscription.viewmodel.PayTypeListViewModel
import com.oplus.pay.test.PayTestRunner
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The pay-type list's Sort: a moved signed row and Confirm send the new order; the server's list follows it. */
@RunWith(PayTestRunner::class)
class QuickPaySortTest {

    @Test
    fun sortedSignedTypesKeepTheirNewOrderOnTheServer() {
        val session = PayCentreSession("qpsort")
        session.account.quickPaySigned.addAll(listOf("alipay", "wxpay"))
        val caller = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        // QuickPayActivity.start takes a result launcher, so one is registered on a plain host
        // activity; its result callback does nothing.
        val launcher = caller.activityResultRegistry.register("qp", ActivityResultContracts.StartActivityForResult()) {}
        QuickPayActivity.start(caller, QuickPayScene.QUICK_PAY_PAY_TYPE_LIST_SCENE.value, null, QuickPaySubscriptionExtra(session.extra.bizExt, session.user), launcher)
        // start only records the intent with the shadow application, so the activity is built here
        // from that next started intent.
        val activity = Robolectric.buildActivity(QuickPayActivity::class.java, shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity).setup().get()
        // Looked up on each call rather than held, so every wait reads the view currently in the
        // activity.
        fun signed() = activity.findViewById<RecyclerView>(R.id.opay_paysub_paytypelist_signed_list)
        // Two bound rows mean both signed types have arrived before sorting begins.
        waitFor("signed list") { signed()?.childCount == 2 }
        activity.findViewById<TextView>(R.id.opay_paysub_my_sort).performClick()
        val toolbar = activity.findViewById<COUIToolbar>(R.id.opay_libui_toolbar)
        // The confirm item appears only after the sort tap, so waiting for it keeps the move and
        // the confirm from running before sort mode is set up.
        waitFor("confirm menu") { toolbar.menu.findItem(R.id.opay_paysub_menu_confirm) != null }
        (signed().adapter as SignedPayTypeAdapter).moveItem(0, 1) // what the drag callback's onMove does
        toolbar.menu.performIdentifierAction(R.id.opay_paysub_menu_confirm, 0)
        waitFor("server order") { session.account.quickPaySigned == listOf("wxpay", "alipay") }
        // A separate view model queries the server directly, so the check does not rely on what
        // the activity shows.
        val info = PayCentreSession.await(PayTypeListViewModel().getPayTypes(PayTypesParam(session.token, "", "", "CN", "CNY", "")))
        // The double bangs fail the test if the reply or its bound payments are null.
        assertEquals(listOf("wxpay", "alipay"), info!!.userBindPayments!!.map { it.paymentCode })
    }
}
