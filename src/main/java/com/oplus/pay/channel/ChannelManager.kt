/*
 * Gives callers one object to reach the channel feature without depending on its implementation
 * classes: each public method resolves a provider through an ARouter path and delegates to it.
 * Four private lookups cover the channel-manager, app-install, polling and QR-view providers.
 * Per-channel handlers are reached in a second step, through the manager provider's
 * getChannelProvider. When a lookup fails, LiveData-returning methods fall back to an empty
 * LiveData, checkChannelLimit answers true, pay does nothing, and the remaining methods return
 * null. Nothing is cached here, so every call repeats the route lookup.
 */
package com.oplus.pay.channel

import android.app.Activity
import androidx.activity.ComponentActivity
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.LiveData
import app.livedata.EmptyLiveData
import com.alibaba.android.arouter.launcher.ARouter
import com.oplus.pay.basic.Resource
import com.oplus.pay.biz.BizHelper
import com.oplus.pay.biz.PaymentType
import com.oplus.pay.channel.install.ChannelLifecycleObserver
import com.oplus.pay.channel.model.request.FastPayRecommendationParam
import com.oplus.pay.channel.model.request.OpenChannelParams
import com.oplus.pay.channel.model.request.V2PayTypesAggregateParam
import com.oplus.pay.channel.model.response.FastPayRecommendationResponse
import com.oplus.pay.channel.model.response.V2Channel
import com.oplus.pay.channel.model.response.V2PayTypesAggregate
import com.oplus.pay.channel.polling.IChannelPollPayResult
import com.oplus.pay.channel.polling.IChannelPollingTaskObserver
import com.oplus.pay.channel.provider.IChannelAppInstallProvider
import com.oplus.pay.channel.provider.IChannelManagerProvider
import com.oplus.pay.channel.provider.IChannelPollProvider
import com.oplus.pay.channel.provider.IChannelProvider
import com.oplus.pay.channel.provider.IQRView
import com.oplus.pay.channel.provider.IQRViewProvider
import com.oplus.pay.order.model.request.OrderInfo
import payment.model.AutoDebitInfo
import observer.QueryResultObserver
import java.lang.ref.SoftReference

object ChannelManager {

    /**
     * Any exception thrown while building or navigating the route is caught and turned into null,
     * so callers only need a null check. The other three lookups follow the same pattern with
     * their own paths and types.
     */
    private fun getAppInstallProvider(): IChannelAppInstallProvider? {
        return try {
            ARouter.getInstance().run {
                build("/ChannelManager/channel_app_install_provider").navigation()
            }
        } catch (e: Exception) {
            null
        } as IChannelAppInstallProvider?
    }

    private fun getChannelManagerProvider(): IChannelManagerProvider? {
        return try {
            ARouter.getInstance().run {
                build("/ChannelManager/provider").navigation()
            }
        } catch (e: Exception) {
            null
        } as IChannelManagerProvider?
    }

    private fun getChannelPollProvider(): IChannelPollProvider? {
        return try {
            ARouter.getInstance().run {
                build("/ChannelManager/channel_poll_provider").navigation()
            }
        } catch (e: Exception) {
            null
        } as IChannelPollProvider?
    }

    private fun getQRViewProvider(): IQRViewProvider? {
        return try {
            ARouter.getInstance().run {
                build("/ChannelManager/channel_qr_view_provider").navigation()
            }
        } catch (e: Exception) {
            null
        } as IQRViewProvider?
    }

    /**
     * 替换支付渠道并支付
     *
     * @param activity activity
     * @param orderInfo OrderInfo
     */
    fun replenishAndPay(activity: Activity, orderInfo: OrderInfo): LiveData<Resource<String>> {
        // Without a manager provider the caller gets an empty LiveData created with null rather
        // than null, so it can observe the result unconditionally.
        return getChannelManagerProvider()?.replenishAndPay(activity, orderInfo)
            ?: EmptyLiveData.create<Resource<String>>(null)
    }

    /**
     * 用户新签约渠道请求
     *
     * @param activity    activity
     * @param channelId   渠道id
     * @param autoDebitInfo 自动代扣信息
     */
    fun replenishAutoDebit(
        activity: Activity,
        channelId: String,
        autoDebitInfo: AutoDebitInfo
    ): LiveData<Resource<String>> {
        // channelId is passed as paymentCode; the signing handler stands on its FREEPWD_PAY route.
        return getChannelProvider(channelId, PaymentType.FREEPWD_PAY.type)?.replenishAutoDebit(activity, autoDebitInfo)
            ?: EmptyLiveData.create<Resource<String>>(null)
    }

    /**
     * 去代扣协议页面
     *
     * @param activity      activity
     * @param channelId     渠道id
     * @param paymentType      支付方式
     * @param autoDebitInfo 自动代扣信息
     */
    fun autoDebit(
        activity: Activity,
        channelId: String,
        paymentType: String,
        autoDebitInfo: String,
        processToken: String
    ): LiveData<Resource<String>> {
        // The same channelId goes into a different slot depending on flavor. With channelId "A"
        // and paymentType "T", the China flavor asks for ("A", "T", ""), that is paymentCode "A".
        // Other flavors ask for ("", "T", "A"), that is channelCode "A".
        val channelProvider = if (BizHelper.instance.isFlavorChina()) {
            getChannelProvider(channelId, paymentType)
        } else {
            getChannelProvider(paymentType = paymentType, channelCode = channelId)
        }
        // A null provider from either branch gives the empty-LiveData fallback instead of opening
        // an agreement page.
        return channelProvider?.autoDebit(activity, autoDebitInfo, processToken)
            ?: EmptyLiveData.create<Resource<String>>(null)
    }

