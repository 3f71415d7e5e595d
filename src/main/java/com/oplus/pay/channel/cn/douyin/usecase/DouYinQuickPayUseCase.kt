/*
 * Handles the quick-pay channel's side of a payment: querying the order result, sending local
 * broadcasts, registering receivers and passing orders to the trade facade and the subscription
 * manager. A result query turns a helper's LiveData into a MediatorLiveData that holds a
 * Resource<String> success or error. Whether a pre-pay token is present decides which of the two
 * query paths runs. Broadcast actions are built from the partner code and the payment code, so
 * receivers have to build the same strings. signAndPay changes the OrderInfo it is given before
 * passing it on.
 */
package com.oplus.pay.channel.cn.douyin.usecase

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Intent
import android.os.Bundle

import androidx.activity.ComponentActivity
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData

import com.oplus.pay.basic.AppContext
import com.oplus.pay.basic.PayLogUtil
import com.oplus.pay.basic.Resource
import com.oplus.pay.basic.Status
import com.oplus.pay.biz.BizResultType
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
import com.oplus.pay.outcomes.model.OutcomesResponse
import com.oplus.pay.safe.model.FingerPrintCode
import com.oplus.pay.safe.model.response.BizScene
import com.oplus.pay.subscription.PaySubscriptionManager
import com.oplus.pay.subscription.model.QuickPayVerifyExtra
import com.oplus.pay.subscription.model.response.OpenQuickPayVerifyResult
import pay.facade.TradeFacade
import json.GsonHolder
import json.toJson
import app.analytics.ChannelEventMaps
import app.analytics.PayTrackEvents2
import app.livedata.EmptyLiveData
import com.platform.usercenter.trace.rumtime.AutoTrace

import java.lang.ref.SoftReference

import androidx.localbroadcastmanager.content.LocalBroadcastManager

/**
 * A singleton with no fields; each call creates its own LiveData, Intent or Bundle, so calls share
 * no state.
 */
object DouYinQuickPayUseCase {

    fun uploadPayErrorTrace(code: String, message: String, token: String, partnerOrder: String) {
        AutoTrace.get().upload(ChannelEventMaps.fingerprintFailedDowngradePasswordEvent(code, message, token, partnerOrder))
    }

    fun uploadPayTypeTrace(
        payType: String,
        paymentType: String,
        orderToken: String?,
        paymentName: String?,
        paymentCode: String?,
        countryCode: String?,
        bizExt: BizExt?
    ) {
        // Nothing is uploaded without bizExt, because the processToken is read from it; the other
        // nullable values are sent as empty strings instead.
        if (bizExt == null) return

        AutoTrace.get().upload(
            PayTrackEvents2.buildEasypayResultToast(
                payType,
                paymentName ?: "",
                paymentCode ?: "",
                paymentType,
                orderToken ?: "",
                bizExt.processToken,
                countryCode ?: ""
            )
        )
    }

    /**
     * Returns a new mediator that stays empty until its source emits. A null params, a null bizExt
     * or an empty prePayToken selects the V1 query; for example, a prePayToken of "" goes to V1
     * and "abc" goes to V2.
     */
    private fun dispatchPayResultQuery(params: OpenChannelParams?): LiveData<Resource<String>> {

        val payResult = MediatorLiveData<Resource<String>>()

        if (params?.bizExt?.prePayToken.isNullOrEmpty()) {
            queryPayResultV1(params, payResult)
        } else {
            // Only reached when params is not null, so V2 gets the whole params object serialized
            // as JSON, not just the token.
            queryPrePayResultV2(params?.toJson(), payResult)
        }

        return payResult
    }

    fun queryPayResult(params: OpenChannelParams?): LiveData<Resource<String>> {
        return dispatchPayResultQuery(params)
    }

    private fun queryPayResultV1(
        params: OpenChannelParams?,
        payResult: MediatorLiveData<Resource<String>>
    ) {
        // param is null only when params is null.
        val param = params?.run {
            OutcomesParam(
                this.paymentCode,
                this.appPackage,
                this.payReqId,
                bizExt = this.bizExt
            )
        }
        // A null param still gets an empty LiveData as its source, so addSource below always has
        // something to observe.
        val queryResult =
            param?.let {
                OutcomesHelper.queryOutcomes(
                    it
                )
            } ?: EmptyLiveData.create(null)

        // Only SUCCESS and ERROR set a value; any other status leaves payResult as it was.
        val onResult: (Resource<OutcomesResponse?>) -> Unit = { response ->
            when (response.status) {
                Status.SUCCESS -> {
                    PayLogUtil.logInfoWithTag("DouYinQuickPayUseCase", "orderStatus:${response.data?.orderStatus}")
                    // The match is exact and case-sensitive, so "ok", a null status or null data
                    // all become an error. That error carries the response code and the data
                    // serialized as JSON.
                    if (response.data?.orderStatus == "OK") {
                        payResult.value = Resource.success()
                    } else {
                        payResult.value = Resource.errorWithCode(
                            response.code.toString(), "order status not ok", GsonHolder.toJson(response.data ?: "")
                        )
                    }
                }

                Status.ERROR -> {
                    PayLogUtil.logInfoWithTag(
                        "DouYinQuickPayUseCase",
                        "orderStatus#ERROR:${response.message} ${response.code}"
                    )
                    payResult.value =
                        Resource.errorWithCode(
                            response.code.toString(),
                            response.message.toString(),
                            GsonHolder.toJson(response.data ?: "")
                        )
                }

                else -> {}
            }
        }

        // A MediatorLiveData observes its sources only while it has an active observer, so the
        // query result reaches the caller only while the caller observes it.
        payResult.addSource(queryResult, onResult)
    }

