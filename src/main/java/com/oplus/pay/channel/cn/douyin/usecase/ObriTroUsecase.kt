/*
 * Connects the app to the DouYin payment channel using OpenChannelParams. The tracking methods
 * each build one event from those params and upload it through AutoTrace. payWithDouYin starts a
 * DyPay payment, and PayResultCallback passes the channel's result map back to the caller.
 * notifyPayResult sends the result as a local broadcast. The query methods parse the serialized
 * params into an OutcomesParam, start a query through OutcomesHelper and return its LiveData. The
 * object keeps no state of its own, so every method works only from its arguments.
 */
package com.oplus.pay.channel.cn.douyin.usecase

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.LiveData
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.oplus.pay.basic.AppContext
import com.oplus.pay.basic.PayLogUtil
import com.oplus.pay.basic.Resource
import com.oplus.pay.biz.TradeType
import com.oplus.pay.biz.TransType
import com.oplus.pay.channel.model.request.OpenChannelParams
import com.oplus.pay.outcomes.OutcomesHelper
import com.oplus.pay.outcomes.OutcomesParam
import com.oplus.pay.outcomes.model.OutcomesPrePayResponse
import com.oplus.pay.outcomes.model.OutcomesResponse
import com.oplus.pay.outcomes.model.OutcomesSignResponse
import com.platform.usercenter.trace.rumtime.AutoTrace
import com.ss.android.dypay.api.DyPay
import com.ss.android.dypay.api.IDyPayResultCallback
import app.livedata.EmptyLiveData
import app.analytics.ChannelEventReport
import app.analytics.PayTrackEvents2

object ObriTroUsecase {

    /**
     * A null params or missing bizExt does not skip the upload; the missing paymentCode and
     * processToken are sent as empty strings instead. The next four report methods follow the same
     * rule.
     */
    fun reportPaymentInfo(params: OpenChannelParams?) {
        AutoTrace.get().upload(
            PayTrackEvents2.buildUnionpayConfirmDialog(
                params?.paymentCode ?: "",
                params?.bizExt?.processToken ?: ""
            )
        )
    }

    fun reportButtonClick(params: OpenChannelParams?, btnId: String) {
        AutoTrace.get().upload(
            PayTrackEvents2.buildUnionpayConfirmDialogBtn(
                params?.paymentCode ?: "",
                btnId,
                params?.bizExt?.processToken ?: ""
            )
        )
    }

    fun reportRequestScene(params: OpenChannelParams?, reqScene: String) {
        AutoTrace.get().upload(
            PayTrackEvents2.buildUnionpayPollLoading(
                reqScene,
                params?.bizExt?.processToken ?: ""
            )
        )
    }

    /**
     * The elapsed time is sent as a decimal string, so 1500L is uploaded as "1500".
     */
    fun reportSceneResult(params: OpenChannelParams?, reqScene: String, result: String, time: Long) {
        AutoTrace.get().upload(
            PayTrackEvents2.buildUnionpayPollResult(
                result,
                reqScene,
                time.toString(),
                params?.bizExt?.processToken ?: ""
            )
        )
    }

    fun reportPayResult(params: OpenChannelParams?, result: String, msg: String) {
        AutoTrace.get().upload(
            PayTrackEvents2.buildUnionpayAppCallbackResult(
                params?.paymentCode ?: "",
                params?.bizExt?.processToken ?: "",
                result,
                msg
            )
        )
    }

    /**
     * Unlike the methods above, this one uploads nothing when params is null. It reads
     * processToken from bizExtra, not from bizExt.
     */
    fun reportPayRequest(params: OpenChannelParams?, message: String?) {
        params ?: return
        AutoTrace.get().upload(
            PayTrackEvents2.buildOpenChannelFailure(
                params.bizExtra.processToken,
                params.paymentCode,
                message ?: "",
                params.payReqId
            )
        )
    }

    fun reportPayRequestId(params: OpenChannelParams?) {
        params ?: return
        AutoTrace.get().upload(
            PayTrackEvents2.buildOpenChannelSuccess(
                params.bizExtra.processToken,
                params.paymentCode,
                params.payReqId
            )
        )
    }

    /**
     * Country code, source, partner order and token come from bizExtra, but partnerCode comes from
     * bizExt. The seventh argument is always an empty string, and a null message is sent as "".
     */
    fun reportPayDetail(params: OpenChannelParams?, message: String?) {
        params ?: return
        AutoTrace.get().upload(
            ChannelEventReport.buildOpenChannelStartArguments(
                params.bizExtra.countryCode,
                params.bizExtra.source,
                params.bizExtra.partnerOrder,
                params.bizExtra.processToken,
                params.bizExt.partnerCode,
                params.paymentCode,
                "",
                message ?: ""
            )
        )
    }

    /**
     * Each call creates a new DyPay bound to the given activity. The result map reaches
     * douYinResultCallback unchanged through PayResultCallback.
     */
    fun payWithDouYin(activity: Activity, payInfoMap: Map<String, String>, douYinResultCallback: (map: Map<String, String>) -> Unit) {
        val api = DyPay(activity)
        api.pay(payInfoMap, PayResultCallback(douYinResultCallback))
    }

