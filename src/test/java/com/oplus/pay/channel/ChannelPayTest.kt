/*
 * Tests ChannelManager's China channels under Robolectric: the pay types the server offers, the
 * provider each pay code routes to, and each channel's pay, password-free signing and QR flows
 * through to their end. Before each test, a local receiver collects ACTION_CLEAR_PAYMENT_STATUS
 * broadcasts into cleared. Their "reason" extra, in the form channel_error_<code>, is how most
 * tests read the outcome a channel reported. Channel apps' answers are chosen through static
 * fields on the SDK classes; each is set before a pay and put back in a finally block so later
 * tests see the default answer. Orders and pay requests are made on PayServer's state, and await
 * and poll drive the main looper until a result appears.
 */
package com.oplus.pay.channel

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Looper
import androidx.lifecycle.LiveData
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.alibaba.android.arouter.launcher.ARouter
import com.oplus.pay.basic.Resource
import com.oplus.pay.basic.Status
import com.oplus.pay.biz.ScreenType
import com.oplus.pay.biz.model.BizExt
import com.oplus.pay.channel.model.OpenChannelResult
import com.oplus.pay.channel.model.request.ChannelExtras
import com.oplus.pay.channel.model.request.OpenChannelParams
import com.oplus.pay.channel.model.request.V2PayTypesAggregateParam
import com.oplus.pay.outcomes.OutcomesParam
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import com.oplus.pay.test.PayTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import payment.model.ChannelOrder
import payserver.PayServer
import java.lang.ref.SoftReference

/**
 * The channel step: the cashier's pay types come from the server, and paying with one of them goes
 * through ChannelManager to /ChannelManager/provider, which routes to the channel's own provider.
 */
@RunWith(PayTestRunner::class)
class ChannelPayTest {

    /**
     * Collects every clear-payment-status broadcast in arrival order. Tests take the newest with
     * removeLastOrNull, or count from a size taken before the pay, so broadcasts from earlier
     * steps are not read again.
     */
    private val cleared = mutableListOf<Intent>()

