/*
 * Drives BankChannelActivity through whole card pays under Robolectric, creating orders on
 * PayServer's state and reading that state directly to check what the screens sent.
 * startNewCardPay makes a 6.00 order on the server and asks ChannelManager.replenishAndPay, from a
 * bare BaseActivity, to pay it with bankplatform. Robolectric records started activities without
 * launching them, so it then builds the bank screen from the intent that call started. Each test
 * types into real views and waits with until for the navigation host to reach the next fragment,
 * or for the server to record a card or an SMS code. It then asserts on both the views and the
 * server's account and order. Every test here uses PayServer.shared(), so each one passes its own
 * user and partner order.
 */
package com.oplus.pay.bank.ui

import android.os.Looper
import android.view.KeyEvent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.fragment.NavHostFragment
import androidx.recyclerview.widget.RecyclerView
import com.coui.appcompat.edittext.COUICardSingleInputView
import com.oplus.pay.R
import com.oplus.pay.bank.ui.fragments.BankInfoVerfiyFragment
import com.oplus.pay.bank.ui.fragments.BankPaySMSVerfiyFragment
import com.oplus.pay.bank.view.SmsVerifyCodeView
import com.oplus.pay.bank.viewmodel.BankChannelViewModel
import com.oplus.pay.basic.Resource
import com.oplus.pay.basic.Status
import com.oplus.pay.biz.model.BizExt
import com.oplus.pay.channel.ChannelManager
import com.oplus.pay.channel.model.OpenChannelResult
import com.oplus.pay.channel.model.request.ChannelExtras
import com.oplus.pay.channel.model.request.OpenChannelParams
import com.oplus.pay.order.model.request.OrderInfo
import com.oplus.pay.order.model.response.ChannelRouteInfo
import com.oplus.pay.test.PayTestRunner
import com.oplus.pay.ui.BaseActivity
import com.oplus.pay.ui.widget.PayCOUIInputView
import java.time.Duration
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import payment.model.ChannelOrder
import payserver.PayServer
import payserver.ServerState

/**
 * Add card in the cashier: the bank channel's replenishAndPay opens /Bank/operator, which takes a card number (the server
 * recognises its bank); the card info step pays with the card (binding it), the pay's SMS code confirms it and the cashier gets its result.
 */
@RunWith(PayTestRunner::class)
class BankChannelActivityTest {

