package com.oplus.pay.subscription.ui.quickpay

import android.app.Application
import android.content.Intent
import com.oplus.pay.basic.Status
import com.oplus.pay.safe.PassAccounts
import com.oplus.pay.safe.usecase.PaymentPassUseCase
import org.junit.Assert.assertNotNull
import org.robolectric.shadows.ShadowToast
import payserver.Account
import com.oplus.pay.subscription.model.OpenFingerPayExtra
import com.oplus.pay.test.PayTestRunner
import com.platform.usercenter.trace.rumtime.AutoTrace
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowDialog
import payserver.PayServer

/**
 * Opening fingerprint pay (OpenFingerPayActivity -> OpenFingerPayObserver -> OpenFingerPayViewModel
 * -> SettingQuickPayUseCase -> QuickPayPasskeyUseCase) first asks the device's FIDO2 client whether a
 * fingerprint authenticator is there; without one the screen closes, nothing is bound. With one, the
 * bind dialog's "enable" opens the password panel (randomId from /Assets/provider), then registers
 * (reg-start, the client's authenticator, reg-finish) and the server reads the fingerprint VALID.
 */
@RunWith(PayTestRunner::class)
class OpenFingerPayActivityTest {
    private val app: Application = RuntimeEnvironment.getApplication()

    @After
    fun resetDevice() = PassAccounts.resetFido2()

    private fun open(token: String, processToken: String): OpenFingerPayActivity {
        PayServer.shared()
        val extra = OpenFingerPayExtra(token, "2031", "wxpay", "CN", "CNY", processToken)
        val intent = Intent(app, OpenFingerPayActivity::class.java).putExtra("extra_open_finger_quick_pay_params", extra)
        return Robolectric.buildActivity(OpenFingerPayActivity::class.java, intent).setup().get()
    }

    @Test
    fun withoutAnAuthenticatorTheScreenClosesWithoutBinding() {
        val activity = open("user-finger-1", "pt-finger-1")
        PassAccounts.idleWithFido2Until { activity.isFinishing }
        assertTrue(activity.isFinishing)
        assertNull(ShadowDialog.getLatestDialog())
        assertEquals(listOf("event_id_start_open_finger_pay", "event_id_start_open_finger_pay_cancel"),
            AutoTrace.get().events.filter { it["token"] == "pt-finger-1" }.map { it["event_id"] })
    }

    /** An account with the payment password 135790 and a signed quick pay. */
    private fun accountWithPassword(token: String): Account =
        PassAccounts.withPassword(token).apply { quickPaySigned.add("wxpay") }

    @Test
    fun withAFingerprintOpeningRegistersThroughTheClientAndTheServer() {
        val account = accountWithPassword("user-finger-2")
        assertTrue(PassAccounts.openFingerPay("user-finger-2").isFinishing)
        assertNotNull(account.fingerprintCredential)
        assertEquals("Fingerprint payment enabled", ShadowToast.getTextOfLatestToast())
        val status = PaymentPassUseCase().queryPassAndFingerStatus("user-finger-2", "CN").apply { observeForever { } }
        PassAccounts.idleUntil { status.value?.status == Status.SUCCESS }
        assertEquals("VALID", status.value!!.data!!.fingerprintStatus)
    }

    /** reg-start sends the user id Base64url-encoded (as the server does); the client gets the decoded id. */
    @Test
    fun theRegistrationHandsTheClientTheDecodedUserId() {
        val options = fido2.client.ServerOptionsParser.parseCreationOptions(org.json.JSONObject(
            """{"rp":{"id":"pay.example","name":"pay"},"user":{"id":"dXNlci0x","name":"u"},"challenge":"AAAA"}"""))
        assertEquals("user-1", String(options.user.id))
    }

    /** The user cancels at the fingerprint prompt (client status 3): the registration fails as 503, nothing is bound. */
    @Test
    fun aRefusedRegistrationBindsNothing() {
        val account = accountWithPassword("user-finger-3")
        assertTrue(PassAccounts.openFingerPay("user-finger-3", 3).isFinishing)
        assertNull(account.fingerprintCredential)
        assertEquals(listOf("503"), AutoTrace.get().events.filter {
            it["token"] == "pt-user-finger-3" && it["event_id"] == "event_id_start_open_finger_pay_fail" }.map { it["code"] })
    }
}
