package com.oplus.pay.subscription.ui.quickpay

import android.app.Application
import android.content.ComponentName
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ApplicationInfo
import android.content.pm.ResolveInfo
import android.content.pm.ServiceInfo
import android.hardware.fingerprint.FingerprintManager
import android.os.Looper
import androidx.appcompat.app.AlertDialog
import android.view.View
import com.oplus.pay.R
import com.oplus.pay.basic.Status
import com.oplus.pay.safe.PassAccounts
import com.oplus.pay.safe.usecase.PaymentPassUseCase
import org.junit.Assert.assertNotNull
import org.robolectric.shadows.ShadowToast
import payserver.Account
import com.normelia.fido2sdk.common.Fido2SdkActivity
import com.oplus.pay.safe.usecase.PasskeyUseCase
import com.oplus.pay.subscription.model.OpenFingerPayExtra
import com.oplus.pay.test.PayTestRunner
import com.platform.usercenter.trace.rumtime.AutoTrace
import fido2.device.Fido2ClientActivity
import fido2.device.Fido2ClientService
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowFingerprintManager
import payserver.PayServer
import java.time.Duration

/**
 * J12: opening fingerprint pay (OpenFingerPayActivity -> OpenFingerPayObserver -> OpenFingerPayViewModel
 * -> SettingQuickPayUseCase -> QuickPayPasskeyUseCase) first asks the device's FIDO2 client whether a
 * fingerprint authenticator is there; without one the screen closes, nothing is bound. With one, the
 * bind dialog's "enable" opens the password panel (randomId from /Assets/provider), then registers
 * (reg-start, the client's authenticator, reg-finish) and the server reads the fingerprint VALID.
 */
@RunWith(PayTestRunner::class)
class OpenFingerPayActivityTest {
    private val app: Application = RuntimeEnvironment.getApplication()

    @After
    fun resetDevice() {
        Fido2SdkActivity.status = 11
        PasskeyUseCase::class.java.getDeclaredField("supportPasskey").apply { isAccessible = true }.setBoolean(null, false)
    }

    /** Installs the device's FIDO2 client app (a system app): its FIDO_OPERATION activity and bound service. */
    private fun installFido2Client() {
        val appInfo = ApplicationInfo().apply { packageName = "com.fido2.client"; flags = ApplicationInfo.FLAG_SYSTEM }
        val type = "application/fido.fido2_client+json"
        shadowOf(app.packageManager).addResolveInfoForIntent(Intent("org.fidoalliance.intent.FIDO_OPERATION").setType(type),
            ResolveInfo().apply { activityInfo = ActivityInfo().apply { packageName = appInfo.packageName; name = Fido2ClientActivity::class.java.name; applicationInfo = appInfo } })
        shadowOf(app.packageManager).addResolveInfoForIntent(Intent("org.fidoalliance.aidl.FIDO_OPERATION").setType(type),
            ResolveInfo().apply { serviceInfo = ServiceInfo().apply { packageName = appInfo.packageName; name = Fido2ClientService::class.java.name; applicationInfo = appInfo } })
        shadowOf(app).setComponentNameAndServiceForBindService(ComponentName(appInfo.packageName, Fido2ClientService::class.java.name),
            Robolectric.setupService(Fido2ClientService::class.java).onBind(null))
        Shadow.extract<ShadowFingerprintManager>(app.getSystemService(FingerprintManager::class.java)).setIsHardwareDetected(true)
    }

    /** Idles the main looper and starts what the app starts, as Android would (the SDK's screen and, for its result, the client's activity). */
    private fun idleUntil(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!done() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            val started = shadowOf(app).nextStartedActivity
            if (started?.component?.className == Fido2SdkActivity::class.java.name) {
                val sdk = Robolectric.buildActivity(Fido2SdkActivity::class.java, started).setup().get()
                val request = shadowOf(sdk).nextStartedActivityForResult.intent
                val client = Robolectric.buildActivity(Fido2ClientActivity::class.java, request).setup().get()
                shadowOf(sdk).receiveResult(request, shadowOf(client).resultCode, shadowOf(client).resultIntent)
            }
            Thread.sleep(10)
        }
    }

    private fun open(token: String, processToken: String): OpenFingerPayActivity {
        PayServer.shared()
        val extra = OpenFingerPayExtra(token, "2031", "wxpay", "CN", "CNY", processToken)
        val intent = Intent(app, OpenFingerPayActivity::class.java).putExtra("extra_open_finger_quick_pay_params", extra)
        return Robolectric.buildActivity(OpenFingerPayActivity::class.java, intent).setup().get()
    }

    @Test
    fun withoutAnAuthenticatorTheScreenClosesWithoutBinding() {
        val activity = open("user-finger-1", "pt-finger-1")
        idleUntil { activity.isFinishing }
        assertTrue(activity.isFinishing)
        assertNull(ShadowDialog.getLatestDialog())
        assertEquals(listOf("event_id_start_open_finger_pay", "event_id_start_open_finger_pay_cancel"),
            AutoTrace.get().events.filter { it["token"] == "pt-finger-1" }.map { it["event_id"] })
    }

    /** An account with the payment password 135790 and a signed quick pay. */
    private fun accountWithPassword(token: String): Account =
        PassAccounts.withPassword(token).apply { quickPaySigned.add("wxpay") }

    /** Opens fingerprint pay for [token], enables it in the bind dialog and types the password; [authenticator] answers the registration. */
    private fun enable(token: String, authenticator: Int): OpenFingerPayActivity {
        installFido2Client()
        Fido2SdkActivity.status = 0
        val activity = open(token, "pt-$token")
        idleUntil { ShadowDialog.getLatestDialog()?.isShowing == true }
        Fido2SdkActivity.status = authenticator
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idleUntil { ShadowDialog.getLatestDialog()?.findViewById<View>(R.id.button1) != null }
        val panel = ShadowDialog.getLatestDialog()
        "135790".forEach { panel.findViewById<View>(R.id::class.java.getField("button$it").getInt(null)).performClick() }
        idleUntil { activity.isFinishing }
        return activity
    }

    @Test
    fun withAFingerprintOpeningRegistersThroughTheClientAndTheServer() {
        val account = accountWithPassword("user-finger-2")
        assertTrue(enable("user-finger-2", 0).isFinishing)
        assertNotNull(account.fingerprintCredential)
        assertEquals("Fingerprint payment enabled", ShadowToast.getTextOfLatestToast())
        val status = PaymentPassUseCase().queryPassAndFingerStatus("user-finger-2", "CN").apply { observeForever { } }
        idleUntil { status.value?.status == Status.SUCCESS }
        assertEquals("VALID", status.value!!.data!!.fingerprintStatus)
    }

    /** The user cancels at the fingerprint prompt (client status 3): the registration fails as 503, nothing is bound. */
    @Test
    fun aRefusedRegistrationBindsNothing() {
        val account = accountWithPassword("user-finger-3")
        assertTrue(enable("user-finger-3", 3).isFinishing)
        assertNull(account.fingerprintCredential)
        assertEquals(listOf("503"), AutoTrace.get().events.filter {
            it["token"] == "pt-user-finger-3" && it["event_id"] == "event_id_start_open_finger_pay_fail" }.map { it["code"] })
    }
}
