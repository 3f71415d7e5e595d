package com.oplus.pay.trade.ui

import account.ProcessTokenParams
import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageInfo
import android.net.Uri
import android.os.Looper
import android.os.SystemClock
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import app.appinfo.AppInfo
import app.widget.TapIntervalTracker
import com.oplus.pay.biz.cta.PermissionStatementHelper
import com.oplus.pay.channel.cn.ali.ui.AliPayCallbackActivity
import com.oplus.pay.subscription.PayCentreSession
import com.oplus.pay.subscription.model.request.SubscribeInfo
import com.oplus.pay.subscription.viewmodel.SubscribeGoodsViewModel
import com.oplus.pay.test.PayTestRunner
import com.oplus.pay.trade.model.PayRequest
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import pay.facade.TradeFacade
import payserver.PayServer
import payserver.ServerState
import subscription.repository.SubscriptionRepositoryImpl

/** A pay request with a preset channel opens /TradeCenter/directPay, which pays the order with that channel at once. */
@RunWith(PayTestRunner::class)
class DirectPayActivityTest {

    @Test
    fun aPresetChannelIsPaidWithoutTheCashierAndTheAlipayCancelReachesTheCaller() {
        val server = PayServer.shared()
        val order = server.state().newOrder(server.state().account("user-channel-d"), "po-channel-d", "Gems", "CN", "CNY", 600)
        val request = PayRequest().apply {
            mCountryCode = "CN"; mPartnerId = "2031"; mPartnerOrder = order.partnerOrder; mProductName = "Gems"
            mProductDesc = "Gems"; mNotifyUrl = ""; mPackageName = "com.example.game"; mCurrencyCode = "CNY"; mAmount = 6f
            mSource = "game"; mToken = "user-channel-d"; processToken = order.processToken; prePayToken = order.prePayToken
            mAutoOrderChannel = "alipay"
        }
        val caller = Robolectric.buildActivity(Activity::class.java).setup().get()
        TradeFacade.startDirectPay(caller, request.toJsonString(), "pay-channel-d", null, "0")
        val intent = shadowOf(caller).nextStartedActivity
        assertEquals(DirectPayActivity::class.java.name, intent.component!!.className)

        val screen = Robolectric.buildActivity(DirectPayActivity::class.java, intent).setup()
        val page = screen.get()
        val cleared = mutableListOf<String?>()
        LocalBroadcastManager.getInstance(page).registerReceiver(object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) { cleared += intent.getStringExtra("reason") }
        }, IntentFilter("com.oplus.pay.trade.ACTION_CLEAR_PAYMENT_STATUS"))
        // The alipay app is in front while its SDK pays (the page pauses) and answers cancelled.
        screen.pause()
        idleUntil { cleared.isNotEmpty() }
        // The server paid the order with the preset channel; cancelled in alipay, it stays unpaid, and the page waits for its own end.
        assertEquals(listOf("channel_error_6001"), cleared)
        assertNotNull(order.payReqId)
        assertEquals("alipay", order.paymentCode)
        assertEquals("INIT", order.status)
        assertFalse(page.isFinishing)

        // Back in front, the page asks the server for the pay's result until it gives up: the caller gets the cancel.
        screen.resume()
        idleUntil { page.isFinishing }
        val result = shadowOf(page.application).broadcastIntents.single { it.action == "nearme.pay.response" }
        assertEquals("com.example.game", result.`package`)
        assertEquals(1004, JSONObject(result.getStringExtra("response")!!).getInt("errCode"))
        assertEquals(order.partnerOrder, JSONObject(result.getStringExtra("response")!!).getString("order"))
        assertTrue(page.isFinishing)
    }

    private fun idleUntil(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 15_000
        while (!done() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50))
            Thread.sleep(10)
        }
    }

    /**
     * A caller's purchase with auto-renew (mAutoRenew 1, a renew product) and a preset channel: the splash's cashier init
     * keeps the renewal, the direct pay pays and signs on alipay's sign page, and once the channel reports the pay done the
     * contract stands in the pay centre's subscriptions.
     */
    @Test
    fun anAutoRenewPurchaseSignsItsContractWithThePay() {
        val (order, answers, goods) = autoRenewPurchase(1, 15.0, "READER-PLUS-M")
        assertEquals(answers.toString(), "OK", order?.status)
        assertEquals(listOf(order?.contract?.contractCode), signedInAlipay)
        assertEquals(listOf("READER-PLUS-M" to "alipay"), goods)
    }

    /** A sign-only purchase (mAutoRenew 2) goes to periodic/sign: alipay signs the contract (not a pay), it is kept and the caller gets its answer. */
    @Test
    fun aSignOnlyPurchaseKeepsItsContract() {
        val (order, answers, goods) = autoRenewPurchase(2, 98.0, "DRIVE-200G-Y")
        assertEquals(listOf(order?.contract?.contractCode), signedInAlipay)
        assertEquals(listOf("DRIVE-200G-Y" to "alipay"), goods)
        assertEquals(1001, JSONObject(answers.single()!!).getInt("errCode"))
    }

    /** The agreement numbers that the alipay app signed on its sign page. */
    private val signedInAlipay = mutableListOf<String>()

    /** The caller's auto-renew purchase from the splash, paid in alipay: the order, the caller's answers and the pay centre's signed goods. */
    private fun autoRenewPurchase(autoRenew: Int, amount: Double, product: String): Triple<ServerState.Order?, List<String?>, List<Pair<String?, String?>>?> {
        val app = RuntimeEnvironment.getApplication()
        val server = PayServer.shared()
        val user = "user-renew-" + System.nanoTime()
        val account = server.state().account(user)
        PermissionStatementHelper.saveStatementAgreed()
        TapIntervalTracker.elapsedSinceLastTap("TimerObserver") // the duplicate-request gate: the last request was 2 s ago
        SystemClock.sleep(2_000)
        val request = JSONObject().put("mType", 1).put("mAmount", amount).put("mCountryCode", "CN").put("mCurrencyCode", "CNY")
            .put("mPartnerId", "2031").put("mPartnerOrder", "po-renew").put("mSign", "c2lnbg==").put("mNotifyUrl", "https://reader.example/notify")
            .put("mPackageName", "com.example.reader").put("mAppVersion", "100").put("mCurrencyName", "CNY").put("mSource", "reader")
            .put("mProductName", "Reader plus, monthly").put("mProductDesc", "Reader plus, monthly").put("mToken", user)
            .put("mAutoOrderChannel", "alipay").put("mAutoRenew", autoRenew)
            .put("renewalExtra", JSONObject().put("renewProductCode", product).put("signPartnerOrder", "spo-renew").put("thirdPartId", "tp-1").toString())
        val pay = Intent(AppInfo.getMetaDataValue(app, "SENSOR_ACTION")).setPackage(app.packageName).putExtra("payParams", request.toString())
        val splash = app.packageManager.queryIntentActivities(pay, 0).single().activityInfo
        val order = { server.state().orders(account).singleOrNull { it.partnerOrder == "po-renew" } }
        val answers = { shadowOf(app).broadcastIntents.filter { it.action == "nearme.pay.response" }.map { it.getStringExtra("response") } }
        com.alipay.sdk.app.PayTask.resultStatus = "9000"
        shadowOf(app.packageManager).installPackage(PackageInfo().apply { packageName = "com.eg.android.AlipayGphone" })
        try {
            Robolectric.buildActivity(Class.forName(splash.name).asSubclass(Activity::class.java), pay.setClassName(splash.packageName, splash.name)).setup()
            val end = System.currentTimeMillis() + 30_000
            while ((account.subscriptions.isEmpty() || answers().isEmpty()) && System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50))
                shadowOf(app).nextStartedActivity?.let { started ->
                    started.component?.let { Robolectric.buildActivity(Class.forName(it.className).asSubclass(Activity::class.java), started).setup() }
                    // alipay's sign page: the user signs the agreement there and alipay returns to the app with it
                    started.data?.getQueryParameter("sign_params")?.let { Uri.parse("alipays://sign?$it").getQueryParameter("biz_content") }?.let { biz ->
                        signedInAlipay += JSONObject(biz).getString("external_agreement_no")
                        Robolectric.buildActivity(AliPayCallbackActivity::class.java, Intent(Intent.ACTION_VIEW,
                            Uri.parse("back://sign/aliautorenew?external_agreement_no=${signedInAlipay.last()}&msg=Success")).setClass(app, AliPayCallbackActivity::class.java)).setup()
                    }
                }
                // alipay answered paid: its channel reports the pay request done
                order()?.payReqId?.let { server.state().channelPaid(it) }
                Thread.sleep(10)
            }
        } finally {
            com.alipay.sdk.app.PayTask.resultStatus = "6001"
        }
        val token = PayCentreSession.await(SubscriptionRepositoryImpl().getProcessToken(ProcessTokenParams(user, "CN")))!!.processToken
        val goods = PayCentreSession.await(SubscribeGoodsViewModel().loadSubscribeGoods(SubscribeInfo(token, "CN")))
        return Triple(order(), answers(), goods?.signedGoodsList?.map { it.renewProductCode to it.paymentCode })
    }
}
