/*
 * Gathers stateless helpers for a QR pay channel. They report and query pay results through
 * TradeFacade, cancel an expired order, query a pre-pay outcome, start a native payment, and add
 * or remove push result observers. Results go back to whoever opened the channel through a local
 * broadcast. That broadcast's action is built from the partner code and payment code in the
 * open-channel params JSON. Several helpers turn null inputs into empty strings before calling the
 * facades, so callers can pass nullable order fields straight in. registerObserver and
 * unregisterObserver are meant to be called in pairs.
 */
package com.oplus.pay.channel.cn.douyin.usecase

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.oplus.pay.basic.AppContext
import com.oplus.pay.basic.PayLogUtil
import com.oplus.pay.basic.Resource
import com.oplus.pay.biz.PaymentScene
import com.oplus.pay.biz.model.BizExt
import com.oplus.pay.channel.model.request.OpenChannelParams
import com.oplus.pay.order.PayOrderFacade
import com.oplus.pay.order.model.request.OrderInfo
import com.oplus.pay.outcomes.OutcomesHelper
import com.oplus.pay.outcomes.OutcomesParam
import com.oplus.pay.outcomes.model.OutcomesPrePayResponse
import com.oplus.pay.safe.model.FingerPrintCode
import com.oplus.pay.diff.push.PushObserverRegistry
import pay.facade.TradeFacade
import observer.PayResultObserver

object DyQRPayUseCase {
    /**
     * 广播通知外部支付结果
     *
     * @param action  广播
     * @param openChannelParams  openChannelParams
     * @param isCancel   isCancel
     */
    private fun sendChannelBroadcast(action: String?, openChannelParams: String?, isCancel: Boolean) {
        // LocalBroadcastManager delivers only within this app's process, so receivers must
        // register with this same manager, not through Context.registerReceiver.
        val localBroadcastManager = LocalBroadcastManager.getInstance(AppContext.getAppContext())
        val intent = Intent()
        intent.action = action
        val bundle = Bundle()
        // Receivers read the original params JSON and the cancel flag by these exact keys.
        bundle.putString("extra_open_channel_params", openChannelParams)
        bundle.putBoolean("extra_cancel_channel_pay", isCancel)
        intent.putExtras(bundle)
        localBroadcastManager.sendBroadcast(intent)
    }

    fun isCaptchaCancel(type: String?): Boolean {
        // This compares against the string form of the enum's numeric type, so the code must
        // arrive as text. A null type never matches.
        return type == FingerPrintCode.ERROR_CAPTCHA_CANCEL.type.toString()
    }

    fun checkSafeTip(
        activity: ComponentActivity,
        riskType: String?,
        verifyToken: String?,
        orderInfo: OrderInfo?,
        callbackUrl: String?,
        finishActivity: Boolean
    ): Boolean = TradeFacade.payWithCallback(activity, riskType, verifyToken, orderInfo, callbackUrl, {
        // The lambda only decides whether to finish the activity when TradeFacade invokes it. The
        // Boolean result is whatever payWithCallback returns.
        if (finishActivity) {
            activity.finish()
        }
    })

    fun reportPayResult(
        orderNo: String?,
        partnerCode: String?,
        paymentCode: String?,
        token: String?,
        arg: String?,
        payState: String?
    ) = TradeFacade.submitPayInfo(
        orderNo ?: "",
        partnerCode ?: "",
        paymentCode ?: "",
        token ?: "",
        arg ?: "",
        payState ?: ""
    )

    fun queryPayResult(
        orderNo: String?,
        partnerCode: String?,
        paymentCode: String?,
        token: String
    ) =
        TradeFacade.bindToken(orderNo ?: "", partnerCode ?: "", paymentCode ?: "", token)

    fun isRetryableError(type: String?): Boolean =
        mutableListOf(
            "30039",
            "30039",
            "30018",
            "30010",
            "30009",
            "30001",
            "20005",
            "20007"
        ).contains(type)

