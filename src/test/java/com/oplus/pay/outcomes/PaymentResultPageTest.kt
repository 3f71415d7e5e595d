package com.oplus.pay.outcomes

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.os.Looper
import android.os.SystemClock
import android.widget.TextView
import app.appinfo.AppInfo
import app.widget.TapIntervalTracker
import com.oplus.pay.R
import com.oplus.pay.biz.model.BizExt
import com.oplus.pay.outcomes.ui.OutcomesActivity
import com.oplus.pay.outcomes.ui.PaymentResultTransferActivity
import com.oplus.pay.pp.sdk.ui.SplashActivity
import com.oplus.pay.test.PayTestRunner
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import payserver.PayServer
import payserver.ServerState
import java.time.Duration

/**
 * A cashier pay's end: the result reaches the caller as the `nearme.pay.response` broadcast (OutcomesHelper ->
 * /Outcomes/provider), and a paid order goes through the hand-over page to the result page.
 */
@RunWith(PayTestRunner::class)
class PaymentResultPageTest {

    private val app: Application = RuntimeEnvironment.getApplication()
    private lateinit var server: PayServer

    @Before
    fun setUp() {
        server = PayServer.shared()
    }

    /** The caller's broadcasts so far, as (package, response JSON). */
    private fun responses() = shadowOf(app).broadcastIntents.filter { it.action == "nearme.pay.response" }
        .map { it.`package` to JSONObject(it.getStringExtra("response")!!) }

    @Test
    fun refusedAndCancelledPaysAreReportedToTheCallerApp() {
        TapIntervalTracker.elapsedSinceLastTap("TimerObserver")
        SystemClock.sleep(2_000)
        // A caller's pay request without its sign: the splash refuses it with the params error.
        val request = JSONObject().put("mType", 1).put("mAmount", 6.0).put("mCountryCode", "CN")
            .put("mCurrencyCode", "CNY").put("mPartnerId", "2031").put("mPartnerOrder", "RESULT-1")
            .put("mPackageName", "com.example.game").put("mProductName", "60 gems").put("mToken", "TEST-TOKEN-1000000001")
        val intent = Intent(AppInfo.getMetaDataValue(app, "SENSOR_ACTION")).setPackage(app.packageName)
            .putExtra("payParams", request.toString()).setClass(app, SplashActivity::class.java)
        Robolectric.buildActivity(SplashActivity::class.java, intent).setup()
        shadowOf(Looper.getMainLooper()).idle()
        val (pkg, response) = responses().last()
        assertEquals("com.example.game", pkg)
        assertEquals(OutcomesCode.CODE_5003.code, response.getInt("errCode"))
        assertEquals("RESULT-1", response.getString("order"))
        // The user closes the cashier of another order: the caller hears cancel.
        OutcomesHelper.notifyCancel(OutcomesParam("", "com.example.game", bizExt = BizExt("CN", "2031", "RESULT-3", "FULLSCREEN")))
        assertEquals(OutcomesCode.CODE_CANCELED.code, responses().last().second.getInt("errCode"))
    }

    /** The cashier hands a paid order to the result route; the result page it leads to. */
    private fun paidOrderResultPage(partnerOrder: String): OutcomesActivity {
        val state = server.state()
        val order = state.newOrder(state.account("TEST-TOKEN-1000000001"), partnerOrder, "60 gems", "CN", "CNY", 600)
        state.newPayRequest(order)
        state.channelPaid(order.payReqId)
        return resultPage(order)
    }

    @Test
    fun paidOrderShowsTheResultPageAndTheCallerHearsSuccess() {
        val result = paidOrderResultPage("RESULT-2")
        assertEquals("Paid, the merchant has been told", result.findViewById<TextView>(R.id.tv_result_state).text.toString())
        assertEquals("6.00", result.findViewById<TextView>(R.id.tv_payment_amount).text.toString())
        // Leaving the page tells the caller the order is paid.
        result.onBackPressed()
        shadowOf(Looper.getMainLooper()).idle()
        val (pkg, response) = responses().last()
        assertEquals("com.example.game", pkg)
        assertEquals(OutcomesCode.CODE_SUCCESS.code, response.getInt("errCode"))
        assertEquals("RESULT-2", response.getString("order"))
    }

    companion object {
        fun idleUntil(done: () -> Boolean) {
            val end = System.currentTimeMillis() + 15_000
            while (!done() && System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
                Thread.sleep(10)
            }
        }

        /** The cashier hands the paid [order] to the result route; the result page it leads to. */
        fun resultPage(order: ServerState.Order): OutcomesActivity {
            val param = OutcomesParam(
                channelId = "alipay", appPackage = "com.example.game", payOrder = order.payReqId, transType = "PAY",
                bizExt = BizExt(countryCode = "CN", partnerCode = "2031", partnerOrder = order.partnerOrder,
                    screenType = "FULLSCREEN", processToken = order.processToken, prePayToken = order.prePayToken)
            )
            val cashier = Robolectric.buildActivity(Activity::class.java).setup().get()
            OutcomesHelper.startOutcomes(cashier, param)
            return resultPage(shadowOf(cashier).nextStartedActivity)
        }

        /** The hand-over page that [toTransfer] opens; the result page it leads to. */
        fun resultPage(toTransfer: Intent): OutcomesActivity {
            assertEquals(PaymentResultTransferActivity::class.java.name, toTransfer.component!!.className)
            // The hand-over page polls the server, then opens the result page with the server's answer.
            val transfer = Robolectric.buildActivity(PaymentResultTransferActivity::class.java, toTransfer).setup().get()
            var toResult: Intent? = null
            idleUntil { toResult = shadowOf(transfer).nextStartedActivity; toResult != null }
            val page = Robolectric.buildActivity(OutcomesActivity::class.java, toResult).setup()
            shadowOf(Looper.getMainLooper()).idle()
            return page.get()
        }
    }
}
