package com.oplus.pay.subscription.ui.setting

import android.view.View
import android.widget.TextView
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import com.oplus.pay.R
import com.oplus.pay.subscription.PayCentreSession
import com.oplus.pay.subscription.PayCentreSession.Companion.waitFor
import com.oplus.pay.subscription.PaySubscriptionManager
import com.oplus.pay.test.PayTestRunner
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import payserver.SubscriptionEndpoints

/** J11 (pay centre): the pay-type entry opens the fast-pay settings (nav graph home -> info), showing the account's quick-pay types; the switch makes the shown one the default. */
@RunWith(PayTestRunner::class)
class FastPaySettingsActivityTest {

    @Test
    fun payTypeEntryShowsTheQuickPayTypes() {
        val session = PayCentreSession("fastset")
        session.account.quickPaySigned.addAll(listOf("alipay", "wxpay"))
        val caller = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        val launcher = caller.activityResultRegistry.register("fast", ActivityResultContracts.StartActivityForResult()) {}
        PaySubscriptionManager.launchFastPay(caller, launcher, session.extra.bizExt, "", "", session.user, "event_id_subscription_paytype_click", "", null)
        val started = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        val activity = Robolectric.buildActivity(FastPaySettingsActivity::class.java, started).setup().get()
        waitFor("pay types") { activity.findViewById<TextView>(R.id.tv_select)?.text.toString() == "Alipay" }
        assertFalse(activity.findViewById<android.widget.CompoundButton>(R.id.btn_switch).isChecked)

        activity.findViewById<View>(R.id.btn_switch).performClick()
        waitFor("default on") { SubscriptionEndpoints.defaultPaymentCode(session.account) == "alipay" }
    }
}
