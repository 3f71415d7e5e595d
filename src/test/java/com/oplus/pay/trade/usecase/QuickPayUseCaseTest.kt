package com.oplus.pay.trade.usecase

import android.app.Activity
import android.view.View
import android.widget.TextView
import com.oplus.pay.R
import androidx.lifecycle.LiveData
import com.oplus.pay.basic.Resource
import com.oplus.pay.basic.Status
import com.oplus.pay.biz.model.BizExt
import com.oplus.pay.channel.ChannelManager
import com.oplus.pay.channel.cn.ali.ui.QuickPayActivity
import com.oplus.pay.order.model.request.OrderInfo
import com.oplus.pay.safe.PassAccounts
import com.oplus.pay.safe.PassAccounts.idleUntil
import com.oplus.pay.test.PayTestRunner
import com.normelia.fido2sdk.common.Fido2SdkActivity
import java.security.KeyPairGenerator
import java.security.spec.ECGenParameterSpec
import org.junit.After
import com.platform.usercenter.trace.rumtime.AutoTrace
import org.robolectric.shadows.ShadowDialog
import payserver.Account
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import payserver.PayServer
import payserver.ServerState

/**
 * The password step of the cashier's quick pay: a password-free Alipay order goes to its channel (replenishAndPay ->
 * QuickPayActivity -> AliQuickPayObserver -> QuickPayUseCase); the server reports a password and no fingerprint for the
 * account, so the pay-scene password panel opens. A wrong code is refused (tries left shown) and nothing is paid; the
 * right one passes and the order is paid. An account with neither password nor fingerprint ends with the status error (toast), unpaid.
 * With fingerprint pay opened the fingerprint is checked instead (PasskeyVerifyUseCase -> PasskeyObserver -> PasskeyUseCase.startAuth:
 * auth-start, the device's authenticator, auth-finish); a refused or failed one falls back to the password panel (AliQuickPayObserver),
 * a code that switches the pay to the password (PasskeyVerifyUseCase: PayCheckViewModel.switchState) opens the panel (QuickPayUseCase),
 * and a device that lacks the credential's key (511) has it removed on the server (PasskeyVerifyUseCase.checkNeedDeleteFinger: auto-delete).
 */
@RunWith(PayTestRunner::class)
class QuickPayUseCaseTest {

    @After
    fun resetDevice() = PassAccounts.resetFido2()

    private fun quickPay(account: Account): Pair<ServerState.Order, LiveData<Resource<String>>> {
        val token = account.token
        val order = PayServer.shared().state().newOrder(account, "po-qp", "Gems", "CN", "CNY", 600)
        val biz = BizExt("CN", "2031", "po-qp", "FULL", order.processToken, prePayToken = order.prePayToken)
        val info = OrderInfo(0, "alipay", "", "", "6.00", "Gems", "", "", "CNY", null, null, "com.example.game", null, null, null,
            null, null, null, null, null, null, null, price = null, count = null, token = token, extraInfo = null, bizExt = biz)
        info.paymentType = "FREEPWD_PAY"
        val cashier = Robolectric.buildActivity(Activity::class.java).setup().get()
        val answer = ChannelManager.replenishAndPay(cashier, info).apply { observeForever { } }
        Robolectric.buildActivity(QuickPayActivity::class.java, shadowOf(cashier).nextStartedActivity).setup()
        return order to answer
    }

    @Test
    fun quickPayChecksThePasswordOnThePanelBeforeItPays() {
        val (order, answer) = quickPay(PassAccounts.withPassword("user-qp-" + System.nanoTime()))
        val panel = PassAccounts.typeOnPanel("246801")
        idleUntil { panel.findViewById<TextView>(R.id.opay_safe_center_pass_error).text.contains("4") }
        assertTrue(panel.findViewById<TextView>(R.id.opay_safe_center_pass_error).text.contains("4"))
        assertNull(order.payReqId)
        PassAccounts.typeOnPanel("135790")
        idleUntil { answer.value?.status == Status.SUCCESS }
        assertEquals("alipay", order.paymentCode)
        assertTrue(answer.value.toString(), answer.value!!.data!!.contains(order.payReqId))
    }

