package com.oplus.pay.subscription.ui.quickpay

import account.ProcessTokenParams
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageInfo
import android.net.Uri
import android.os.Looper
import android.view.View
import com.oplus.pay.R
import com.oplus.pay.bank.ui.AddBankCardActivity
import com.oplus.pay.safe.PassAccounts
import com.oplus.pay.subscription.PayCentreSession
import com.oplus.pay.subscription.model.request.PayTypesParam
import com.oplus.pay.subscription.ui.subscription.TranslucentSubscriptionActivity
import com.oplus.pay.subscription.viewmodel.PayTypeListViewModel
import com.oplus.pay.test.PayTestRunner
import java.time.Duration
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import payserver.ChannelEndpoints
import payserver.PayServer
import subscription.repository.SubscriptionRepositoryImpl

/**
 * J11: the link /quickpayendirectentrance?key_payment_code= opens the link scene (QuickPayHomeFragment -> QuickPayProcessObserver):
 * the channel app's install check, the payment password, then the pay type's password-free opening: a channel app's is the
 * server's sign for the pay centre's session and the channel's sign page (once the channel reports the contract done, the
 * screen's poll finds it and the type is signed); a bank card's is the bank channel's add-card form for the holder's details.
 */
@RunWith(PayTestRunner::class)
class QuickPayLinkTest {

    private val app = RuntimeEnvironment.getApplication()

    /** Opens the link for [paymentCode] as the signed-in account (password 135790), starting each screen the app starts, until [done]. */
    private fun link(paymentCode: String, done: (Intent?) -> Boolean): Boolean {
        val account = PassAccounts.withPassword("TEST-TOKEN-1000000001") // the signed-in account, whom the home serves
        try {
            Robolectric.buildActivity(TranslucentSubscriptionActivity::class.java, Intent(Intent.ACTION_VIEW, Uri.parse("paycenter://com.atlas.nearme/quickpayendirectentrance?key_payment_code=$paymentCode"))
                .setClass(app, TranslucentSubscriptionActivity::class.java).putExtra("key_subscription_region_params", "CN")).setup()
            var typed = false
            val screens = mutableListOf<ActivityController<out Activity>>()
            val end = System.currentTimeMillis() + 30_000 // a long chain: menu, install check, password key, sign, the channel's page
            while (System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
                val started = shadowOf(app).nextStartedActivity
                if (done(started)) return typed
                started?.component?.let { screens += Robolectric.buildActivity(Class.forName(it.className).asSubclass(Activity::class.java), started).setup() }
                // the channel's sign page: the user signs there, the channel reports it, and the screen polls on its return
                started?.data?.getQueryParameter("contractCode")?.let { ChannelEndpoints.freePwdSigned(it); screens.last().pause().resume() }
                val panel = ShadowDialog.getLatestDialog()
                if (!typed && panel?.findViewById<View>(R.id.button1) != null) {
                    typed = true
                    "135790".forEach { panel.findViewById<View>(R.id::class.java.getField("button$it").getInt(null)).performClick() }
                }
                Thread.sleep(10)
            }
            throw AssertionError("not done, password typed: $typed")
        } finally {
            account.passwordDigest = null
        }
    }

    @Test
    fun linkSignsThroughTheInstalledChannelAppAfterThePassword() {
        val before = PayServer.shared().calls().size // calls of earlier tests in this JVM stay in the log
        val account = PayServer.shared().state().account("TEST-TOKEN-1000000001")
        shadowOf(app.packageManager).installPackage(PackageInfo().apply { packageName = "com.eg.android.AlipayGphone" })
        try {
            assertTrue(link("alipay") { "alipay" in account.quickPaySigned })
            assertTrue(PayServer.shared().calls().drop(before).contains("/api/app/free-pwd/v2/sign"))
            val token = PayCentreSession.await(SubscriptionRepositoryImpl().getProcessToken(ProcessTokenParams(account.token, "CN")))!!.processToken!!
            val types = PayCentreSession.await(PayTypeListViewModel().getPayTypes(PayTypesParam(token, "", "", "CN", "CNY", "")))
            assertEquals(listOf("alipay"), types!!.userBindPayments!!.map { it.paymentCode })
        } finally {
            account.quickPaySigned.remove("alipay")
        }
    }

    @Test
    fun bankCardLinkOpensTheBankChannelsAddCardFormAfterThePassword() {
        var form: Intent? = null
        assertTrue(link("bankplatform") { started -> started?.takeIf { it.component?.className == AddBankCardActivity::class.java.name }?.also { form = it } != null })
        val info = JSONObject(form!!.getStringExtra("extra_auto_debit_info_params")!!)
        assertEquals("bankplatform", info.getString("payType"))
        assertTrue(PayServer.shared().state().sessions.containsKey(info.getString("processToken"))) // the pay centre's session
    }
}
