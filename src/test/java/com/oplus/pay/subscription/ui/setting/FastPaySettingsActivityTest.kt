package com.oplus.pay.subscription.ui.setting

import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageInfo
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import com.oplus.pay.R
import com.oplus.pay.basic.util.device.DeviceInfoHelper
import com.oplus.pay.biz.model.BizExt
import com.oplus.pay.config.ConfigHelper
import com.oplus.pay.config.model.request.BizConfigParam
import com.oplus.pay.safe.PassAccounts
import com.oplus.pay.settings.api.model.SettingsExtra
import com.oplus.pay.settings.ui.SettingActivity
import com.oplus.pay.subscription.model.QuickPaySettingSubscriptionExtra
import com.oplus.pay.subscription.PayCentreSession
import com.oplus.pay.subscription.PayCentreSession.Companion.waitFor
import com.oplus.pay.subscription.PaySubscriptionManager
import com.oplus.pay.test.PayTestRunner
import com.platform.usercenter.sdk.verifysystembasic.AcVerifyAgent
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.json.JSONObject
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.time.Duration
import payserver.Account
import payserver.SubscriptionEndpoints

/** In the pay centre, the pay-type entry opens the fast-pay settings (nav graph home -> info), showing the account's quick-pay types; the switch makes the shown one the default. */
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

    /** The info page: in the settings' pay-setting scene the password row opens its dialog; in the subscription scene the close row opens the close page; its confirm asks again, then the password panel, and the server stand-in turns quick pay off. */
    @Test
    fun infoPageOpensThePasswordDialogAndClosesQuickPay() {
        val app = RuntimeEnvironment.getApplication()
        val token = "user-info-" + System.nanoTime()
        val account = PassAccounts.withPassword(token).apply { quickPaySigned.add("alipay") }
        val extra = QuickPaySettingSubscriptionExtra(BizExt("CN", "", "", "", "pt-info"), token)
        passwordDialog(extra)

        val caller = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        val launcher = caller.activityResultRegistry.register("info", ActivityResultContracts.StartActivityForResult()) {}
        QuickPaySettingInfoActivity.launch(caller, QuickPaySettingScene.SUBSCRIPTION_SETTING_SCENE, null, extra, launcher)
        val info = Robolectric.buildActivity(QuickPaySettingInfoActivity::class.java, shadowOf(app).nextStartedActivity).setup().get()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100)) // the row ignores taps within 2 s (of uptime)
        info.findViewById<View>(R.id.close_quick_pay).performClick()
        waitFor("close page") { ShadowDialog.getLatestDialog()?.findViewById<View>(R.id.confirm_close) != null }
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.confirm_close).performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        waitFor("password panel") { ShadowDialog.getLatestDialog()?.findViewById<View>(R.id.button1) != null }
        val panel = ShadowDialog.getLatestDialog()
        "135790".forEach { panel.findViewById<View>(R.id::class.java.getField("button$it").getInt(null)).performClick() }
        waitFor("quick pay off") { account.quickPaySigned.isEmpty() && info.isFinishing }
    }

    /** Fingerprint pay's close: with fingerprint pay open the info page's fingerprint switch is on; turning it off and confirming has the server remove it, the switch stays off. */
    @Test
    fun fingerprintSwitchClosesFingerprintPay() {
        val app = RuntimeEnvironment.getApplication()
        val token = "user-fclose-" + System.nanoTime()
        val account = PassAccounts.withPassword(token).apply { quickPaySigned.add("alipay"); fingerprintCredential = "fp-$token" }
        PassAccounts.installFido2Client()
        try {
            val caller = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
            val launcher = caller.activityResultRegistry.register("finger", ActivityResultContracts.StartActivityForResult()) {}
            QuickPaySettingInfoActivity.launch(caller, QuickPaySettingScene.SUBSCRIPTION_SETTING_SCENE, null,
                QuickPaySettingSubscriptionExtra(BizExt("CN", "", "", "", "pt-fclose"), token), launcher)
            val info = Robolectric.buildActivity(QuickPaySettingInfoActivity::class.java, shadowOf(app).nextStartedActivity).setup().get()
            val switch = info.findViewById<android.widget.CompoundButton>(R.id.btn_switch_quick)
            waitFor("fingerprint on") { switch.isShown && switch.isChecked }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100)) // the switch ignores taps within 1 s
            switch.performClick()
            val confirm = app.getString(R.string.opay_paysub_close_confirm)
            waitFor("close dialog") { (ShadowDialog.getLatestDialog() as? AlertDialog)?.getButton(DialogInterface.BUTTON_POSITIVE)?.text == confirm }
            (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
            waitFor("fingerprint removed") { account.fingerprintCredential == null }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000))
            assertFalse(switch.isChecked)
        } finally {
            PassAccounts.resetFido2()
        }
    }

    /** The settings' password row (quick pay on) opens its dialog: update and forget. */
    private fun passwordDialog(extra: QuickPaySettingSubscriptionExtra): android.app.Dialog {
        val app = RuntimeEnvironment.getApplication()
        val settings = Robolectric.buildActivity(SettingActivity::class.java, Intent(app, SettingActivity::class.java)
            .putExtra("settings_extra", SettingsExtra("", "", "", extra.bizExt!!, extra.token!!))).setup().get()
        waitFor("quick pay on") { settings.findViewById<TextView>(R.id.tv_add_quick)?.text == app.getString(R.string.opay_paysub_quick_pay_management) }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100))
        settings.findViewById<View>(R.id.constraint_password).performClick()
        waitFor("password dialog") { ShadowDialog.getLatestDialog()?.findViewById<View>(R.id.update_password_layout) != null }
        return ShadowDialog.getLatestDialog().also { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100)) } // rows ignore taps within 2 s
    }

    /** The password panel once it shows [title]; [codes] typed on its keypad. */
    private fun typeOnPanel(title: Int, vararg codes: String): android.app.Dialog {
        val text = RuntimeEnvironment.getApplication().getString(title)
        waitFor(text) { ShadowDialog.getLatestDialog()?.findViewById<TextView>(R.id.opay_safe_center_pass_title)?.text?.toString() == text }
        return ShadowDialog.getLatestDialog().apply {
            codes.forEach { code -> code.forEach { findViewById<View>(R.id::class.java.getField("button$it").getInt(null)).performClick() }; shadowOf(Looper.getMainLooper()).idle() }
        }
    }

    /** On the set panel, [refused] is turned down with [tip]; [code] typed twice is confirmed and the server keeps it. */
    private fun setNewPassword(account: Account, refused: Array<String>, tip: Int, code: String) {
        val old = account.passwordDigest
        val set = typeOnPanel(R.string.opay_safe_set_quick_pay_pass, *refused)
        assertEquals(set.context.getString(tip), set.findViewById<TextView>(R.id.opay_safe_center_pass_error_tip).text.toString())
        typeOnPanel(R.string.opay_safe_set_quick_pay_pass, code, code)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600)) // the button ignores taps within 500 ms (of uptime)
        set.findViewById<View>(R.id.opay_safe_center_pass_confirm).performClick()
        waitFor("new password kept") { account.passwordDigest != old }
    }

    /** Password update from the dialog: "update" checks the old password, then a weak new one is refused and the next kept (update-finish). */
    @Test
    fun passwordDialogUpdatesThePassword() {
        val token = "user-update-" + System.nanoTime()
        val account = PassAccounts.withPassword(token).apply { quickPaySigned.add("alipay") }
        passwordDialog(QuickPaySettingSubscriptionExtra(BizExt("CN", "", "", "", "pt-update"), token)).findViewById<View>(R.id.update_password_layout).performClick()
        typeOnPanel(R.string.opay_safe_payment_pass_auth, "135790")
        setNewPassword(account, arrayOf("123456"), R.string.opay_safe_set_quick_pay_pass_tip, "975310")
    }

    /** The update's check of the old password sends the update's safe parameter (scene and the account's open id, none on this host). */
    @Test
    fun passwordUpdateSendsItsSafeParam() {
        val safeParam = PassAccounts.authFinishSafeParam { passwordDialogUpdatesThePassword() }
        assertEquals(DeviceInfoHelper.getOuid(), JSONObject(safeParam!!).getString("ouid"))
    }

    /** Password reset from the dialog: "forget" asks the account verification (risk-check ids of the server's config), then a mismatching confirmation is refused and the new password kept (reset-finish). */
    @Test
    fun passwordDialogResetsThePassword() {
        val app = RuntimeEnvironment.getApplication()
        val token = "user-forget-" + System.nanoTime()
        val account = PassAccounts.withPassword(token).apply { quickPaySigned.add("alipay"); idNumber = "11010519491231002X" }
        shadowOf(app.packageManager).installPackage(PackageInfo().apply { packageName = "stub.account.app"; versionCode = 82400 })
        ConfigHelper.fetchBizConfig(BizConfigParam("", "CN", "", "")).observeForever { } // as the pay-centre home loads it
        waitFor("risk check ids") { ConfigHelper.getRiskAccountAuthInfo() != null }
        AcVerifyAgent.ticket = "acct-verify-3"
        try {
            passwordDialog(QuickPaySettingSubscriptionExtra(BizExt("CN", "", "", "", "pt-forget"), token)).findViewById<View>(R.id.forget_password_layout).performClick()
            setNewPassword(account, arrayOf("864200", "864201"), R.string.opay_safe_confirm_input_not_same_pass, "864200")
        } finally {
            AcVerifyAgent.ticket = null
        }
    }
}
