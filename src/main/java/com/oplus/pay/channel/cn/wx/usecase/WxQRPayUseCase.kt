/*
 * Groups the QR-pay steps as stateless calls that forward to shared facades: trade submission and
 * token binding, order cancelling, outcome queries and notifications, and receiver and observer
 * registration. Most nullable inputs become empty strings before forwarding. Pay results go out as
 * a local broadcast whose action carries the partner code and payment code, so only receivers
 * filtering on that pair get them.
 */
package com.oplus.pay.channel.cn.wx.usecase

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Intent
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.oplus.pay.diff.push.PushObserverRegistry
import observer.PayResultObserver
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
import pay.facade.TradeFacade

object WxQRPayUseCase {
    /**
     * The broadcast stays in-process through LocalBroadcastManager, and its extras hold the raw
     * params JSON and the cancel flag under fixed keys that receivers must read back.
     */
    private fun sendLocalBroadcast(action: String?, openChannelParams: String?, cancel: Boolean) {
        val localBroadcastManager = LocalBroadcastManager.getInstance(AppContext.getAppContext())
        val intent = Intent()
        intent.action = action
        val bundle = Bundle()
        bundle.putString("extra_open_channel_params", openChannelParams)
        bundle.putBoolean("extra_cancel_channel_pay", cancel)
        intent.putExtras(bundle)
        localBroadcastManager.sendBroadcast(intent)
    }

    fun isCaptchaCancel(errorCode : String?) : Boolean{
        // Compares against the string form of the captcha-cancel type, so a null errorCode yields
        // false.
        return errorCode == FingerPrintCode.ERROR_CAPTCHA_CANCEL.type.toString()
    }

    fun checkSafeTip(
        activity: ComponentActivity,
        mobile: String?,
        payAuth: String?,
        orderInfo: OrderInfo?,
        partnerCode: String?,
        finishActivity: Boolean
    ): Boolean {
        // Returns the result of payWithCallback, and its callback finishes the activity only when
        // finishActivity is true.
        return TradeFacade.payWithCallback(activity, mobile, payAuth, orderInfo, partnerCode, {
            if (finishActivity) activity.finish()
        })
    }

    fun startWxPay(
        mobile: String?,
        authMode: String?,
        encodeDspReq: String?,
        partnerCode: String?,
        partnerOrder: String?,
        controlFrom: String?
    ) {
        // Every null argument is sent as an empty string.
        TradeFacade.submitPayInfo(mobile ?: "", authMode ?: "", encodeDspReq ?: "", partnerCode ?: "", partnerOrder ?: "", controlFrom ?: "")
    }
    fun payWithToken(mobile: String?, partnerCode: String?, partnerOrder: String?, token: String) {
        TradeFacade.bindToken(mobile ?: "", partnerCode ?: "", partnerOrder ?: "", token)
    }
    /**
     * True only for an exact match with a listed code. Null or any other string gives false, and
     * the list is rebuilt on each call.
     */
    fun isRetryableErrorCode(failReason: String?): Boolean {
        val errorCodes = listOf(
            "30039",
            "30018",
            "30010",
            "30009",
            "30001",
            "20005",
            "20007"
        )

        return errorCodes.contains(failReason)
    }

    /**
     * Reports an unknown outcome for payOrder, then cancels the partner order. Missing fields
     * become empty strings, except appSubPackage, which stays nullable.
     */
    fun cancelExpiredOrder(mOrderInfo: OrderInfo?, payOrder: String) {
        val payType = mOrderInfo?.payType ?: ""
        val prePayToken = mOrderInfo?.bizExt?.prePayToken ?: ""
        val countryCode = mOrderInfo?.bizExt?.countryCode ?: ""
        val partnerCode = mOrderInfo?.bizExt?.partnerCode ?: ""
        val partnerOrder = mOrderInfo?.bizExt?.partnerOrder ?: ""
        val screenType = mOrderInfo?.bizExt?.screenType ?: ""
        val processToken = mOrderInfo?.bizExt?.processToken ?: ""
        val source = mOrderInfo?.bizExt?.source ?: ""
        val appSubPackage = mOrderInfo?.bizExt?.appSubPackage
        val bizExt = BizExt(countryCode, partnerCode, partnerOrder, screenType, processToken, source, prePayToken = prePayToken, appSubPackage = appSubPackage)
        val outcomesPrePayParam = OutcomesParam(
            payType,
            mOrderInfo?.appPackage ?: "",
            payOrder,
            errorMsg = "wx qr_pay_cancel because pay info has expired ",
            bizExt = bizExt
        )
        OutcomesHelper.notifyUnknown(outcomesPrePayParam)
        // The unknown notice above is sent even when mOrderInfo is null, but the cancel runs only
        // when partnerOrder is present.
        mOrderInfo?.bizExt?.partnerOrder?.let { PayOrderFacade.cancelPartnerOrder(it) }
    }

    fun notifyPayResult(openChannelParamsStr: String?, cancel: Boolean) {
        // A null string is parsed as empty, and a null parse result means nothing is broadcast or
        // logged.
        val openChannelParams = OpenChannelParams.parseJson(openChannelParamsStr ?: "")
        if (openChannelParams != null) {
            // Example: partner code P1 and payment code C2 give the action
            // com.oplus.pay.cn.wx.qrpay.P1.C2.
            sendLocalBroadcast("com.oplus.pay.cn.wx.qrpay" + "." + openChannelParams.bizExt.partnerCode + "." + openChannelParams.paymentCode, openChannelParamsStr, cancel)
            PayLogUtil.logInfoWithTag("WxQRPayUseCase", " channel notifyPayResult")
        }
    }

    fun getPrePayResult(openChannelParamsStr: String?): LiveData<Resource<OutcomesPrePayResponse>> {
        val openChannelParams = openChannelParamsStr?.let { OpenChannelParams.parseJson(it) }
        val bizExt = openChannelParams?.bizExt
        val param = if (openChannelParams != null && bizExt != null) {
            OutcomesParam(openChannelParams.channelCode, openChannelParams.appPackage, openChannelParams.payReqId, bizExt = bizExt)
        } else null
        // A null string or failed parse leaves param null, so callers get a LiveData that already
        // holds an error with an empty message instead of a query.
        return param?.let { OutcomesHelper.queryPrePay(it) as LiveData<Resource<OutcomesPrePayResponse>> } ?: MutableLiveData(Resource.error(""))
    }

    fun addObserver(observer: PayResultObserver) {
        PushObserverRegistry.addObserver(observer)
    }

    fun registerReceiver(activity: Activity, outComesReceiver: BroadcastReceiver) {
        val application = activity.applicationContext
        // Register and unregister both pass the application context, so the pair match even when
        // called from different activities.
        OutcomesHelper.registerOutcomesReceiver(application, outComesReceiver)
    }

    fun startNativePay(
        activity: Activity,
        orderInfo: OrderInfo
    ): LiveData<Resource<String>> {
        // This changes the caller's orderInfo: its payment scene is overwritten with NATIVE_PAY
        // before the order goes to payOrder.
        orderInfo.paymentScene = PaymentScene.NATIVE_PAY.type
        return TradeFacade.payOrder(activity, orderInfo, orderInfo.bizExt.contractType)
    }

    fun unregisterReceiver(activity: Activity, outComesReceiver: BroadcastReceiver) {
        val application = activity.applicationContext
        OutcomesHelper.unregisterOutcomesReceiver(application, outComesReceiver)
    }

    fun removeObserver(observer: PayResultObserver) {
        PushObserverRegistry.removeObserver(observer)
    }
}