    private fun queryPrePayResultV2(
        paramsJson: String?,
        payResult: MediatorLiveData<Resource<String>>
    ): LiveData<Resource<String>> {
        val queryResult = ObriTroUsecase.queryPrePayOutcomes(paramsJson)

        val onResult: (Resource<OutcomesPrePayResponse>) -> Unit = { response ->
            when (response.status) {
                Status.SUCCESS -> {
                    PayLogUtil.logInfoWithTag("DouYinQuickPayUseCase", "orderStatus:${response.data?.status}")
                    // status is OK or goodsStatus is ok
                    val status = response.data?.status == "OK" || response.data?.goodsDetail?.goodsSignStatus == "OK"
                    if (status) {
                        payResult.value = Resource.success()
                    } else {
                        // Unlike V1, this error has an empty code and no response data attached.
                        payResult.value = Resource.errorWithCode("", "order status not ok")
                    }
                }

                Status.ERROR -> {
                    PayLogUtil.logInfoWithTag(
                        "DouYinQuickPayUseCase",
                        "orderStatus#ERROR:${response.message} ${response.code}"
                    )
                    payResult.value =
                        Resource.errorWithCode(response.code.toString(), response.message.toString())
                }

                else -> {}
            }
        }

        payResult.addSource(queryResult, onResult)
        // Returns the same mediator it was given, and dispatchPayResultQuery does not use the
        // return value.
        return payResult
    }

    fun sendFreshPayType(partnerCode: String?, paymentType: String?, freePasswordType: String?) {
        // The action is specific to the partner. A null partnerCode produces the text "null" in
        // the action through string interpolation.
        val INSTANCE_FRESH_PAYTYPE = "fresh.pay.type.$partnerCode"
        val broadcastManager = LocalBroadcastManager.getInstance(AppContext.getAppContext())
        val intent = Intent()
        intent.action = INSTANCE_FRESH_PAYTYPE
        val bundle = Bundle()
        // Appends the free-password type unless the payment type already carries one
        val payType =
            if (paymentType?.contains("#") == true || freePasswordType.isNullOrEmpty()) {
                paymentType
            } else {
                "$paymentType#$freePasswordType"
            }

        bundle.putString("extra_notify_fresh_paytype", payType)
        intent.putExtras(bundle)
        broadcastManager.sendBroadcast(intent)
    }

    fun notifyPayResult(paramsString: String?, cancelChannelPay: Boolean, showLoading: Boolean) {
        // A null string is parsed as "", and when parsing yields null nothing is broadcast or
        // logged.
        val params = OpenChannelParams.parseJson(paramsString.orEmpty())
        params?.let {
            // Receivers must register for exactly this partner-code and payment-code action to get
            // the result.
            val action = "com.oplus.pay.cn.obritro." + it.bizExt.partnerCode + "." + it.paymentCode
            sendChannelBroadcast(action, paramsString, cancelChannelPay, showLoading)
            PayLogUtil.logInfoWithTag("DouYinQuickPayUseCase", "obriTro channel notifyPayResult")
        }
    }

    fun replenishPayResult(paramsString: String?, cancelChannelPay: Boolean) {
        val params = OpenChannelParams.parseJson(paramsString.orEmpty())
        params?.let {
            val action =
                "com.oplus.pay.cn.obritro.quickpay.replenish." + it.bizExt.partnerCode + "." + it.paymentCode
            // showLoading is not passed, so the default of true is used.
            sendChannelBroadcast(action, paramsString, cancelChannelPay)
        }
    }

    fun isDismissLoadingCode(code: String?): Boolean {
        // An exact string match; null and any other code give false.
        return code == "error_code_payment_pass_quick_pay_dismiss_loading"
    }

    fun isShowLoadingCode(code: String?): Boolean {
        return code == "error_code_payment_pass_quick_pay_show_loading"
    }

    fun isCaptchaCancelCode(code: String?): Boolean {
        // Compares against the numeric type of the cancel code written as a string.
        return code == FingerPrintCode.ERROR_CAPTCHA_CANCEL.type.toString()
    }

