package com.oplus.pay.subscription.ui.quickpay

import android.app.Activity
import android.content.Intent
import android.content.pm.PackageInfo
import android.net.Uri
import android.os.Looper
import android.view.View
import com.oplus.pay.R
import com.oplus.pay.safe.PassAccounts
import com.oplus.pay.subscription.ui.subscription.TranslucentSubscriptionActivity
import com.oplus.pay.test.PayTestRunner
import java.time.Duration
import org.junit.Assert.assertEquals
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
    @Test
    fun linkSignsThroughTheInstalledChannelAppAfterThePassword() {
        val app = RuntimeEnvironment.getApplication()
        val before = PayServer.shared().calls().size // calls of earlier tests in this JVM stay in the log
        val account = PassAccounts.withPassword("TEST-TOKEN-1000000001") // the signed-in account, whom the home serves
        shadowOf(app.packageManager).installPackage(PackageInfo().apply { packageName = "com.eg.android.AlipayGphone" })
        try {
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
                    "135790".forEach { panel.findViewById<View>(R.id::class.java.getField("button$it").getInt(null)).performClick() }
                }
                Thread.sleep(10)
            }
            assertEquals(listOf(true, true), listOf(typed, signed()))
        } finally {
            account.passwordDigest = null
        }
    }
}
