package com.oplus.pay.subscription.ui.out.setting

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import com.oplus.pay.R
import android.content.pm.PackageInfo
import com.oplus.pay.basic.util.device.DeviceInfoHelper
import com.oplus.pay.biz.model.BizExt
import com.oplus.pay.config.ConfigHelper
import com.oplus.pay.config.model.request.BizConfigParam
import com.platform.usercenter.sdk.verifysystembasic.AcVerifyAgent
import com.oplus.pay.safe.PassAccounts
import com.oplus.pay.safe.PassAccounts.idleUntil
import com.oplus.pay.safe.ui.PreBackPaymentPassActivity
import com.oplus.pay.subscription.model.QuickPaySettingSubscriptionExtra
import com.oplus.pay.test.PayTestRunner
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import java.time.Duration
import org.junit.Test
import org.junit.runner.RunWith
import org.json.JSONObject
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/**
 * Password update: on the quick-pay password screen "update password" checks the old password on the
 * password screen (auth-start/finish), then the set-password screen takes the new one twice and
 * update-finish keeps it on the server stand-in. Password reset: "forget password" asks the account
 * verification (with the risk-check ids of the server's config), then the new password twice.
 */
@RunWith(PayTestRunner::class)
class PreBackQuickPaySettingPassActivityTest {

    /** The password screen the app starts next (PreBackPaymentPassActivity), as Android would start it. */
    private fun screen(host: Activity): Activity {
        idleUntil { shadowOf(host).peekNextStartedActivity() != null }
        return Robolectric.buildActivity(PreBackPaymentPassActivity::class.java, shadowOf(host).nextStartedActivity).setup().get()
            .also { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200)) } // the handler's first view update
    }

    private fun type(root: Activity, code: String) {
        code.forEach { root.findViewById<View>(R.id::class.java.getField("button$it").getInt(null)).performClick() }
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun updateChecksTheOldPasswordAndKeepsTheNewOne() {
        val token = "user-modify-" + System.nanoTime()
        val account = PassAccounts.withPassword(token)
        val old = account.passwordDigest
        val extra = QuickPaySettingSubscriptionExtra(BizExt("CN", "", "", "", "pt-modify"), token)
        val intent = Intent(RuntimeEnvironment.getApplication(), PreBackQuickPaySettingPassActivity::class.java)
            .putExtra("extra_quick_pay_setting_params", extra)
        val activity = Robolectric.buildActivity(PreBackQuickPaySettingPassActivity::class.java, intent).setup().get()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3)) // the entry ignores taps within 2 s (of uptime)
        activity.findViewById<View>(R.id.update_password_layout).performClick()
        type(screen(activity), "135790")
        val set = screen(activity)
        type(set, "246802")
        type(set, "246802")
        idleUntil { set.findViewById<View>(R.id.opay_safe_center_pass_confirm).isEnabled }
        set.findViewById<View>(R.id.opay_safe_center_pass_confirm).performClick()
        idleUntil { account.passwordDigest != old && ShadowToast.getTextOfLatestToast() != null }
        assertNotEquals(old, account.passwordDigest)
        assertEquals(activity.getString(R.string.opay_paysub_modify_password_done), ShadowToast.getTextOfLatestToast())
    }

    /** The update's check of the old password sends the account's open id (none on this host) as its safe parameter's ouid, not the device model. */
    @Test
    fun updateSendsTheOuid() {
        val safeParam = PassAccounts.authFinishSafeParam { updateChecksTheOldPasswordAndKeepsTheNewOne() }
        assertEquals(DeviceInfoHelper.getOuid(), JSONObject(safeParam!!).getString("ouid"))
    }

    @Test
    fun forgetPasswordVerifiesTheAccountThenKeepsTheNewOne() {
        val token = "user-reset-" + System.nanoTime()
        val account = PassAccounts.withPassword(token).apply { idNumber = "11010519491231002X" }
        val old = account.passwordDigest
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app.packageManager).installPackage(PackageInfo().apply { packageName = "stub.account.app"; versionCode = 82400 })
        ConfigHelper.fetchBizConfig(BizConfigParam("", "CN", "", "")).observeForever { } // as the pay-centre home loads it
        idleUntil { ConfigHelper.getRiskAccountAuthInfo() != null }
        AcVerifyAgent.ticket = "acct-verify-1"
        try {
            val extra = QuickPaySettingSubscriptionExtra(BizExt("CN", "", "", "", "pt-reset"), token)
            val activity = Robolectric.buildActivity(PreBackQuickPaySettingPassActivity::class.java,
                Intent(app, PreBackQuickPaySettingPassActivity::class.java).putExtra("extra_quick_pay_setting_params", extra)).setup().get()
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
            activity.findViewById<View>(R.id.forget_password_layout).performClick()
            val set = screen(activity)
            type(set, "975312")
            type(set, "975312")
            idleUntil { set.findViewById<View>(R.id.opay_safe_center_pass_confirm).isEnabled }
            set.findViewById<View>(R.id.opay_safe_center_pass_confirm).performClick()
            idleUntil { account.passwordDigest != old }
            assertNotEquals(old, account.passwordDigest)
        } finally {
            AcVerifyAgent.ticket = null
        }
    }
}
