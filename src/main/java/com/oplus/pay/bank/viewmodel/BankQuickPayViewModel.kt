/*
 * Holds the bank quick-pay screen's state in LiveData fields and passes most calls straight to
 * BankQuickPayUseCase. Only the two local-broadcast methods and postOpenChannelParams do work
 * here. Both broadcasts use one action string built from the order's partner code and pay type, so
 * a receiver only hears them if it registered for that exact string. The success broadcast parses
 * the server JSON, stores its payReqId and sends an OpenChannelResult. The cancel broadcast sends
 * only a boolean extra.
 */
package com.oplus.pay.bank.viewmodel

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Intent
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.oplus.pay.bank.usecase.BankQuickPayUseCase
import com.oplus.pay.basic.Resource
import com.oplus.pay.biz.OrderType
import com.oplus.pay.biz.model.BizExt
import com.oplus.pay.channel.model.OpenChannelResult
import com.oplus.pay.channel.model.request.OpenChannelParams
import com.oplus.pay.order.model.request.OrderInfo
import com.oplus.pay.order.model.response.OrderResponseV2
import java.lang.ref.SoftReference

class BankQuickPayViewModel : ViewModel() {

    /**
     * Set only by postOpenChannelParams, and only when the caller is a FragmentActivity.
     */
    val openChannelParams = MutableLiveData<OpenChannelParams?>(null);

    /**
     * Written by localBroadcastSuccess from the parsed response. It becomes null when the JSON
     * yields no OrderResponseV2.
     */
    val payReqId: MutableLiveData<String?> = MutableLiveData<String?>(null);

    val orderInfo: MutableLiveData<OrderInfo?> = MutableLiveData<OrderInfo?>(null);

    val loading: MutableLiveData<Boolean?> = MutableLiveData<Boolean?>(null);

    val statusMessage: MutableLiveData<String?> = MutableLiveData<String?>(null);

    /**
     * JSON copy of the last posted params. It is private, so only postOpenChannelParams changes
     * it.
     */
    private val openChannelParamsJson: MutableLiveData<String> = MutableLiveData<String>();

    val processing: MutableLiveData<Boolean?> = MutableLiveData<Boolean?>(null);

    val quickPayEnabled: MutableLiveData<Boolean?> = MutableLiveData<Boolean?>(null);

    fun isShowLoadingCode(code: String?): Boolean {
        return BankQuickPayUseCase.isShowLoadingCode(code);
    }

    fun isDismissLoadingCode(code: String?): Boolean {
        return BankQuickPayUseCase.isDismissLoadingCode(code);
    }

    fun isCaptchaCancelCode(code: String?): Boolean {
        return BankQuickPayUseCase.isCaptchaCancelCode(code);
    }

    fun checkSafeTip(
        activity: ComponentActivity,
        payType: String?,
        paymentType: String?,
        orderInfo: OrderInfo?,
        tipType: String?,
        showTip: Boolean
    ): Boolean {
        return BankQuickPayUseCase.checkSafeTip(
            activity,
            payType,
            paymentType,
            orderInfo,
            tipType,
            showTip
        )
    }

    fun uploadErrorTrace(
        code: String,
        message: String,
        token: String,
        partnerOrder: String
    ) {
        BankQuickPayUseCase.uploadErrorTrace(code, message, token, partnerOrder)
    }

    fun uploadDradaRel(
        payType: String,
        paymentType: String,
        traceValue: String?,
        traceDetail: String?,
        traceExtra: String?,
        traceRemark: String?,
        bizExt: BizExt?
    ) {
        // Null trace fields are passed on as empty strings, because the use case takes non-null
        // values for these four.
        BankQuickPayUseCase.uploadDradaRel(
            payType,
            paymentType,
            traceValue ?: "",
            traceDetail ?: "",
            traceExtra ?: "",
            traceRemark ?: "",
            bizExt
        )
    }

