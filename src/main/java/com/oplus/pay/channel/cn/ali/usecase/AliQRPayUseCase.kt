/*
 * Connects the Alipay QR-code payment channel to the shared trade, outcome, order and push
 * services. It is a stateless singleton, and its only field is the patch redirect. Each public
 * method first lets a loaded patch take over the call. Otherwise it delegates to TradeFacade,
 * OutcomesHelper, PayOrderFacade or PushObserverRegistry, usually turning null strings into empty
 * ones. Results return to callers in one of two ways: as LiveData to observe, or as a local
 * broadcast. The broadcast action is built from the partner code and payment code parsed from the
 * open-channel JSON, so a listener must register that exact action string.
 */
package com.oplus.pay.channel.cn.ali.usecase

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.meituan.robust.ChangeQuickRedirect
import com.meituan.robust.PatchProxy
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

object AliQRPayUseCase {

    // Robust hotfix hook
    @JvmField
    var changeQuickRedirect: ChangeQuickRedirect? = null

    /**
     * 发送支付结果
     */
    private fun sendPayResultBroadcast(action: String?, params: String?, cancelPay: Boolean) {
        // Every method opens with this check. When the proxy result reports isSupported, a patch
        // has run in place of the body, and the method returns at once (with the patch's result,
        // where it has one).
        if (PatchProxy.proxy(arrayOf<Any?>(action, params, cancelPay), this,
                changeQuickRedirect, false, 2409, arrayOf<Class<*>?>(String::class.java, String::class.java, Boolean::class.javaPrimitiveType),
                Void.TYPE).isSupported) {
            return
        }
        // A local broadcast stays inside this process, so only receivers registered through
        // LocalBroadcastManager on the same application context get it.
        val localBroadcastManager =
            LocalBroadcastManager.getInstance(AppContext.getAppContext())
        val intent = Intent()
        intent.action = action

        val extras = Bundle()
        // The raw open-channel JSON is forwarded unchanged, so receivers can parse it again
        // themselves.
        extras.putString("extra_open_channel_params", params)
        extras.putBoolean("extra_cancel_channel_pay", cancelPay)

        intent.putExtras(extras)
        localBroadcastManager.sendBroadcast(intent)
    }

    /**
     * 检测是否需要拉起安全验证
     */
    fun checkSafeTip(
        activity: ComponentActivity, name: String?, cardCode: String?, orderInfo: OrderInfo?,
        paymentScene: String?, finishActivity: Boolean
    ): Boolean {
        val result = PatchProxy.proxy(
            arrayOf<Any?>(
                activity,
                name,
                cardCode,
                orderInfo,
                paymentScene,
                finishActivity
            ), this, changeQuickRedirect, false, 2405, arrayOf<Class<*>?>(
                ComponentActivity::class.java, String::class.java,
                String::class.java, OrderInfo::class.java, String::class.java, Boolean::class.javaPrimitiveType
            ), Boolean::class.javaPrimitiveType
        )
        if (result.isSupported) {
            return result.result as Boolean
        }
        // Returns whatever payWithCallback returns. The callback closes the host activity only
        // when finishActivity is true; otherwise the screen stays open.
        return TradeFacade.payWithCallback(
            activity, name, cardCode, orderInfo, paymentScene,
            {
                if (finishActivity) {
                    activity.finish()
                }
            }
        )
    }

    /**
     * 拉起支付
     */
    fun launchPay(
        payReqId: String?, payType: String?, paymentScene: String?, processToken: String?,
        signStatus: String?, appPkg: String?
    ) {
        if (PatchProxy.proxy(
                arrayOf<Any?>(
                    payReqId,
                    payType,
                    paymentScene,
                    processToken,
                    signStatus,
                    appPkg
                ), this, changeQuickRedirect, false, 2412, arrayOf<Class<*>?>(
                    String::class.java, String::class.java, String::class.java, String::class.java,
                    String::class.java, String::class.java
                ), Void.TYPE
            ).isSupported) {
            return
        }
        // submitPayInfo takes non-null strings, so each null argument is sent as an empty string;
        // for example, a null signStatus arrives as "".
        TradeFacade.submitPayInfo(
            payReqId ?: "", payType ?: "", paymentScene ?: "", processToken ?: "", signStatus ?: "", appPkg ?: ""
        )
    }

