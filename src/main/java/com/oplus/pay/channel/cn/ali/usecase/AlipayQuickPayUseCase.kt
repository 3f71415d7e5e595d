/*
 * Routes the Alipay quick-pay flow between screens and services. Pay results and replenish
 * requests go out as in-process local broadcasts whose action is built from the partner code and
 * payment code. Result queries pick a V1 outcomes query or a pre-pay query depending on whether a
 * prePayToken is present, and map either answer onto one MediatorLiveData. Payment,
 * password-ticket and verification calls go to TradeFacade and PaySubscriptionManager. The object
 * keeps no state, and each query builds a fresh LiveData that the caller must observe, because a
 * MediatorLiveData only pulls from its sources while it has an active observer.
 */
package com.oplus.pay.channel.cn.ali.usecase

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Intent
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.oplus.pay.basic.AppContext
import com.oplus.pay.basic.PayLogUtil
import com.oplus.pay.basic.Resource
import com.oplus.pay.biz.OrderType
import com.oplus.pay.biz.PaymentType
import com.oplus.pay.biz.TransType
import com.oplus.pay.biz.model.BizExt
import com.oplus.pay.channel.model.request.OpenChannelParams
import com.oplus.pay.order.model.request.OrderInfo
import com.oplus.pay.order.model.request.PayAuthInfo
import com.oplus.pay.outcomes.OutcomesHelper
import com.oplus.pay.outcomes.OutcomesParam
import com.oplus.pay.outcomes.model.OutcomesPrePayResponse
import com.oplus.pay.safe.model.FingerPrintCode
import com.oplus.pay.safe.model.response.BizScene
import com.oplus.pay.basic.Status
import com.oplus.pay.subscription.PaySubscriptionManager
import com.oplus.pay.subscription.model.QuickPayVerifyExtra
import com.oplus.pay.subscription.model.response.OpenQuickPayVerifyResult
import com.platform.usercenter.trace.rumtime.AutoTrace
import java.lang.ref.SoftReference
import kotlin.text.contains
import app.analytics.AnalyticsEvents
import app.analytics.ChannelEventMaps
import json.GsonHolder
import app.livedata.EmptyLiveData
import pay.facade.TradeFacade

internal object AlipayQuickPayUseCase {

    /**
     * If the JSON does not parse, nothing is sent. Otherwise the action is, for example,
     * "com.oplus.pay.cn.alipay.quickpay.P1.alipay" for partner code "P1" and payment code
     * "alipay". The raw channelParams string is forwarded, not a re-serialized copy.
     */
    fun notifyPayResult(channelParams: String?, isCancelChannelPay: Boolean, showLoading: Boolean) {
        val openChannelParams = OpenChannelParams.parseJson(channelParams ?: "")
        openChannelParams?.apply {
            val actionStr =
                "com.oplus.pay.cn.alipay.quickpay." + bizExt.partnerCode + "." + paymentCode
            sendOpenChannelBroadcast(actionStr, channelParams, isCancelChannelPay, showLoading)
            PayLogUtil.logInfoWithTag("AlipayQuickPayUseCase", "alipay channel notifyPayResult")
        }
    }


    /**
     * Same flow as notifyPayResult, but under the ".replenish." action prefix, and showLoading
     * keeps its default of true.
     */
    fun notifyReplenish(channelParams: String?, isCancelChannelPay: Boolean) {
        val openChannelParams = OpenChannelParams.parseJson(channelParams ?: "")
        openChannelParams?.apply {
            val notifyAction =
                "com.oplus.pay.cn.alipay.quickpay.replenish." + bizExt.partnerCode + "." + paymentCode
            sendOpenChannelBroadcast(notifyAction, channelParams, isCancelChannelPay)
        }
    }

    /**
     * Receivers are keyed on the payType suffix of the action, and the extra carries the free-pay
     * platform, joined with the channel where that applies.
     */
    fun notifyFreshPayType(payType: String?, freePlatform: String?, freeChannel: String?) {
        val broadcast = "fresh.pay.type." + payType
        val localBroadcastManager =
            LocalBroadcastManager.getInstance(AppContext.getAppContext())
        val intent = Intent()
        intent.action = broadcast
        val bundle = Bundle()

        //平台中不含 "#" 且渠道非空时，拼接为 平台#渠道
        val payTypeResult =
            if (freePlatform == null || freePlatform.contains("#") || (freeChannel == null) || freeChannel.isEmpty()
            ) {
                freePlatform
            } else {
                freePlatform + "#" + freeChannel
            }

        bundle.putString(
            "extra_notify_fresh_paytype",
            payTypeResult
        )
        intent.putExtras(bundle)
        localBroadcastManager.sendBroadcast(intent)
    }

