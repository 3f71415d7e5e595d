/*
 * Routes payment requests to per-channel IChannelProvider implementations looked up through
 * ARouter and turns their LiveData results into payment-outcome notifications. pay resolves a
 * provider from the request's codes and hands its result stream to observeOpenChannel. A
 * ResultObserver, registered with observeForever, rewrites the order identifiers and launches the
 * outcome screen, or reports failure, then unregisters itself. replenishAndPay instead maps the
 * provider's result into a JSON string for its caller. Channel fetches go to a
 * PayChannelRepository, and tracing goes through AutoTrace at the start of a channel call and at
 * each outcome.
 */
package com.oplus.pay.channel

import app.analytics.OpenChannelEventMaps
import app.analytics.ChannelPayEventParams
import android.app.Activity
import android.content.Context
import android.content.Intent
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.Observer
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.oplus.pay.basic.PayLogUtil
import com.oplus.pay.basic.Resource
import com.oplus.pay.basic.Status
import com.oplus.pay.biz.BizHelper
import com.oplus.pay.biz.ScreenType
import com.oplus.pay.channel.model.OpenChannelResult
import com.oplus.pay.channel.model.request.FastPayRecommendationParam
import com.oplus.pay.channel.model.request.OpenChannelParams
import com.oplus.pay.channel.model.request.V2PayTypesAggregateParam
import com.oplus.pay.channel.model.response.FastPayRecommendationResponse
import com.oplus.pay.channel.model.response.V2Channel
import com.oplus.pay.channel.model.response.V2PayTypesAggregate
import com.oplus.pay.channel.provider.IChannelManagerProvider
import com.oplus.pay.channel.provider.IChannelProvider
import com.oplus.pay.monitor.api.model.BizNode
import com.oplus.pay.monitor.api.model.BizResult
import com.oplus.pay.monitor.api.model.TransactionConfirmationStatusCodes
import com.oplus.pay.order.PayOrderFacade
import com.oplus.pay.order.model.request.OrderInfo
import com.oplus.pay.order.model.response.OrderResponse
import com.oplus.pay.outcomes.OutcomesCode
import com.oplus.pay.outcomes.OutcomesHelper
import com.oplus.pay.outcomes.OutcomesParam
import com.oplus.pay.outcomes.PaymentResultTransferHelper
import com.platform.usercenter.trace.rumtime.AutoTrace
import app.currency.CurrencyHelper
import app.livedata.EmptyLiveData
import java.lang.ref.SoftReference
import java.math.BigDecimal
import org.json.JSONObject
import channel.PayChannelRepository
import channel.PayChannelRepositoryImpl

@Route(path = "/ChannelManager/provider")
class ChannelManagerProvider : IChannelManagerProvider {

    /**
     * One repository per provider instance, used only by fetchV2PayTypes and
     * fetchFastPayRecommendation, which return its LiveData unchanged.
     */
    private val repository: PayChannelRepository = PayChannelRepositoryImpl()

    /**
     * Nothing is set up here, so the provider needs no initialisation before its other methods are
     * called.
     */
    override fun init(context: Context?) {
    }

    override fun getChannelProvider(
        paymentCode: String,
        paymentType: String,
        channelCode: String,
        channelPaymentScene: String
    ): IChannelProvider? {
        // 中国版按 paymentCode/paymentType/channelCode/channelPaymentScene 拼路由路径，国际版按 channelCode/paymentType
        val path = if (BizHelper.instance.isAutoTest) {
            "/ChannelDebug/provider"
        } else {
            // Empty segments are left out. A China build with paymentCode "A", paymentType "",
            // channelCode "C" and scene "" gives "/A/C/provider". Elsewhere, channelCode "C" with
            // paymentType "T" gives "/C/T/provider", and paymentCode plays no part.
            if (BizHelper.instance.isFlavorChina()) {
                ("/$paymentCode" + (if (paymentType.isEmpty()) "" else "/$paymentType") +
                        (if (channelCode.isEmpty()) "" else "/$channelCode") +
                        (if (channelPaymentScene.isEmpty()) "" else "/$channelPaymentScene") +
                        "/provider")
            } else {
                ((if (channelCode.isEmpty()) "" else "/$channelCode") +
                        (if (paymentType.isEmpty()) "" else "/$paymentType") +
                        "/provider")
            }
        }
        PayLogUtil.logDebugWithTag("ChannelManagerProvider", "channel path $path")
        // Any exception from the lookup becomes null, so callers see an unavailable route the same
        // way as a missing provider.
        val channelProvider = try {
            ARouter.getInstance().build(path).navigation()
        } catch (e: Exception) {
            null
        }
        return channelProvider as IChannelProvider?
    }

