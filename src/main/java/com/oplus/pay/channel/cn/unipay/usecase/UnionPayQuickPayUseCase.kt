/*
 * Collects the UnionPay quick-pay channel's helpers for polling results, checking codes, uploading
 * traces and sending local broadcasts. getPayResult returns a MediatorLiveData fed by one of two
 * queries: a pre-pay outcomes query when bizExt carries a prePayToken, otherwise a normal outcomes
 * query. Each query's replies are mapped to a success or error Resource. notifyPayResult and
 * replenishPay parse the channel params JSON and broadcast the raw JSON on an action built from
 * partner code and payment code, so a receiver must register on exactly that string. Receiver
 * registration and order payment are passed through to OutcomesHelper and TradeFacade.
 */
package com.oplus.pay.channel.cn.unipay.usecase

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Intent
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.Observer
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import app.analytics.ChannelEventMaps
import app.analytics.PayTrackEvents
import app.livedata.EmptyLiveData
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
import com.oplus.pay.outcomes.model.OutcomesResponse
import com.oplus.pay.safe.model.FingerPrintCode
import com.platform.usercenter.trace.rumtime.AutoTrace
import java.lang.ref.SoftReference
import pay.facade.TradeFacade
import json.GsonHolder

object UnionPayQuickPayUseCase {

    /**
     * 全局监听支付结果：
     * 1.若带有预扣款 token，则查询预扣款结果
     * 2.否则查询普通支付结果
     */
    private fun resolvePayResult(params: OpenChannelParams?): LiveData<Resource<String?>> {
        // Each call gets a new mediator that stays silent until the chosen query's source emits; a
        // MediatorLiveData only observes its sources while it has an active observer, so callers
        // must observe the result.
        val payResult = MediatorLiveData<Resource<String?>>()
        // A null params has a null token, so it falls through to queryPayResult.
        if (!params?.bizExt?.prePayToken.isNullOrEmpty()) {
            // The pre-pay query receives the whole params object serialized to JSON, not
            // individual fields.
            val paramsStr = params?.toJson()
            queryPrePayResult(paramsStr,payResult)
        } else {
            queryPayResult(params,payResult)
        }
        return payResult
    }

    private fun queryPayResult(
        params: OpenChannelParams?,
        payResult: MediatorLiveData<Resource<String?>>
    ) {
        // Only SUCCESS and ERROR write to the mediator; any other status leaves its value
        // unchanged.
        val observer = Observer<Resource<OutcomesResponse>> {
            when (it.status) {
                Status.SUCCESS -> {
                    PayLogUtil.logInfoWithTag(
                        "UnionPayQuickPayUseCase",
                        "orderStatus:${it.data?.orderStatus}"
                    )
                    // Only an orderStatus of exactly "OK" succeeds. Anything else, including null
                    // data, becomes an error that carries the reply's code and the serialized
                    // response as data.
                    if (it.data?.orderStatus == "OK") {
                        payResult.value = Resource.success()
                    } else {
                        payResult.value = Resource.errorWithCode(
                            code = "${it.code}",
                            msg = "order status not ok",
                            data = GsonHolder.toJson(it.data ?: "")
                        )
                    }
                }
                Status.ERROR -> {
                    PayLogUtil.logInfoWithTag(
                        "UnionPayQuickPayUseCase",
                        "orderStatus#ERROR:${it.message} ${it.code}"
                    )
                    payResult.value = Resource.errorWithCode(
                        code = "${it.code}",
                        msg = "${it.message}",
                        data = GsonHolder.toJson(it.data ?: "")
                    )
                }
                else -> {
                    //nothing
                }
            }
        }
        // Shadows the parameter with an OutcomesParam built from payment code, package, request id
        // and bizExt; it is null when params is null.
        val params = params?.let {
            OutcomesParam(
                it.paymentCode,
                it.appPackage,
                it.payReqId,
                bizExt = it.bizExt
            )
        }
        val outcomesResultLiveData = params?.let {
            OutcomesHelper.queryOutcomes(
                it
            ) as LiveData<Resource<OutcomesResponse>>
        }
        // When params is null, EmptyLiveData.empty(null) is added as the source in place of a
        // query, so OutcomesHelper is never called.
        payResult.addSource(
            outcomesResultLiveData ?: EmptyLiveData.empty(null),
            observer
        )
    }