    /**
     * Each call returns a new MediatorLiveData, so two calls run two independent queries.
     */
    fun queryPayResult(params: OpenChannelParams?): LiveData<Resource<String>> {
        //如果prepay_token 存在，调用预下单查询, 否则调用 V1 结果查询
        return resolvePayResult(params)
    }

    fun registerOutcomesReceiver(activity: Activity, outComesReceiver: BroadcastReceiver) {
        OutcomesHelper.registerOutcomesReceiver(activity.applicationContext, outComesReceiver)
    }

    fun unregisterOutcomesReceiver(activity: Activity, outComesReceiver: BroadcastReceiver) {
        OutcomesHelper.unregisterOutcomesReceiver(activity.applicationContext, outComesReceiver)
    }

    fun registerCreateDoneReceiver(activity: Activity, outComesReceiver: BroadcastReceiver) {
        OutcomesHelper.registerCreateDoneReceiver(activity.applicationContext, outComesReceiver)
    }


    /**
     * LocalBroadcastManager delivers only to receivers registered in this process. The three
     * extras are always written, with defaults of null params, no cancel and loading shown.
     */
    private fun sendOpenChannelBroadcast(
        broadcast: String,
        intentStr: String? = null,
        cancelChannelPay: Boolean = false,
        showLoading: Boolean = true
    ) {
        val localBroadcastManager = LocalBroadcastManager.getInstance(
            AppContext.getAppContext()
        )
        val intent = Intent()
        intent.action = broadcast
        val bundle = Bundle()
        bundle.putString(
            "extra_open_channel_params",
            intentStr
        )
        bundle.putBoolean(
            "extra_cancel_channel_pay",
            cancelChannelPay
        )
        bundle.putBoolean(
            "extra_show_loading",
            showLoading
        )
        intent.putExtras(bundle)
        localBroadcastManager.sendBroadcast(intent)
    }

    /**
     * V1 版本
     */
    private fun queryPayResultV1(
        params: OpenChannelParams?,
        payResult: MediatorLiveData<Resource<String>>
    ) {
        // When params is null, no OutcomesParam is built and the mediator gets EmptyLiveData
        // instead of an OutcomesHelper query.
        var outcomeParams: OutcomesParam? = null
        params?.apply {
            outcomeParams =
                OutcomesParam(paymentCode, appPackage, payReqId, bizExt = bizExt)
        }
        //v1
        val queryData = outcomeParams?.let {
            OutcomesHelper.queryOutcomes(it)
        } ?: EmptyLiveData.create(null)

        // Each emission is mapped onto payResult. Null emissions, and statuses other than SUCCESS
        // and ERROR, leave payResult unchanged, so observers see no value until a terminal status
        // arrives.
        payResult.addSource(queryData) { responseResource ->
            if (responseResource != null) {
                when (responseResource.status) {
                    Status.SUCCESS -> {
                        // 只有 OK 视为成功，其余一律按失败处理
                        PayLogUtil.logInfoWithTag("AlipayQuickPayUseCase", "orderStatus:" + responseResource.data?.orderStatus)
                        // Only an exact "OK" counts as success. Any other orderStatus, including
                        // null, becomes an error that carries the response code and the data as
                        // JSON.
                        if ("OK" == responseResource.data?.orderStatus) {
                            payResult.value = Resource.success()
                            return@addSource
                        } else {
                            payResult.value = Resource.errorWithCode(
                                responseResource.code.toString(),
                                "order status not ok",
                                GsonHolder.toJson(responseResource.data ?: "")
                            )
                        }
                    }
                    Status.ERROR -> {
                        PayLogUtil.logInfoWithTag(
                            "AlipayQuickPayUseCase",
                            "orderStatus#ERROR:" + responseResource.message + " " + responseResource.code
                        )
                        payResult.value = Resource.errorWithCode(
                            responseResource.code.toString(),
                            responseResource.message.toString(),
                            GsonHolder.toJson(responseResource.data ?: "")
                        )
                    }
                    else -> {}
                }
            }
        }
    }