    fun cancelExpiredOrder(orderInfo: OrderInfo?, payOrder: String) {
        // Missing order fields fall back to empty strings, except appSubPackage, which stays
        // nullable. The pay order number comes from the payOrder argument, not from orderInfo.
        val data = OutcomesParam(
            orderInfo?.payType ?: "",
            orderInfo?.appPackage ?: "",
            payOrder,
            errorMsg = "dy qr_pay_cancel because pay info has expired ",
            bizExt = BizExt(
                orderInfo?.bizExt?.countryCode ?: "",
                orderInfo?.bizExt?.partnerCode ?: "",
                orderInfo?.bizExt?.partnerOrder ?: "",
                orderInfo?.bizExt?.screenType ?: "",
                orderInfo?.bizExt?.processToken ?: "",
                orderInfo?.bizExt?.source ?: "",
                appSubPackage = orderInfo?.bizExt?.appSubPackage,
                prePayToken = orderInfo?.bizExt?.prePayToken ?: ""
            )
        )
        // The outcome is reported as unknown, not as failed, before the partner order is
        // cancelled.
        OutcomesHelper.notifyUnknown(data)
        // The cancel is skipped when the order, its bizExt or its partnerOrder is null, but the
        // unknown outcome above is still sent.
        orderInfo?.bizExt?.partnerOrder?.let { PayOrderFacade.cancelPartnerOrder(it) }
    }

    fun notifyPayResult(openChannelParams: String?, isCancel: Boolean) {
        // Null params are parsed as an empty string. If parsing yields null, no broadcast is sent
        // and nothing is logged.
        val channelParams = OpenChannelParams.parseJson(openChannelParams ?: "")
        if (channelParams != null) {
            // For partnerCode "p1" and paymentCode "c1", this yields
            // "com.oplus.pay.cn.obritro.qrpay.p1.c1". Receivers must register that exact action.
            val broadcastAction =
                "com.oplus.pay.cn.obritro.qrpay." + channelParams.bizExt.partnerCode + "." + channelParams.paymentCode
            sendChannelBroadcast(
                broadcastAction,
                openChannelParams,
                isCancel
            )
            PayLogUtil.logInfoWithTag("DyQRPayUseCase", " channel notifyPayResult")
        }
    }

    fun getPrePayResult(openChannelParams: String?): LiveData<Resource<OutcomesPrePayResponse>> {
        val params = openChannelParams?.let {
            OpenChannelParams.parseJson(it)
        }
        val bizExt = params?.bizExt
        // The query runs only when the JSON parses and carries a bizExt. Otherwise param is null.
        val param = if (params != null && bizExt != null) {
            OutcomesParam(
                params.channelCode,
                params.appPackage,
                params.payReqId,
                bizExt = bizExt
            )
        } else {
            null
        }
        // This never returns null. For example, null openChannelParams gives params null, then
        // param null, then a MutableLiveData already holding Resource.error(""), so observers
        // still get a value.
        return (if (param != null) OutcomesHelper.queryPrePay(param) as LiveData<Resource<OutcomesPrePayResponse>> else null) ?: MutableLiveData(
            Resource.error("")
        )
    }

    fun registerObserver(observer: PayResultObserver) {
        // The observer stays in the shared push registry until unregisterObserver removes it.
        PushObserverRegistry.addObserver(observer)
    }

    fun startNativePay(activity: Activity, orderInfo: OrderInfo): LiveData<Resource<String>> {
        // This overwrites the caller's own orderInfo payment scene with NATIVE_PAY, and the change
        // remains on that object after the call.
        orderInfo.paymentScene = PaymentScene.NATIVE_PAY.type
        return TradeFacade.payOrder(activity, orderInfo, orderInfo.bizExt.contractType)
    }

    fun unregisterObserver(observer: PayResultObserver) {
        PushObserverRegistry.removeObserver(observer)
    }
}
