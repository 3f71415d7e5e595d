package com.oplus.pay.channel

import android.app.Activity
import android.app.Application
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Looper
import androidx.lifecycle.LiveData
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.alibaba.android.arouter.launcher.ARouter
import com.oplus.pay.basic.AppContext
import com.oplus.pay.basic.Resource
import com.oplus.pay.basic.Status
import com.oplus.pay.biz.ScreenType
import com.oplus.pay.biz.model.BizExt
import com.oplus.pay.channel.model.OpenChannelResult
import com.oplus.pay.channel.model.request.ChannelExtras
import com.oplus.pay.channel.model.request.OpenChannelParams
import com.oplus.pay.channel.model.request.V2PayTypesAggregateParam
import com.oplus.pay.outcomes.OutcomesParam
import com.tencent.mmkv.MMKV
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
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
import router.RouteTables
import java.lang.ref.SoftReference

/**
 * J1/J2 channel step: the cashier's pay types come from the server, and paying with one of them goes
 * through ChannelManager to /ChannelManager/provider, which routes to the channel's own provider.
 */
@RunWith(PayTestRunner::class)
class ChannelPayTest {

    private val cleared = mutableListOf<Intent>()

    @Before
    fun start() {
        val app = RuntimeEnvironment.getApplication()
        AppContext.init(app)
        MMKV.initialize(app)
        RouteTables.register()
        ARouter.init(app as Application)
        // The network client keeps the first base URL it gets: the server stand-in runs before any provider.
        PayServer.shared()
        LocalBroadcastManager.getInstance(app).registerReceiver(object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) { cleared += intent }
        }, IntentFilter("com.oplus.pay.trade.ACTION_CLEAR_PAYMENT_STATUS"))
    }

    private fun <T> await(live: LiveData<T>, done: (T?) -> Boolean): T? {
        live.observeForever { }
        val end = System.currentTimeMillis() + 10_000
        while (!done(live.value) && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
        return live.value
    }

    private fun bizExt(order: payserver.ServerState.Order) = BizExt(
        countryCode = "CN", partnerCode = "2031", partnerOrder = order.partnerOrder,
        screenType = ScreenType.HALFSCREEN.type, processToken = order.processToken, prePayToken = order.prePayToken
    )

    @Test
    fun wechatChannelOfferedByTheServerRunsItsOwnHandlerAndTheCashierStaysWhenWechatIsMissing() {
        val server = PayServer.shared()
        val order = server.state().newOrder(server.state().account("user-j1"), "po-j1", "Gems", "CN", "CNY", 600)
        val types = await(ChannelManager.queryPayTypesAggregate(
            V2PayTypesAggregateParam(processToken = order.processToken, userToken = "user-j1", bizExtra = bizExt(order))
        )) { it != null && it.status != Status.LOADING }!!
        assertEquals(types.message, Status.SUCCESS, types.status)
        val wx = types.data!!.paymentAggregateList!!.single().payTypeList!!.single { it.paymentCode == "wxpay" }

        // The provider found for the offered channel is the wechat handler.
        assertNotNull(ChannelManager.getChannelProviderForScene(wx.paymentCode!!, wx.paymentType!!, "wxpay", wx.paymentScene!!)
            as? com.oplus.pay.channel.cn.wx.WxChannelHandler)

        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        ChannelManager.pay(activity, OpenChannelParams(
            payReqId = "req-j1", paymentCode = wx.paymentCode!!, channelCode = "wxpay", paymentType = wx.paymentType!!,
            channelPaymentScene = wx.paymentScene, channelOrder = ChannelOrder("", "{\"prepayid\":\"wx1\"}"),
            appPackage = "com.example.game", channelExtras = ChannelExtras(), bizExtra = bizExt(order)
        ))
        shadowOf(Looper.getMainLooper()).idle()

        // No wechat on this device: the handler's message shows, the pay state is cleared with its
        // code, and the cashier stays open.
        assertEquals(activity.getString(com.oplus.pay.R.string.install_new_wechat), ShadowToast.getTextOfLatestToast())
        assertEquals("channel_error_1001001001", cleared.single().getStringExtra("reason"))
        assertEquals(order.processToken, cleared.single().getStringExtra("process_token"))
        assertFalse(activity.isFinishing)
    }

    @Test
    fun providerPathIsBuiltFromTheChannelFieldsAndAnUnknownChannelHasNoProvider() {
        // China build: /<paymentCode>[/<paymentType>][/<channelCode>][/<scene>]/provider, empty parts left out.
        assertNotNull(ChannelManager.getChannelProvider("wxpay", "NORMAL_PAY") as? com.oplus.pay.channel.cn.wx.WxChannelHandler)
        assertNotNull(ChannelManager.getChannelProviderForScene("wxpay", "PERIODIC_PAY", "wxpay", "APP_PAY") as? com.oplus.pay.channel.cn.wx.WxChannelHandler)
        assertNull(ChannelManager.getChannelProvider("nopay", "NORMAL_PAY"))
    }

    @Test
    fun channelErrorCodesAreClearedWithTheirNumberAndOthersAsUnknown() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val provider = ARouter.getInstance().build("/ChannelManager/provider").navigation() as ChannelManagerProvider
        val biz = BizExt(countryCode = "CN", partnerCode = "2031", partnerOrder = "po-e", screenType = ScreenType.HALFSCREEN.type, processToken = "pt-e")
        for (code in listOf("6001", "A101")) {
            val live = androidx.lifecycle.MutableLiveData<Resource<OpenChannelResult>>()
            provider.observeOpenChannel(activity, live, OutcomesParam("alipay", "com.example.game", "req-e", null, bizExt = biz))
            live.value = Resource.errorWithCode(code, "failed")
        }
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf("channel_error_6001", "channel_error_1005"), cleared.map { it.getStringExtra("reason") })
    }
}