    fun localBroadcastSuccess(
        activity: Activity,
        json: String,
        orderInfo: OrderInfo
    ) {
        // fromJson can return null. Then payReqId is cleared and the result below carries an empty
        // payReqId instead.
        val orderResponseV2 = OrderResponseV2.fromJson(json);

        payReqId.value = orderResponseV2?.payReqId;

        val localBroadcaster: LocalBroadcastManager = LocalBroadcastManager.getInstance(activity)
        val intent = Intent()
        // For example, partnerCode "p1" and payType "bank" give
        // "com.oplus.pay.cn.bank.quickpay.replenish.p1.bank". localBroadcastCancel must build the
        // same string for the listener to match.
        intent.action = "com.oplus.pay.cn.bank.quickpay.replenish." + orderInfo.bizExt.partnerCode + "." + orderInfo.payType
        intent.putExtra(
            "extra_open_channel_params",
            OpenChannelResult(
                orderInfo.payType,
                orderResponseV2?.payReqId ?: "",
                true
            )
        )
        // LocalBroadcastManager delivers only to receivers registered in this process with a
        // matching action.
        localBroadcaster.sendBroadcast(intent)
    }

    fun localBroadcastFailed(result: String?, isSuccess: Boolean, isFinal: Boolean) {
        BankQuickPayUseCase.notifyPayResult(result, isSuccess, isFinal)
    }

    fun localBroadcastCancel(activity: Activity, orderInfo: OrderInfo?, isCancel: Boolean = true) {
        val localBroadcaster: LocalBroadcastManager = LocalBroadcastManager.getInstance(activity)
        val intent = Intent()
        // With a null order, or a null bizExt, Kotlin string concatenation inserts "null", so the
        // action ends in ".null.null". Only a receiver registered for that exact string would get
        // it.
        intent.action =
            "com.oplus.pay.cn.bank.quickpay.replenish." + orderInfo?.bizExt?.partnerCode + "." + orderInfo?.payType
        val bundle = Bundle()
        // isCancel defaults to true, so callers that leave it out signal a cancel.
        bundle.putBoolean("extra_cancel_channel_pay", isCancel)
        intent.putExtras(bundle)
        localBroadcaster.sendBroadcast(intent)
    }

    fun notifyFreshPayType(payType: String?, payReqId: String?) {
        BankQuickPayUseCase.notifyFreshPayType(payType, payReqId)
    }

    fun openChannel(openChannelParams: OpenChannelParams?): LiveData<Resource<String>> {
        return BankQuickPayUseCase.queryPayResult(openChannelParams)
    }

    fun registerReceiver(activity: Activity, outComesReceiver: BroadcastReceiver) {
        BankQuickPayUseCase.registerCreateDoneReceiver(activity, outComesReceiver)
    }

    fun queryOrderResult(
        activity: Activity,
        orderInfo: OrderInfo,
        isRetry: Boolean,
        isSilent: Boolean,
        orderType: OrderType?,
        loadingTypeFunc: SoftReference<(Boolean) -> Unit>
    ): LiveData<Resource<String>> {
        // isSilent and isRetry are passed in the reverse of this method's parameter order, to
        // match startBankPay's signature. Swapping them here would exchange their meanings. The
        // SoftReference lets the loading callback be collected if nothing else holds it.
        return BankQuickPayUseCase.startBankPay(
            activity,
            orderInfo,
            orderType,
            isSilent,
            isRetry,
            loadingTypeFunc
        )
    }

    fun unregisterReceiver(activity: Activity, outComesReceiver: BroadcastReceiver) {
        BankQuickPayUseCase.unregisterOutcomesReceiver(activity, outComesReceiver)
    }

    fun notifyReplenishResult(result: String?, isSuccess: Boolean) {
        BankQuickPayUseCase.notifyReplenishResult(result, isSuccess)
    }

    fun postOpenChannelParams(channelActivity: Activity, openChannelParamsObj: OpenChannelParams) {
        // Any other Activity type leaves both fields unchanged, so the call does nothing. The
        // LiveData value setter must run on the main thread.
        if (channelActivity is FragmentActivity) {
            // The JSON copy is written first, so observers of openChannelParams are notified only
            // after it is set.
            openChannelParamsJson.value = openChannelParamsObj.toJson()
            openChannelParams.value = openChannelParamsObj
        }
    }
}
