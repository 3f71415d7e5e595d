/*
 * Exercises QuickPayActivity by the route the pay-centre menu uses. A plain caller activity
 * registers a result launcher, QuickPayActivity.start fires on it, and the next intent the
 * application saw is built into the activity. The scene value decides whether the nav graph opens
 * the pay-type list or the recommend page. Signed types come from the session account's
 * quickPaySigned set. The detail tests also give the user a payment password, so that removal and
 * limit changes can pass the PaymentPassFragment keypad. enterPassword drives that keypad by
 * reading R.id fields named "button" plus a digit. Several steps idle the main looper first,
 * because rows drop taps that come too soon in uptime.
 */
package com.oplus.pay.subscription.ui.quickpay

import android.content.DialogInterface
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import com.coui.appcompat.toolbar.COUIToolbar
import com.oplus.pay.R
import com.oplus.pay.safe.PassAccounts
import com.oplus.pay.safe.ui.PaymentPassFragment
import com.oplus.pay.subscription.PayCentreSession
import com.oplus.pay.subscription.PayCentreSession.Companion.waitFor
import com.oplus.pay.subscription.model.QuickPaySubscriptionExtra
import com.oplus.pay.subscription.model.request.PayTypesParam
import com.oplus.pay.subscription.ui.quickpay.adapter.SignedPayTypeAdapter
import com.oplus.pay.subscription.viewmodel.PayTypeListViewModel
import com.oplus.pay.test.PayTestRunner
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** In the pay centre, the quick-pay menu's start opens QuickPayActivity; its nav-graph home opens the pay-type list or the recommend page by scene, with the account's types from the server. */
@RunWith(PayTestRunner::class)
class QuickPayActivityTest {

    private fun open(session: PayCentreSession, scene: QuickPayScene): QuickPayActivity {
        val caller = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        // The launcher is registered only because start takes one; its callback is empty and no
        // result is checked.
        val launcher = caller.activityResultRegistry.register("qp", ActivityResultContracts.StartActivityForResult()) {}
        // The extra is built from the session's bizExt and user, which the screen uses to ask the
        // server for the account's types.
        QuickPayActivity.start(caller, scene.value, null, QuickPaySubscriptionExtra(session.extra.bizExt, session.user), launcher)
        return Robolectric.buildActivity(QuickPayActivity::class.java, shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity).setup().get()
    }

    @Test
    fun payTypeListSceneShowsTheAccountsQuickPayTypes() {
        val session = PayCentreSession("qplist")
        session.account.quickPaySigned.add("alipay")
        val activity = open(session, QuickPayScene.QUICK_PAY_PAY_TYPE_LIST_SCENE)
        fun list(id: Int) = activity.findViewById<RecyclerView>(id)
        // One signed type (alipay) and two still supported; both lists need laid-out rows before
        // any child is read.
        waitFor("pay types") { list(R.id.opay_paysub_paytypelist_signed_list)?.childCount == 1 && list(R.id.opay_paysub_paytypelist_support_list)?.childCount == 2 }
        assertEquals("Alipay", list(R.id.opay_paysub_paytypelist_signed_list).getChildAt(0).findViewById<TextView>(R.id.opay_paysub_signed_list_common_paytype).text.toString())
    }

    @Test
    fun signedRowRecycledFromARowWithoutLoginIdShowsItsLoginId() {
        val session = PayCentreSession("qplogin")
        session.account.quickPaySigned.addAll(listOf("alipay", "wxpay"))
        val activity = open(session, QuickPayScene.QUICK_PAY_PAY_TYPE_LIST_SCENE)
        val signed = activity.findViewById<RecyclerView>(R.id.opay_paysub_paytypelist_signed_list)
        waitFor("signed list") { signed?.childCount == 2 }
        val adapter = signed.adapter as SignedPayTypeAdapter
        // Clears the first row's userLoginId so a holder bound to it hides the login id;
        // submitList diffs asynchronously, hence the wait below.
        adapter.submitList(listOf(adapter.currentList[0].copy(userLoginId = ""), adapter.currentList[1]))
        waitFor("list without the first login id") { adapter.currentList[0].userLoginId == "" }
        val holder = signed.getChildViewHolder(signed.getChildAt(0))
        adapter.onBindViewHolder(holder, 0)
        // Binding position 0 and then 1 into one holder shows whether a row with a login id makes
        // the view visible again, not only sets its text.
        adapter.onBindViewHolder(holder, 1) // the row's holder reused for the next payment, as on scrolling
        val userId = holder.itemView.findViewById<TextView>(R.id.opay_paysub_signed_list_common_userid)
        assertEquals(View.VISIBLE, userId.visibility)
        assertEquals(session.account.userName, userId.text.toString())
    }

