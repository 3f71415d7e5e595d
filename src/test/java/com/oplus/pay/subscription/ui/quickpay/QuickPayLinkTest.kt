package com.oplus.pay.subscription.ui.quickpay

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.content.pm.PackageInfo
import android.net.Uri
import android.os.Looper
import android.view.View
import android.widget.TextView
import com.oplus.pay.R
import com.oplus.pay.safe.PassAccounts
import com.oplus.pay.subscription.ui.subscription.TranslucentSubscriptionActivity
import com.oplus.pay.test.PayTestRunner
import com.platform.usercenter.sdk.verifysystembasic.AcVerifyAgent
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import payserver.PayServer

/** J11: the link /quickpayendirectentrance?key_payment_code= opens the link scene (QuickPayHomeFragment -> QuickPayProcessObserver): the channel app's install check, the payment password, then the server's password-free sign. */
@RunWith(PayTestRunner::class)
class QuickPayLinkTest {
    /** Opens the link, starts each activity the app starts, hands the password panel to [onPanel] once; returns whether the sign was asked for. */
    private fun openLinkUntilSigned(onPanel: (Dialog) -> Unit): Boolean {
        val app = RuntimeEnvironment.getApplication()
        val before = PayServer.shared().calls().size // calls of earlier tests in this JVM stay in the log
        shadowOf(app.packageManager).installPackage(PackageInfo().apply { packageName = "com.eg.android.AlipayGphone" })
        Robolectric.buildActivity(TranslucentSubscriptionActivity::class.java, Intent(Intent.ACTION_VIEW, Uri.parse("paycenter://com.atlas.nearme/quickpayendirectentrance?key_payment_code=alipay"))
            .setClass(app, TranslucentSubscriptionActivity::class.java).putExtra("key_subscription_region_params", "CN")).setup()
        var typed = false
        val signed = { PayServer.shared().calls().drop(before).contains("/api/app/free-pwd/v2/sign") }
        val end = System.currentTimeMillis() + 30_000 // a long chain: menu, install check, password key, sign
        while (!signed() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            val started = shadowOf(app).nextStartedActivity
            started?.component?.let { Robolectric.buildActivity(Class.forName(it.className).asSubclass(Activity::class.java), started).setup() }
            val panel = ShadowDialog.getLatestDialog()
            if (!typed && panel?.findViewById<View>(R.id.button1) != null) {
                typed = true
                onPanel(panel)
            }
            Thread.sleep(10)
        }
        return typed && signed()
    }

    private fun type(panel: Dialog, vararg codes: String) = codes.forEach { code ->
        code.forEach { panel.findViewById<View>(R.id::class.java.getField("button$it").getInt(null)).performClick() }
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun linkSignsThroughTheInstalledChannelAppAfterThePassword() {
        val account = PassAccounts.withPassword("TEST-TOKEN-1000000001") // the signed-in account, whom the home serves
        try {
            assertTrue(openLinkUntilSigned { type(it, "135790") })
        } finally {
            account.passwordDigest = null
        }
    }

    /** Without a password (real-named, the account check passing) the panel creates one: a mismatching confirmation is refused, then the server keeps it and the sign goes on. */
    @Test
    fun linkWithoutPasswordCreatesOneThenSigns() {
        val app = RuntimeEnvironment.getApplication()
        val account = PayServer.shared().state().account("TEST-TOKEN-1000000001").apply { passwordDigest = null; idNumber = "11010519491231002X" }
        shadowOf(app.packageManager).installPackage(PackageInfo().apply { packageName = "stub.account.app"; versionCode = 82400 })
        AcVerifyAgent.ticket = "acct-verify-2"
        try {
            assertTrue(openLinkUntilSigned { panel ->
                type(panel, "246810", "246813")
                assertEquals(app.getString(R.string.opay_safe_confirm_input_not_same_pass), panel.findViewById<TextView>(R.id.opay_safe_center_pass_error_tip).text.toString())
                type(panel, "246813", "246813")
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600)) // the button ignores taps within 500 ms (of uptime)
                panel.findViewById<View>(R.id.opay_safe_center_pass_confirm).performClick()
            })
            assertNotNull(account.passwordDigest)
        } finally {
            account.passwordDigest = null
            account.idNumber = null
            AcVerifyAgent.ticket = null
        }
    }
}
