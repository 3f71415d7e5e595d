/*
 * Runs the post-payment marketing flow end to end against the process-wide PayServer. Each test
 * makes an order in the server state and, when asked, marks its pay request paid by a channel. It
 * then opens the result page or calls MarketingManager directly, idling the Robolectric main
 * looper until the UI or LiveData settles. server.calls() logs request paths, so a test can count
 * how many grants happened. Account flags and offers set on the shared state outlive a test, so
 * the paster flag is reset in a finally block.
 */
package com.oplus.pay.marketing

import android.os.Looper
import android.view.View
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.lifecycle.LiveData
import com.oplus.pay.basic.Resource
import com.oplus.pay.basic.Status
import com.oplus.pay.R
import com.oplus.pay.biz.model.BizExt
import com.oplus.pay.marketing.model.request.MarketingBitParam
import com.oplus.pay.marketing.model.request.MarketingRequestParam
import com.oplus.pay.outcomes.PaymentResultPageTest
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import com.oplus.pay.test.PayTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.time.Duration
import payserver.Account
import payserver.PayServer
import payserver.ServerState

/**
 * The result page's marketing after a payment, from the result page (and MarketingManager) through
 * /Marketing/provider -> the marketing repositories -> NetClientFactory -> the server stand-in.
 */
@RunWith(PayTestRunner::class)
class ResultMarketingTest {

    /**
     * Comes from PayServer.shared(), so accounts and orders made here stay in the same server
     * state for later tests in the process.
     */
    private lateinit var server: PayServer

    @Before
    fun setUp() {
        server = PayServer.shared()
    }