    @Test
    fun anAccountWithNeitherPasswordNorFingerprintEndsTheQuickPayUnpaid() {
        val (order, answer) = quickPay(PayServer.shared().state().account("user-qp-" + System.nanoTime()))
        idleUntil { ShadowToast.getTextOfLatestToast() != null } // the observer shows the status error
        assertNotNull(ShadowToast.getTextOfLatestToast())
        assertNull(order.payReqId)
        assertTrue(answer.value?.status != Status.SUCCESS)
    }

    /** An account with the password, a signed quick pay and fingerprint pay opened (its credential on the device's authenticator). */
    private fun withFingerprint(): Account {
        val account = PassAccounts.withPassword("user-qpf-" + System.nanoTime()).apply { quickPaySigned.add("alipay") }
        PassAccounts.openFingerPay(account.token)
        assertNotNull(account.fingerprintCredential)
        return account
    }

    /** The payer's fingerprint verifies the quick pay (auth-start, the authenticator's assertion, auth-finish): paid, no password panel. */
    @Test
    fun quickPayWithFingerprintPayOpenIsVerifiedByTheFingerprint() {
        val account = withFingerprint()
        val dialogs = ShadowDialog.getShownDialogs().size
        val (order, answer) = quickPay(account)
        PassAccounts.idleWithFido2Until { answer.value?.status == Status.SUCCESS }
        assertEquals(Status.SUCCESS, answer.value?.status)
        assertTrue(answer.value.toString(), answer.value!!.data!!.contains(order.payReqId))
        assertTrue(ShadowDialog.getShownDialogs().drop(dialogs).none { it.findViewById<View>(R.id.button1) != null })
    }

    /** The device's key for the credential is not the registered one: the server refuses its assertion, the password panel opens. */
    @Test
    fun anAssertionNotOfTheRegisteredKeyIsRefusedAndThePasswordPanelOpens() {
        val account = withFingerprint()
        val other = KeyPairGenerator.getInstance("EC").apply { initialize(ECGenParameterSpec("secp256r1")) }.generateKeyPair()
        Fido2SdkActivity.credentials.computeIfPresent(account.fingerprintCredential) { _, c -> java.util.AbstractMap.SimpleEntry(c.key, other) }
        val dialogs = ShadowDialog.getShownDialogs().size
        val (order, _) = quickPay(account)
        PassAccounts.idleWithFido2Until { ShadowDialog.getShownDialogs().size > dialogs && ShadowDialog.getLatestDialog().findViewById<View>(R.id.button1) != null }
        assertNotNull(ShadowDialog.getShownDialogs().drop(dialogs).lastOrNull()?.findViewById<View>(R.id.button1))
        assertEquals(listOf("40107"), AutoTrace.get().events.filter { // the app's report of the fingerprint check: the server's refusal
            it["event_id"] == "fingerprint_verify_result" && it["token"] == account.token }.map { it["code"] })
        assertNull(order.payReqId)
    }

    /** The server asks for the password instead (40110, a code that switches the pay to it): the panel opens and the password pays. */
    @Test
    fun aFingerprintPaySwitchedToThePasswordIsPaidWithIt() {
        val account = withFingerprint().apply { passwordAsked = true }
        val dialogs = ShadowDialog.getShownDialogs().size
        val (order, answer) = quickPay(account)
        PassAccounts.idleWithFido2Until { ShadowDialog.getShownDialogs().size > dialogs && ShadowDialog.getLatestDialog().findViewById<View>(R.id.button1) != null }
        PassAccounts.typeOnPanel("135790")
        idleUntil { answer.value?.status == Status.SUCCESS }
        assertTrue(answer.value.toString(), answer.value?.data?.contains(order.payReqId) == true)
    }

    /** The device holds no key of the account's credential (511): the app has the server remove it, and falls back to the password. */
    @Test
    fun aCredentialTheDeviceLacksIsRemoved() {
        val account = PassAccounts.withPassword("user-qpd-" + System.nanoTime()).apply {
            fingerprintCredential = java.util.Base64.getUrlEncoder().withoutPadding().encodeToString("lost-$token".toByteArray()) }
        PassAccounts.installFido2Client()
        val (order, _) = quickPay(account)
        PassAccounts.idleWithFido2Until { account.fingerprintCredential == null && ShadowDialog.getLatestDialog()?.findViewById<View>(R.id.button1) != null }
        assertNull(account.fingerprintCredential)
        assertNotNull(ShadowDialog.getLatestDialog()?.findViewById<View>(R.id.button1))
        assertNull(order.payReqId)
    }
}