    /**
     * Hands back the same mediator it was given; resolvePayResult ignores this return value.
     */
    private fun queryPrePayResult(
        prePayParams: String?,
        payResult: MediatorLiveData<Resource<String?>>
    ): LiveData<Resource<String?>> {
        val observer = Observer<Resource<OutcomesPrePayResponse>> {
            when (it.status) {
                Status.SUCCESS -> {
                    PayLogUtil.logInfoWithTag(
                        "UnionPayQuickPayUseCase",
                        "orderStatus:${it.data?.status}"
                    )
                    // Either flag is enough. For example, status "FAIL" with goodsSignStatus "OK"
                    // still succeeds. Unlike queryPayResult, the error branch here carries an
                    // empty code and no data.
                    if (it.data?.status == "OK" || it.data?.goodsDetail?.goodsSignStatus == "OK") {
                        payResult.value = Resource.success()
                    } else {
                        payResult.value = Resource.errorWithCode(
                            code = "",
                            msg = "order status not ok"
                        )
                    }
                }
                Status.ERROR -> {
                    PayLogUtil.logInfoWithTag(
                        "UnionPayQuickPayUseCase",
                        "orderStatus#ERROR:${it.message} ${it.code}"
                    )
                    payResult.value = Resource.errorWithCode(
                        code = "${it.code}",
                        msg = "${it.message}"
                    )
                }
                else -> {
                    //nothing
                }
            }
        }

        payResult.addSource(
            ChannelUseCase.getPrePayOutcomes(prePayParams),
            observer
        )
        return payResult
    }

    /**
     * Exact string comparison, so a null code returns false; the same holds for the two checks
     * below.
     */
    fun isDismissLoadingCode(code: String?): Boolean =
        code == "error_code_payment_pass_quick_pay_dismiss_loading"

    fun isShowLoadingCode(code: String?): Boolean =
        code == "error_code_payment_pass_quick_pay_show_loading"

    /**
     * Compares against the decimal string form of the captcha-cancel type.
     */
    fun isCaptchaCancelCode(code: String?): Boolean =
        code == "${FingerPrintCode.ERROR_CAPTCHA_CANCEL.type}"

    fun checkSafeTip(
        activity: ComponentActivity,
        currentVersion: String?,
        currentLeastVersion: String?,
        orderInfo: OrderInfo?,
        orderJson: String?,
        needFinish: Boolean
    ): Boolean {
        // Returns whatever payWithCallback returns; the callback closes the activity only when
        // needFinish is true.
        return TradeFacade.payWithCallback(
            activity,
            currentVersion,
            currentLeastVersion,
            orderInfo,
            orderJson,
            {
                if (needFinish) activity.finish()
            }
        )
    }

    fun uploadTrace(
        code: String,
        message: String,
        token: String,
        partnerOrder: String
    ) {
        // Uploads the fingerprint-failed, downgrade-to-password event with the four values passed
        // through unchanged.
        AutoTrace.get()
            .upload(
                ChannelEventMaps.fingerprintFailedDowngradePasswordEvent(
                    code,
                    message,
                    token,
                    partnerOrder
                )
            )
    }

    fun uploadExtTrace(
        targetPackage: String?,
        globalCurrency: String?,
        globalTotalAmount: String?,
        orderId: String?,
        merchantOrderId: String?,
        merchantName: String?,
        bizExt: BizExt?
    ) {
        // Nothing is uploaded without bizExt. Null strings become "", and the event takes currency
        // and amount after merchantOrderId, which is a different order from this method's
        // parameters.
        if (bizExt != null) {
            AutoTrace.get().upload(
                PayTrackEvents.easypayResultToast(
                    targetPackage ?: "",
                    orderId ?: "",
                    merchantOrderId ?: "",
                    globalCurrency ?: "",
                    globalTotalAmount ?: "",
                    bizExt.processToken,
                    merchantName ?: ""
                )
            )
        }
    }

