package com.oplus.pay.bank.ui

import android.app.Application
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.navigation.fragment.NavHostFragment
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.android.arouter.core.LogisticsCenter
import com.alibaba.android.arouter.launcher.ARouter
import com.coui.appcompat.edittext.COUICardSingleInputView
import com.oplus.pay.R
import com.oplus.pay.bank.ui.fragments.BankInfoVerfiyFragment
import com.oplus.pay.biz.model.BizExt
import com.oplus.pay.order.model.request.OrderInfo
import com.oplus.pay.order.model.response.ChannelRouteInfo
import com.oplus.pay.test.PayTestRunner
import com.oplus.pay.ui.widget.PayCOUIInputView
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import payserver.PayServer

/** J14 add card: /Bank/operator takes a card number, the server recognises its bank, the card info step pays with the card (binding it). */
@RunWith(PayTestRunner::class)
class BankChannelActivityTest {

    private fun until(what: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!what() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600))
            Thread.sleep(10)
        }
    }

    @Test
    fun addsCardThroughNumberAndInfoSteps() {
        val app = RuntimeEnvironment.getApplication() as Application
        val state = PayServer.shared().state()
        val account = state.account("user-bank")
        val order = state.newOrder(account, "po-bank", "Gems", "CN", "CNY", 600)
        val bizExt = BizExt("CN", "partner1", "po-bank", "FULL", order.processToken, prePayToken = order.prePayToken)
        val info = OrderInfo(0, "bankplatform", "", "", "6.00", "Gems", "", "", "CNY", null, null, "com.example.game", null, null, null,
            null, null, null, null, null, null, null, price = null, count = null, token = "user-bank", extraInfo = null, bizExt = bizExt)
        info.channelRouteInfo = ChannelRouteInfo("CR-1", "lianlianpay", "APP_PAY")
        // the bundle BankChannelHandler.replenishAndPay hands the route
        val route = ARouter.getInstance().build("/Bank/operator").withSerializable("orderinfo", info).withSerializable("bizExtra", bizExt)
        LogisticsCenter.completion(route)
        val activity = Robolectric.buildActivity(BankChannelActivity::class.java, Intent(app, route.destination).putExtras(route.extras)).setup().get()
        val number = activity.findViewById<COUICardSingleInputView>(R.id.et_bank_num)
        val next = activity.findViewById<View>(R.id.bank_input_next)
        number.editText.setText("6222020000")
        assertFalse(next.isEnabled) // too short for a card number
        number.editText.setText("622202000000123")
        assertEquals("6222 0200 0000 123", number.editText.text.toString())
        number.editText.append("4")
        assertEquals("6222 0200 0000 1234", number.editText.text.toString())
        assertTrue(next.isEnabled)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)) // past the button's 500 ms debounce from start
        next.performClick()
        val host = activity.supportFragmentManager.findFragmentById(R.id.nav_host_fragment) as NavHostFragment
        until { host.childFragmentManager.primaryNavigationFragment is BankInfoVerfiyFragment }
        assertEquals("Industrial and Commercial Bank", activity.findViewById<TextView>(R.id.tv_title_bank_name).text)

        val list = activity.findViewById<RecyclerView>(R.id.lv_bank_list)
        list.measure(0, 0); list.layout(0, 0, 1080, 1920)
        fun row(i: Int) = list.findViewHolderForAdapterPosition(i)!!.itemView as PayCOUIInputView
        row(0).editText.setText("Li Lei")
        row(1).editText.setText("110105194912310021")
        row(2).editText.setText("13812345678")
        activity.findViewById<View>(R.id.bank_verify_next).performClick()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        // a bad ID number check digit: its row shows the error, nothing is sent
        assertEquals(app.getString(R.string.check_identify), row(1).findViewById<TextView>(R.id.text_input_error).text)
        assertTrue(account.cards.isEmpty())
        row(1).editText.setText("11010519491231002X")
        activity.findViewById<View>(R.id.bank_verify_next).performClick()
        until { account.cards.isNotEmpty() }
        assertEquals("6222020000001234", account.cards.single().cardNo)
        assertEquals("Industrial and Commercial Bank", account.cards.single().bankName)
    }
}
