/*
 * Tests PreBackPaymentPassActivity on its own. The test registers its own PaymentPassCallback with
 * PaymentPassCallbackMapper, passes the returned id in the intent, and then plays the handler's
 * part by sending local broadcasts. Each action is followed by a dot and the intent's process
 * token pt1, and send idles the main looper so that the receiver runs before the next assertion.
 * The steps build on each other: the view update sets the title and state, the keypad reports the
 * code, an error-tips broadcast shows the attempts dialog and a finish broadcast closes the
 * screen.
 */
package com.oplus.pay.safe

import android.content.Intent
import android.os.Looper
import android.widget.Button
import android.widget.ImageButton
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.coui.appcompat.edittext.COUICodeInputView
import com.oplus.pay.R
import com.oplus.pay.safe.model.PassDataVerifyStatus
import com.oplus.pay.safe.model.PaymentPassSetStatus
import com.oplus.pay.safe.model.PaymentPassViewContent
import com.oplus.pay.safe.ui.PaymentPassCallback
import com.oplus.pay.safe.ui.PaymentPassCallbackMapper
import com.oplus.pay.safe.ui.PreBackPaymentPassActivity
import com.oplus.pay.test.PayTestRunner
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import pay.model.PassInfo

/**
 * The password screen: the password panel as the password handler opens it (its callback registered under
 * the id the intent carries, view updates sent as local broadcasts on the process token). The
 * keypad enters the code; six digits report it to the handler's callback; the handler's error tips
 * show the remaining tries; its finish closes the panel.
 */
@RunWith(PayTestRunner::class)
class PreBackPaymentPassScreenTest {

    @Test
    fun keypadEntersTheCodeAndTheHandlersUpdatesShow() {
        val app = RuntimeEnvironment.getApplication()
        val results = ArrayList<PassInfo>()
        // The returned id ties the screen to this callback; only onResult is recorded, and the
        // other callbacks do nothing.
        val id = PaymentPassCallbackMapper.register(object : PaymentPassCallback {
            override fun onResult(passInfo: PassInfo) { results.add(passInfo) }
            override fun onResetPass() {}
            override fun onDismiss() {}
            override fun onSwitchFingerPay() {}
        })
        val intent = Intent(app, PreBackPaymentPassActivity::class.java)
            .putExtra("extra_scene_type", "quick_pay_set_scene")
            .putExtra("extra_payment_pass_type", "SET_PASS_TYPE")
            .putExtra("extra_process_token", "pt1")
            .putExtra("extra_activity_id", id)
        val activity = Robolectric.buildActivity(PreBackPaymentPassActivity::class.java, intent).setup().get()
        val broadcasts = LocalBroadcastManager.getInstance(app)
        fun send(action: String, build: Intent.() -> Unit = {}) {
            // The action that goes out is the base action, a dot and pt1.
            broadcasts.sendBroadcast(Intent("$action.pt1").apply(build))
            shadowOf(Looper.getMainLooper()).idle()
        }

        // The START state is sent with SET_PASS_TYPE; the reported result later carries this state
        // back.
        send("action_pay_pass_data_view_update") {
            putExtra("extra_pay_pass_data_view_update_content",
                PaymentPassViewContent(PaymentPassSetStatus.START.state, "SET_PASS_TYPE", "Set a payment password", "For verification"))
        }
        assertEquals("Set a payment password", activity.findViewById<TextView>(R.id.opay_safe_center_pass_title).text.toString())

        val input = activity.findViewById<COUICodeInputView>(R.id.pass_input_view)
        fun press(vararg ids: Int) = ids.forEach { activity.findViewById<android.view.View>(it).performClick() }
        // Four digits appear in the code view but are not yet reported to the callback.
        press(R.id.button1, R.id.button3, R.id.button5, R.id.button7)
        assertEquals("1357", input.phoneCode)
        // buttonX removes the last digit, so 1357 becomes 135.
        activity.findViewById<ImageButton>(R.id.buttonX).performClick()
        assertEquals("135", input.phoneCode)
        press(R.id.button7, R.id.button9)
        // With five digits entered, nothing has been reported yet.
        assertTrue(results.isEmpty())
        activity.findViewById<Button>(R.id.button0).performClick()
        // The sixth digit reports exactly one PassInfo, holding the whole code and the state from
        // the last view update.
        assertEquals("135790", results.single().value)
        assertEquals(PaymentPassSetStatus.START.state, results.single().state)

        // PassDataVerifyStatus(4, 0) carries 4 attempts left, and the screen shows the count in an
        // AlertDialog's message.
        send("action_pay_pass_data_view_error_tips") { putExtra("extra_pay_pass_availableattempts", PassDataVerifyStatus(4, 0)) }
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertTrue(dialog.isShowing)
        assertTrue(dialog.findViewById<TextView>(android.R.id.message)!!.text.contains("4"))

        // A bare finish broadcast with no extras closes the screen.
        send("action_pay_pass_data_view_finish")
        assertTrue(activity.isFinishing)
    }
}