    /**
     * 通过本地广播通知渠道支付结果
     */
    fun notifyPayResult(
        openChannelParamsJson: String?,
        isChannelCancel: Boolean,
        showLoading: Boolean
    ) {
        // A null JSON is parsed as an empty string. If parsing yields null, nothing is broadcast
        // or logged.
        val params = OpenChannelParams.parseJson(openChannelParamsJson.orEmpty())
        if (null != params){
            // For example, partner code "P1" and payment code "up" give the action
            // "com.oplus.pay.cn.unionpay_uac.P1.up". The original JSON string, not the parsed
            // object, travels in the extra.
            sendPayNotify("com.oplus.pay.cn.unionpay_uac.${params.bizExt.partnerCode}.${params.paymentCode}", openChannelParamsJson, isChannelCancel,showLoading)
            PayLogUtil.logInfoWithTag("UnionPayQuickPayUseCase", "unionpay channel notifyPayResult")
        }
    }

    /**
     * Delivered only to receivers registered with LocalBroadcastManager in this process for the
     * exact action; all three extras are always set, using the defaults when the caller omits
     * them.
     */
    private fun sendPayNotify(action :String?, openChannelParams: String? = null, isChannelCancel: Boolean = false, showLoading: Boolean = true){
        val intent =  Intent()
        intent.action = action
        val bundle = Bundle()
        bundle.putString("extra_open_channel_params", openChannelParams)
        bundle.putBoolean("extra_cancel_channel_pay", isChannelCancel)
        bundle.putBoolean("extra_show_loading", showLoading)
        intent.putExtras(bundle)
        LocalBroadcastManager.getInstance(AppContext.getAppContext()).sendBroadcast(intent)
    }

    fun sendFreshPayType(partnerCode: String?,paytype:String? ,upPayTypeName:String? ) {
        val localIntent = Intent()
        localIntent.action = "fresh.pay.type.$partnerCode"
        val bundle = Bundle()
        // paytype is kept as is when it already contains "#" or when upPayTypeName is null or
        // empty; otherwise the two are joined, so "unionpay" and "Bank A" become "unionpay#Bank
        // A".
        bundle.putString(
            "extra_notify_fresh_paytype",
            if (paytype.orEmpty().contains("#") || upPayTypeName.isNullOrEmpty()) paytype else "${paytype}#${upPayTypeName}"
        )
        localIntent.putExtras(bundle)
        LocalBroadcastManager.getInstance(AppContext.getAppContext()).sendBroadcast(localIntent)
    }

    /**
     * Public entry point for result polling; observe the returned LiveData to receive one success
     * or error per reply from the underlying query.
     */
    fun getPayResult(params: OpenChannelParams?) = resolvePayResult(params)

    fun registerCreateDoneReceiver(activity: Activity, outComesReceiver: BroadcastReceiver) {
        // These helpers register with the application context rather than the activity, and
        // unregistering must pass the same receiver instance that was registered.
        OutcomesHelper.registerCreateDoneReceiver(
            activity.applicationContext,
            outComesReceiver
        )
    }

    fun unregisterOutcomesReceiver(activity: Activity, outComesReceiver: BroadcastReceiver) {
        OutcomesHelper.unregisterOutcomesReceiver(
            activity.applicationContext,
            outComesReceiver
        )
    }

    fun registerOutcomesReceiver(activity: Activity, outComesReceiver: BroadcastReceiver) {
        OutcomesHelper.registerOutcomesReceiver(
            activity.applicationContext,
            outComesReceiver
        )
    }

    /**
     * Forwards straight to TradeFacade. The loading callback is passed as a SoftReference, so the
     * facade does not hold it strongly.
     */
    fun payWithOrder(
        activity: Activity,
        orderInfo: OrderInfo,
        type: OrderType?,
        useCache: Boolean,
        isRetry: Boolean,
        loadingTypeFunc: SoftReference<(Boolean) -> Unit>
    ) = TradeFacade.payWithLoading(activity, orderInfo, type, useCache, isRetry, loadingTypeFunc)

    /**
     * Works like notifyPayResult but uses the replenish action prefix, leaves showLoading at its
     * default of true, and writes no log.
     */
    fun replenishPay(json:String?, isChannelCancel:Boolean) {
        val params = OpenChannelParams.parseJson(json.orEmpty())
        if (null != params){
            sendPayNotify("com.oplus.pay.cn.unionpay.quickpay.replenish.${params.bizExt.partnerCode}.${params.paymentCode}", json, isChannelCancel)
        }
    }
}
