/*
 * Shared helpers for the safe-centre tests: they drive the app's own use cases and screens against
 * PayServer and pump Robolectric's main looper until a condition holds. withPassword runs the
 * set-password flow (setting start, encryption under the given randomId, create finish) and waits
 * until the server account holds a password digest. typeOnPanel and openFingerPay then press
 * keypad buttons that they look up by reflection on R.id. The FIDO2 helpers change static state:
 * Fido2SdkActivity.status, PasskeyUseCase's supportPasskey flag and the package manager's resolve
 * entries. So resetFido2 or installFido2Client must run before a flow, and idleWithFido2Until
 * plays out the activity starts that Robolectric only records.
 */
package com.oplus.pay.safe

import android.app.Dialog
import android.content.ComponentName
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ApplicationInfo
import android.content.pm.ResolveInfo
import android.content.pm.ServiceInfo
import android.hardware.fingerprint.FingerprintManager
import android.os.Looper
import android.view.View
import androidx.appcompat.app.AlertDialog
import app.pay.param.PassSettingStartParam
import com.normelia.fido2sdk.common.Fido2SdkActivity
import com.oplus.pay.R
import com.oplus.pay.basic.Status
import com.oplus.pay.safe.repository.SafeCenterRepository
import com.oplus.pay.safe.usecase.PasskeyUseCase
import com.oplus.pay.safe.usecase.PaymentPassUseCase
import com.oplus.pay.subscription.model.OpenFingerPayExtra
import com.oplus.pay.subscription.ui.quickpay.OpenFingerPayActivity
import fido2.device.Fido2ClientActivity
import fido2.device.Fido2ClientService
import java.time.Duration
import java.util.concurrent.atomic.AtomicReference
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowFingerprintManager
import payserver.Account
import payserver.PayServer

/** Test accounts on the server stand-in with the payment password 135790 (key derived under [randomId]), and fingerprint pay. */
object PassAccounts {
    const val RANDOM_ID = "1000000001" // the signed-in account's ssoid, the panel's randomId

