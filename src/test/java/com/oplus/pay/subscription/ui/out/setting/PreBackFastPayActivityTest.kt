/*
 * Opens the fast-pay settings for an account with signed quick-pay types and checks what each
 * control writes to the shared PayServer state. The switch sets the shown type as default and a
 * pick in the selector dialog sets another. A tap with no network leaves the switch checked.
 */
package com.oplus.pay.subscription.ui.out.setting

import android.content.Intent
import android.net.ConnectivityManager
import android.os.Looper
import android.view.View
import android.widget.CompoundButton
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.oplus.pay.R
import com.oplus.pay.subscription.PayCentreSession
import com.oplus.pay.subscription.PayCentreSession.Companion.waitFor
import com.oplus.pay.test.PayTestRunner
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.time.Duration
import payserver.SubscriptionEndpoints

/** Quick pay's default: the fast-pay settings list the account's quick-pay types; the switch makes the shown one the default, the selector another. */
@RunWith(PayTestRunner::class)
class PreBackFastPayActivityTest {

    @Test
    fun switchAndSelectorSetTheDefaultPayType() {
        val session = PayCentreSession("fast")
        // Two signed types; the first is the one the screen shows.
        session.account.quickPaySigned.addAll(listOf("alipay", "wxpay"))
        // The token extra carries the session's user, while the process token travels inside
        // bizExt.
        val intent = Intent(RuntimeEnvironment.getApplication(), PreBackFastPayActivity::class.java)
            .putExtra("extra_fast_pay_token", session.user).putExtra("extra_biz_ext", session.extra.bizExt)
        val activity = Robolectric.buildActivity(PreBackFastPayActivity::class.java, intent).setup().get()
        // The selected text shows once the pay types have loaded.
        waitFor("pay types") { activity.findViewById<TextView>(R.id.tv_select).text.toString() == "Alipay" }

        activity.findViewById<View>(R.id.btn_switch).performClick()
        // Turning the switch on writes the shown type as the server's default.
        waitFor("default on") { SubscriptionEndpoints.defaultPaymentCode(session.account) == "alipay" }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2)) // the row ignores taps within 1.5 s (of uptime)
        activity.findViewById<View>(R.id.constraint_default_pay_type).performClick()
        val list = (ShadowDialog.getLatestDialog() as AlertDialog).listView
        // Clicks item 1, the second signed type, through the dialog's list view so that its item
        // click listener runs.
        list.performItemClick(list.adapter.getView(1, null, list), 1, 1)
        waitFor("default changed") { SubscriptionEndpoints.defaultPaymentCode(session.account) == "wxpay" }
    }

    @Test
    fun anOfflineTapLeavesTheSwitchAsTheSettingIs() {
        val session = PayCentreSession("fastoff")
        session.account.quickPaySigned.add("alipay")
        val intent = Intent(RuntimeEnvironment.getApplication(), PreBackFastPayActivity::class.java)
            .putExtra("extra_fast_pay_token", session.user).putExtra("extra_biz_ext", session.extra.bizExt)
        val activity = Robolectric.buildActivity(PreBackFastPayActivity::class.java, intent).setup().get()
        waitFor("pay types") { activity.findViewById<TextView>(R.id.tv_select).text.toString() == "Alipay" }
        val switch = activity.findViewById<CompoundButton>(R.id.btn_switch)
        switch.performClick()
        waitFor("default on") { SubscriptionEndpoints.defaultPaymentCode(session.account) == "alipay" }

        // Clears the active network so the next tap sees the device offline.
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager::class.java)).setActiveNetworkInfo(null)
        switch.performClick()
        // Checked straight after the tap with no looper step: the offline tap leaves the switch
        // on.
        assertTrue(switch.isChecked)
    }
}