    /**
     * 重新拉起支付
     */
    fun launchPayWithToken(
        processToken: String?,
        partnerCode: String?,
        partnerOrder: String?,
        token: String
    ) {
        if (PatchProxy.proxy(
                arrayOf<Any?>(
                    processToken,
                    partnerCode,
                    partnerOrder,
                    token
                ), this, changeQuickRedirect, false, 2413, arrayOf<Class<*>?>(String::class.java, String::class.java, String::class.java, String::class.java), Void.TYPE
            ).isSupported) {
            return
        }
        // Only token is required to be non-null; the three nullable values fall back to empty
        // strings.
        TradeFacade.bindToken(
            processToken ?: "", partnerCode ?: "", partnerOrder ?: "", token
        )
    }

    /**
     * 检测是否取消code
     */
    fun isCancelCode(errorCode: String?): Boolean {
        val result = PatchProxy.proxy(arrayOf<Any?>(errorCode), this, changeQuickRedirect, false, 2415, arrayOf<Class<*>?>(String::class.java), Boolean::class.javaPrimitiveType)
        if (result.isSupported) {
            return result.result as Boolean
        }
        // Compares against the string form of the captcha-cancel type. A null errorCode never
        // matches, so it yields false.
        return errorCode == FingerPrintCode.ERROR_CAPTCHA_CANCEL.type.toString()
    }

    /**
     * 支付方法
     */
    @Suppress("UNCHECKED_CAST")
    fun nativePay(activity: Activity, orderInfo: OrderInfo): LiveData<Resource<String>> {
        val result = PatchProxy.proxy(
            arrayOf<Any?>(activity, orderInfo), this, changeQuickRedirect, false, 2404, arrayOf<Class<*>?>(
                Activity::class.java,
                OrderInfo::class.java
            ), LiveData::class.java
        )
        if (result.isSupported) {
            return result.result as LiveData<Resource<String>>
        }
        // This changes the caller's own OrderInfo: paymentScene is overwritten with the native-pay
        // scene before payOrder reads it, and the change stays after the call.
        orderInfo.paymentScene = PaymentScene.NATIVE_PAY.type
        // The contract type comes from the order's bizExt and is passed separately alongside the
        // whole order.
        return TradeFacade.payOrder(activity, orderInfo, orderInfo.bizExt.contractType)
    }

    /**
     * 通知支付结果
     */
    fun notifyPayResult(openChannelParams: String?, isSuccess: Boolean) {
        if (PatchProxy.proxy(arrayOf<Any?>(openChannelParams, isSuccess), this, changeQuickRedirect, false, 2407, arrayOf<Class<*>?>(String::class.java, Boolean::class.javaPrimitiveType), Void.TYPE).isSupported)
            return
        // If parseJson yields null, no broadcast is sent and nothing is logged.
        OpenChannelParams.parseJson(openChannelParams ?: "")?.let {
            // The action is specific to each partner and payment code; for partnerCode "P1" and
            // paymentCode "qr", the action is "com.oplus.pay.cn.alipay.qrpay.P1.qr". The isSuccess
            // value is sent as the extra_cancel_channel_pay flag.
            sendPayResultBroadcast("com.oplus.pay.cn.alipay.qrpay.${it.bizExt.partnerCode}.${it.paymentCode}", openChannelParams, isSuccess)
            PayLogUtil.logInfoWithTag("AliQRPayUseCase", " channel notifyPayResult")
        }
    }

    /**
     * 检测是否是忽略的 error code
     */
    fun isIgnorableErrorCode(errorCode: String?): Boolean {
        val result = PatchProxy.proxy(arrayOf<Any?>(errorCode), this, changeQuickRedirect, false, 2417, arrayOf<Class<*>?>(String::class.java), Boolean::class.javaPrimitiveType)
        if (result.isSupported) {
            return result.result as Boolean
        }
        // The seven codes are rebuilt on every call and matched as exact strings, so a null or
        // differently formatted code returns false.
        val notNeedQueryOutcomes = mutableListOf<String>()
        notNeedQueryOutcomes.add("30039")
        notNeedQueryOutcomes.add("30018")
        notNeedQueryOutcomes.add("30010")
        notNeedQueryOutcomes.add("30009")
        notNeedQueryOutcomes.add("30001")
        notNeedQueryOutcomes.add("20005")
        notNeedQueryOutcomes.add("20007")
        return notNeedQueryOutcomes.contains(errorCode)
    }

