package com.oplus.pay.bank

import android.os.Looper
import android.widget.EditText
import android.widget.TextView
import com.oplus.pay.R
import com.oplus.pay.basic.Resource
import com.oplus.pay.basic.Status
import com.oplus.pay.biz.model.BizExt
import com.oplus.pay.channel.ChannelManager
import com.oplus.pay.channel.model.request.ChannelExtras
import com.oplus.pay.channel.model.request.OpenChannelParams
import com.oplus.pay.channel.model.OpenChannelResult
import com.oplus.pay.test.PayTestRunner
import com.oplus.pay.ui.BaseActivity
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import payment.model.ChannelOrder
import payserver.PayServer

/**
 * J14's bound-card pay: the bank channel's old-user path sends the pay SMS (the server stand-in keeps the code it
 * sent), shows the card's phone masked; a wrong code is refused, the server's code confirms the pay and answers the cashier.
 */
@RunWith(PayTestRunner::class)
class BankSmsPayTest {

    @Test
    fun boundCardPayIsConfirmedWithTheServersSmsCode() {
        val state = PayServer.shared().state()
        val order = state.newOrder(state.account("user-bank-sms"), "po-sms", "Gems", "CN", "CNY", 600)
        order.paymentCode = "bankplatform"
        state.newPayRequest(order)
        val biz = BizExt("CN", "partner1", "po-sms", "FULL", order.processToken, prePayToken = order.prePayToken)
        val params = OpenChannelParams(payReqId = order.payReqId, paymentCode = "bankplatform", channelCode = "", paymentType = "NORMAL_PAY",
            channelPaymentScene = "", channelOrder = ChannelOrder("", "{\"channelTradeToken\":\"ctt-1\",\"phoneNo\":\"13812345678\"}"),
            appPackage = "com.example.game", channelExtras = ChannelExtras(userType = 1), bizExtra = biz)
        val cashier = Robolectric.buildActivity(BaseActivity::class.java).setup().get()
        var answer: Resource<OpenChannelResult>? = null
        ChannelManager.getChannelProvider("bankplatform", "NORMAL_PAY")!!.pay(cashier, params).observeForever { answer = it }
        fun idleUntil(done: () -> Boolean) {
            val end = System.currentTimeMillis() + 10_000
            while (!done() && System.currentTimeMillis() < end) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); Thread.sleep(10) }
        }
        idleUntil { order.smsCode != null }
        assertNotNull(order.smsCode)
        val dialog = ShadowDialog.getLatestDialog()
        assertEquals("138****5678", dialog.findViewById<TextView>(R.id.tv_pay_mobile).text.toString())
        val input = dialog.findViewById<EditText>(R.id.code_container_edittext)
        input.setText(if (order.smsCode == "000000") "111111" else "000000")
        idleUntil { ShadowToast.getTextOfLatestToast() != null }
        assertEquals("wrong SMS code", ShadowToast.getTextOfLatestToast())
        assertEquals(Status.LOADING, answer?.status)
        input.setText(order.smsCode)
        idleUntil { answer?.status == Status.SUCCESS }
        assertEquals(order.payReqId, answer!!.data!!.payOrder)
        assertEquals("OK", order.status) // the bank's confirmation paid it: the result query answers paid
    }
}
