/*
 * Holds UI state for the Alipay sign-and-pay flow and forwards most actions to
 * AlipayQuickPayUseCase, which does the actual work. Screens observe the MutableLiveData fields.
 * replenishQuickPay and cancelQuickPay notify other pages through a LocalBroadcastManager
 * broadcast whose action joins a fixed prefix with the partner code and pay type. Receivers for
 * outcomes are registered and unregistered through the same activity. A receiver registered here
 * should be released with one of the two unregister methods. Apart from openChannel and the two
 * broadcast methods, behaviour comes entirely from the use case.
 */
package com.oplus.pay.channel.cn.viewmodel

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
import com.oplus.pay.basic.Resource
import com.oplus.pay.biz.OrderType
import com.oplus.pay.biz.model.BizExt
import com.oplus.pay.channel.cn.ali.usecase.AlipayQuickPayUseCase
import com.oplus.pay.channel.model.OpenChannelResult
import com.oplus.pay.channel.model.request.OpenChannelParams
import com.oplus.pay.order.model.request.OrderInfo
import com.oplus.pay.order.model.response.OrderResponseV2
import java.lang.ref.SoftReference

class AlipayQuickPayViewModel : ViewModel() {

    internal val openChannelParams = MutableLiveData<OpenChannelParams?>(null)

    internal val orderInfo = MutableLiveData<OrderInfo?>(null)

    /*
     * 二合一合作伙伴订单号
     */
    internal val partnerOrder = MutableLiveData<String?>(null)

    /*
     * 二合一payRequestID
     */
    internal val payReqId = MutableLiveData<String?>(null)

    /*
     * 二合一verify完成
     */
    internal val verifyDone = MutableLiveData<Boolean?>(null)


    /**
     * 设置支付渠道相关信息
     */
    private val openChannelParamsJson = MutableLiveData<String>()

    val cancelled = MutableLiveData<Boolean?>(null)

    val replenished = MutableLiveData<Boolean?>(null)

    internal val signedFlag = MutableLiveData(false)

    /**
     * 关闭自动扣款
     */
    internal val autoDebitFlag = MutableLiveData(false)

    /** Fingerprint first on the next quick pay (false once it fell back to the password). */
    internal val currentFingerType = MutableLiveData<Boolean?>(null)

    internal val reStart = MutableLiveData<Boolean?>(null)

    /**
     * 注销Receiver
     */
    fun releaseOutcomesReceiver(activity: Activity, outComesReceiver: BroadcastReceiver) {
        // Makes the same call as unregisterOutcomesReceiver; either releases a receiver added by
        // registerOutcomesReceiver.
        AlipayQuickPayUseCase.unregisterOutcomesReceiver(activity, outComesReceiver)
    }

    /**
     * 设置取消开通标记
     */
    fun setCancelFlag(partnerCode: String?, flag: Boolean) {
        // Passes the flag to the use case's replenish notification; no LiveData here is changed.
        AlipayQuickPayUseCase.notifyReplenish(partnerCode, flag)
    }

    /**
     * 启动开通和支付一体化
     */
    fun startQuickPay(
        activity: Activity,
        orderInfo: OrderInfo,
        isReplenish: Boolean,
        hideMask: Boolean,
        orderType: OrderType?,
        loadingTypeFunc: SoftReference<((Boolean) -> Unit)>
    ): LiveData<Resource<String>> {
        // The argument order differs from this method's parameters: orderType and hideMask come
        // before isReplenish. The loading callback is held by a SoftReference, so the garbage
        // collector may clear it under memory pressure.
        return AlipayQuickPayUseCase.payWithLoadingType(
            activity,
            orderInfo,
            orderType,
            hideMask,
            isReplenish, loadingTypeFunc
        )
    }

    /**
     * 支付宝渠道开通
     */
    fun openChannel(channelActivity: Activity, openChannelParamsObj: OpenChannelParams) {
        // Callers that are not a FragmentActivity are ignored, and both params fields stay
        // unchanged. The JSON is set first, so observers of openChannelParams run when
        // openChannelParamsJson already holds the matching JSON.
        if (channelActivity is FragmentActivity) {
            this.openChannelParamsJson.value = openChannelParamsObj.toJson()
            this.openChannelParams.value = openChannelParamsObj
        }
    }

    /**
     * Each of these three checks delegates straight to a use-case code check on partnerCode; the
     * result comes entirely from the use case.
     */
    fun isSigned(partnerCode: String?): Boolean = AlipayQuickPayUseCase.isDismissLoadingCode(partnerCode)

    fun isQuickPayEnabled(partnerCode: String?): Boolean =
        AlipayQuickPayUseCase.isShowLoadingCode(partnerCode)

    fun isAlipayAvailable(partnerCode: String?): Boolean =
        AlipayQuickPayUseCase.isCaptchaCancelCode(partnerCode)