    /**
     * 取消过期订单
     */
    fun cancelExpiredOrder(orderInfo: OrderInfo?, payOrder: String) {
        if (PatchProxy.proxy(arrayOf<Any?>(orderInfo, payOrder), this, changeQuickRedirect, false, 2411, arrayOf<Class<*>?>(OrderInfo::class.java, String::class.java), Void.TYPE).isSupported)
            return
        // Copies the order's business fields with empty-string defaults, so a null orderInfo still
        // produces a complete BizExt; appSubPackage alone may stay null.
        val ext = BizExt(
            countryCode = orderInfo?.bizExt?.countryCode ?: "",
            partnerCode = orderInfo?.bizExt?.partnerCode ?: "",
            partnerOrder = orderInfo?.bizExt?.partnerOrder ?: "",
            screenType = orderInfo?.bizExt?.screenType ?: "",
            processToken = orderInfo?.bizExt?.processToken ?: "",
            source = orderInfo?.bizExt?.source ?: "",
            prePayToken = orderInfo?.bizExt?.prePayToken ?: "",
            appSubPackage = orderInfo?.bizExt?.appSubPackage
        )
        // payOrder fills the third positional slot, the same slot queryOutcomes fills with
        // payReqId.
        val outcomesParam = OutcomesParam(
            orderInfo?.payType ?: "",
            orderInfo?.appPackage ?: "",
            payOrder,
            errorMsg = "ali qr_pay_cancel because pay info has expired ",
            bizExt = ext
        )
        // The unknown-outcome notice is always sent, even with empty fields. The partner order is
        // cancelled afterwards, and only when a partnerOrder value exists.
        OutcomesHelper.notifyUnknown(outcomesParam)
        orderInfo?.bizExt?.partnerOrder?.let { PayOrderFacade.cancelPartnerOrder(it) }
    }

    /**
     * 添加支付结果观察者
     */
    fun addPayObserver(observer: PayResultObserver) {
        if (PatchProxy.proxy(arrayOf<Any?>(observer), this, changeQuickRedirect, false, 2418, arrayOf<Class<*>?>(PayResultObserver::class.java), Void.TYPE).isSupported)
            return
        // Observers stay registered until removePayObserver is called with the same instance.
        PushObserverRegistry.addObserver(observer)
    }

    /**
     * 查询支付结果
     */
    @Suppress("UNCHECKED_CAST")
    fun queryOutcomes(openChannelParams: String?): LiveData<Resource<OutcomesPrePayResponse>> {
        val result = PatchProxy.proxy(
            arrayOf<Any?>(openChannelParams), this, changeQuickRedirect, false, 2416, arrayOf<Class<*>?>(String::class.java), LiveData::class.java
        )
        if (result.isSupported) {
            return result.result as LiveData<Resource<OutcomesPrePayResponse>>
        }
        // Stays null when openChannelParams is null, when parsing fails, or when the parsed data
        // has no bizExt.
        var outcomesParam: OutcomesParam? = null
        openChannelParams?.let {
            val openChannelData = OpenChannelParams.parseJson(openChannelParams)
            val bizExt = openChannelData?.bizExt
            outcomesParam = if (openChannelData == null || bizExt == null) {
                null
            } else {
                // channelCode occupies the slot that cancelExpiredOrder fills with payType, and
                // payReqId serves as the order identifier.
                OutcomesParam(
                    openChannelData.channelCode,
                    openChannelData.appPackage,
                    openChannelData.payReqId,
                    bizExt = bizExt
                )
            }
        }
        // When no parameters could be built, the caller still gets LiveData that already holds an
        // error with an empty message, so observers receive a value at once.
        return outcomesParam?.let {
            OutcomesHelper.queryPrePay(it) as LiveData<Resource<OutcomesPrePayResponse>>
        } ?: MutableLiveData(Resource.error(""))
    }

    /**
     * 移除支付观察者
     */
    fun removePayObserver(observer: PayResultObserver) {
        if (PatchProxy.proxy(arrayOf<Any?>(observer), this, changeQuickRedirect, false, 2419, arrayOf<Class<*>?>(PayResultObserver::class.java), Void.TYPE).isSupported)
            return
        // Removal takes the same observer instance that was passed to addPayObserver.
        PushObserverRegistry.removeObserver(observer)
    }
}