    /**
     * Polls what() for up to 10 seconds of real time. Each round moves the main looper's clock 600
     * ms forward, so delayed posts such as the button debounce and retries run, then sleeps 10 ms
     * so work on other threads can post its result. It returns quietly on timeout, so the caller's
     * next assertion is what fails.
     */
    private fun until(what: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!what() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600))
            Thread.sleep(10)
        }
    }

    /** The cashier's pay with a new card for [user]'s 6.00 order: the bank channel's replenishAndPay opens /Bank/operator. */
    private fun startNewCardPay(user: String, partnerOrder: String, answer: (Resource<String>) -> Unit): Pair<ServerState.Order, BankChannelActivity> {
        val state = PayServer.shared().state()
        // The 600 given to the server pairs with the "6.00" amount in the OrderInfo below.
        val order = state.newOrder(state.account(user), partnerOrder, "Gems", "CN", "CNY", 600)
        // The BizExt carries the server order's processToken and prePayToken, which tie the
        // client's pay to this order; "FULL" is its screen type.
        val bizExt = BizExt("CN", "partner1", partnerOrder, "FULL", order.processToken, prePayToken = order.prePayToken)
        // The second argument, "bankplatform", is the payment code that picks the bank provider.
        // token = user links the pay to the server account the order was made for.
        val info = OrderInfo(0, "bankplatform", "", "", "6.00", "Gems", "", "", "CNY", null, null, "com.example.game", null, null, null,
            null, null, null, null, null, null, null, price = null, count = null, token = user, extraInfo = null, bizExt = bizExt)
        info.channelRouteInfo = ChannelRouteInfo("CR-1", "lianlianpay", "APP_PAY")
        val cashier = Robolectric.buildActivity(BaseActivity::class.java).setup().get()
        // There is no lifecycle owner here, so observeForever is needed; answer sees every
        // Resource the pay emits, including the final SUCCESS.
        ChannelManager.replenishAndPay(cashier, info).observeForever(answer)
        // replenishAndPay only starts an intent. Building BankChannelActivity from that intent
        // gives the screen the same extras the cashier sent.
        return order to Robolectric.buildActivity(BankChannelActivity::class.java, shadowOf(cashier).nextStartedActivity).setup().get()
    }

    @Test
    fun addsCardThroughNumberAndInfoSteps() {
        val app = RuntimeEnvironment.getApplication()
        var answer: Resource<String>? = null
        // answer keeps the latest Resource the cashier receives; the test checks it at the end.
        val (order, activity) = startNewCardPay("user-bank", "po-bank") { answer = it }
        val account = order.account
        val number = activity.findViewById<COUICardSingleInputView>(R.id.et_bank_num)
        val next = activity.findViewById<View>(R.id.bank_input_next)
        // Ten digits leave the next button disabled.
        number.editText.setText("6222020000")
        assertFalse(next.isEnabled) // too short for a card number
        // The field groups the digits in fours with spaces as they are typed, so 15 digits show as
        // "6222 0200 0000 123".
        number.editText.setText("622202000000123")
        assertEquals("6222 0200 0000 123", number.editText.text.toString())
        // Appending a sixteenth digit keeps the grouping, and with 16 digits the next button
        // becomes enabled.
        number.editText.append("4")
        assertEquals("6222 0200 0000 1234", number.editText.text.toString())
        assertTrue(next.isEnabled)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)) // past the button's 500 ms debounce from start
        // Sending the number makes the server recognise the bank, and the screen moves on to the
        // card info step.
        next.performClick()
        val host = activity.supportFragmentManager.findFragmentById(R.id.nav_host_fragment) as NavHostFragment
        // Waits until the navigation host's current fragment is the info step; the bank name
        // checked next comes from the server's recognition.
        until { host.childFragmentManager.primaryNavigationFragment is BankInfoVerfiyFragment }
        assertEquals("Industrial and Commercial Bank", activity.findViewById<TextView>(R.id.tv_title_bank_name).text)

        val list = activity.findViewById<RecyclerView>(R.id.lv_bank_list)
        // A RecyclerView in Robolectric creates no view holders until it is measured and laid out,
        // so findViewHolderForAdapterPosition would return null without this call.
        list.measure(0, 0); list.layout(0, 0, 1080, 1920)
        // Rows are read by adapter position: 0 holds the name, 1 the ID number and 2 the phone, as
        // the values typed below show.
        fun row(i: Int) = list.findViewHolderForAdapterPosition(i)!!.itemView as PayCOUIInputView
        row(0).editText.setText("Li Lei")
        row(1).editText.setText("110105194912310021")
        row(2).editText.setText("13812345678")
        // The idle after the click lets the check run and the error reach its row.
        activity.findViewById<View>(R.id.bank_verify_next).performClick()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        // a bad ID number check digit: its row shows the error, nothing is sent
        assertEquals(app.getString(R.string.check_identify), row(1).findViewById<TextView>(R.id.text_input_error).text)
        // The account still has no card, so the invalid ID number stopped the pay before anything
        // reached the server.
        assertTrue(account.cards.isEmpty())
        // Only the last character changes, from 1 to X, and with X the ID number passes.
        row(1).editText.setText("11010519491231002X")
        activity.findViewById<View>(R.id.bank_verify_next).performClick()
        // A card appears on the account once the server takes the pay, which binds the card.
        until { account.cards.isNotEmpty() }
        // the pay carries the holder's ID number as typed, with the name and phone
        val holder = ViewModelProvider(activity)[BankChannelViewModel::class.java].orderInfoLiveData.value!!.userRealNameInfo
        assertEquals(listOf("Li Lei", "11010519491231002X", "13812345678"), listOf(holder?.userName, holder?.certNo, holder?.phoneNo))
        // The stored card number has the display spaces removed.
        assertEquals("6222020000001234", account.cards.single().cardNo)
        assertEquals("Industrial and Commercial Bank", account.cards.single().bankName)
        // the card's pay asks for the SMS code sent to the phone given; the server's code confirms it and answers the cashier
        until { order.smsCode != null && ShadowDialog.getLatestDialog()?.isShowing == true }
        // The dialog masks the phone, keeping its first three and last four digits.
        assertEquals("138****5678", ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.tv_pay_mobile).text.toString())
        // Setting the server's code in the dialog's field is enough to submit it; no button is
        // pressed.
        ShadowDialog.getLatestDialog().findViewById<EditText>(R.id.code_container_edittext).setText(order.smsCode)
        until { answer?.status == Status.SUCCESS }
        assertEquals(Status.SUCCESS, answer?.status)
        // The cashier's answer data is JSON whose payRequestId is the server's pay request for
        // this order.
        assertEquals(order.payReqId, JSONObject(answer!!.data!!).getString("payRequestId"))
        assertEquals("OK", order.status) // the bank's confirmation paid it: the result query answers paid
        // The bank screen finishes once it has answered the cashier.
        assertTrue(activity.isFinishing)
    }

    /** A bound card's pay for a merchant with marketing (an across-screen cashier) takes its SMS step on /Bank/operator. */
    @Test
    fun boundCardPayOfAMarketingMerchantTakesTheSmsStepOnTheBankScreen() {
        // Here the order is paid through the provider's pay directly. So the test sets the payment
        // code and makes the pay request itself, which gives the order its payReqId.
        val state = PayServer.shared().state()
        val order = state.newOrder(state.account("user-bank-mkt"), "po-bank-mkt", "Gems", "CN", "CNY", 600)
        order.paymentCode = "bankplatform"
        state.newPayRequest(order)
        val biz = BizExt("CN", "partner1", "po-bank-mkt", "ACROSS", order.processToken, prePayToken = order.prePayToken)
        // The channel order's JSON carries the channel trade token and the phone the SMS code goes
        // to.
        val params = OpenChannelParams(payReqId = order.payReqId, paymentCode = "bankplatform", channelCode = "", paymentType = "NORMAL_PAY",
            channelPaymentScene = "", channelOrder = ChannelOrder("", "{\"channelTradeToken\":\"ctt-m\",\"phoneNo\":\"13812345678\"}"),
            appPackage = "com.example.game", channelExtras = ChannelExtras(userType = 1), bizExtra = biz)
        val cashier = Robolectric.buildActivity(BaseActivity::class.java).setup().get()
        var answer: Resource<OpenChannelResult>? = null
        // The provider for bankplatform with NORMAL_PAY; !! fails the test if none is registered.
        ChannelManager.getChannelProvider("bankplatform", "NORMAL_PAY")!!.pay(cashier, params).observeForever { answer = it }
        val activity = Robolectric.buildActivity(BankChannelActivity::class.java, shadowOf(cashier).nextStartedActivity).setup().get()
        val host = activity.supportFragmentManager.findFragmentById(R.id.nav_host_fragment) as NavHostFragment
        // The server holds an SMS code once the bank screen has asked for it.
        until { order.smsCode != null }
        // With the ACROSS screen type, the SMS step is the bank screen's own navigation fragment
        // rather than a dialog.
        assertTrue(host.childFragmentManager.primaryNavigationFragment is BankPaySMSVerfiyFragment)
        assertEquals("138****5678", activity.findViewById<TextView>(R.id.tv_pay_mobile).text.toString())
        val code = activity.findViewById<SmsVerifyCodeView>(R.id.smsVerifyCodeView)
        // SmsVerifyCodeView holds one EditText per digit; type fills them in order, one character
        // each.
        fun type(digits: String) = digits.forEachIndexed { i, c -> (code.getChildAt(i) as EditText).setText(c.toString()) }
        // Picks a code that surely differs from the server's: 111111 when the server's is 000000,
        // and 000000 otherwise.
        type(if (order.smsCode == "000000") "111111" else "000000")
        until { ShadowToast.getTextOfLatestToast() != null }
        // The toast shows the server's error message for the wrong code.
        assertEquals("wrong SMS code", ShadowToast.getTextOfLatestToast())
        assertEquals("", (code.getChildAt(0) as EditText).text.toString()) // the boxes are cleared for another try
        // The pay is still LOADING, so a wrong code leaves it open for another try.
        assertEquals(Status.LOADING, answer?.status)
        type(order.smsCode!!)
        until { answer?.status == Status.SUCCESS }
        // The result's payOrder is the server's pay request id.
        assertEquals(order.payReqId, answer!!.data!!.payOrder)
        assertTrue(activity.isFinishing)
    }

    /** The info step's Enter key of a hardware keyboard pays the card once: one pay, one SMS code step. */
    @Test
    fun enterOnTheInfoStepPaysOnce() {
        // The cashier's answer is not checked here, so the observer does nothing.
        val (order, activity) = startNewCardPay("user-bank-enter", "po-bank-enter") { }
        // All sixteen digits are set at once, enough to enable the next button.
        activity.findViewById<COUICardSingleInputView>(R.id.et_bank_num).editText.setText("6222020000001234")
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)) // past the button's 500 ms debounce from start
        activity.findViewById<View>(R.id.bank_input_next).performClick()
        val host = activity.supportFragmentManager.findFragmentById(R.id.nav_host_fragment) as NavHostFragment
        until { host.childFragmentManager.primaryNavigationFragment is BankInfoVerfiyFragment }

        val list = activity.findViewById<RecyclerView>(R.id.lv_bank_list)
        list.measure(0, 0); list.layout(0, 0, 1080, 1920)
        fun row(i: Int) = list.findViewHolderForAdapterPosition(i)!!.itemView as PayCOUIInputView
        row(0).editText.setText("Li Lei")
        row(1).editText.setText("11010519491231002X")
        row(2).editText.setText("13812345678")
        // the user presses Enter on the phone row: the key goes down, then up
        row(2).editText.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER))
        row(2).editText.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER))
        until { order.smsCode != null && ShadowDialog.getLatestDialog()?.isShowing == true }
        // Idling again, with a real sleep in between, gives a second pay, if one had been sent,
        // time to reach the server and show its own dialog before the dialogs are counted.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        Thread.sleep(500)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        // Only SMS dialogs contain tv_pay_mobile, so this counts SMS steps among all dialogs shown
        // so far.
        assertEquals(1, ShadowDialog.getShownDialogs().count { it.findViewById<View?>(R.id.tv_pay_mobile) != null })
    }
}
