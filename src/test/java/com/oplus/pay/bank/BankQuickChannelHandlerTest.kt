/*
 * Runs the bank quick add-card flow end to end against the shared PayServer. startAddCard creates
 * an order and opens the form; the form's rows are filled and next is tapped. The contract page
 * then opens in PayMelvoMexActivity, and the caller's LiveData receives the result. The two tests
 * differ only in how the page ends: through the return URL or the toolbar's back button.
 */
package com.oplus.pay.bank

import android.app.Activity
import android.net.Uri
import android.os.Looper
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.oplus.pay.R
import com.oplus.pay.bank.ui.AddBankCardActivity
import com.oplus.pay.bank.ui.web.BankMelvoMexFragment
import com.oplus.pay.basic.Resource
import com.oplus.pay.basic.Status
import com.oplus.pay.channel.ChannelManager
import com.oplus.pay.test.PayTestRunner
import com.oplus.pay.ui.web.PayMelvoMexActivity
import com.oplus.pay.ui.widget.PayCOUIInputView
import java.net.URLEncoder
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import payment.model.AutoDebitInfo
import payserver.PayServer
import payserver.ServerState

/**
 * Quick add-card: the bank FREEPWD channel (/bankplatform/FREEPWD_PAY/provider) asks for the holder's name, ID
 * number and phone (a bad ID number is refused on the form), signs the contract on the server and opens the bank's
 * contract page; the page's return to the front URL with code 0000000000 answers the caller with its process token.
 */
@RunWith(PayTestRunner::class)
class BankQuickChannelHandlerTest {

    /**
     * Idles the main looper and sleeps 10 ms between checks so work on other threads can move on,
     * for at most 10 s; on timeout it returns quietly and the next assertion fails.
     */
    private fun until(what: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!what() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
    }

    /** A caller's bank auto-debit sign for a new order: the bank channel's FREEPWD_PAY handler opens the add-card form. */
    private fun startAddCard(partnerOrder: String, answer: (Resource<String>) -> Unit): Pair<ServerState.Order, AddBankCardActivity> {
        val state = PayServer.shared().state()
        // nanoTime gives each call its own account, so the tests do not share account state; the
        // order amount is 100.
        val order = state.newOrder(state.account("quick-" + System.nanoTime()), partnerOrder, "goods", "CN", "CNY", 100)
        val caller = Robolectric.buildActivity(Activity::class.java).setup().get()
        // !! fails the test at once if no provider is registered for this channel and type.
        val handler = ChannelManager.getChannelProvider("bankplatform", "FREEPWD_PAY")!!
        val scheme = handler.channelScheme()
        val info = AutoDebitInfo(order.processToken, "bankplatform", "CN", "CNY", scheme, "t", "ticket", scheme, true)
        // observeForever needs no lifecycle owner, so the answer is still heard after the caller
        // and the later activities finish.
        handler.replenishAutoDebit(caller, info).observeForever(answer)
        // The form is built from the intent the caller started, so the handler is expected to have
        // started it by the time replenishAutoDebit returns.
        return order to Robolectric.buildActivity(AddBankCardActivity::class.java, shadowOf(caller).nextStartedActivity).setup().get()
    }