    private fun resolvePayResult(params: OpenChannelParams?): LiveData<Resource<String>> {
        val payResult = MediatorLiveData<Resource<String>>()
        // A null params, a null bizExt, or a null or empty token all fall through to the V1 query.
        if (params?.bizExt?.prePayToken.isNullOrEmpty()) {
            queryPayResultV1(params, payResult)

        } else {
            // The params are serialized to JSON here and parsed back in queryPrePayOutcomes, so a
            // round-trip failure ends in the empty source.
            queryPrePayResultV2(params?.toJson(), payResult)
        }
        return payResult
    }

    /**
     * Returns the same payResult it was given. resolvePayResult ignores the return value and
     * returns its own reference.
     */
    private fun queryPrePayResultV2(
        params: String?,
        payResult: MediatorLiveData<Resource<String>>
    ): LiveData<Resource<String>> {
        val queryData = queryPrePayOutcomes(params)
        payResult.addSource(queryData) { responseResource ->
            if (responseResource != null) {
                when (responseResource.status) {
                    Status.SUCCESS -> {
                        // 订单状态或商品签约状态为 OK 即视为成功
                        PayLogUtil.logInfoWithTag("AlipayQuickPayUseCase", "orderStatus:" + responseResource.data?.status)
                        // Success if either the order status or the goods sign status is "OK".
                        // This differs from V1, which checks orderStatus alone.
                        if ("OK" == responseResource.data?.status
                            || "OK" == responseResource.data?.goodsDetail?.goodsSignStatus
                        ) {
                            payResult.value = Resource.success()
                        } else {
                            // Unlike V1, this error has an empty code and no data payload, so
                            // callers cannot tell which status failed.
                            payResult.value =
                                Resource.errorWithCode("", "order status not ok")
                        }
                    }
                    Status.ERROR -> {
                        PayLogUtil.logInfoWithTag(
                            "AlipayQuickPayUseCase",
                            "orderStatus#ERROR:" + responseResource.message + " " + responseResource.code
                        )
                        payResult.value = Resource.errorWithCode(
                            responseResource.code.toString(),
                            responseResource.message.toString()
                        )
                    }
                    else -> {}
                }
            }
        }
        return payResult
    }

    /**
     * Returns an EmptyLiveData source when params is null, fails to parse, or has no bizExt.
     * Otherwise it casts the OutcomesHelper pre-pay query to the expected type without checking.
     */
    private fun queryPrePayOutcomes(params: String?): LiveData<Resource<OutcomesPrePayResponse>> {
        var prePayRespData: LiveData<Resource<OutcomesPrePayResponse>>? = null
        val param = params?.let {
            OpenChannelParams.parseJson(it)
        }
        val bizExt = param?.bizExt
        if (param != null && bizExt != null) {
            val outParam = OutcomesParam(param.paymentCode, param.appPackage, param.payReqId, bizExt = bizExt)
            // The cast is unchecked at runtime because of generic erasure, so a wrong element type
            // would only fail when a value is read.
            prePayRespData = OutcomesHelper.queryPrePay(outParam) as LiveData<Resource<OutcomesPrePayResponse>>
        }
        return prePayRespData ?: EmptyLiveData.create<Resource<OutcomesPrePayResponse>>(null)
    }

    /**
     * Returns whatever TradeFacade.payWithCallback returns. The callback finishes the activity
     * only when needFinish is true.
     */
    fun checkSafeTip(
        activity: ComponentActivity,
        token: String?,
        paymentType: String?,
        payOrderInfo: OrderInfo?,
        paymentUrl: String?,
        needFinish: Boolean,
    ): Boolean {
        return TradeFacade.payWithCallback(
            activity,
            token,
            paymentType,
            payOrderInfo,
            paymentUrl,
            {
                if (needFinish) {
                    activity.finish()
                }
            }
        )
    }

    /**
     * The loading callback is passed inside a SoftReference, so the caller must hold a strong
     * reference elsewhere, or the garbage collector may clear it before it runs.
     */
    fun payWithLoadingType(
        activity: Activity,
        orderInfo: OrderInfo,
        orderType: OrderType?,
        isQueryOrder: Boolean,
        showLoading: Boolean,
        loadingTypeFunc: SoftReference<(success: Boolean) -> Unit>
    ): LiveData<Resource<String>> {
        return TradeFacade.payWithLoading(
            activity,
            orderInfo,
            orderType,
            isQueryOrder,
            showLoading,
            loadingTypeFunc
        )
    }