    /**
     * 判断渠道是否可用
     *
     * @param channel 渠道信息
     * @return 是否可用
     */
    fun checkChannelLimit(limitMap: Map<String, String>, channel: V2Channel): Boolean {
        // When no manager provider can be resolved, the channel counts as available, so limits are
        // only enforced if the provider loads.
        return getChannelManagerProvider()?.isChannelAvailable(limitMap, channel) ?: true
    }

    /**
     * All three keys default to empty strings, so callers can pass only the one they know, as the
     * autoDebit branches do with named arguments.
     */
    fun getChannelProvider(
        paymentCode: String = "",
        paymentType: String = "",
        channelCode: String = ""
    ): IChannelProvider? {
        // Uses an empty scene, so this form always asks for the scene-less handler.
        return getChannelProviderForScene(paymentCode, paymentType, channelCode, "")
    }
    /**
     * 获取对外的IChannelProvider
     *
     * @param channelCode 渠道码
     * @return IChannelProvider
     */
    fun getChannelProviderForScene(
        paymentCode: String,
        paymentType: String,
        channelCode: String,
        channelPaymentScene: String
    ): IChannelProvider? {
        // Choosing among the four keys is left entirely to the manager provider; this only
        // forwards them, and yields null if that provider is missing.
        return getChannelManagerProvider()?.getChannelProvider(paymentCode, paymentType, channelCode, channelPaymentScene)
    }

    /**
     * 查询快捷支付推荐
     *
     * @param param 查询参数
     */
    fun queryFastPayRecommendation(param: FastPayRecommendationParam): LiveData<Resource<FastPayRecommendationResponse>> {
        // Same fallback as replenishAndPay: an empty LiveData if the manager provider cannot be
        // resolved.
        return getChannelManagerProvider()?.fetchFastPayRecommendation(param) ?: EmptyLiveData.create<Resource<FastPayRecommendationResponse>>(null)
    }
    /**
     * 请求支付类型聚合数据
     * @param [payTypesParam] 请求参数
     * @return 支付类型聚合数据LiveData
     */
    fun queryPayTypesAggregate(payTypesParam: V2PayTypesAggregateParam): LiveData<Resource<V2PayTypesAggregate>> {
        return getChannelManagerProvider()?.fetchV2PayTypes(payTypesParam) ?: EmptyLiveData.create<Resource<V2PayTypesAggregate>>(null)
    }

    /**
     * Unlike the LiveData methods, this returns null when the install provider is missing. Callers
     * must handle that themselves, since nothing then registers with the activity lifecycle.
     */
    fun getAppInstallObserver(
        activityRef: SoftReference<ComponentActivity>,
        pkgName: String,
        downloadTitleStr: String,
        downloadMsgStr: String,
        installingTipStr: String,
        acrossScreen: Boolean,
        payType: String,
        processToken: String
    ): ChannelLifecycleObserver? {
        return getAppInstallProvider()?.launchAppInstall(
            activityRef,
            pkgName,
            downloadTitleStr,
            downloadMsgStr,
            installingTipStr,
            acrossScreen,
            payType,
            processToken
        )
    }

    /**
     * The last two flags default to true and are forwarded unchanged to the poll provider. A
     * missing provider gives null.
     */
    fun getPollPayResult(
        activityRef: SoftReference<FragmentActivity>,
        payType: String,
        token : String,
        isCurrentFragmentPay: Boolean = true,
        reNewWaitPage: Boolean = true
    ): IChannelPollPayResult? {
        return getChannelPollProvider()?.createPollPayResult(
            activityRef,
            payType,
            token,
            isCurrentFragmentPay,
            reNewWaitPage
        )
    }

    /**
     * The Runnable is handed to the polling observer as given. This method neither runs nor
     * schedules it.
     */
    fun createPollingTaskObserver(
        activityRef: SoftReference<FragmentActivity>,
        payType: String,
        token: String,
        task: Runnable
    ): IChannelPollingTaskObserver? {
        return getChannelPollProvider()?.createPollingTaskObserver(activityRef, payType, token, task)
    }

    /**
     * Returns the observer built by the poll provider's createPollingTask, or null when that
     * provider cannot be resolved.
     */
    fun getChannelResultObserver(
        activityRef: SoftReference<FragmentActivity>,
        payType: String
    ): QueryResultObserver? {
        return getChannelPollProvider()?.createPollingTask(activityRef, payType)
    }

    /**
     * Null when the QR-view provider route cannot be resolved.
     */
    fun getQRView(
        activityRef: SoftReference<FragmentActivity>
    ): IQRView? {
        return getQRViewProvider()?.getQrView(activityRef)
    }

    /**
     * 主动触发ChannelManager provider加载
     */
    fun preloadChannelManager(){
        // The returned provider is discarded. The call only performs the ARouter lookup early, so
        // the provider is created and initialised before first real use.
        getChannelManagerProvider()
    }

    fun pay(activity: Activity, openChannelParams: OpenChannelParams) {
        // The elvis to Unit turns a missing manager provider into a silent no-op, not an error.
        return getChannelManagerProvider()?.pay(activity, openChannelParams) ?: Unit
    }
}