    override fun fetchV2PayTypes(param: V2PayTypesAggregateParam): LiveData<Resource<V2PayTypesAggregate>> {
        return repository.getPayTypesAggregate(param)
    }

    override fun fetchFastPayRecommendation(param: FastPayRecommendationParam): LiveData<Resource<FastPayRecommendationResponse>> {
        return repository.getFastPayRecommendation(param)
    }

    override fun pay(activity: Activity, params: OpenChannelParams) {
        // The start event is uploaded before the provider is resolved, so it is recorded even when
        // no provider exists for the path.
        uploadChannelTrace(params.paymentCode, params)
        val channelProvider =
            getChannelProvider(
                params.paymentCode,
                params.paymentType,
                params.channelCode,
                params.channelPaymentScene ?: ""
            )
        // With no provider, EmptyLiveData.create(null) still gives observeOpenChannel a stream to
        // watch. ResultObserver treats a null value as "not supported".
        val openChannelCall =
            channelProvider?.pay(activity, params) ?: EmptyLiveData.create(null)
        // The channel id in OutcomesParam follows the same key the route uses: paymentCode in
        // China builds, channelCode elsewhere.
        observeOpenChannel(
            activity, openChannelCall, OutcomesParam(
                if (BizHelper.instance.isFlavorChina()) {
                    params.paymentCode
                } else {
                    params.channelCode
                },
                params.appPackage,
                params.payReqId,
                params.channelExtras.transType,
                bizExt = params.bizExt,
            )
        )
    }

    override fun replenishAndPay(
        activity: Activity,
        info: OrderInfo
    ): LiveData<Resource<String>> {
        // Bridges the provider's Resource<OpenChannelResult> into the Resource<String> this method
        // returns.
        val orderResult = MediatorLiveData<Resource<String>>()
        val channelBizExt = info.channelBizExt
        // In China builds payType stands in for paymentCode and channelCode is blank. Elsewhere
        // the channel from channelBizExt fills both slots, though only channelCode affects that
        // route. A missing channelBizExt or channel gives "", and the scene is always "".
        val channelProvider = getChannelProvider(
            if (BizHelper.instance.isFlavorChina()) {
                info.payType
            } else {
                if (channelBizExt != null) {
                    channelBizExt.channel ?: ""
                } else {
                    ""
                }
            },
            info.paymentType,
            if (BizHelper.instance.isFlavorChina()) "" else {
                if (channelBizExt != null) {
                    channelBizExt.channel ?: ""
                } else {
                    ""
                }
            },
            ""
        )
        val channelResult =
            channelProvider?.replenishAndPay(activity, info) ?: EmptyLiveData.create(null)
        // A null value or ERROR becomes an error, LOADING becomes loading, and SUCCESS is
        // serialised. Any other status posts nothing.
        orderResult.addSource(channelResult) {
            when {
                it == null || Status.ERROR == it.status -> {
                    postError(orderResult, it)
                }
                Status.LOADING == it?.status -> {
                    postLoading(orderResult)
                }
                Status.SUCCESS == it?.status -> {
                    postSuccess(it.data, orderResult)
                }
            }
        }
        return orderResult
    }

    private fun postError(
        orderResult: MediatorLiveData<Resource<String>>,
        it: Resource<OpenChannelResult>?
    ) {
        // A missing message becomes an empty string, so the error always carries a non-null text.
        orderResult.value = Resource.error(it?.message ?: "")
    }

    private fun postLoading(orderResult: MediatorLiveData<Resource<String>>) {
        orderResult.value = Resource.loading("")
    }

