/*
 * Bank quick-pay helpers that tell in-process listeners about channel pay results, replenish
 * results and refreshed pay types, and that turn pay-outcome queries into a single LiveData
 * result. Every broadcast goes through LocalBroadcastManager on the application context, so only
 * receivers in this process registered for the exact action string get it. A result query picks
 * one of two back-end lookups depending on whether bizExt carries a prePayToken. Either way, a
 * MediatorLiveData is fed only final SUCCESS or ERROR values. The object holds no state; the
 * remaining functions hand off to TradeFacade, OutcomesHelper and AutoTrace, or compare error
 * codes.
 */
package com.oplus.pay.bank.usecase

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
import com.oplus.pay.basic.Status
import com.oplus.pay.biz.OrderType
import com.oplus.pay.biz.model.BizExt
import com.oplus.pay.channel.model.request.OpenChannelParams
import com.oplus.pay.order.model.request.OrderInfo
import com.oplus.pay.outcomes.OutcomesHelper
import com.oplus.pay.outcomes.OutcomesParam
import com.oplus.pay.outcomes.model.OutcomesPrePayResponse
import com.oplus.pay.safe.model.FingerPrintCode
import com.platform.usercenter.trace.rumtime.AutoTrace
import java.lang.ref.SoftReference
import app.analytics.ChannelEventMaps
import app.analytics.PayEventMaps
import app.livedata.EmptyLiveData
import pay.facade.TradeFacade
import json.GsonHolder

object BankQuickPayUseCase {
    /**
     * 通知银行渠道支付结果广播
     */
    fun notifyPayResult(
        params: String?,
        cancelChannelPay: Boolean,
        showLoading: Boolean
    ) {
        // A null params becomes an empty string before parsing; when parseJson returns null, no
        // broadcast is sent and nothing is logged.
        val openChannelParams = OpenChannelParams.parseJson(params ?: "")
        if (openChannelParams != null) {
            // The action is built from partnerCode and paymentCode: partnerCode "P1" and
            // paymentCode "card" give "com.oplus.pay.cn.bank.quickpay.P1.card". A receiver must
            // register that exact string. The raw params string is forwarded, not the parsed
            // object.
            sendOpenChannelBroadcast(
                "com.oplus.pay.cn.bank.quickpay." + openChannelParams.bizExt.partnerCode + "." + openChannelParams.paymentCode,
                params,
                cancelChannelPay,
                showLoading
            )
            PayLogUtil.logInfoWithTag("BankQuickPayUseCase", "bank channel notifyPayResult")
        }
    }
    /**
     * 发送刷新支付方式广播
     */
    fun notifyFreshPayType(
        ssoid: String?,
        payType: String?
    ) {
        // The ssoid makes the action account-specific; a null ssoid is concatenated as the text
        // "null", giving "fresh.pay.type.null".
        val freshPayTypeAction = "fresh.pay.type." + ssoid
        val manager = LocalBroadcastManager.getInstance(AppContext.getAppContext())
        Intent().apply {
            action = freshPayTypeAction
        }.run {
            val bundle = Bundle()
            // A null payType is stored as a null extra rather than being skipped.
            bundle.putString("extra_notify_fresh_paytype", payType)
            this.putExtras(bundle)
            manager.sendBroadcast(this)
        }
    }

    /**
     * The defaults matter to callers that omit arguments: notifyReplenishResult passes no
     * showLoading, so its receivers always see true.
     */
    private fun sendOpenChannelBroadcast(
        action: String,
        params: String? = null,
        cancelChannelPay: Boolean = false,
        showLoading: Boolean = true
    ) {
        val manager = LocalBroadcastManager.getInstance(AppContext.getAppContext())
        Intent().apply {
            setAction(action)
        }.run {
            val bundle = Bundle()
            bundle.putString("extra_open_channel_params", params)
            bundle.putBoolean("extra_cancel_channel_pay", cancelChannelPay)
            bundle.putBoolean("extra_show_loading", showLoading)
            this.putExtras(bundle)
            manager.sendBroadcast(this)
        }
    }

    /**
     * 发送银行快捷支付replenish广播
     */
    fun notifyReplenishResult(params: String?, cancelChannelPay: Boolean) {
        val openChannelParams = OpenChannelParams.parseJson(params ?: "")
        if (openChannelParams != null) {
            // The extra ".replenish." segment keeps this action distinct from the one
            // notifyPayResult sends for the same partner and payment code.
            sendOpenChannelBroadcast(
                "com.oplus.pay.cn.bank.quickpay.replenish." + openChannelParams.bizExt.partnerCode + "." + openChannelParams.paymentCode,
                params,
                cancelChannelPay
            )
        }
    }

