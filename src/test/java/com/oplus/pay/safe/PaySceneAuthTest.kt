/*
 * Drives the pay-scene password check through the handler that SafeCodeChecker returns. Each test
 * first gives a fresh account the password 135790 under its own randomId, calls
 * startPaymentPassAuth with that same randomId and then types digits on a keypad. The first test
 * uses the dialog panel on a plain host activity and enters one wrong code, then the right one, on
 * the same panel. The second test goes through the pre-back screen; Robolectric only records its
 * start, so the test builds the screen from the host's started intent.
 */
package com.oplus.pay.safe

import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.MutableLiveData
import com.oplus.pay.R
import com.oplus.pay.basic.Resource
import com.oplus.pay.basic.Status
import com.oplus.pay.safe.PassAccounts.idleUntil
import com.oplus.pay.safe.model.response.PaymentPassResultResponse
import com.oplus.pay.safe.model.response.SceneType
import com.oplus.pay.test.PayTestRunner
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import com.oplus.pay.safe.ui.PreBackPaymentPassActivity
import java.time.Duration
import pay.realname.RealNameTicketResponse

/**
 * The quick pay's password step: a quick pay asks the safe centre's password handler (SafeCodeChecker ->
 * /Pay_Safe/provider -> PaymentPassObserver) to verify; the pay-scene panel takes the six digits,
 * the challenge is signed with the key derived from them and the server stand-in checks it. A wrong
 * code comes back not passed with the attempts left (shown on the panel); the right one passes.
 */
@RunWith(PayTestRunner::class)
class PaySceneAuthTest {

    /**
     * System.nanoTime makes each token unique, so every test gets a new account on the shared
     * PayServer with no failed attempts on record.
     */
    private fun accountWithPassword(randomId: String): String =
        ("user-scene-" + System.nanoTime()).also { PassAccounts.withPassword(it, randomId) }

    @Test
    fun panelCodeIsVerifiedByTheServer() {
        val randomId = "rid-1"
        val token = accountWithPassword(randomId)
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        val handler = SafeCodeChecker.attachLifecycleCallback(activity)!!
        // The real-name step gets an already successful LiveData holding ticket rn-1.
        val realName = { MutableLiveData(Resource.success(RealNameTicketResponse(ticket = "rn-1"))) }
        val result = handler.startPaymentPassAuth(activity, token, "pay", randomId, "CN", realName,
            SceneType.QUICK_PAY_SCENE.value, "CNY", "6.00", false)
        val answers = ArrayList<Resource<PaymentPassResultResponse>>()
        // Only SUCCESS resources are collected, so LOADING emissions don't shift the indexes:
        // answers[0] belongs to the first code and answers[1] to the second.
        result.observeForever { if (it?.status == Status.SUCCESS) answers.add(it) }
        idleUntil { ShadowDialog.getLatestDialog()?.findViewById<View>(R.id.button1) != null }
        val panel = ShadowDialog.getLatestDialog()
        fun type(code: String) = code.forEach {
            panel.findViewById<View>(R.id::class.java.getField("button$it").getInt(null)).performClick()
        }

        type("246801")
        // A wrong code still arrives as SUCCESS, with passed false and 4 attempts left, and the
        // panel's error text shows that count.
        idleUntil { answers.size == 1 }
        assertFalse(answers[0].data!!.passed!!)
        assertEquals(4, answers[0].data!!.availableAttempts)
        assertTrue(panel.findViewById<TextView>(R.id.opay_safe_center_pass_error).text.contains("4"))
        // The panel stays open after the miss and takes the second code.
        type("135790")
        idleUntil { answers.size == 2 }
        assertTrue(answers[1].data!!.passed!!)
        assertTrue(answers[1].data!!.pwdTicket!!.isNotEmpty())
        // The panel is dismissed after a pass; waiting first keeps the assertion from running
        // before the dismissal.
        idleUntil { !panel.isShowing }
        assertFalse(panel.isShowing)
    }

    /** The pre-back password screen (PreBackPaymentPassObserver -> PreBackPaymentPassActivity) verifies the same way. */
    @Test
    fun preBackScreenVerifiesTheCode() {
        val randomId = "rid-2"
        val token = accountWithPassword(randomId)
        // The handler is created while the host is only created; the host is started and resumed
        // after that.
        val host = Robolectric.buildActivity(AppCompatActivity::class.java).create()
        val handler = SafeCodeChecker.createPreBackPaymentPassHandler(host.get(), "com.example.game")!!
        host.start().resume()
        val realName = { MutableLiveData(Resource.success(RealNameTicketResponse(ticket = "rn-2"))) }
        val result = handler.startPaymentPassAuth(host.get(), token, "pay", randomId, "CN", realName,
            SceneType.QUICK_PAY_SET_SCENE.value, null, null, false)
        result.observeForever { }
        // The handler starts PreBackPaymentPassActivity; the test waits until the start intent is
        // recorded.
        idleUntil { shadowOf(host.get()).peekNextStartedActivity() != null }
        val screen = Robolectric.buildActivity(PreBackPaymentPassActivity::class.java, shadowOf(host.get()).nextStartedActivity).setup().get()
        // Runs the screen's posted setup work before any key is pressed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200))
        "135790".forEach { screen.findViewById<View>(R.id::class.java.getField("button$it").getInt(null)).performClick() }
        idleUntil { result.value?.status == Status.SUCCESS }
        assertTrue(result.value!!.data!!.passed!!)
        idleUntil { screen.isFinishing }
        assertTrue(screen.isFinishing)
    }
}