    /**
     * Prefers replenishment data, wrapped as {"payRequestInfo": ...}. Without it, the result falls
     * back to an OrderResponse that holds only payOrder. A null result is just logged, so
     * orderResult keeps its last value.
     */
    private fun postSuccess(
        result: OpenChannelResult?,
        orderResult: MediatorLiveData<Resource<String>>
    ) {
        if (result != null) {
            val replenishInfo = result.replenishInfo
            var json = replenishInfo?.let {
                JSONObject().put("payRequestInfo", replenishInfo).toString()
            }
            if (json == null) {
                json = OrderResponse(
                    result.payOrder,
                    null,
                    null,
                    null
                ).toJson()
            }
            orderResult.value = Resource.success(json)
        } else {
            PayLogUtil.logError("order response is null")
        }
    }

    /**
     * Returns false when the channel has no free-password limit at all. Otherwise it returns true
     * when the looked-up amount is zero or less, or exceeds any limit that is present. With amount
     * 50 and limitAmount 30 it returns true. With amount 20, limitAmount 30 and limitMonth 100 it
     * returns false.
     */
    override fun isChannelAvailable(
        limitMap: Map<String, String>,
        channel: V2Channel
    ): Boolean {
        val freePwdInfo = channel.freePwdInfo
        if (freePwdInfo?.limitAmount == null
            && channel.freePwdInfo?.limitToday == null
            && channel.freePwdInfo?.limitMonth == null
        ) {
            return false
        }
        // The key is the paymentCode up to its first "#", so "P#1" reads limitMap["P"]. A code
        // without "#" is used whole.
        val preValue = channel.paymentCode?.substringBefore("#")
        var limitValue =
            if (preValue != null) limitMap[preValue] else null
        if (limitValue == null) {
            // When the channel's own key is absent, the shared NO_PROMOTION_PAYMENTCODE entry is
            // used. If that is missing too, "0" is used, which makes the result true.
            limitValue = limitMap["NO_PROMOTION_PAYMENTCODE"]
        }
        val payChannelAmountDecimal =
            CurrencyHelper.scaleDecimal(limitValue ?: "0")
        return if (
            payChannelAmountDecimal.compareTo(BigDecimal.ZERO) <= 0
            ||
            (channel.freePwdInfo?.limitAmount != null &&
                    payChannelAmountDecimal.compareTo(
                        CurrencyHelper.scaleDecimal(channel.freePwdInfo?.limitAmount.toString())
                    ) > 0)
            ||
            (channel.freePwdInfo?.limitToday != null &&
                    payChannelAmountDecimal.compareTo(
                        CurrencyHelper.scaleDecimal(channel.freePwdInfo?.limitToday.toString())
                    ) > 0)
            ||
            (channel.freePwdInfo?.limitMonth != null &&
                    payChannelAmountDecimal.compareTo(
                        CurrencyHelper.scaleDecimal(channel.freePwdInfo?.limitMonth.toString())
                    ) > 0)
        ) {
            true
        } else {
            false
        }
    }

    /**
     * observeForever ties the observer to no lifecycle, so it stays registered until
     * ResultObserver removes itself on a null, SUCCESS or ERROR value. LOADING values keep it
     * attached.
     */
    fun observeOpenChannel(
        activity: Activity,
        callOpenChannel: LiveData<Resource<OpenChannelResult>>,
        outcomesParam: OutcomesParam
    ) {
        callOpenChannel.observeForever(
            ResultObserver(
                SoftReference(this),
                SoftReference(activity),
                callOpenChannel,
                outcomesParam
            )
        )
    }

    /**
     * Uploads nothing unless both params and its bizExt are non-null. The event is recorded as the
     * transaction-confirmation node with a success result.
     */
    private fun uploadChannelTrace(eventName: String?, params: OpenChannelParams?) {
        params?.let {
            val bizExt = it.bizExt
            bizExt?.let { ext ->
                AutoTrace.get().upload(
                    OpenChannelEventMaps.openChannelStartEvent(
                        eventName ?: "",
                        it.paymentCode,
                        ext.countryCode,
                        ext.source,
                        ext.partnerOrder,
                        ext.processToken,
                        ext.partnerCode,
                        ext.currency ?: "",
                        it.bizExtra.actualAmount,
                        it.appPackage,
                        it.bizExtra.productName ?: "",
                        ext.screenType,
                        it.payReqId,
                        BizNode.TRANSACTION_CONFIRMATION.value,
                        TransactionConfirmationStatusCodes.CODE_02_000_0002.statusCode,
                        BizResult.SUCCESS.value
                    )
                )
            }
        }
    }