    @Test
    fun addsACardWithTheHoldersDetails() {
        val app = RuntimeEnvironment.getApplication()
        var answer: Resource<String>? = null
        val (order, form) = startAddCard("o1") { answer = it }
        val list = form.findViewById<RecyclerView>(R.id.user_info_list)
        // Measured with unspecified specs and laid out at 1080×1920 so the adapter's rows are
        // bound and findViewHolderForAdapterPosition can return them.
        list.measure(0, 0); list.layout(0, 0, 1080, 1920)
        fun row(i: Int) = list.findViewHolderForAdapterPosition(i)!!.itemView as PayCOUIInputView
        // Advances the main looper's clock by 1 s and runs what is due before tapping next, so
        // posted work from the previous step has finished.
        fun next() {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
            form.findViewById<android.view.View>(R.id.bank_input_next).performClick()
        }
        // Rows 0, 2 and 3 take name, ID number and phone; row 1 is not touched.
        row(0).editText.setText("Zhang San")
        row(2).editText.setText("110105194912310021")
        row(3).editText.setText("13800138000")
        next()
        // This ID number is refused on the form: the row shows the check_identify error and no
        // activity is started.
        assertEquals(app.getString(R.string.check_identify), row(2).findViewById<TextView>(R.id.text_input_error).text.toString())
        assertNull(shadowOf(form).nextStartedActivity)

        row(2).editText.setText("11010519491231002X")
        next()
        // The form finishes once it has started the contract page, so its next started intent is
        // that page.
        until { form.isFinishing }
        val page = Robolectric.buildActivity(PayMelvoMexActivity::class.java, shadowOf(form).nextStartedActivity).setup().get()
        val fragment = page.supportFragmentManager.fragments.first { it is BankMelvoMexFragment } as BankMelvoMexFragment
        val webView = fragment.getWebView(WebView::class.java)!!
        // The page's first load is the server's contract URL carrying a contract code.
        assertTrue(shadowOf(webView).lastLoadedUrl.startsWith(PayServer.shared().baseUrl() + "/bank/contract?contractCode="))
        // the bank's page: its title arrives, then it returns to the front URL with the bank's answer
        shadowOf(webView).webChromeClient!!.onReceivedTitle(webView, "Contract")
        val scheme = ChannelManager.getChannelProvider("bankplatform", "FREEPWD_PAY")!!.channelScheme()
        // The return URL is the channel scheme with r set to URL-encoded JSON whose code is
        // 0000000000.
        val back = Uri.parse(scheme + "?r=" + URLEncoder.encode("{\"code\":\"0000000000\"}", "UTF-8"))
        // Describes a main-frame GET to the return URL, without redirect or gesture.
        val request = object : WebResourceRequest {
            override fun getUrl() = back
            override fun isForMainFrame() = true
            override fun isRedirect() = false
            override fun hasGesture() = false
            override fun getMethod() = "GET"
            override fun getRequestHeaders() = emptyMap<String, String>()
        }
        // true means the client handles the navigation itself instead of letting the WebView load
        // it.
        assertTrue(shadowOf(webView).webViewClient.shouldOverrideUrlLoading(webView, request))
        until { answer != null }
        assertEquals(Status.SUCCESS, answer!!.status)
        // On success the caller gets the order's process token as data, a toast confirms the card,
        // and the page closes.
        assertEquals(order.processToken, answer!!.data)
        assertEquals(app.getString(R.string.bank_add_card_suc), ShadowToast.getTextOfLatestToast())
        assertTrue(page.isFinishing)
    }

    @Test
    fun theToolbarsBackOnTheBanksFirstPageAnswersTheCallerWithACancel() {
        var answer: Resource<String>? = null
        val (order, form) = startAddCard("o2") { answer = it }
        val list = form.findViewById<RecyclerView>(R.id.user_info_list)
        list.measure(0, 0); list.layout(0, 0, 1080, 1920)
        fun row(i: Int) = list.findViewHolderForAdapterPosition(i)!!.itemView as PayCOUIInputView
        row(0).editText.setText("Zhang San")
        row(2).editText.setText("11010519491231002X")
        row(3).editText.setText("13800138000")
        // The same 1 s idle before tapping next as in the first test.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        form.findViewById<android.view.View>(R.id.bank_input_next).performClick()
        until { form.isFinishing }
        val page = Robolectric.buildActivity(PayMelvoMexActivity::class.java, shadowOf(form).nextStartedActivity).setup().get()
        val fragment = page.supportFragmentManager.fragments.first { it is BankMelvoMexFragment } as BankMelvoMexFragment
        val webView = fragment.getWebView(WebView::class.java)!!
        shadowOf(webView).webChromeClient!!.onReceivedTitle(webView, "Contract")
        // the user leaves the bank's first page by the toolbar's back button
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        val toolbar = page.findViewById<androidx.appcompat.widget.Toolbar>(R.id.toolbar)
        (0 until toolbar.childCount).map { toolbar.getChildAt(it) }.first { it is android.widget.ImageButton }.performClick()
        until { answer != null }
        // Leaving by back answers with ERROR, still carrying the order's process token, and closes
        // the page.
        assertEquals(Status.ERROR, answer?.status)
        assertEquals(order.processToken, answer?.data)
        assertTrue(page.isFinishing)
    }
}