    /**
     * Adds a no-op observer so the LiveData becomes active and starts its request. It then idles
     * the main looper every 10 ms until a non-LOADING Resource appears. SUCCESS and ERROR both end
     * the wait; only a value that stays null or LOADING for 10 seconds throws.
     */
    private fun <T> await(live: LiveData<Resource<T>>): Resource<T> {
        live.observeForever { }
        val end = System.currentTimeMillis() + 10_000
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            val v = live.value
            if (v != null && v.status != Status.LOADING) return v
            Thread.sleep(10)
        }
        throw AssertionError("no answer")
    }

    /** An order of the stand-in with one pay request, paid (a channel reported it) when [paid]. */
    private fun order(paid: Boolean, token: String = "token-m"): ServerState.Order {
        val state = server.state()
        // newId supplies the suffix of the partner order, and the account is looked up by token,
        // so repeated calls with one token share one account.
        val order = state.newOrder(state.account(token), "PO-" + state.newId("m"), "Gems", "CN", "CNY", 2000)
        // The result page shows this deduction: 100 becomes "Saved 1.00" in the first test.
        order.voucherDeduct = 100
        state.newPayRequest(order)
        // Only a paid order gets channelPaid on its pay request; unpaidOrderGetsNoMarketing relies
        // on skipping it to get empty marketing lists.
        if (paid) state.channelPaid(order.payReqId)
        return order
    }

    /**
     * Builds the getMarketingBits context from the order's partnerOrder with screenType FULL; the
     * call is made directly, so isMarketingEnabled is not consulted here.
     */
    private fun bizExt(order: ServerState.Order) =
        BizExt(countryCode = "CN", partnerCode = "P1", partnerOrder = order.partnerOrder, screenType = "FULL")

    /**
     * A paid order's result page shows what the order saved and the server's paster; the paster's button
     * receives the order's reward (its Lua: MarketingLuaHelper.loadMartingInfo -> get-asset, receiveMarketingBit
     * -> grant-asset), once; pressed again, it leaves the page.
     */
    @Test
    fun paidOrderShowsItsRightsAndItsRewardIsGrantedOnce() {
        val order = order(paid = true)
        val vouchersBefore = order.account.vouchers.size
        // Counts grant-asset paths in the server's call log; reading it before and after the
        // clicks shows exactly one grant.
        val grants = { server.calls().count { it == "/api/pay-result-marketing/v400/grant-asset" } }
        val grantsBefore = grants()
        // Must be set before the page opens so the server offers the paster; the finally block
        // clears it whatever happens, so later pages on the shared server get none.
        order.account.pasterOffered = true
        val found = ArrayList<View>()
        val page = try {
            PaymentResultPageTest.resultPage(order).also {
                PaymentResultPageTest.idleUntil {
                    // findViewsWithText appends into found, and the same list is read afterwards
                    // to get the button.
                    ShadowDialog.getLatestDialog()?.window?.decorView?.findViewsWithText(found, "Get", View.FIND_VIEWS_WITH_TEXT)
                    found.isNotEmpty()
                }
            }
        } finally {
            order.account.pasterOffered = false
        }
        // voucherDeduct 100 from order() is shown as 1.00.
        assertEquals("Saved 1.00", page.findViewById<TextView>(R.id.tv_vip_right_info).text.toString())
        // single() fails if the dialog holds no "Get" view or more than one.
        val button = found.single() as TextView
        // Relies on the title being the first child of the button's RelativeLayout.
        val title = (button.parent as RelativeLayout).getChildAt(0) as TextView
        assertEquals("Paid", title.text.toString())

        button.performClick()
        PaymentResultPageTest.idleUntil { button.text.toString() == "Open" }
        assertEquals("Open", button.text.toString())
        assertEquals("Voucher added", title.text.toString())
        // Exactly one grant-asset call and one new voucher: the first click grants once.
        assertEquals(grantsBefore + 1, grants())
        assertEquals(vouchersBefore + 1, order.account.vouchers.size)
        assertEquals(190L, order.account.vouchers.last().discount)

        // Pressed again, the button leaves the page; the caller app gets the paid result.
        button.performClick()
        // Lets the click's finish and broadcast run before they are checked.
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(page.isFinishing)
        val response = shadowOf(RuntimeEnvironment.getApplication()).broadcastIntents.last { it.action == "nearme.pay.response" }
        assertEquals(1001, JSONObject(response.getStringExtra("response")!!).getInt("errCode"))
    }

    /**
     * A paid order's result page shows the voucher its account is offered (MarketingObserver -> resource/get); its button
     * receives it (marketing/action) once: it reads Received, and on the next paid order's page the server refuses it.
     */
    @Test
    fun aPaidOrdersOfferedVoucherIsReceivedOnce() {
        val first = order(paid = true, token = "token-mv")
        val account = first.account
        // Offer with discount 300; the row title renders it as "3.00 off".
        account.resultVoucherOffers += Account.Voucher("MV-1", 300, 1000)
        // Opens the order's page and returns a lambda that measures the list at 1080 px width each
        // time. Height spec 0 is UNSPECIFIED. The lambda lays the list out so
        // findViewHolderForAdapterPosition(0) can return a bound row, or null until data arrives.
        fun voucherRow(order: ServerState.Order): () -> View? {
            val page = PaymentResultPageTest.resultPage(order)
            // Assumes the marketing RecyclerView is the first child of marketing_container.
            val list = page.findViewById<LinearLayout>(R.id.marketing_container).getChildAt(0) as RecyclerView
            return {
                list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), 0)
                list.layout(0, 0, 1080, list.measuredHeight)
                list.findViewHolderForAdapterPosition(0)?.itemView
            }
        }
        // Re-runs the row lambda on each call, so it always reads the current holder's button
        // after re-layout.
        fun button(row: () -> View?) = row()!!.findViewById<TextView>(R.id.btn_click)
        val row = voucherRow(first)
        PaymentResultPageTest.idleUntil { row() != null }
        assertEquals("3.00 off", row()!!.findViewById<TextView>(R.id.tv_title).text.toString())
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)) // past the button's click debounce
        button(row).performClick()
        // The button turning disabled marks the receive as finished.
        PaymentResultPageTest.idleUntil { !button(row).isEnabled }
        assertEquals(listOf("Received", "Voucher received"), listOf(button(row).text.toString(), ShadowToast.getTextOfLatestToast()))
        assertEquals(300L, account.voucher("MV-1").discount)

        // Second paid order on the same token, so the same account. The page still lists the
        // offer, but the server refuses a second receive.
        val again = voucherRow(order(paid = true, token = "token-mv"))
        PaymentResultPageTest.idleUntil { again() != null }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        button(again).performClick()
        PaymentResultPageTest.idleUntil { ShadowToast.getTextOfLatestToast() == "Voucher already received" }
        assertEquals("Voucher already received", ShadowToast.getTextOfLatestToast())
        // The refused receive leaves exactly one MV-1 voucher.
        assertEquals(1, account.vouchers.count { it.id == "MV-1" })
    }

    @Test
    fun unpaidOrderGetsNoMarketing() {
        val order = order(paid = false)
        // Both calls answer successfully for an unpaid order, but with empty lists; the !! would
        // fail on an ERROR resource's null data.
        val result = await(MarketingManager.getMarketingPayResult(
            MarketingRequestParam("PAYRESULT_RIGHT", order.prePayToken, order.payReqId, "CN")))
        assertTrue(result.data!!.marketingList!!.isEmpty())
        val bits = await(MarketingManager.getMarketingBits(
            MarketingBitParam(order.processToken, order.partnerOrder, "", bizExt(order))))
        assertTrue(bits.data!!.isEmpty())
    }

    @Test
    fun resultMarketingShowsOnlyOnTheAcrossScreenCashierWithoutMerchantStyle() {
        fun ext(screenType: String) =
            BizExt(countryCode = "ID", partnerCode = "M1", partnerOrder = "PO-s", screenType = screenType, currency = "IDR")
        // Same country, partner and currency in each case: ACROSS enables marketing, FULL does
        // not, and a null BizExt does not.
        assertTrue(MarketingManager.isMarketingEnabled(ext("ACROSS")))
        assertFalse(MarketingManager.isMarketingEnabled(ext("FULL")))
        assertFalse(MarketingManager.isMarketingEnabled(null))
    }
}