    /**
     * Holds the provider and activity through SoftReference, so either may be gone when a result
     * arrives. Each use checks get() and skips that step when it returns null.
     */
    class ResultObserver constructor(
        private val providerRef: SoftReference<ChannelManagerProvider>?,
        private val activityRef: SoftReference<Activity>?,
        private val resultLiveData: LiveData<Resource<OpenChannelResult>>,
        private val outcomesParam: OutcomesParam
    ) : Observer<Resource<OpenChannelResult>?> {
        override fun onChanged(resource: Resource<OpenChannelResult>?) {
            // No channel implementation answered, so the caller is told the channel is
            // unsupported.
            if (null == resource) { // 无对应支付实现
                resultLiveData.removeObserver(this)
                PayLogUtil.logError("channel ${outcomesParam.channelId} is not supported!!!")
                OutcomesHelper.notifyNotSupport(outcomesParam)
                providerRef?.get()?.let { provider ->
                    provider.uploadOutcomesTrace(this.outcomesParam, "is not supported")
                }
            } else if (Status.SUCCESS == resource.status) {
                resultLiveData.removeObserver(this)
                // showLoading is copied before the partner-order check. When that check fails, the
                // observer is already removed and no outcome screen or status broadcast follows.
                resource.data?.let { result ->
                    outcomesParam.showLoading = result.showLoading
                    // 重写payOrder、contractCode
                    val payOrderFacade = PayOrderFacade
                    if (payOrderFacade.checkPartnerOrder(outcomesParam.bizExt.partnerOrder)) {
                        val payOrder =
                            payOrderFacade.queryPartnerOrder(outcomesParam.bizExt.partnerOrder)
                        // The channel id stored for the pay order that is linked to the partner
                        // order is compared with the result's channelId below.
                        val channelId = payOrderFacade.queryPayOrder(payOrder)
                        // A pay order found here replaces the result's payOrder only when the two
                        // differ and the channel ids match. Otherwise the result's value is kept.
                        // The else branch applies the same rule to contractCode.
                        if (payOrderFacade.checkPayOrder(payOrder)) {
                            (if (result.payOrder != payOrder && result.channelId == channelId) {
                                payOrder
                            } else {
                                result.payOrder
                            }).let {
                                outcomesParam.payOrder = it
                            }
                        } else {
                            (if (result.contractCode != payOrder && result.channelId == channelId) {
                                payOrder
                            } else {
                                result.contractCode
                            }).let {
                                outcomesParam.bizExt.contractCode = it
                            }
                        }
                        // Both branches mark the transfer as about to start before opening the
                        // outcome flow. startOutcomes is used when the result asks for a loading
                        // screen, and launchOutcomes is used otherwise.
                        if (result.showLoading) { // 需要展示loading
                            activityRef?.get()?.let {
                                PaymentResultTransferHelper.setWillStartTransfer(outcomesParam.bizExt.partnerOrder, outcomesParam.bizExt.processToken, true)
                                OutcomesHelper.startOutcomes(
                                    it,
                                    outcomesParam
                                )
                            }
                        } else {
                            activityRef?.get()?.let {
                                PaymentResultTransferHelper.setWillStartTransfer(outcomesParam.bizExt.partnerOrder, outcomesParam.bizExt.processToken, true)
                                OutcomesHelper.launchOutcomes(
                                    it,
                                    outcomesParam
                                )
                            }
                        }
                        providerRef?.get()?.let { provider ->
                            provider.uploadOutcomesTrace(this.outcomesParam, Status.SUCCESS.name)
                        }
                        // Code 0 is sent as the reason "channel_error_0" once the outcome flow has
                        // been opened.
                        clearPaymentStatus(0)
                    }
                } ?: run {
                    // A SUCCESS with no data cannot be routed to an outcome screen, so the result
                    // is reported as unknown.
                    PayLogUtil.logError("channel ${outcomesParam.channelId} result is null!!!")
                    OutcomesHelper.notifyResult(outcomesParam, OutcomesCode.CODE_UNKNOWN)
                    providerRef?.get()?.let { provider ->
                        provider.uploadOutcomesTrace(this.outcomesParam, "result is null")
                    }
                }
            } else if (Status.ERROR == resource.status) { // 拉起渠道失败
                resultLiveData.removeObserver(this)
                // A numeric code string is used as is. A missing or non-numeric code, such as
                // "abc", falls back to CODE_UNKNOWN.
                val errorCode: Int = try {
                    resource.code?.toInt() ?: OutcomesCode.CODE_UNKNOWN.code
                } catch (e: Exception) {
                    OutcomesCode.CODE_UNKNOWN.code
                }
                val errorMsg: String? = resource.message ?: OutcomesCode.CODE_UNKNOWN.msg
                PayLogUtil.logError("channel ${outcomesParam.channelId} failed!!! errorCode $errorCode -- errorMsg $errorMsg")
                clearPaymentStatus(errorCode)
                providerRef?.get()?.let {
                    it.uploadOutcomesTrace(
                        outcomesParam,
                        "${OutcomesCode.CODE_1010} -- $errorCode -- $errorMsg"
                    )
                }

                // Only direct-screen flows receive notifyCreateDone, and only fast-pay flows
                // receive the inner unknown result. Both can happen for the same error.
                if (ScreenType.DIRECTSCREEN.type == outcomesParam.bizExt.screenType) {
                    OutcomesHelper.notifyCreateDone(outcomesParam)
                }

                if (outcomesParam.bizExt.isFastPay) {
                    OutcomesHelper.notifyResultInner(
                        outcomesParam,
                        OutcomesCode.CODE_UNKNOWN
                    )
                }
            }
        }

        /**
         * Uses the activity as the context for a local broadcast carrying the pay order, process
         * token and a reason built from errorCode. If the activity is gone, or sending throws,
         * only a warning is logged.
         */
        private fun clearPaymentStatus(errorCode: Int) {
            try {
                activityRef?.get()?.let { context ->
                    val intent = Intent("com.oplus.pay.trade.ACTION_CLEAR_PAYMENT_STATUS")
                    intent.putExtra("pay_order", outcomesParam.payOrder)
                    intent.putExtra("process_token", outcomesParam.bizExt.processToken)
                    intent.putExtra("reason", "channel_error_$errorCode")

                    LocalBroadcastManager.getInstance(context).sendBroadcast(intent)
                    PayLogUtil.logInfoWithTag(
                        "HandleChannelPay",
                        "Successfully sent clear payment status broadcast"
                    )
                } ?: PayLogUtil.logWarnWithTag(
                    "HandleChannelPay",
                    "Context is null, cannot send broadcast"
                )
            } catch (e: Exception) {
                PayLogUtil.logWarnWithTag(
                    "HandleChannelPay",
                    "Failed to send clear payment status broadcast: ${e.message}"
                )
            }
        }
    }

    /**
     * Shares a single event shape across all outcome branches. The direct-screen flag is "1" for
     * DIRECTSCREEN and "0" otherwise, and payOrder is passed in two argument positions.
     */
    private fun uploadOutcomesTrace(outcomesParam: OutcomesParam, eventName: String) {
        val bizExt = outcomesParam.bizExt
        AutoTrace.get().upload(
            ChannelPayEventParams.buildPayResultCallbackEvent(
                eventName,
                outcomesParam.channelId,
                outcomesParam.payOrder,
                bizExt.countryCode,
                bizExt.source,
                bizExt.partnerOrder,
                bizExt.processToken,
                bizExt.partnerCode,
                bizExt.currency ?: "",
                bizExt.actualAmount,
                outcomesParam.appPackage,
                bizExt.productName ?: "",
                bizExt.screenType,
                bizExt.contractType.ori.toString(),
                if (bizExt.screenType == ScreenType.DIRECTSCREEN.type) "1" else "0",
                outcomesParam.payOrder
            )
        )
    }
}