    /**
     * 用途：银行卡openChannel支付，查询支付结果
     */
    fun queryPayResult(params: OpenChannelParams?): LiveData<Resource<String>> {
        // Observers see nothing while the lookup is loading; the first value is either
        // Resource.success() or an error.
        return queryPayResultInternal(params)
    }

    private fun queryPayResultInternal(params: OpenChannelParams?): LiveData<Resource<String>> {
        val payResult = MediatorLiveData<Resource<String>>()
        // A null params also takes this branch, because the safe calls yield null. V1 then builds
        // no OutcomesParam and observes an empty LiveData instead of a real query.
        if (params?.bizExt?.prePayToken.isNullOrEmpty()) {
            queryPayResultV1(params, payResult)
        } else {
            // V2 receives params re-serialised to JSON and parses it again in queryPrePayResult.
            // Its return value is ignored because it fills the same payResult.
            queryPayResultV2(params?.toJson(), payResult)
        }
        return payResult
    }
    private fun queryPayResultV1(params: OpenChannelParams?, payResult: MediatorLiveData<Resource<String>>) {
        val outcomesParams = params?.let { openChannelParams ->
            OutcomesParam(
                openChannelParams.paymentCode,
                bizExt = openChannelParams.bizExt,
                appPackage = openChannelParams.appPackage,
                payOrder = openChannelParams.payReqId
            )
        }
        // The fallback gives addSource a non-null source even when there is nothing to query.
        val orderStatus = outcomesParams?.let { OutcomesHelper.queryOutcomes(it) }
            ?: EmptyLiveData.create(null)
        payResult.addSource(orderStatus) {
            when (it.status) {
                Status.SUCCESS -> {
                    PayLogUtil.logInfoWithTag(
                        "BankQuickPayUseCase",
                        "orderStatus:${it.data?.orderStatus}"
                    )
                    // Only the exact string "OK" counts as success. Any other status, or null
                    // data, becomes an error that carries the response serialised to JSON. Null
                    // data is serialised as an empty string.
                    if (it.data?.orderStatus == "OK") {
                        payResult.value = Resource.success()
                    } else {
                        payResult.value = Resource.errorWithCode(
                            it.code.toString(),
                            "order status not ok",
                            data = GsonHolder.toJson(it.data ?: "")
                        )
                    }
                }
                Status.ERROR -> {
                    PayLogUtil.logInfoWithTag(
                        "BankQuickPayUseCase",
                        "orderStatus#ERROR:${it.message} ${it.code}"
                    )
                    payResult.value = Resource.errorWithCode(
                        it.code.toString(),
                        it.message.toString(),
                        data = GsonHolder.toJson(it.data ?: "")
                    )
                }
                // LOADING is ignored, so payResult keeps its previous value, which is unset until
                // a final status arrives.
                Status.LOADING -> {
                }
            }
        }
    }

    private fun queryPrePayResult(params: String?): LiveData<Resource<OutcomesPrePayResponse>> {
        val openChannelParams = params?.let { OpenChannelParams.parseJson(it) }
        // A missing bizExt is treated like unparseable params, and no pre-pay query is made.
        val outcomesParams = if (openChannelParams == null || openChannelParams.bizExt == null)
            null else {
            OutcomesParam(
                openChannelParams.paymentCode,
                bizExt = openChannelParams.bizExt,
                appPackage = openChannelParams.appPackage,
                payOrder = openChannelParams.payReqId
            )
        }
        // The queryPrePay result is cast to the response type this file reads status and
        // goodsDetail from.
        return outcomesParams?.let { OutcomesHelper.queryPrePay(it) as LiveData<Resource<OutcomesPrePayResponse>> } ?: EmptyLiveData.create(null)
    }

