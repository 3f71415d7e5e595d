/*
 * Drives quick pay's close end to end: it confirms, accepts the dialog, and types the password on
 * the payment-password screen that the close screen starts. It then waits for the signed types to
 * empty and the screen to finish with RESULT_OK.
 */
package com.oplus.pay.subscription.ui.out.setting

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.os.Looper
import android.view.View
import androidx.appcompat.app.AlertDialog
import com.oplus.pay.R
import com.oplus.pay.biz.model.BizExt
import com.oplus.pay.safe.PassAccounts
import com.oplus.pay.safe.PassAccounts.idleUntil
import com.oplus.pay.safe.ui.PreBackPaymentPassActivity
import com.oplus.pay.subscription.model.QuickPaySettingSubscriptionExtra
import com.oplus.pay.test.PayTestRunner
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.time.Duration

/** Quick pay's close: the close screen's confirm asks for the payment password, then the server stand-in turns quick pay off and the screen ends OK. */
@RunWith(PayTestRunner::class)
class PreBackQuickPayCloseActivityTest {

    @Test
    fun closesQuickPayAfterThePassword() {
        val token = "user-close-" + System.nanoTime()
        // An account with a payment password and one signed quick-pay type for the close to
        // remove.
        val account = PassAccounts.withPassword(token).apply { quickPaySigned.add("alipay") }
        // The process token here is a fixed string, not one fetched from the server.
        val intent = Intent(RuntimeEnvironment.getApplication(), PreBackQuickPayCloseActivity::class.java)
            .putExtra("extra_quick_pay_setting_params", QuickPaySettingSubscriptionExtra(BizExt("CN", "", "", "", "pt-close"), token))
        val activity = Robolectric.buildActivity(PreBackQuickPayCloseActivity::class.java, intent).setup().get()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2)) // the button ignores taps within 1.5 s (of uptime)
        activity.findViewById<View>(R.id.confirm_close).performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()

        // Waits for the password screen's intent without consuming it, then takes it to build that
        // screen.
        idleUntil { shadowOf(activity).peekNextStartedActivity() != null }
        val pass = Robolectric.buildActivity(PreBackPaymentPassActivity::class.java, shadowOf(activity).nextStartedActivity).setup().get()
        // Lets the password screen's first posted work run before typing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200))
        "135790".forEach { pass.findViewById<View>(R.id::class.java.getField("button$it").getInt(null)).performClick() }
        // Both the server change and finishing must happen before the result is read.
        idleUntil { account.quickPaySigned.isEmpty() && activity.isFinishing }
        assertEquals(listOf<String>(), account.quickPaySigned)
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
    }
}