    @Before
    fun start() {
        val app = RuntimeEnvironment.getApplication()
        // The network client keeps the first base URL it gets: the server stand-in runs before any provider.
        PayServer.shared()
        LocalBroadcastManager.getInstance(app).registerReceiver(object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) { cleared += intent }
        }, IntentFilter("com.oplus.pay.trade.ACTION_CLEAR_PAYMENT_STATUS"))
    }

    /**
     * Observes with a no-op observer so the LiveData becomes active and starts its work. It then
     * idles the main looper until done accepts the value or 10 s of real time pass, and returns
     * the value either way, so callers must check it.
     */
    private fun <T> await(live: LiveData<T>, done: (T?) -> Boolean): T? {
        live.observeForever { }
        val end = System.currentTimeMillis() + 10_000
        while (!done(live.value) && System.currentTimeMillis() < end) {
            // idle runs only the tasks already due and does not move the clock.
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
        return live.value
    }

    /** Idles the main looper in half-second steps (the screens' polling delays) until [done], at most 15 s. */
    private fun poll(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 15_000
        while (!done() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(500))
            Thread.sleep(20)
        }
    }

    /**
     * Every pay built with this uses the half-screen type and the server order's process and
     * pre-pay tokens.
     */
    private fun bizExt(order: payserver.ServerState.Order) = BizExt(
        countryCode = "CN", partnerCode = "2031", partnerOrder = order.partnerOrder,
        screenType = ScreenType.HALFSCREEN.type, processToken = order.processToken, prePayToken = order.prePayToken
    )

    @Test
    fun wechatChannelOfferedByTheServerRunsItsOwnHandlerAndTheCashierStaysWhenWechatIsMissing() {
        val server = PayServer.shared()
        val order = server.state().newOrder(server.state().account("user-cashier"), "po-cashier", "Gems", "CN", "CNY", 600)
        // The pay types query is awaited until it leaves LOADING; !! fails the test if it never
        // answers.
        val types = await(ChannelManager.queryPayTypesAggregate(
            V2PayTypesAggregateParam(processToken = order.processToken, userToken = "user-cashier", bizExtra = bizExt(order))
        )) { it != null && it.status != Status.LOADING }!!
        assertEquals(types.message, Status.SUCCESS, types.status)
        // single fails the test unless there is exactly one aggregate and exactly one wxpay entry
        // in it.
        val wx = types.data!!.paymentAggregateList!!.single().payTypeList!!.single { it.paymentCode == "wxpay" }

        // The provider found for the offered channel is the wechat handler.
        assertNotNull(ChannelManager.getChannelProviderForScene(wx.paymentCode!!, wx.paymentType!!, "wxpay", wx.paymentScene!!)
            as? com.oplus.pay.channel.cn.wx.WxChannelHandler)

        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        // No WeChat package is installed in this test, so the handler stops before leaving the
        // app.
        ChannelManager.pay(activity, OpenChannelParams(
            payReqId = "req-cashier", paymentCode = wx.paymentCode!!, channelCode = "wxpay", paymentType = wx.paymentType!!,
            channelPaymentScene = wx.paymentScene, channelOrder = ChannelOrder("", "{\"prepayid\":\"wx1\"}"),
            appPackage = "com.example.game", channelExtras = ChannelExtras(), bizExtra = bizExt(order)
        ))
        // Running the looper lets the toast and the broadcast go out before the checks.
        shadowOf(Looper.getMainLooper()).idle()

        // No wechat on this device: the handler's message shows, the pay state is cleared with its
        // code, and the cashier stays open.
        assertEquals(activity.getString(com.oplus.pay.R.string.install_new_wechat), ShadowToast.getTextOfLatestToast())
        // single also proves the failure was broadcast exactly once.
        assertEquals("channel_error_1001001001", cleared.single().getStringExtra("reason"))
        assertEquals(order.processToken, cleared.single().getStringExtra("process_token"))
        assertFalse(activity.isFinishing)
    }

    @Test
    fun wechatPayGoesToWechatAndItsAnswerComesBackThroughItsEntryScreenCancelledOrPaid() {
        val server = PayServer.shared()
        val order = server.state().newOrder(server.state().account("user-wx"), "po-wx", "Gems", "CN", "CNY", 600)
        // WeChat installed, in a version that pays.
        shadowOf(RuntimeEnvironment.getApplication().packageManager).installPackage(android.content.pm.PackageInfo().apply {
            packageName = "com.tencent.mm"
            applicationInfo = android.content.pm.ApplicationInfo().also { it.packageName = packageName
                it.metaData = android.os.Bundle().apply { putInt("com.tencent.mm.BuildInfo.OPEN_SDK_VERSION", 0x28000000)
                    putString("com.tencent.mm.BuildInfo.OPEN_SDK_PAY_ENTRY_CLASSNAME", "com.tencent.mm.Pay") } }
        })
        // Each call makes a new pay request on the server and stores it locally under the partner
        // order, as the cashier does before opening a channel. It then pays, feeds WeChat's answer
        // back and returns the newest clear reason.
        fun pay(errCode: Int): String? {
            server.state().newPayRequest(order)
            pay.order.OrderStoreImpl.saveOrder(order.partnerOrder, order.payReqId, "wxpay", "")
            ChannelManager.pay(Robolectric.buildActivity(Activity::class.java).setup().get(), params(order, "wxpay",
                "{\"appid\":\"wxa\",\"partnerid\":\"p1\",\"prepayid\":\"wx1\",\"noncestr\":\"n\",\"timestamp\":\"1\",\"packageNm\":\"Sign=WXPay\",\"sign\":\"s\"}"))
            // WeChat answers through the app's entry screen, as it opens it.
            val resp = com.tencent.mm.opensdk.modelpay.PayResp().also { it.errCode = errCode
                it.extData = "{\"payRequestId\":\"${order.payReqId}\",\"packageName\":\"com.example.game\"}" }
            // These are the extras the WeChat SDK checks on an incoming message. The checksum is
            // computed with the SDK's own routine over the content, the SDK version and the
            // package.
            val back = Intent().putExtras(android.os.Bundle().also { resp.toBundle(it) }).putExtra("wx_token_key", "com.tencent.mm.openapi.token")
                .putExtra("_mmessage_content", "pay").putExtra("_mmessage_sdkVersion", 1).putExtra("_mmessage_appPackage", "com.tencent.mm")
                .putExtra("_mmessage_checksum", com.tencent.mm.opensdk.channel.a.a.a("pay", 1, "com.tencent.mm"))
            // create() is enough, because the entry screen takes the answer as it is created.
            Robolectric.buildActivity(com.oplus.pay.wxapi.WXPayEntryActivity::class.java, back).create()
            poll { cleared.isNotEmpty() }
            return cleared.removeLastOrNull()?.getStringExtra("reason")
        }
        // errCode -2, WeChat's user-cancel code, ends with 1001001003; errCode 0 ends paid with
        // channel_error_0.
        assertEquals("channel_error_1001001003", pay(-2))
        assertEquals("channel_error_0", pay(0))
    }

    @Test
    fun wechatPayForACallerThatGivesNoPackageNameStillTakesWechatsAnswer() {
        val server = PayServer.shared()
        val order = server.state().newOrder(server.state().account("user-wx0"), "po-wx0", "Gems", "CN", "CNY", 600)
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app.packageManager).installPackage(android.content.pm.PackageInfo().apply {
            packageName = "com.tencent.mm"
            applicationInfo = android.content.pm.ApplicationInfo().also { it.packageName = packageName
                it.metaData = android.os.Bundle().apply { putInt("com.tencent.mm.BuildInfo.OPEN_SDK_VERSION", 0x28000000)
                    putString("com.tencent.mm.BuildInfo.OPEN_SDK_PAY_ENTRY_CLASSNAME", "com.tencent.mm.Pay") } }
        })
        server.state().newPayRequest(order)
        // This is the same local record as in the previous test, so the answer can be matched to
        // this order.
        pay.order.OrderStoreImpl.saveOrder(order.partnerOrder, order.payReqId, "wxpay", "")
        // copy with an empty appPackage leaves out the caller's package.
        ChannelManager.pay(Robolectric.buildActivity(Activity::class.java).setup().get(), params(order, "wxpay",
            "{\"appid\":\"wxa\",\"partnerid\":\"p1\",\"prepayid\":\"wx1\",\"noncestr\":\"n\",\"timestamp\":\"1\",\"packageNm\":\"Sign=WXPay\",\"sign\":\"s\"}")
            .copy(appPackage = ""))
        // WeChat gets the pay request and hands its extData back unchanged in its answer.
        var sent: Intent? = null
        // Waits for the request the app sends to WeChat, which is started on the application.
        poll { sent = shadowOf(app).nextStartedActivity; sent != null }
        // The request's extData is read as WeChat would receive it and returned unchanged, so the
        // answer holds only what the app itself put there.
        val req = com.tencent.mm.opensdk.modelpay.PayReq().also { it.fromBundle(sent!!.extras) }
        val resp = com.tencent.mm.opensdk.modelpay.PayResp().also { it.errCode = 0; it.extData = req.extData }
        val back = Intent().putExtras(android.os.Bundle().also { resp.toBundle(it) }).putExtra("wx_token_key", "com.tencent.mm.openapi.token")
            .putExtra("_mmessage_content", "pay").putExtra("_mmessage_sdkVersion", 1).putExtra("_mmessage_appPackage", "com.tencent.mm")
            .putExtra("_mmessage_checksum", com.tencent.mm.opensdk.channel.a.a.a("pay", 1, "com.tencent.mm"))
        Robolectric.buildActivity(com.oplus.pay.wxapi.WXPayEntryActivity::class.java, back).create()
        poll { cleared.isNotEmpty() }
        // The pay still ends paid, so the entry screen matches the answer without a caller
        // package.
        assertEquals("channel_error_0", cleared.removeLastOrNull()?.getStringExtra("reason"))
    }

    /**
     * Records, for each finish() call, whether it ran on the main looper, before doing the real
     * finish.
     */
    class WxEntryProbe : com.oplus.pay.wxapi.WXEntryActivity() {
        val closedOnMain = mutableListOf<Boolean>()
        override fun finish() { closedOnMain += Looper.myLooper() == Looper.getMainLooper(); super.finish() }
    }

    @Test
    fun wechatSignAnswerClosesItsEntryScreenOnTheMainThread() {
        // A sign answer with errCode 0; the extras below name the content "sign" instead of "pay".
        val resp = com.tencent.mm.opensdk.modelbiz.WXOpenBusinessWebview.Resp().also { it.errCode = 0; it.businessType = 12 }
        val back = Intent().putExtras(android.os.Bundle().also { resp.toBundle(it) }).putExtra("wx_token_key", "com.tencent.mm.openapi.token")
            .putExtra("_mmessage_content", "sign").putExtra("_mmessage_sdkVersion", 1).putExtra("_mmessage_appPackage", "com.tencent.mm")
            .putExtra("_mmessage_checksum", com.tencent.mm.opensdk.channel.a.a.a("sign", 1, "com.tencent.mm"))
        val screen = Robolectric.buildActivity(WxEntryProbe::class.java, back).create().get()
        // The entry screen may finish after create() returns, so this polls for it.
        poll { screen.isFinishing }
        // Exactly one finish happened, and it ran on the main thread.
        assertEquals(listOf(true), screen.closedOnMain)
    }

    @Test
    fun alipayOfferedByTheServerRunsTheAlipaySdkCancelledUnlessTheChannelAnswersPaid() {
        val server = PayServer.shared()
        val order = server.state().newOrder(server.state().account("user-channel"), "po-channel", "Gems", "CN", "CNY", 600)
        val types = await(ChannelManager.queryPayTypesAggregate(
            V2PayTypesAggregateParam(processToken = order.processToken, userToken = "user-channel", bizExtra = bizExt(order))
        )) { it != null && it.status != Status.LOADING }!!
        // The same pay types query as in the first test, here read for the alipay entry.
        val ali = types.data!!.paymentAggregateList!!.single().payTypeList!!.single { it.paymentCode == "alipay" }
        assertNotNull(ChannelManager.getChannelProviderForScene("alipay", ali.paymentType!!, "alipay", ali.paymentScene!!)
            as? com.oplus.pay.channel.cn.ali.AliChannelHandler)
        fun pay(): String? {
            server.state().newPayRequest(order)
            // As the cashier's pay request keeps its answer before it opens the channel.
            pay.order.OrderStoreImpl.saveOrder(order.partnerOrder, order.payReqId, "alipay", "")
            val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
            ChannelManager.pay(activity, OpenChannelParams(
                payReqId = order.payReqId, paymentCode = "alipay", channelCode = "alipay", paymentType = ali.paymentType!!,
                channelPaymentScene = ali.paymentScene, channelOrder = ChannelOrder("", "{\"payReqId\":\"${order.payReqId}\",\"amount\":600}"),
                appPackage = "com.example.game", channelExtras = ChannelExtras(), bizExtra = bizExt(order)
            ))
            // The broadcast count before this pay. Only broadcasts after it are read, and
            // singleOrNull gives null unless this pay sent exactly one.
            val before = cleared.size
            val end = System.currentTimeMillis() + 10_000
            while (cleared.size == before && System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idle()
                Thread.sleep(10)
            }
            return cleared.drop(before).singleOrNull()?.getStringExtra("reason")
        }
        // The alipay app answers cancelled: the pay state is cleared with alipay's code, the order stays unpaid.
        assertEquals("channel_error_6001", pay())
        // The server order is still INIT, so it was not paid.
        assertEquals("INIT", order.status)
        // Set to 9000, the SDK answers paid. The finally block puts 6001 back for later tests even
        // if the assertion fails.
        com.alipay.sdk.app.PayTask.resultStatus = "9000"
        try {
            assertEquals("channel_error_0", pay())
        } finally {
            com.alipay.sdk.app.PayTask.resultStatus = "6001"
        }
    }

    /**
     * The NORMAL_PAY parameters shared by several channels here, with an empty channel code and
     * scene; data becomes the channel order's body.
     */
    private fun params(order: payserver.ServerState.Order, code: String, data: String) = OpenChannelParams(
        payReqId = order.payReqId, paymentCode = code, channelCode = "", paymentType = "NORMAL_PAY", channelPaymentScene = "",
        channelOrder = ChannelOrder("", data), appPackage = "com.example.game", channelExtras = ChannelExtras(), bizExtra = bizExt(order)
    )

    @Test
    fun unionpayAndTheBrandWalletsRunTheirScreenAndTheUnionpaySdkCancelledUnlessTheChannelAnswersPaid() {
        val server = PayServer.shared()
        val order = server.state().newOrder(server.state().account("user-up"), "po-up", "Gems", "CN", "CNY", 600)
        val app = RuntimeEnvironment.getApplication()
        // The unionpay package counts as installed.
        shadowOf(app.packageManager).installPackage(android.content.pm.PackageInfo().apply { packageName = "com.unionpay" })
        // The brand wallet in a version that needs no update.
        shadowOf(app.packageManager).installPackage(android.content.pm.PackageInfo().apply {
            // The brand wallet's package name is resolved for this device and installed with
            // versionCode 344.
            packageName = pay.channel.provider.WalletHelper.resolveWalletPackage(app); versionCode = 344 })
        // Pays with code on its channel screen and feeds the unionpay SDK screen's result back to
        // it. Returns whether the channel screen finished.
        fun pay(code: String, screenClass: Class<out Activity>, data: String): Boolean {
            server.state().newPayRequest(order)
            pay.order.OrderStoreImpl.saveOrder(order.partnerOrder, order.payReqId, code, "")
            val cashier = Robolectric.buildActivity(Activity::class.java).setup().get()
            ChannelManager.pay(cashier, params(order, code, data))
            val screen = Robolectric.buildActivity(screenClass, shadowOf(cashier).nextStartedActivity).setup().get()
            // The unionpay SDK's screen answers; Android hands its result back to the channel screen.
            val sdk = shadowOf(screen).nextStartedActivityForResult
            assertEquals("tn-$code", sdk.intent.getStringExtra("tn"))
            // Building UPPayActivity from the same intent gives the result code and data it sets.
            // receiveResult then passes them to the channel screen as its activity result.
            val answer = shadowOf(Robolectric.buildActivity(com.unionpay.UPPayActivity::class.java, sdk.intent).create().get())
            shadowOf(screen).receiveResult(sdk.intent, answer.resultCode, answer.resultIntent)
            shadowOf(Looper.getMainLooper()).idle()
            return screen.isFinishing
        }
        // unionpay's own screen; oppopay's phone-pay screen (OPlusPayActivity) pays through the SDK's SE pay.
        for ((code, screen, data) in listOf(
            Triple("unionpay", com.oplus.pay.channel.cn.unipay.ui.UnionPayActivity::class.java, "{\"payPackage\":\"com.unionpay\",\"appPayRequest\":{\"tn\":\"tn-unionpay\"}}"),
            Triple("oppopay", com.oplus.pay.channel.cn.op.ui.OPlusPayActivity::class.java, "tn-oppopay"))) {
            // Cancelled: the channel screen closes, the cashier's pay state stays (nothing cleared).
            assertTrue(pay(code, screen, data))
            // The cancel cleared nothing.
            assertTrue(cleared.isEmpty())
            // payResult "success" makes the SDK answer paid, and the channel then clears with
            // channel_error_0. The finally block restores "cancel".
            com.unionpay.UPPayAssistEx.payResult = "success"
            try {
                assertTrue(pay(code, screen, data))
                assertEquals("channel_error_0", cleared.removeLastOrNull()?.getStringExtra("reason"))
            } finally {
                com.unionpay.UPPayAssistEx.payResult = "cancel"
            }
        }
    }

    @Test
    fun unionpayOnAFoldableChecksTheFoldOncePerLayoutPass() {
        val server = PayServer.shared()
        val order = server.state().newOrder(server.state().account("user-fold"), "po-fold", "Gems", "CN", "CNY", 600)
        server.state().newPayRequest(order)
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app.packageManager).installPackage(android.content.pm.PackageInfo().apply { packageName = "com.unionpay" })
        // Declares the device foldable.
        shadowOf(app.packageManager).setSystemFeature("oplus.hardware.type.fold", true)
        val cashier = Robolectric.buildActivity(Activity::class.java).setup().get()
        ChannelManager.pay(cashier, params(order, "unionpay", "{\"payPackage\":\"com.unionpay\",\"appPayRequest\":{\"tn\":\"tn-unionpay\"}}"))
        val screen = Robolectric.buildActivity(com.oplus.pay.channel.cn.unipay.ui.UnionPayActivity::class.java, shadowOf(cashier).nextStartedActivity).setup().get()
        val viewModel = androidx.lifecycle.ViewModelProvider(screen)[com.oplus.pay.channel.cn.unipay.viewmodel.UnionPayViewModel::class.java]
        var cancels = 0
        // A download API that counts its cancel calls replaces the view model's, so the test can
        // see the download being cancelled.
        viewModel.downloadApi.value = object : com.cdo.oaps.api.download.DownloadApi() { override fun cancel(pkgName: String) { cancels++ } }
        // dispatchOnGlobalLayout is a hidden ViewTreeObserver method. It is called by reflection
        // to fire the screen's global layout listeners as a real layout pass would.
        val layoutPass = { org.robolectric.util.ReflectionHelpers.callInstanceMethod<Any>(screen.window.decorView.rootView.viewTreeObserver, "dispatchOnGlobalLayout") }
        // Ordinary layout passes while the page is shown, then one after the display state changed.
        repeat(3) { layoutPass() }
        // Three passes with no change leave the screen open.
        assertFalse(screen.isFinishing)
        // Setting confirmWindow to the opposite of isDisplayZero() marks the display state as
        // changed for the next pass.
        viewModel.confirmWindow.value = !viewModel.isDisplayZero()
        layoutPass()
        // That one pass cancels the download once and closes the screen.
        assertEquals(1, cancels)
        assertTrue(screen.isFinishing)
    }

    @Test
    fun douyinNormalPayRunsItsScreenAndTheDouyinSdkCancelledUnlessTheChannelAnswersPaid() {
        val server = PayServer.shared()
        val order = server.state().newOrder(server.state().account("user-dy"), "po-dy", "Gems", "CN", "CNY", 600)
        // Each call makes a new pay request, stores it locally and pays with douyinpay. It returns
        // the ObriTroActivity controller after setup and an idle.
        fun pay(): org.robolectric.android.controller.ActivityController<com.oplus.pay.channel.cn.douyin.ui.ObriTroActivity> {
            server.state().newPayRequest(order)
            pay.order.OrderStoreImpl.saveOrder(order.partnerOrder, order.payReqId, "douyinpay", "")
            val cashier = Robolectric.buildActivity(Activity::class.java).setup().get()
            ChannelManager.pay(cashier, params(order, "douyinpay", "{\"token\":\"dy-1\"}"))
            return Robolectric.buildActivity(com.oplus.pay.channel.cn.douyin.ui.ObriTroActivity::class.java, shadowOf(cashier).nextStartedActivity)
                .setup().also { shadowOf(Looper.getMainLooper()).idle() }
        }
        // Cancelled: back from douyin the screen polls the order, then closes; the cashier's pay state stays.
        val screen = pay().pause().resume()
        poll { screen.get().isFinishing }
        assertTrue(screen.get().isFinishing)
        assertTrue(cleared.isEmpty())
        // DyPay.resultCode "0" makes the SDK answer paid; "2" is put back for later tests.
        com.ss.android.dypay.api.DyPay.resultCode = "0"
        try {
            pay()
            // Only the clear reason is checked for the paid run.
            assertEquals("channel_error_0", cleared.removeLastOrNull()?.getStringExtra("reason"))
        } finally {
            com.ss.android.dypay.api.DyPay.resultCode = "2"
        }
    }

    @Test
    fun brandWalletPayEndsWithItsCodeWhenTheWalletIsMissingOrThePhonePayQueryFails() {
        val server = PayServer.shared()
        val order = server.state().newOrder(server.state().account("user-op"), "po-op", "Gems", "CN", "CNY", 600)
        server.state().newPayRequest(order)
        val app = RuntimeEnvironment.getApplication()
        // Sets the SE error the unionpay SDK returns (null for none) and pays oppopay on
        // OPlusPayActivity. It declines the screen's dialog if one is showing, then returns the
        // newest clear reason.
        fun end(seError: Pair<String, String>?): String? {
            com.unionpay.UPPayAssistEx.seError = seError
            val cashier = Robolectric.buildActivity(Activity::class.java).setup().get()
            ChannelManager.pay(cashier, params(order, "oppopay", "tn-op"))
            Robolectric.buildActivity(com.oplus.pay.channel.cn.op.ui.OPlusPayActivity::class.java, shadowOf(cashier).nextStartedActivity).setup()
            // The user declines the screen's offer, if it makes one.
            (org.robolectric.shadows.ShadowDialog.getLatestDialog() as? androidx.appcompat.app.AlertDialog)?.takeIf { it.isShowing }
                ?.getButton(android.content.DialogInterface.BUTTON_NEGATIVE)?.performClick()
            shadowOf(Looper.getMainLooper()).idle()
            return cleared.removeLastOrNull()?.getStringExtra("reason")
        }
        try {
            // No wallet: the install offer declined.
            assertEquals("channel_error_04", end(null))
            // The wallet is then installed with versionCode 344 for the remaining cases.
            val wallet = pay.channel.provider.WalletHelper.resolveWalletPackage(app)
            shadowOf(app.packageManager).installPackage(android.content.pm.PackageInfo().apply {
                packageName = wallet; versionCode = 344 })
            // A wallet the user turned off: a toast and 01, no install offer.
            app.packageManager.setApplicationEnabledSetting(wallet, android.content.pm.PackageManager.COMPONENT_ENABLED_STATE_DISABLED, 0)
            assertEquals("channel_error_01", end(null))
            // The wallet is enabled again for the SE error cases.
            app.packageManager.setApplicationEnabledSetting(wallet, android.content.pm.PackageManager.COMPONENT_ENABLED_STATE_DEFAULT, 0)
            // The SE query's errors: add a card (02), retry after a timeout (10), install the unionpay service (04),
            // open the wallet (01, its code 10003), anything else a toast (01).
            for ((error, reason) in listOf("02" to "x", "10" to "x", "04" to "x", "01" to "{\"realErrorCode\":\"10003\",\"errorMsg\":\"x\"}", "99" to "SE busy")) {
                // Each listed SE error ends with its own code, except 99, which ends with 01. For
                // 01 the reason is a JSON body with realErrorCode and errorMsg.
                assertEquals("channel_error_${if (error == "99") "01" else error}", end(error to reason))
            }
            // The last case's reason, "SE busy", was shown as a toast.
            assertEquals("SE busy", ShadowToast.getTextOfLatestToast())
        } finally {
            com.unionpay.UPPayAssistEx.seError = null
        }
    }

    @Test
    fun chinaumsWechatPayNeedsWechatAndItsConfirmScreenReportsThePaidOrderOrAnUnconfirmedEnd() {
        val server = PayServer.shared()
        val order = server.state().newOrder(server.state().account("user-qmf"), "po-qmf", "Gems", "CN", "CNY", 600)
        server.state().newPayRequest(order)
        // The wxpay parameters with channel code chinaums and scene APP_PAY.
        val params = params(order, "wxpay", "qmf-1").copy(channelCode = "chinaums", channelPaymentScene = "APP_PAY")
        // No wechat on this device: chinaums' wechat pay stops with the install message and its code.
        ChannelManager.pay(Robolectric.buildActivity(Activity::class.java).setup().get(), params)
        shadowOf(Looper.getMainLooper()).idle()
        // This is the same install-message code that the plain WeChat handler reports.
        assertEquals("channel_error_1001001001", cleared.removeLastOrNull()?.getStringExtra("reason"))
        // Back from the mini program, the confirm screen polls the order (1000, 3000 ms) and tells the channel.
        val answers = mutableListOf<String?>()
        // The confirm screen reports its outcome through the wechat_pay_mini_program broadcast, in
        // the extra_wechat_pay extra.
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).registerReceiver(object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) { answers += intent.getStringExtra("extra_wechat_pay") }
        }, IntentFilter("wechat_pay_mini_program"))
        fun confirm(): String? {
            // QMFActivity gets the pay's OpenChannelParams as JSON. pause() then resume() acts as
            // the return from the mini program, which starts the polling.
            Robolectric.buildActivity(com.oplus.pay.channel.cn.qmf.ui.QMFActivity::class.java,
                Intent().putExtra("openChannelParams", params.toJson())).setup().pause().resume()
            poll { answers.isNotEmpty() }
            return answers.removeLastOrNull()
        }
        // While the server has the pay unpaid, the screen reports 2001 once its retries end.
        assertEquals("2001", confirm())
        // channelPaid marks the pay request paid on the server, so the next confirm reports 0000.
        server.state().channelPaid(order.payReqId)
        assertEquals("0000", confirm())
    }

    @Test
    fun jdPayRunsItsScreenAndTheJdSdkCancelledUnlessTheChannelAnswersPaid() {
        val server = PayServer.shared()
        val order = server.state().newOrder(server.state().account("user-jd"), "po-jd", "Gems", "CN", "CNY", 600)
        fun pay(): String? {
            server.state().newPayRequest(order)
            pay.order.OrderStoreImpl.saveOrder(order.partnerOrder, order.payReqId, "jdpay", "")
            val cashier = Robolectric.buildActivity(Activity::class.java).setup().get()
            ChannelManager.pay(cashier, OpenChannelParams(
                payReqId = order.payReqId, paymentCode = "jdpay", channelCode = "", paymentType = "NORMAL_PAY", channelPaymentScene = "",
                channelOrder = ChannelOrder("", "{\"orderId\":\"jd-1\",\"merchant\":\"m1\",\"appId\":\"a1\",\"signData\":\"s1\"}"),
                appPackage = "com.example.game", channelExtras = ChannelExtras(), bizExtra = bizExt(order)
            ))
            val screen = Robolectric.buildActivity(com.oplus.pay.channel.cn.jd.ui.JDPayActivity::class.java,
                shadowOf(cashier).nextStartedActivity).setup().get()
            // The JD SDK's screen answers; Android hands its result back to the channel screen.
            val sdk = shadowOf(screen).nextStartedActivityForResult
            // The orderId passed to the JD SDK comes from the channel order's JSON.
            assertEquals("jd-1", sdk.intent.getStringExtra("orderId"))
            // The JD SDK screen built from the same intent sets the result that receiveResult
            // hands back to JDPayActivity.
            val answer = shadowOf(Robolectric.buildActivity(ud.JdAuthClient.Screen::class.java, sdk.intent).create().get())
            shadowOf(screen).receiveResult(sdk.intent, answer.resultCode, answer.resultIntent)
            shadowOf(Looper.getMainLooper()).idle()
            assertTrue(screen.isFinishing)
            return cleared.removeLastOrNull()?.getStringExtra("reason")
        }
        // Cancelled in JD: the pay state is cleared with JD's cancel code.
        assertEquals("channel_error_999998", pay())
        // JDP_PAY_SUCCESS makes the pay end paid; the cancel result is restored in finally.
        ud.JdAuthClient.payResult = "{\"payStatus\":\"JDP_PAY_SUCCESS\"}"
        try {
            assertEquals("channel_error_0", pay())
        } finally {
            ud.JdAuthClient.payResult = "{\"payStatus\":\"JDP_PAY_CANCEL\"}"
        }
    }

    @Test
    fun qqWalletHandsTheRequestToQqAndItsAnswerComesBackThroughTheCallbackScreen() {
        val server = PayServer.shared()
        val order = server.state().newOrder(server.state().account("user-qq"), "po-qq", "Gems", "CN", "CNY", 600)
        // installed and retCode on app.intent.c_2 are set for this test and put back in finally.
        app.intent.c_2.installed = true
        fun pay(): String? {
            server.state().newPayRequest(order)
            pay.order.OrderStoreImpl.saveOrder(order.partnerOrder, order.payReqId, "qqwallet", "")
            val cashier = Robolectric.buildActivity(Activity::class.java).setup().get()
            ChannelManager.pay(cashier, OpenChannelParams(
                payReqId = order.payReqId, paymentCode = "qqwallet", channelCode = "", paymentType = "NORMAL_PAY", channelPaymentScene = "",
                channelOrder = ChannelOrder("", "{\"prepayid\":\"qq-1\",\"callbackScheme\":\"qwallet1\"}"),
                appPackage = "com.example.game", channelExtras = ChannelExtras(), bizExtra = bizExt(order)
            ))
            // QQ returns to the app's callback screen with its answer.
            val back = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
            Robolectric.buildActivity(com.oplus.pay.channel.cn.qq.ui.MqqPayCallbackActivity::class.java, back).create()
            shadowOf(Looper.getMainLooper()).idle()
            return cleared.removeLastOrNull()?.getStringExtra("reason")
        }
        try {
            // With retCode -1 the pay ends with channel_error_-1; with 0 it ends paid.
            assertEquals("channel_error_-1", pay())
            app.intent.c_2.retCode = 0
            assertEquals("channel_error_0", pay())
        } finally {
            app.intent.c_2.installed = false
            app.intent.c_2.retCode = -1
        }
    }

    @Test
    fun unionpayPasswordFreeSigningRunsTheChannelThenPollsTheServerUntilTheContractIsSigned() {
        val server = PayServer.shared()
        val order = server.state().newOrder(server.state().account("user-ad"), "po-ad", "Gems", "CN", "CNY", 600)
        val pt = order.processToken
        fun sign(contract: String): Resource<String>? {
            // The sign info JSON names the process token and the payment code. The contract's
            // channelUrl is itself a JSON string, escaped twice, and the screen passes its
            // relateSsn to unionpay as tn.
            val info = "{\"signInfo\":{\"processToken\":\"$pt\",\"paymentCode\":\"unionpay\"},\"signResult\":{\"contractCode\":\"$contract\"," +
                "\"channelUrl\":\"{\\\"relateSsn\\\":\\\"tn-$contract\\\"}\"},\"bizExt\":${com.google.gson.Gson().toJson(bizExt(order))}}"
            val cashier = Robolectric.buildActivity(Activity::class.java).setup().get()
            // autoDebit returns a LiveData that gets a value only when the signing ends.
            val live = ChannelManager.autoDebit(cashier, "unionpay", "FREEPWD_PAY", info, pt)
            live.observeForever { }
            val screen = Robolectric.buildActivity(com.oplus.pay.channel.cn.unipay.ui.UnionpayAutoDebitChannelActivity::class.java,
                shadowOf(cashier).nextStartedActivity).setup()
            assertEquals("tn-$contract", shadowOf(screen.get()).nextStartedActivityForResult.intent.getStringExtra("tn"))
            // Back from the unionpay app: the screen polls the sign result (retries after 1000 and 3000 ms).
            screen.pause().resume()
            // Waits up to 15 s for the sign result.
            poll { live.value != null }
            return live.value
        }
        // CT-ad1 is never signed on the server, so the polling gives up with an ERROR.
        assertEquals(Status.ERROR, sign("CT-ad1")?.status)
        // freePwdSigned marks the contract signed, so the next sign ends with SUCCESS carrying the
        // process token.
        payserver.ChannelEndpoints.freePwdSigned("CT-ad2")
        assertEquals(Resource.success(pt), sign("CT-ad2"))
    }

    @Test
    fun alipayPasswordFreeSigningOpensAlipayThenPollsUntilSignedAndTellsTheCallerWithTheSignDoneTip() {
        val server = PayServer.shared()
        val order = server.state().newOrder(server.state().account("user-as"), "po-as", "Gems", "CN", "CNY", 600)
        val pt = order.processToken
        // Installs the Alipay package so the screen can open Alipay.
        shadowOf(RuntimeEnvironment.getApplication().packageManager)
            .installPackage(android.content.pm.PackageInfo().apply { packageName = "com.eg.android.AlipayGphone" })
        fun sign(contract: String): Resource<String>? {
            val info = "{\"signInfo\":{\"processToken\":\"$pt\",\"paymentCode\":\"alipay\"},\"signResult\":{\"contractCode\":\"$contract\"," +
                "\"channelUrl\":\"alipays://platformapi/startapp?sign_params=x\"},\"needShowSignDoneTips\":true,\"bizExt\":${com.google.gson.Gson().toJson(bizExt(order))}}"
            val cashier = Robolectric.buildActivity(Activity::class.java).setup().get()
            val live = ChannelManager.autoDebit(cashier, "alipay", "FREEPWD_PAY", info, pt).apply { observeForever { } }
            val screen = Robolectric.buildActivity(com.oplus.pay.channel.cn.ali.ui.AlipayAutoDebitActivity::class.java,
                shadowOf(cashier).nextStartedActivity).setup()
            // The screen opens the contract's channelUrl, an alipays: link.
            assertEquals("alipays", shadowOf(screen.get()).nextStartedActivity.data?.scheme)
            screen.pause().resume()
            poll { live.value != null }
            return live.value
        }
        // Not signed in alipay: the screen polls, gives up and the caller gets the cancel.
        assertEquals(Status.ERROR, sign("CT-as1")?.status)
        payserver.ChannelEndpoints.freePwdSigned("CT-as2")
        assertEquals(Resource.success(pt), sign("CT-as2"))
        // After the signed run, the tip shows as a toast.
        assertEquals("Alipay added.", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun alipayQuickPayTakesOnlyItsOwnRequestsAnswerCancelledWaitsOrIsCanceledOnADirectScreen() {
        // The alipay FREEPWD_PAY provider answers from the quick pay screen's view model, not from
        // an SDK call.
        val provider = ChannelManager.getChannelProvider("alipay", "FREEPWD_PAY")!!
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        fun params(req: String, screen: ScreenType) = OpenChannelParams(
            payReqId = req, paymentCode = "alipay", channelCode = "", paymentType = "FREEPWD_PAY", channelPaymentScene = "",
            channelOrder = ChannelOrder("", ""), appPackage = "com.example.game", channelExtras = ChannelExtras(),
            bizExtra = BizExt(countryCode = "CN", partnerCode = "2031", partnerOrder = "po-q", screenType = screen.type, processToken = "pt-q")
        )
        // The quick pay screen's view model sends the answer; the channel's receiver matches it by the request.
        fun answer(asked: OpenChannelParams, answered: OpenChannelParams, cancelled: Boolean): Resource<OpenChannelResult>? {
            // Starts a pay for asked, then has a new AlipayQuickPayViewModel send the answer for
            // answered. The provider keeps an answer only when its request matches.
            val live = provider.pay(activity, asked).apply { observeForever { } }
            com.oplus.pay.channel.cn.viewmodel.AlipayQuickPayViewModel().updateSignState(answered.toJson(), cancelled, true)
            shadowOf(Looper.getMainLooper()).idle()
            return live.value
        }
        // An answer for another request is ignored, so the LiveData never gets a value.
        assertNull(answer(params("q1", ScreenType.HALFSCREEN), params("q0", ScreenType.HALFSCREEN), false))
        // A cancel on a half screen leaves the pay LOADING, so the cashier keeps waiting.
        assertEquals(Status.LOADING, answer(params("q2", ScreenType.HALFSCREEN), params("q2", ScreenType.HALFSCREEN), true)?.status)
        // A cancel on a direct screen ends the pay with code 1004.
        assertEquals("1004", answer(params("q3", ScreenType.DIRECTSCREEN), params("q3", ScreenType.DIRECTSCREEN), true)?.code)
        // An answer that is not cancelled succeeds, with the request id as payOrder.
        assertEquals("q4", answer(params("q4", ScreenType.HALFSCREEN), params("q4", ScreenType.HALFSCREEN), false)?.data?.payOrder)
    }

    @Test
    fun qrPayChannelsTakeTheirScreensAnswerPaidOrCancelled() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val alipay = com.oplus.pay.channel.cn.viewmodel.AliQRPayViewModel()
        val wechat = com.oplus.pay.channel.cn.wx.viewmodel.WxQRPayViewModel()
        val douyin = com.oplus.pay.channel.cn.douyin.viewmodel.DyQRPayViewModel()
        // Each QR screen tells its channel the end of the pay through its view model (cancelled: true).
        for ((code, tell) in listOf<Pair<String, (String, Boolean) -> Unit>>(
            "aliQRCodepay" to { p, c -> alipay.updateChannelState(p, c) }, "wxQRCodepay" to { p, c -> wechat.notifyCancel(p, c) },
            "douyinQRCodepay" to { p, c -> douyin.notifyPayResult(p, c) })) {
            // For each channel, a cancelled answer leaves the pay LOADING and a finished one gives
            // SUCCESS.
            for ((cancelled, status) in listOf(true to Status.LOADING, false to Status.SUCCESS)) {
                // Each case gets its own payReqId, so no answer can match another case's pay.
                val params = OpenChannelParams(
                    payReqId = "r-$code-$cancelled", paymentCode = code, channelCode = "", paymentType = "NORMAL_PAY", channelPaymentScene = "",
                    channelOrder = ChannelOrder("", ""), appPackage = "com.example.game", channelExtras = ChannelExtras(),
                    bizExtra = BizExt(countryCode = "CN", partnerCode = "2031", partnerOrder = "po-qr", screenType = ScreenType.HALFSCREEN.type, processToken = "pt-qr")
                )
                val live = ChannelManager.getChannelProvider(code, "NORMAL_PAY")!!.pay(activity, params).apply { observeForever { } }
                tell(params.toJson(), cancelled)
                shadowOf(Looper.getMainLooper()).idle()
                // The pay code is the failure message, naming the channel that failed.
                assertEquals(code, status, live.value?.status)
            }
        }
    }

    @Test
    fun wechatQrPayScreenClosesOnItsOrdersPayOutcome() {
        val server = PayServer.shared()
        val order = server.state().newOrder(server.state().account("user-wxqr"), "po-wxqr", "Gems", "CN", "CNY", 600)
        val info = com.oplus.pay.order.model.request.OrderInfo(0, "wxQRCodepay", "", "", "6.00", "Gems", "", "", "CNY", null, null, "com.example.game",
            null, null, null, null, null, null, null, null, null, null, price = null, count = null, token = "user-wxqr", extraInfo = null,
            bizExt = BizExt("CN", "2031", order.partnerOrder, ScreenType.HALFSCREEN.type, order.processToken))
        // The WeChat QR replenish screen gets the order info as its orderInfo extra.
        val screen = Robolectric.buildActivity(com.oplus.pay.channel.cn.wx.ui.WxQRPayReplenishActivity::class.java,
            Intent().putExtra("orderInfo", info)).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        // The screen stays open until an outcome for its order arrives.
        assertFalse(screen.isFinishing)
        // The pay's outcome for the screen's order (its pay request, or its process token before one is known) closes the screen.
        val vm = androidx.lifecycle.ViewModelProvider(screen).get(com.oplus.pay.channel.cn.wx.viewmodel.WxQRPayViewModel::class.java)
        // The outcome goes out as a local broadcast carrying the pay code, the caller package, the
        // pay request and the bizExt.
        LocalBroadcastManager.getInstance(screen).sendBroadcast(Intent("com.oplus.pay.action.outcomes").putExtra("com.oplus.pay.extra.outcomes",
            OutcomesParam("wxQRCodepay", "com.example.game", vm.payReqId ?: "", bizExt = info.bizExt)))
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(screen.isFinishing)
    }

    @Test
    fun qrPaySheetShowsTheOrdersCodeAndHandsEachButtonToItsChannelStep() {
        val activity = Robolectric.buildActivity(androidx.fragment.app.FragmentActivity::class.java).setup().get()
        val steps = mutableListOf<String>()
        // getQRView gives the QR sheet for the activity, which it holds by a soft reference.
        val qr = ChannelManager.getQRView(SoftReference(activity))!!
        val data = qrcode.PayResultData("Alipay", null, "Gems", "6.00", "{\"payReqId\":\"r1\"}", channelToken = "pt-qr", amountSeries = "aliQRCodepay")
        // The second argument is how the sheet asks for a code; here it feeds the success data
        // straight back. The listener records which step each button takes.
        qr.showQrPayment(activity, SoftReference { qr.updateQrCode(Resource.success(data)) }, object : app.callback3.StepListener {
            override fun onFirst() { steps += "cancel" }
            override fun onSecond() { steps += "leave" }
            override fun onThird() { steps += "again" }
        })
        shadowOf(Looper.getMainLooper()).idle()
        // The sheet is the fragment tagged QRViewFragment.
        val sheet = activity.supportFragmentManager.findFragmentByTag("QRViewFragment")!!.requireView()
        assertEquals("6.00", sheet.findViewById<android.widget.TextView>(com.oplus.pay.R.id.qr_amount).text.toString())
        assertEquals(android.view.View.GONE, sheet.findViewById<android.view.View>(com.oplus.pay.R.id.qr_error_group).visibility)
        // An error shows its message; refresh pays again, "order again" leaves, back cancels.
        qr.updateQrCode(Resource.errorWithCode("30001", "expired", data))
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("expired", sheet.findViewById<android.widget.TextView>(com.oplus.pay.R.id.qr_error).text.toString())
        // Clicks refresh, reorder and back in that order. They call onThird, onSecond and onFirst,
        // which gives again, leave, cancel.
        for (id in listOf(com.oplus.pay.R.id.qr_refresh, com.oplus.pay.R.id.qr_reorder, com.oplus.pay.R.id.qr_back)) {
            sheet.findViewById<android.view.View>(id).performClick()
        }
        assertEquals(listOf("again", "leave", "cancel"), steps)
        // The QR screen hears pay-result pushes from when its observer is added until it is removed.
        val pushes = mutableListOf<String?>()
        val observer = object : observer.PayResultObserver { override fun onPushData(msg: String?) { pushes += msg } }
        val vm = com.oplus.pay.channel.cn.viewmodel.AliQRPayViewModel()
        // Between add and remove the observer receives pushes; the push after removal is not
        // delivered.
        vm.addChannelObserver(observer)
        com.oplus.pay.diff.push.PushObserverRegistry.dispatchPushMessage("paid")
        vm.removeChannelObserver(observer)
        com.oplus.pay.diff.push.PushObserverRegistry.dispatchPushMessage("late")
        assertEquals(listOf("paid"), pushes)
    }

    @Test
    fun payResultPollingRetriesAtTheDefaultIntervalsThenEndsWithoutAConfirmDialog() {
        // No query config for the pay type: retries ("2") after 1000 and 3000 ms, then the end after 1000 ms.
        val activity = Robolectric.buildActivity(androidx.fragment.app.FragmentActivity::class.java).setup().get()
        // The poller for alipay and process token pt-poll; !! fails the test if none is returned.
        val poll = ChannelManager.getPollPayResult(SoftReference(activity), "alipay", "pt-poll")!!
        val log = mutableListOf<String>()
        val looper = shadowOf(Looper.getMainLooper())
        // Each round calls checkStatus again and waits its interval. The log is unchanged one
        // millisecond before the interval ends and has its next entry exactly at it, which pins
        // the delay of each step.
        for ((wait, done) in listOf(1000L to "2", 3000L to "2,2", 1000L to "2,2,end")) {
            // The first callback records each result, and the second records the end.
            poll.checkStatus({ log += it }) { log += "end" }
            looper.idleFor(java.time.Duration.ofMillis(wait - 1))
            assertFalse(done == log.joinToString(","))
            looper.idleFor(java.time.Duration.ofMillis(1))
            assertEquals(done, log.joinToString(","))
        }
    }

    @Test
    fun providerPathIsBuiltFromTheChannelFieldsAndAnUnknownChannelHasNoProvider() {
        // China build: /<paymentCode>[/<paymentType>][/<channelCode>][/<scene>]/provider, empty parts left out.
        assertNotNull(ChannelManager.getChannelProvider("wxpay", "NORMAL_PAY") as? com.oplus.pay.channel.cn.wx.WxChannelHandler)
        assertNotNull(ChannelManager.getChannelProviderForScene("wxpay", "PERIODIC_PAY", "wxpay", "APP_PAY") as? com.oplus.pay.channel.cn.wx.WxChannelHandler)
        // An unknown payment code has no provider, and getChannelProvider returns null instead of
        // failing.
        assertNull(ChannelManager.getChannelProvider("nopay", "NORMAL_PAY"))
    }

    @Test
    fun channelErrorCodesAreClearedWithTheirNumberAndOthersAsUnknown() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        // Takes the router provider directly from its ARouter path.
        val provider = ARouter.getInstance().build("/ChannelManager/provider").navigation() as ChannelManagerProvider
        val biz = BizExt(countryCode = "CN", partnerCode = "2031", partnerOrder = "po-e", screenType = ScreenType.HALFSCREEN.type, processToken = "pt-e")
        for (code in listOf("6001", "A101")) {
            val live = androidx.lifecycle.MutableLiveData<Resource<OpenChannelResult>>()
            // Each code gets its own LiveData, observed with an outcome naming alipay and request
            // req-e.
            provider.observeOpenChannel(activity, live, OutcomesParam("alipay", "com.example.game", "req-e", null, bizExt = biz))
            // 6001 is a number and is kept as it is; A101 is not a number and is reported as 1005.
            live.value = Resource.errorWithCode(code, "failed")
        }
        shadowOf(Looper.getMainLooper()).idle()
        // Both clears arrive, in order, once the looper runs.
        assertEquals(listOf("channel_error_6001", "channel_error_1005"), cleared.map { it.getStringExtra("reason") })
    }

    @Test
    fun prepaidCardPayTakesTheCardOnItsScreenAndAnswersTheCashierWithTheServersPayRequest() {
        val server = PayServer.shared()
        val account = server.state().account("user-card")
        // The account offers heepay as a pay type.
        account.payTypes.add(payserver.Account.PayType("heepay", "", "Game card", "heepay"))
        val order = server.state().newOrder(account, "po-card", "Gems", "CN", "CNY", 600)
        val info = com.oplus.pay.order.model.request.OrderInfo(0, "heepay", "", "", "6.00", "Gems", "", "", "CNY", null, null, "com.example.game",
            null, null, null, null, null, null, null, null, null, null, price = null, count = null, token = "user-card", extraInfo = null,
            bizExt = BizExt("CN", "2031", order.partnerOrder, ScreenType.HALFSCREEN.type, order.processToken))
        // An empty paymentType leaves the pay to heepay's replenish step.
        info.paymentType = ""
        val cashier = Robolectric.buildActivity(Activity::class.java).setup().get()
        // needAdditionalInfo: the cashier hands the order to /heepay/provider's replenishAndPay, which opens the card screen
        val live = ChannelManager.replenishAndPay(cashier, info).apply { observeForever { } }
        val screen = Robolectric.buildActivity(com.oplus.pay.cn.card.ui.CardPayActivity::class.java, shadowOf(cashier).nextStartedActivity).setup().get()
        // Laid out so the amount rows have view holders.
        val amounts = screen.findViewById<androidx.recyclerview.widget.RecyclerView>(com.oplus.pay.R.id.rv_card_amount).apply { measure(0, 0); layout(0, 0, 1080, 1920) }
        // The second amount row is the 20 that cardAmount shows below.
        amounts.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        screen.findViewById<android.widget.EditText>(com.oplus.pay.R.id.et_card_no).setText("1234567890123")
        screen.findViewById<android.widget.EditText>(com.oplus.pay.R.id.et_card_pwd).setText("888888")
        screen.findViewById<android.view.View>(com.oplus.pay.R.id.btn_card_pay).performClick()
        val answer = await(live) { it?.status == Status.SUCCESS }
        // The answer's data is OrderResponse JSON whose payRequestId is the server's.
        assertEquals(order.payReqId, com.oplus.pay.order.model.response.OrderResponse.fromJson(answer!!.data!!)?.payRequestId)
        // The server order now records heepay as its payment code.
        assertEquals("heepay", order.paymentCode)
        assertEquals("20", info.rechargeCard?.cardAmount)
        assertTrue(screen.isFinishing)
    }

    @Test
    fun douyinQuickPayOpensItsScreenAndTakesItsAnswerAndOnlyItsOwnPayRequestsAnswer() {
        val provider = ChannelManager.getChannelProvider("douyinpay", "FREEPWD_PAY")!!
        val cashier = Robolectric.buildActivity(Activity::class.java).setup().get()
        val biz = BizExt(countryCode = "CN", partnerCode = "2031", partnerOrder = "po-dq", screenType = ScreenType.HALFSCREEN.type, processToken = "pt-dq")
        val info = com.oplus.pay.order.model.request.OrderInfo(0, "douyinpay", "", "", "6.00", "Gems", "", "", "CNY", null, null, "com.example.game",
            null, null, null, null, null, null, null, null, null, null, price = null, count = null, token = "user-dq", extraInfo = null, bizExt = biz)
        info.paymentType = "FREEPWD_PAY"
        val vm = com.oplus.pay.channel.cn.douyin.viewmodel.DouYinQuickPayViewModel()
        // The password-free order goes to the douyin screen; its answer: cancelled (the cashier waits) or the order's pay request.
        for (cancelled in listOf(true, false)) {
            // Each round starts a new replenish pay, checks that it opened DouYinQuickPayActivity,
            // and then answers through the view model.
            val live = ChannelManager.replenishAndPay(cashier, info).apply { observeForever { } }
            assertEquals(com.oplus.pay.channel.cn.douyin.ui.DouYinQuickPayActivity::class.java.name, shadowOf(cashier).nextStartedActivity.component?.className)
            if (cancelled) vm.sendCancelChannelPay(cashier, info) else vm.sendReplenishIntent(cashier, "{\"payReqId\":\"req-dq\"}", info)
            shadowOf(Looper.getMainLooper()).idle()
            // A cancel leaves the pay LOADING; the replenish answer gives SUCCESS, with req-dq as
            // the OrderResponse pay request.
            assertEquals(if (cancelled) Status.LOADING else Status.SUCCESS, live.value?.status)
            if (!cancelled) assertEquals("req-dq", com.oplus.pay.order.model.response.OrderResponse.fromJson(live.value!!.data!!)?.payRequestId)
        }
        // The pay step takes only its own request's answer: another request is ignored, a cancel on a direct screen is 1004.
        fun params(req: String, screen: ScreenType) = OpenChannelParams(
            payReqId = req, paymentCode = "douyinpay", channelCode = "", paymentType = "FREEPWD_PAY", channelPaymentScene = "",
            channelOrder = ChannelOrder("", ""), appPackage = "com.example.game", channelExtras = ChannelExtras(), bizExtra = biz.copy(screenType = screen.type))
        // Uses the same matching as the alipay quick pay: an answer counts only for its own
        // request.
        fun answer(asked: OpenChannelParams, answered: OpenChannelParams, cancelled: Boolean): Resource<OpenChannelResult>? {
            val live = provider.pay(cashier, asked).apply { observeForever { } }
            vm.updateChannelStatus(answered.toJson(), cancelled, true)
            shadowOf(Looper.getMainLooper()).idle()
            return live.value
        }
        // Another request's answer sets no value.
        assertNull(answer(params("d1", ScreenType.HALFSCREEN), params("d0", ScreenType.HALFSCREEN), false))
        // A cancel on a direct screen ends the pay with code 1004.
        assertEquals("1004", answer(params("d2", ScreenType.DIRECTSCREEN), params("d2", ScreenType.DIRECTSCREEN), true)?.code)
        // A finished answer succeeds, with the request id as payOrder.
        assertEquals("d3", answer(params("d3", ScreenType.HALFSCREEN), params("d3", ScreenType.HALFSCREEN), false)?.data?.payOrder)
    }

    @Test
    fun douyinPasswordFreeSigningOpensDouyinThenPollsUntilSigned() {
        val server = PayServer.shared()
        val order = server.state().newOrder(server.state().account("user-ds"), "po-ds", "Gems", "CN", "CNY", 600)
        val pt = order.processToken
        fun sign(contract: String): Resource<String>? {
            val info = "{\"signInfo\":{\"processToken\":\"$pt\",\"paymentCode\":\"douyinpay\"},\"signResult\":{\"contractCode\":\"$contract\"," +
                "\"channelUrl\":\"{\\\"token\\\":\\\"dy-$contract\\\"}\"},\"bizExt\":${com.google.gson.Gson().toJson(bizExt(order))}}"
            val cashier = Robolectric.buildActivity(Activity::class.java).setup().get()
            val live = ChannelManager.autoDebit(cashier, "douyinpay", "FREEPWD_PAY", info, pt).apply { observeForever { } }
            val screen = Robolectric.buildActivity(com.oplus.pay.channel.cn.douyin.ui.DouYinAutoDebitActivity::class.java,
                shadowOf(cashier).nextStartedActivity).setup()
            // The douyin app (stand-in) answers, then the screen polls the sign result on return.
            shadowOf(Looper.getMainLooper()).idle()
            // pause() then resume() acts as the return from douyin and starts the sign polling.
            screen.pause().resume()
            poll { live.value != null }
            return live.value
        }
        // CT-ds1 is never signed on the server, so the polling gives up with an ERROR.
        assertEquals(Status.ERROR, sign("CT-ds1")?.status)
        payserver.ChannelEndpoints.freePwdSigned("CT-ds2")
        // Once freePwdSigned has marked CT-ds2, the signing succeeds with the process token.
        assertEquals(Resource.success(pt), sign("CT-ds2"))
    }
}