    /**
     * 开通
     */
    fun signQuickPay(
        activity: ComponentActivity,
        processToken: String?,
        tradeNo: String?,
        orderInfo: OrderInfo?,
        extraParams: String?,
        isReplenish: Boolean
    ) = AlipayQuickPayUseCase.checkSafeTip(
        activity,
        processToken,
        tradeNo,
        orderInfo,
        extraParams,
        isReplenish
    )

    fun reportResult(
        code: String,
        message: String,
        token: String,
        partnerOrder: String
    ) = AlipayQuickPayUseCase.uploadDradaRel(code, message, token, partnerOrder)


    /**
     * Every null string argument becomes an empty string before the trace upload; bizExt is passed
     * through as is, including null.
     */
    fun payWithBizExt(
        tradeNo: String?,
        payToken: String?,
        extraParams: String?,
        processToken: String?,
        partnerCode: String?,
        payType: String?,
        bizExt: BizExt?
    ) = AlipayQuickPayUseCase.uploadChannelTrace(tradeNo ?: "", payToken ?: "", extraParams ?: "", processToken ?: "",
        partnerCode ?: "", payType ?: "", bizExt)

    fun replenishQuickPay(activity: Activity, json: String, orderInfo: OrderInfo) {
        // If fromJson returns null, payReqId becomes null and the broadcast carries an empty
        // payReqId. The broadcast is still sent, with its flag set to true.
        val orderResponse = OrderResponseV2.fromJson(json)
        payReqId.value = orderResponse?.payReqId
        // 通过广播发送签约完成信息通知页面
        val intent = Intent()
        // Example: partnerCode 2031 and payType alipay give
        // com.oplus.pay.cn.alipay.quickpay.replenish.2031.alipay. cancelQuickPay builds the same
        // action, so one receiver gets both broadcasts and tells them apart by
        // extra_open_channel_params versus extra_cancel_channel_pay.
        intent.action =
            "com.oplus.pay.cn.alipay.quickpay.replenish." + orderInfo.bizExt.partnerCode + "." + orderInfo.payType
        intent.putExtra(
            "extra_open_channel_params",
            OpenChannelResult(orderInfo.payType, orderResponse?.payReqId ?: "", true)
        )
        LocalBroadcastManager.getInstance(activity).sendBroadcast(intent)
    }

    fun updateSignState(partnerCode: String?, signFlag: Boolean, autoflag: Boolean) =
        AlipayQuickPayUseCase.notifyPayResult(partnerCode, signFlag, autoflag)

    fun cancelQuickPay(activity: Activity, orderInfo: OrderInfo?, data: Boolean = true) {
        // 通过广播发送取消渠道支付信息通知页面
        val intent = Intent()
        // With a null orderInfo or bizExt, those parts become the text null, e.g. the suffix
        // .null.null. Such a broadcast only reaches a receiver registered for that exact action.
        intent.action =
            "com.oplus.pay.cn.alipay.quickpay.replenish." + orderInfo?.bizExt?.partnerCode + "." + orderInfo?.payType
        val bundle = Bundle()
        // data defaults to true; passing false sends the same broadcast with the cancel flag
        // cleared.
        bundle.putBoolean("extra_cancel_channel_pay", data)
        intent.putExtras(bundle)
        LocalBroadcastManager.getInstance(activity).sendBroadcast(intent)
    }

    /**
     * processToken defaults to null when omitted; all three values go to the use case unchanged.
     */
    fun unbindPayAgreement(
        paytype: String?,
        transNo: String?,
        processToken: String? = null
    ) =
        AlipayQuickPayUseCase.notifyFreshPayType(paytype, transNo, processToken)

    fun queryOpenChannel(openChannelParams: OpenChannelParams?) =
        AlipayQuickPayUseCase.queryPayResult(openChannelParams)

    fun registerOutcomesReceiver(activity: Activity, outComesReceiver: BroadcastReceiver) {
        AlipayQuickPayUseCase.registerOutcomesReceiver(activity, outComesReceiver)
    }

    fun unregisterOutcomesReceiver(activity: Activity, outComesReceiver: BroadcastReceiver) {
        AlipayQuickPayUseCase.unregisterOutcomesReceiver(activity, outComesReceiver)
    }

    /**
     * These two methods return whatever the use case returns; nothing is stored in this
     * ViewModel's LiveData.
     */
    fun verifyPwdTicket(activity: Activity, orderInfo: OrderInfo, pwdTicket: String) =
        AlipayQuickPayUseCase.payWithPwdTicket(activity, orderInfo, pwdTicket)

    fun queryQuickPayResult(activity: Activity, orderInfo: OrderInfo) =
        AlipayQuickPayUseCase.verifyQuickPay(activity, orderInfo)
}