    /**
     * Mutates the caller's orderInfo in place, setting payment type, trade type and auth info,
     * before submitting it as a SIGNANDPAY order.
     */
    fun payWithPwdTicket(
        activity: Activity,
        orderInfo: OrderInfo,
        pwdTicket: String
    ): LiveData<Resource<String>> {
        val paySafeParams = TradeFacade.getPaySafeParams(orderInfo)
        // The scene must be set before the params are serialized into PayAuthInfo. If
        // getPaySafeParams returns null, the auth info's third field stays null.
        paySafeParams?.bizScene = BizScene.QUICK_PAY_SIGNANDPAY.value

        val payAuthInfo = PayAuthInfo(
            pwdTicket,
            null,
            paySafeParams?.let { GsonHolder.toJson(it) }
        )
        orderInfo.paymentType = PaymentType.FREEPWD_PAY.type
        orderInfo.tradeType = TransType.SIGNANDPAY.type
        orderInfo.authInfo = payAuthInfo
        return TradeFacade.payOrder(activity, orderInfo, OrderType.SIGNANDPAY)
    }

    /**
     * Builds the verification extra from the order and its bizExt. Safe params are serialized with
     * the quick-pay sign-and-pay scene, or replaced by "" when absent.
     */
    fun verifyQuickPay(
        activity: Activity,
        orderInfo: OrderInfo,
    ): LiveData<OpenQuickPayVerifyResult>? {
        val paySafeParams = TradeFacade.getPaySafeParams(orderInfo)
        paySafeParams?.bizScene = BizScene.QUICK_PAY_SIGNANDPAY.value
        val token = orderInfo.token
        val partnerCode = orderInfo.bizExt.partnerCode
        val payType = orderInfo.payType
        val paymentName = orderInfo.paymentName
        val countryCode = orderInfo.bizExt.countryCode
        val quickPayVerifyExtra = QuickPayVerifyExtra(
            token,
            partnerCode,
            payType,
            paymentName,
            countryCode,
            orderInfo.bizExt.currency,
            orderInfo.bizExt.processToken,
            orderInfo.showProductDesc,
            paySafeParams?.let { GsonHolder.toJson(it) } ?: ""
        )
        return PaySubscriptionManager.verifyQuickPay(
            activity,
            quickPayVerifyExtra
        )
    }

    /**
     * Compares against the string form of the enum's type value, so a null errorCode returns
     * false.
     */
    fun isCaptchaCancelCode(errorCode: String?): Boolean {
        return errorCode == FingerPrintCode.ERROR_CAPTCHA_CANCEL.type.toString()
    }

    /**
     * Exact string match, so a null status returns false.
     */
    fun isShowLoadingCode(status: String?): Boolean {
        return status == "error_code_payment_pass_quick_pay_show_loading"
    }

    /**
     * Exact string match, so a null status returns false.
     */
    fun isDismissLoadingCode(status: String?): Boolean {
        return status == "error_code_payment_pass_quick_pay_dismiss_loading"
    }

    /**
     * Uploads only when bizExt is non-null. Each null string argument is replaced with "" and the
     * process token is read from bizExt. Arguments are passed in the event's order, not the order
     * of this method's parameters.
     */
    fun uploadChannelTrace(
        param: String?,
        partnerCode: String?,
        payType: String?,
        paymentName: String?,
        countryCode: String?,
        currency: String?,
        bizExt: BizExt?
    ) {
        bizExt?.let {
            AutoTrace.get().upload(
                AnalyticsEvents.easyPayResultToast(
                    param ?: "",
                    paymentName ?: "",
                    countryCode ?: "",
                    partnerCode ?: "",
                    payType ?: "",
                    bizExt.processToken,
                    currency ?: ""
                )
            )
        }
    }

    /**
     * Uploads the fingerprint-failed password-downgrade event with the given code, message, token
     * and partner order unchanged.
     */
    fun uploadDradaRel(
        code: String,
        message: String,
        token: String,
        partnerOrder: String,
    ) {
        AutoTrace.get().upload(
            ChannelEventMaps.fingerprintFailedDowngradePasswordEvent(
                code,
                message,
                token,
                partnerOrder
            )
        )
    }

}
