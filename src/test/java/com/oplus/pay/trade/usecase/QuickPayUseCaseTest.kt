package com.oplus.pay.trade.usecase

import android.app.Activity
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
 * J3 password step of the cashier's quick pay: a password-free Alipay order goes to its channel (replenishAndPay ->
 * QuickPayActivity -> AliQuickPayObserver -> QuickPayUseCase); the server reports a password and no fingerprint for the
 * account, so the pay-scene password panel opens. A wrong code is refused (tries left shown) and nothing is paid; the
 * right one passes and the order is paid. An account with neither password nor fingerprint ends with the status error (toast), unpaid.
 */
@RunWith(PayTestRunner::class)
class QuickPayUseCaseTest {

    private fun quickPay(password: Boolean): Pair<ServerState.Order, LiveData<Resource<String>>> {
        val token = "user-qp-" + System.nanoTime()
        val state = PayServer.shared().state()
        val order = state.newOrder(if (password) PassAccounts.withPassword(token) else state.account(token), "po-qp", "Gems", "CN", "CNY", 600)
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
        val (order, answer) = quickPay(true)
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
        val (order, answer) = quickPay(false)
        idleUntil { ShadowToast.getTextOfLatestToast() != null } // the observer shows the status error
        assertNotNull(ShadowToast.getTextOfLatestToast())
        assertNull(order.payReqId)
        assertTrue(answer.value?.status != Status.SUCCESS)
    }
}