    /**
     * All three extras are always written, so a receiver can read them without checking for their
     * presence. paramsString may be stored as null.
     */
    private fun sendChannelBroadcast(
        action: String,
        paramsString: String? = null,
        cancelChannelPay: Boolean = false,
        showLoading: Boolean = true
    ) {
        val broadcastManager =
            LocalBroadcastManager.getInstance(AppContext.getAppContext())
        val intent = Intent()
        intent.action = action
        val bundle = Bundle()
        bundle.putString("extra_open_channel_params", paramsString)
        bundle.putBoolean("extra_cancel_channel_pay", cancelChannelPay)
        bundle.putBoolean("extra_show_loading", showLoading)
        intent.putExtras(bundle)
        broadcastManager.sendBroadcast(intent)
    }

    fun registerCreateDoneReceiver(activity: Activity, outComesReceiver: BroadcastReceiver) {
        // All three receiver methods use the application context, so registration and
        // unregistration go through the same context whichever activity calls them.
        OutcomesHelper.registerCreateDoneReceiver(activity.applicationContext, outComesReceiver)
    }

    fun registerOutcomesReceiver(activity: Activity, outComesReceiver: BroadcastReceiver) {
        OutcomesHelper.registerOutcomesReceiver(activity.applicationContext, outComesReceiver)
    }

    fun unregisterOutcomesReceiver(activity: Activity, outComesReceiver: BroadcastReceiver) {
        OutcomesHelper.unregisterOutcomesReceiver(activity.applicationContext, outComesReceiver)
    }

    /**
     * Builds the verify extra from the order and its bizExt. The result is nullable and passed
     * through unchanged from the subscription manager.
     */
    fun openQuickPayVerify(activity: Activity, orderInfo: OrderInfo): LiveData<OpenQuickPayVerifyResult>? {
        return PaySubscriptionManager.verifyQuickPay(activity, orderInfo.run {
            QuickPayVerifyExtra(
                token,
                bizExt.partnerCode,
                payType,
                paymentName,
                bizExt.countryCode,
                bizExt.currency,
                bizExt.processToken,
                showProductDesc,
                TradeFacade.getPaySafeParams(orderInfo)?.run {
                    // Sets the sign-and-pay scene on the safe-params object before it is
                    // serialized. When getPaySafeParams returns null, orEmpty passes an empty
                    // string instead.
                    bizScene = BizScene.QUICK_PAY_SIGNANDPAY.value
                    toJson()
                }.orEmpty()
            )
        })
    }

    fun signAndPay(activity: Activity, orderInfo: OrderInfo, pwdTicket: String): LiveData<Resource<String>> {
        // Uses the same scene as openQuickPayVerify. A null result leaves the authInfo's third
        // argument null.
        val paySafeParams = TradeFacade.getPaySafeParams(orderInfo)?.run {
            bizScene = BizScene.QUICK_PAY_SIGNANDPAY.value
            this
        }
        val authInfo = PayAuthInfo(pwdTicket, null, paySafeParams?.toJson())
        // These assignments change the caller's OrderInfo, so after the call it keeps the
        // free-password payment type, the sign-and-pay trade type and the new authInfo.
        orderInfo.paymentType = PaymentType.FREEPWD_PAY.type
        orderInfo.tradeType = TransType.SIGNANDPAY.type
        orderInfo.authInfo = authInfo
        return TradeFacade.payOrder(activity, orderInfo, OrderType.SIGNANDPAY)
    }

    fun pay(
        activity: Activity,
        orderInfo: OrderInfo,
        orderType: OrderType?,
        showLoading: Boolean,
        quickPay: Boolean,
        loadingTypeFunc: SoftReference<(Boolean) -> Unit>
    ): LiveData<Resource<String>> {
        // The loading callback is held through a SoftReference, which the garbage collector may
        // clear; the facade is handed the reference, not the function.
        return TradeFacade.payWithLoading(activity, orderInfo, orderType, showLoading, quickPay, loadingTypeFunc)
    }

    fun checkSafeTip(activity: ComponentActivity, scene: String?, payToken: String?, information: OrderInfo?, dialogNotTip: String?, finishActivity: Boolean): Boolean {
        // Returns the facade's result. The callback finishes the activity only when finishActivity
        // is true.
        return TradeFacade.payWithCallback(activity, scene, payToken, information, dialogNotTip, {
            if (finishActivity) {
                activity.finish()
            }
        })
    }

    fun isFreePwdUnsigned(information: OrderInfo?): Boolean {
        // True only when paymentType is exactly "FREEPWD_PAY" and the signed flag equals
        // BizResultType.NO.value; a null information gives false.
        return (information?.paymentType == "FREEPWD_PAY") &&
                (information?.freePwdInfoSigned == BizResultType.NO.value)
    }
}