    fun notifyPayResult(activity: FragmentActivity?, paramsString: String?, cancelChannelPay: Boolean) {
        // A null string is parsed as "". If parsing yields null, no broadcast is sent, but the
        // cancel step below still runs.
        OpenChannelParams.parseJson(paramsString ?: "")?.let {
            LocalBroadcastManager.getInstance(AppContext.getAppContext()).sendBroadcast(
                Intent().apply {
                    // Receivers must listen for this exact action. For example, partnerCode "P1"
                    // and paymentCode "dy" give "com.oplus.pay.cn.obritro.P1.dy".
                    action = "com.oplus.pay.cn.obritro.${it.bizExt.partnerCode}.${it.paymentCode}"
                    val bundle = Bundle()
                    // The original unparsed JSON string is forwarded, not a re-serialized copy of
                    // the parsed object.
                    bundle.putString("extra_open_channel_params", paramsString)
                    bundle.putBoolean("extra_cancel_channel_pay", cancelChannelPay)
                    putExtras(bundle)
                }
            )
            PayLogUtil.logInfoWithTag("ObriTroUsecase", " channel notifyPayResult")
        }
        // The activity is finished whenever cancelChannelPay is true, even if no broadcast was
        // sent.
        if (cancelChannelPay) {
            activity?.finish()
        }
    }

    /**
     * Returns true when transType is SIGNANDPAY or SIGN, or when tradeType is ATTACHSIGNANDPAY.
     * Safe calls mean a null params or channelExtras compares null against each type value.
     */
    fun isSignAndPayTrans(params: OpenChannelParams?): Boolean {
        return params?.channelExtras?.transType == TransType.SIGNANDPAY.type ||
                params?.channelExtras?.tradeType == TradeType.ATTACHSIGNANDPAY.type ||
                params?.channelExtras?.transType == TransType.SIGN.type
    }

    /**
     * If paramsString is null, fails to parse, or has no bizExt, no query is started and an
     * EmptyLiveData is returned instead.
     */
    fun queryOutcomes(paramsString: String?): LiveData<Resource<OutcomesResponse>> {
        val param = paramsString?.let {
            // the parsed result is not used
            OutcomesParam.fromJson(it)
            val params = OpenChannelParams.parseJson(paramsString)
            params?.bizExt?.let { bizExt ->
                OutcomesParam(
                    params.paymentCode,
                    params.appPackage,
                    params.payReqId,
                    bizExt = bizExt
                )
            }
        }
        // The helper's LiveData is cast unchecked to the expected Resource type.
        return param?.let { OutcomesHelper.queryOutcomes(it) as LiveData<Resource<OutcomesResponse>> } ?: EmptyLiveData.create(null)
    }

    /**
     * Builds the parameter the same way as queryOutcomes but asks OutcomesHelper for the prepay
     * outcome. The same empty-LiveData fallback applies.
     */
    fun queryPrePayOutcomes(paramsString: String?): LiveData<Resource<OutcomesPrePayResponse>> {
        val param = paramsString?.let {
            val params = OpenChannelParams.parseJson(paramsString)
            params?.bizExt?.let { bizExt ->
                OutcomesParam(
                    params.paymentCode,
                    params.appPackage,
                    params.payReqId,
                    bizExt = bizExt
                )
            }
        }
        return param?.let { OutcomesHelper.queryPrePay(it) as LiveData<Resource<OutcomesPrePayResponse>> } ?: EmptyLiveData.create(null)
    }

    /**
     * Unlike the two queries above, this passes channelCode where they pass paymentCode, and it
     * adds channelExtras.transType as a positional argument.
     */
    fun querySignOutcomes(paramsString: String?): LiveData<Resource<OutcomesSignResponse>> {
        val param = paramsString?.let {
            val params = OpenChannelParams.parseJson(paramsString)
            params?.bizExt?.let { bizExt ->
                OutcomesParam(
                    params.channelCode,
                    params.appPackage,
                    params.payReqId,
                    params.channelExtras.transType,
                    bizExt = bizExt
                )
            }
        }
        return param?.let { OutcomesHelper.querySign(it) as LiveData<Resource<OutcomesSignResponse>> } ?: EmptyLiveData.create(null)
    }

    /**
     * Adapts the DyPay result interface to a plain Kotlin function.
     */
    class PayResultCallback(val douYinResultCallback: (map: Map<String, String>) -> Unit) : IDyPayResultCallback {

        override fun onResult(map: Map<String, String>) {
            douYinResultCallback.invoke(map)
        }
    }

    /**
     * All three receiver methods pass the activity's application context to OutcomesHelper. To
     * unregister, pass the same receiver instance that was registered.
     */
    fun unregisterOutcomesReceiver(activity: Activity, outComesReceiver: BroadcastReceiver) {
        val applicationContext = activity.applicationContext
        OutcomesHelper.unregisterOutcomesReceiver(applicationContext, outComesReceiver)
    }

    /**
     * Registers the receiver through OutcomesHelper's create-done registration, using the
     * application context.
     */
    fun registerCreateDoneReceiver(activity: Activity, outComesReceiver: BroadcastReceiver) {
        val applicationContext = activity.applicationContext
        OutcomesHelper.registerCreateDoneReceiver(applicationContext, outComesReceiver)
    }

    /**
     * Registers the receiver for outcome events; pair each call with unregisterOutcomesReceiver.
     */
    fun registerOutcomesReceiver(activity: Activity, outComesReceiver: BroadcastReceiver) {
        val applicationContext = activity.applicationContext
        OutcomesHelper.registerOutcomesReceiver(applicationContext, outComesReceiver)
    }

}