    @Test
    fun recommendSceneOffersTheFirstSignableTypeAndListsTheOthers() {
        val session = PayCentreSession("qprec")
        val activity = open(session, QuickPayScene.QUICK_PAY_RECOMMEND_SCENE)
        fun text(id: Int) = activity.findViewById<TextView>(id)?.text?.toString()
        // With nothing signed, the first signable type offered is Alipay.
        waitFor("recommended type") { text(R.id.opay_paysub_recommend_paytype) == "Alipay" }
        assertEquals("Pay without password by Alipay", text(R.id.opay_paysub_sub_tv_marketing))
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3)) // the row ignores taps within 2 s (of uptime)
        activity.findViewById<View>(R.id.recommend_paytype_layout).performClick()
        // After the tap, the bind page lists three channels.
        waitFor("channel list") { activity.findViewById<RecyclerView>(R.id.opay_paysub_bind_support_list)?.childCount == 3 }
    }

    /** A signed alipay with the password 135790: the list's signed row opens its detail. */
    private fun openDetail(session: PayCentreSession): QuickPayActivity {
        session.account.quickPaySigned.add("alipay")
        PassAccounts.withPassword(session.user)
        val activity = open(session, QuickPayScene.QUICK_PAY_PAY_TYPE_LIST_SCENE)
        waitFor("signed list") { activity.findViewById<RecyclerView>(R.id.opay_paysub_paytypelist_signed_list)?.childCount == 1 }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)) // taps within 500 ms (of uptime) are dropped
        activity.findViewById<RecyclerView>(R.id.opay_paysub_paytypelist_signed_list).getChildAt(0).performClick()
        waitFor("detail") { activity.findViewById<TextView>(R.id.opay_paysub_paytypedetail_frontname)?.text?.toString() == "Alipay" }
        return activity
    }

    private fun enterPassword(activity: QuickPayActivity) {
        // The fragment is looked up afresh on each call because it is added asynchronously.
        fun pass() = activity.supportFragmentManager.fragments.filterIsInstance<PaymentPassFragment>().firstOrNull()?.view
        // The button1 view existing means the keypad has been inflated.
        waitFor("password panel") { pass()?.findViewById<View>(R.id.button1) != null }
        "135790".forEach { pass()!!.findViewById<View>(R.id::class.java.getField("button$it").getInt(null)).performClick() }
    }

    @Test
    fun signedTypeOpensItsDetailWhoseRemoveUnsignsItAfterThePassword() {
        val session = PayCentreSession("qpdetail")
        val activity = openDetail(session)
        assertEquals(session.account.userName, activity.findViewById<TextView>(R.id.opay_paysub_paytypedetail_userid).text.toString())
        val toolbar = activity.findViewById<COUIToolbar>(R.id.opay_libui_toolbar)
        // The menu item is looked up by id 106 and only appears once the detail has loaded, so it
        // is polled.
        waitFor("remove menu") { toolbar.menu.findItem(106) != null }
        toolbar.menu.performIdentifierAction(106, 0)
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        enterPassword(activity)
        // Both conditions are needed: the account's set is empty, and the detail view has left the
        // hierarchy because the screen navigates away after unsigning.
        waitFor("unsigned") { session.account.quickPaySigned.isEmpty() && activity.findViewById<View>(R.id.opay_paysub_paytypedetail_frontname) == null }
    }

    @Test
    fun detailSetsTheSinglePaymentLimitAfterThePassword() {
        val session = PayCentreSession("qplimit")
        val activity = openDetail(session)
        fun quota() = activity.findViewById<TextView>(R.id.opay_paysub_paytypedetail_quota_amount).text.toString()
        // The limit shows ¥200 before the change; list position 1 in the dialog picks ¥500.
        assertEquals("\u00a5200", quota())
        activity.findViewById<View>(R.id.opay_paysub_paytypedetail_quota).performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).listView.performItemClick(null, 1, 1)
        enterPassword(activity)
        waitFor("limit set") { quota() == "\u00a5500" }
        // Re-reads the types through a fresh view model, so the value checked is what the server
        // kept, not what the screen shows.
        val info = PayCentreSession.await(PayTypeListViewModel().getPayTypes(PayTypesParam(session.token, "", "", "CN", "CNY", "")))
        // The ¥500 choice is stored as 500 × 100 = 50000, in hundredths of the currency.
        assertEquals("50000", info!!.userBindPayments!![0].singlePaymentLimit)
    }
}
