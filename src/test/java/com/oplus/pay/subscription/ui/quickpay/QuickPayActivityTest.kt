package com.oplus.pay.subscription.ui.quickpay

import android.app.Activity
import android.content.Intent
import android.content.pm.PackageInfo
import android.net.Uri
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import com.oplus.pay.R
import com.oplus.pay.safe.PassAccounts
import com.oplus.pay.subscription.PayCentreSession
import com.oplus.pay.subscription.PayCentreSession.Companion.waitFor
import com.oplus.pay.subscription.model.QuickPaySubscriptionExtra
import com.oplus.pay.subscription.ui.subscription.TranslucentSubscriptionActivity
import com.oplus.pay.test.PayTestRunner
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import payserver.PayServer
import java.time.Duration

/** J11 (pay centre): the quick-pay menu's start opens QuickPayActivity; its nav-graph home opens the pay-type list with the account's signed and signable types from the server. */
@RunWith(PayTestRunner::class)
class QuickPayActivityTest {

    @Test
    fun payTypeListSceneShowsTheAccountsQuickPayTypes() {
        val session = PayCentreSession("qplist")
        session.account.quickPaySigned.add("alipay")
        val caller = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        val launcher = caller.activityResultRegistry.register("qp", ActivityResultContracts.StartActivityForResult()) {}
        QuickPayActivity.start(caller, QuickPayScene.QUICK_PAY_PAY_TYPE_LIST_SCENE.value, null, QuickPaySubscriptionExtra(session.extra.bizExt, session.user), launcher)
        val activity = Robolectric.buildActivity(QuickPayActivity::class.java, shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity).setup().get()
        fun list(id: Int) = activity.findViewById<RecyclerView>(id)
        waitFor("pay types") { list(R.id.opay_paysub_paytypelist_signed_list)?.childCount == 1 && list(R.id.opay_paysub_paytypelist_support_list)?.childCount == 2 }
        assertEquals("Alipay", list(R.id.opay_paysub_paytypelist_signed_list).getChildAt(0).findViewById<TextView>(R.id.opay_paysub_signed_list_common_paytype).text.toString())
    }

    /** The link /quickpayendirectentrance?key_payment_code= opens the link scene (QuickPayHomeFragment -> QuickPayProcessObserver): the channel app's install check, the payment password, then the server's password-free sign. */
    @Test
    fun linkSignsThroughTheInstalledChannelAppAfterThePassword() {
        val app = RuntimeEnvironment.getApplication()
        val account = PassAccounts.withPassword("TEST-TOKEN-1000000001") // the signed-in account, whom the home serves
        shadowOf(app.packageManager).installPackage(PackageInfo().apply { packageName = "com.eg.android.AlipayGphone" })
        try {
            Robolectric.buildActivity(TranslucentSubscriptionActivity::class.java, Intent(Intent.ACTION_VIEW, Uri.parse("paycenter://com.atlas.nearme/quickpayendirectentrance?key_payment_code=alipay"))
                .setClass(app, TranslucentSubscriptionActivity::class.java).putExtra("key_subscription_region_params", "CN")).setup()
            var typed = false
            val signed = { PayServer.shared().calls().contains("/api/app/free-pwd/v2/sign") }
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