    /**
     * 用途：银行卡openChannel支付，通过预支付信息查询支付结果
     */
    private fun queryPayResultV2(params: String?, payResult: MediatorLiveData<Resource<String>>): LiveData<Resource<String>> {
        val orderStatus = queryPrePayResult(params)
        payResult.addSource(orderStatus) {
            when (it.status) {
                Status.SUCCESS -> {
                    PayLogUtil.logInfoWithTag(
                        "BankQuickPayUseCase",
                        "orderStatus:${it.data?.status}"
                    )
                    // Either signal is enough. For example, status "WAIT" with goodsSignStatus
                    // "OK" still yields success. Unlike V1, the failure here has an empty code and
                    // no attached data.
                    if (it.data?.status == "OK" || it.data?.goodsDetail?.goodsSignStatus == "OK") {
                        payResult.value = Resource.success()
                    } else {
                        payResult.value = Resource.errorWithCode(
                            "",
                            "order status not ok"
                        )
                    }
                }
                Status.ERROR -> {
                    PayLogUtil.logInfoWithTag(
                        "BankQuickPayUseCase",
                        "orderStatus#ERROR:${it.message} ${it.code}"
                    )
                    // No response data is attached here, whereas the V1 error path includes it as
                    // JSON.
                    payResult.value = Resource.errorWithCode(
                        it.code.toString(),
                        it.message.toString()
                    )
                }
                Status.LOADING -> {
                }
            }
        }
        return payResult
    }


    /**
     * The loading callback is passed as a SoftReference, so TradeFacade may find it already
     * cleared.
     */
    fun startBankPay(
        activity: Activity,
        orderInfo: OrderInfo,
        orderType: OrderType?,
        loadingSparePayToken: Boolean,
        allowCustomError: Boolean,
        loadingTypeFunc: SoftReference<((Boolean) -> Unit)>
    ) = TradeFacade.payWithLoading(
        activity,
        orderInfo,
        orderType,
        loadingSparePayToken,
        allowCustomError,
        loadingTypeFunc
    )

    fun registerCreateDoneReceiver(
        activity: Activity,
        outComesReceiver: BroadcastReceiver
    ) {
        // Registration uses the application context, not the activity. unregisterOutcomesReceiver
        // does the same, so both calls must pass the same receiver instance.
        OutcomesHelper.registerCreateDoneReceiver(
            activity.applicationContext,
            outComesReceiver
        )
    }

    fun unregisterOutcomesReceiver(
        activity: Activity,
        outComesReceiver: BroadcastReceiver
    ) {
        OutcomesHelper.unregisterOutcomesReceiver(activity.applicationContext, outComesReceiver)
    }

    /**
     * These checks are plain string equality, so a null code always returns false.
     */
    fun isDismissLoadingCode(errorCode: String?) = errorCode == "error_code_payment_pass_quick_pay_dismiss_loading"

    fun isShowLoadingCode(errorCode: String?) = errorCode == "error_code_payment_pass_quick_pay_show_loading"
    /**
     * The fingerprint code's type is compared in its string form.
     */
    fun isCaptchaCancelCode(errorCode: String?) =
        errorCode == FingerPrintCode.ERROR_CAPTCHA_CANCEL.type.toString()

    fun checkSafeTip(
        activity: ComponentActivity,
        partnerCode: String?,
        preOrderNo: String?,
        orderInfo: OrderInfo?,
        ssoid: String?,
        needFinish: Boolean
    ) = TradeFacade.payWithCallback(
        activity,
        partnerCode,
        preOrderNo,
        orderInfo,
        ssoid,
        {
            // The activity is closed from this callback only when the caller asked for it.
            // Otherwise it stays open after the safety-tip flow.
            if (needFinish) {
                activity.finish()
            }
        }
    )

    fun uploadErrorTrace(
        code: String,
        message: String,
        token: String,
        partnerOrder: String
    ) {
        // The fingerprint-failure event is built from the four values unchanged and uploaded at
        // once.
        val builder = ChannelEventMaps.fingerprintFailedDowngradePasswordEvent(
            code,
            message,
            token,
            partnerOrder
        )
        AutoTrace.get().upload(builder)
    }

    fun uploadDradaRel(
        payType: String,
        paymentType: String,
        cardOrg: String?,
        stage: String?,
        nextStage: String?,
        reason: String?,
        bizExt: BizExt?
    ) {
        // Nothing is uploaded without bizExt, because its processToken is required. Null stage,
        // nextStage, cardOrg and reason are sent as empty strings. Note the builder's argument
        // order: paymentType comes after nextStage.
        if (bizExt != null) {
            val builder = PayEventMaps.easypayResultToastEvent(
                payType,
                stage ?: "",
                nextStage ?: "",
                paymentType,
                cardOrg ?: "",
                bizExt.processToken,
                reason ?: ""
            )
            AutoTrace.get().upload(builder)
        }
    }
}
