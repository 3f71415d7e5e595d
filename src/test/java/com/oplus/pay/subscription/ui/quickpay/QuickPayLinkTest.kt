package com.oplus.pay.subscription.ui.quickpay

import account.ProcessTokenParams
import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.content.pm.PackageInfo
import android.net.Uri
import android.os.Looper
import android.view.View
import android.widget.TextView
import com.oplus.pay.R
import com.oplus.pay.bank.ui.AddBankCardActivity
import com.oplus.pay.safe.PassAccounts
import com.oplus.pay.subscription.PayCentreSession
import com.oplus.pay.subscription.model.request.PayTypesParam
import com.oplus.pay.subscription.ui.subscription.TranslucentSubscriptionActivity
import com.oplus.pay.subscription.viewmodel.PayTypeListViewModel
import com.oplus.pay.test.PayTestRunner
import com.platform.usercenter.sdk.verifysystembasic.AcVerifyAgent
import java.time.Duration
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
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
 * The link /quickpayendirectentrance?key_payment_code= opens the link scene (QuickPayHomeFragment -> QuickPayProcessObserver):
 * the channel app's install check, the payment password, then the pay type's password-free opening: a channel app's is the
 * server's sign for the pay centre's session and the channel's sign page (once the channel reports the contract done, the
 * screen's poll finds it and the type is signed); a bank card's is the bank channel's add-card form for the holder's details.
 */
@RunWith(PayTestRunner::class)
class QuickPayLinkTest {

    private val app = RuntimeEnvironment.getApplication()

    private fun type(panel: Dialog, vararg codes: String) = codes.forEach { code ->
        code.forEach { panel.findViewById<View>(R.id::class.java.getField("button$it").getInt(null)).performClick() }
        shadowOf(Looper.getMainLooper()).idle()
    }

    /**
     * Opens the link for [paymentCode] as the signed-in account, starting each screen the app starts and handing the
     * password panel to [onPanel] once, until [done]; returns whether the panel came.
     */
    private fun link(paymentCode: String, onPanel: (Dialog) -> Unit = { type(it, "135790") }, done: (Intent?) -> Boolean): Boolean {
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
                onPanel(panel)
            }
            Thread.sleep(10)
        }
        throw AssertionError("not done, password typed: $typed")
    }

    @Test
    fun linkSignsThroughTheInstalledChannelAppAfterThePassword() {
        val before = PayServer.shared().calls().size // calls of earlier tests in this JVM stay in the log
        val account = PassAccounts.withPassword("TEST-TOKEN-1000000001") // the signed-in account, whom the home serves
        shadowOf(app.packageManager).installPackage(PackageInfo().apply { packageName = "com.eg.android.AlipayGphone" })
        try {
            assertTrue(link("alipay") { "alipay" in account.quickPaySigned })
            assertTrue(PayServer.shared().calls().drop(before).contains("/api/app/free-pwd/v2/sign"))
            val token = PayCentreSession.await(SubscriptionRepositoryImpl().getProcessToken(ProcessTokenParams(account.token, "CN")))!!.processToken!!
            val types = PayCentreSession.await(PayTypeListViewModel().getPayTypes(PayTypesParam(token, "", "", "CN", "CNY", "")))
            assertEquals(listOf("alipay"), types!!.userBindPayments!!.map { it.paymentCode })
        } finally {
            account.quickPaySigned.remove("alipay")
            account.passwordDigest = null
        }
    }

    @Test
    fun bankCardLinkOpensTheBankChannelsAddCardFormAfterThePassword() {
        val account = PassAccounts.withPassword("TEST-TOKEN-1000000001")
        var form: Intent? = null
        try {
            assertTrue(link("bankplatform") { started -> started?.takeIf { it.component?.className == AddBankCardActivity::class.java.name }?.also { form = it } != null })
        } finally {
            account.passwordDigest = null
        }
        val info = JSONObject(form!!.getStringExtra("extra_auto_debit_info_params")!!)
        assertEquals("bankplatform", info.getString("payType"))
        assertTrue(PayServer.shared().state().sessions.containsKey(info.getString("processToken"))) // the pay centre's session
    }

    /** Without a password (real-named, the account check passing) the panel creates one: a mismatching confirmation is refused, then the server keeps it and the sign goes on. */
    @Test
    fun linkWithoutPasswordCreatesOneThenSigns() {
        val before = PayServer.shared().calls().size
        val account = PayServer.shared().state().account("TEST-TOKEN-1000000001").apply { passwordDigest = null; idNumber = "11010519491231002X" }
        shadowOf(app.packageManager).installPackage(PackageInfo().apply { packageName = "com.eg.android.AlipayGphone" })
        shadowOf(app.packageManager).installPackage(PackageInfo().apply { packageName = "stub.account.app"; versionCode = 82400 })
        AcVerifyAgent.ticket = "acct-verify-2"
        try {
            assertTrue(link("alipay", onPanel = { panel ->
                type(panel, "246810", "246813")
                assertEquals(app.getString(R.string.opay_safe_confirm_input_not_same_pass), panel.findViewById<TextView>(R.id.opay_safe_center_pass_error_tip).text.toString())
                type(panel, "246813", "246813")
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600)) // the button ignores taps within 500 ms (of uptime)
                panel.findViewById<View>(R.id.opay_safe_center_pass_confirm).performClick()
            }) { PayServer.shared().calls().drop(before).contains("/api/app/free-pwd/v2/sign") })
            assertNotNull(account.passwordDigest)
        } finally {
            account.quickPaySigned.remove("alipay")
            account.passwordDigest = null
            account.idNumber = null
            AcVerifyAgent.ticket = null
        }
    }
}