    /**
     * Polls [done] for up to 10 seconds of wall time. Each round moves the main looper's clock on
     * by 50 ms so posted and delayed work runs, and the short real sleep lets background work such
     * as network calls progress. On timeout it returns silently, so the caller's later assertions
     * or !! are what fail.
     */
    fun idleUntil(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!done() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            Thread.sleep(10)
        }
    }

    /** Types [code] on the pay-scene password panel once it shows; returns the panel. */
    fun typeOnPanel(code: String): Dialog {
        // Waits until the panel's keypad is inflated; typing earlier would find no button views.
        idleUntil { ShadowDialog.getLatestDialog()?.findViewById<View>(R.id.button1) != null }
        // Each character c is mapped by reflection to the field R.id.buttonc, so code must hold
        // digits only; any other character has no such field and the lookup throws.
        return ShadowDialog.getLatestDialog().apply { code.forEach { findViewById<View>(R.id::class.java.getField("button$it").getInt(null)).performClick() } }
    }

    /**
     * Gives [token]'s account on PayServer the password 135790 through the app's own set flow and
     * returns that account. Each step's LiveData gets a no-op observer so that it becomes active
     * and does its work; the helper then waits for its value.
     */
    fun withPassword(token: String, randomId: String = RANDOM_ID): Account {
        val account = PayServer.shared().state().account(token)
        val useCase = PaymentPassUseCase()
        val start = SafeCenterRepository().startPassSettingByCode(PassSettingStartParam("pay", token,
            deviceInfo = useCase.buildDeviceInfoParam(), action = "CREATE", countryCode = "CN")).apply { observeForever { } }
        // The setting start must succeed before its publicKey and pwdTicket are read; if it timed
        // out, the !! below throw.
        idleUntil { start.value?.status == Status.SUCCESS }
        val cipher = useCase.encryptPassInfo("135790", randomId, start.value!!.data!!.publicKey!!).apply { observeForever { } }
        idleUntil { cipher.value != null }
        // The create-finish result is never read; completion is detected instead on the server
        // account, once its passwordDigest is set.
        useCase.checkPassResult(token, cipher.value!!, start.value!!.data!!.pwdTicket!!, "CN").observeForever { }
        idleUntil { account.passwordDigest != null }
        return account
    }

    /** Runs [block] and returns the safe parameter of the last password auth-finish it sent (the stand-in's endpoint wrapped meanwhile). */
    fun authFinishSafeParam(block: () -> Unit): String? {
        // Reaches PayServer's private endpoint map by reflection so that one route can be wrapped
        // while [block] runs.
        @Suppress("UNCHECKED_CAST")
        val endpoints = PayServer::class.java.getDeclaredField("endpoints").apply { isAccessible = true }
            .get(PayServer.shared()) as MutableMap<String, PayServer.Endpoint>
        val path = "/api/password/v1/auth-finish"
        val served = endpoints.getValue(path)
        val safeParam = AtomicReference<String?>()
        // The wrapper records the request's safeParam and then lets the original endpoint answer,
        // so the flow under test gets its usual reply; if several auth-finish calls are made, the
        // last one's value is kept.
        endpoints[path] = PayServer.Endpoint { call -> safeParam.set(call.str("safeParam")); served.answer(call) }
        try {
            block()
        } finally {
            // Restored in finally, so a failing block doesn't leave the wrapper on the shared
            // server for later tests.
            endpoints[path] = served
        }
        // Null when block sent no auth-finish request.
        return safeParam.get()
    }

    /** The device as before the FIDO2 client's install: its authenticator answers "not supported", no support is remembered. */
    fun resetFido2() {
        // Both values are static and carry over from one test to the next unless they are reset
        // here.
        Fido2SdkActivity.status = 11
        PasskeyUseCase::class.java.getDeclaredField("supportPasskey").apply { isAccessible = true }.setBoolean(null, false)
    }

    /** Installs the device's FIDO2 client app (a system app): its FIDO_OPERATION activity and bound service; its authenticator answers. */
    fun installFido2Client() {
        val app = RuntimeEnvironment.getApplication()
        // FLAG_SYSTEM marks the client package as a system app.
        val appInfo = ApplicationInfo().apply { packageName = "com.fido2.client"; flags = ApplicationInfo.FLAG_SYSTEM }
        val type = "application/fido.fido2_client+json"
        // Registers the client activity for the FIDO_OPERATION intent with this MIME type; the
        // resolve entry matches only an intent with the same action and type.
        shadowOf(app.packageManager).addResolveInfoForIntent(Intent("org.fidoalliance.intent.FIDO_OPERATION").setType(type),
            ResolveInfo().apply { activityInfo = ActivityInfo().apply { packageName = appInfo.packageName; name = Fido2ClientActivity::class.java.name; applicationInfo = appInfo } })
        // The same client package also resolves as the bound service for the aidl action with the
        // same type.
        shadowOf(app.packageManager).addResolveInfoForIntent(Intent("org.fidoalliance.aidl.FIDO_OPERATION").setType(type),
            ResolveInfo().apply { serviceInfo = ServiceInfo().apply { packageName = appInfo.packageName; name = Fido2ClientService::class.java.name; applicationInfo = appInfo } })
        // Binding to the service's component hands back the binder of a Fido2ClientService built
        // by Robolectric, so bindService connects inside the test process.
        shadowOf(app).setComponentNameAndServiceForBindService(ComponentName(appInfo.packageName, Fido2ClientService::class.java.name),
            Robolectric.setupService(Fido2ClientService::class.java).onBind(null))
        Shadow.extract<ShadowFingerprintManager>(app.getSystemService(FingerprintManager::class.java)).setIsHardwareDetected(true)
        // Set last, once the resolve entries, binder and fingerprint hardware are in place.
        Fido2SdkActivity.status = 0
    }

    /** As [idleUntil], and starts what the app starts, as Android would (the FIDO2 SDK's screen and, for its result, the client's activity). */
    fun idleWithFido2Until(done: () -> Boolean) {
        val app = RuntimeEnvironment.getApplication()
        val end = System.currentTimeMillis() + 10_000
        while (!done() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            // nextStartedActivity removes the intent it returns, so each start is handled once;
            // starts of any other activity are consumed and ignored.
            val started = shadowOf(app).nextStartedActivity
            if (started?.component?.className == Fido2SdkActivity::class.java.name) {
                val sdk = Robolectric.buildActivity(Fido2SdkActivity::class.java, started).setup().get()
                // The SDK screen's for-result request is used to build a Fido2ClientActivity, and
                // the client's result code and intent are fed back to the SDK screen through
                // receiveResult.
                val request = shadowOf(sdk).nextStartedActivityForResult.intent
                val client = Robolectric.buildActivity(Fido2ClientActivity::class.java, request).setup().get()
                shadowOf(sdk).receiveResult(request, shadowOf(client).resultCode, shadowOf(client).resultIntent)
            }
            Thread.sleep(10)
        }
    }

    /** Opens fingerprint pay (OpenFingerPayActivity) for [token]'s account (password and a signed quick pay), with the client installed: enables it in the bind dialog and
     *  types the password; [authenticator] answers the registration. */
    fun openFingerPay(token: String, authenticator: Int = 0): OpenFingerPayActivity {
        // The client is installed before the screen starts, so the app finds it from the first
        // check.
        installFido2Client()
        // Creates PayServer's shared instance before the screen sends its requests.
        PayServer.shared()
        val extra = OpenFingerPayExtra(token, "2031", "wxpay", "CN", "CNY", "pt-$token")
        val intent = Intent(RuntimeEnvironment.getApplication(), OpenFingerPayActivity::class.java).putExtra("extra_open_finger_quick_pay_params", extra)
        val activity = Robolectric.buildActivity(OpenFingerPayActivity::class.java, intent).setup().get()
        // The first dialog to show is the bind dialog; its positive button enables fingerprint
        // pay.
        idleWithFido2Until { ShadowDialog.getLatestDialog()?.isShowing == true }
        // The requested authenticator answer is set only after the bind dialog shows, so the
        // screen's earlier steps see status 0 from the install, and it goes back to 0 at the end.
        Fido2SdkActivity.status = authenticator
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // After enabling, the password panel opens and the six digits are typed on its keypad.
        idleWithFido2Until { ShadowDialog.getLatestDialog()?.findViewById<View>(R.id.button1) != null }
        val panel = ShadowDialog.getLatestDialog()
        "135790".forEach { panel.findViewById<View>(R.id::class.java.getField("button$it").getInt(null)).performClick() }
        // The activity finishing marks the end of the flow, whatever its result.
        idleWithFido2Until { activity.isFinishing }
        Fido2SdkActivity.status = 0
        return activity
    }
}
