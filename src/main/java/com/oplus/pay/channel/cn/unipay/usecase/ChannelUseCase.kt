/*
 * Stateless helpers for the channel flow. Each query method parses the OpenChannelParams JSON and
 * maps it into an OutcomesParam. It then returns the matching OutcomesHelper LiveData, or
 * EmptyLiveData.create(null) when the JSON is null, fails to parse, or lacks bizExt. Other methods
 * launch the UPPayAssistEx payment, broadcast the pay result inside the process, check package
 * installation, and upload tracking events. The tracking methods substitute "" for any missing
 * payment code or process token.
 */
package com.oplus.pay.channel.cn.unipay.usecase

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.lifecycle.LiveData
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import app.analytics.ChannelEventReport
import app.analytics.PayTrackEvents
import app.appinfo.AppInfo
import app.livedata.EmptyLiveData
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
import com.unionpay.UPPayAssistEx

object ChannelUseCase {

    private const val TAG = "UnionPayUsecase"

    /**
     * Example: if paramsJson is null, or it parses but bizExt is null, outcomesParam stays null
     * and the caller gets an empty LiveData instead of a query. Here the channel id comes from
     * paymentCode.
     */
    fun getPrePayOutcomes(paramsJson: String?): LiveData<Resource<OutcomesPrePayResponse>>{
        var outcomesParam: OutcomesParam? = null
        paramsJson?.let {
            OpenChannelParams.parseJson(it)?.let {
                outcomesParam = it.bizExt?.let { bizExt ->
                    OutcomesParam(
                        channelId = it.paymentCode,
                        appPackage = it.appPackage,
                        payOrder = it.payReqId,
                        bizExt = bizExt
                    )
                }
            }
        }

        return outcomesParam?.let {
            OutcomesHelper.queryPrePay(it) as LiveData<Resource<OutcomesPrePayResponse>>
        } ?: EmptyLiveData.create(null)
    }

    /**
     * Hands the transaction number and server mode straight to the SDK; the two nulls fill SDK
     * parameters this flow does not use.
     */
    fun startUnionPay(activity: Activity, tn: String, serverMode: String?) {
        UPPayAssistEx.startPay(activity, null, null, tn, serverMode)
    }

    /**
     * Unlike the pre-pay and outcome queries, this one takes channelCode as the channel id and
     * also forwards channelExtras.transType.
     */
    fun getSignOutcomes(paramsJson: String?): LiveData<Resource<OutcomesSignResponse>>{
        var outcomesParam: OutcomesParam? = null
        paramsJson?.let {
            OpenChannelParams.parseJson(it)?.let {
                outcomesParam = it.bizExt?.let { bizExt ->
                    OutcomesParam(
                        channelId = it.channelCode,
                        payOrder = it.payReqId,
                        transType = it.channelExtras.transType,
                        appPackage = it.appPackage,
                        bizExt = bizExt
                    )
                }
            }
        }

        return outcomesParam?.let {
                OutcomesHelper.querySign(it) as LiveData<Resource<OutcomesSignResponse>>
        } ?: EmptyLiveData.create(null)
    }

    /**
     * Uses the same field mapping as getPrePayOutcomes, but routes the result to queryOutcomes.
     */
    fun getOutcomes(paramsJson: String?): LiveData<Resource<OutcomesResponse>>{
        var outcomesParam: OutcomesParam? = null
        paramsJson?.let {
            OutcomesParam.fromJson(it)
            OpenChannelParams.parseJson(it)?.let {
                outcomesParam = it.bizExt?.let { bizExt ->
                    OutcomesParam(
                        channelId = it.paymentCode,
                        appPackage = it.appPackage,
                        payOrder = it.payReqId,
                        bizExt = bizExt
                    )
                }
            }
        }

        return outcomesParam?.let {
            OutcomesHelper.queryOutcomes(it) as LiveData<Resource<OutcomesResponse>>
        } ?: EmptyLiveData.create(null)
    }

    /**
     * Null JSON is parsed as "", and nothing is sent if parsing yields null. The action embeds
     * partnerCode and paymentCode. For example, partner P1 with payment code X gives
     * "com.oplus.pay.cn.unionpay_uac.P1.X", so a receiver must register that exact string. The raw
     * JSON is forwarded so the receiver can parse it again.
     */
    fun notifyPayResult(paramsJson: String?, cancelChannelPay: Boolean) {
        OpenChannelParams.parseJson(paramsJson ?: "")?.let {
            LocalBroadcastManager.getInstance(AppContext.requiredContext).apply {
                sendBroadcast(Intent().apply {
                    action = "com.oplus.pay.cn.unionpay_uac.${it.bizExt.partnerCode}.${it.paymentCode}"
                    putExtras(Bundle().apply {
                        putString("extra_open_channel_params", paramsJson)
                        putBoolean("extra_cancel_channel_pay", cancelChannelPay)
                    })
                })
            }
            PayLogUtil.logInfoWithTag(TAG," channel notifyPayResult")
        }
    }

    /**
     * Null params or a null bizExt turn paymentCode and processToken into "", so the event is
     * still uploaded.
     */
    fun uploadFailTrace(openChannelParams: OpenChannelParams?, result: String, msg: String) {
        AutoTrace.get().upload(PayTrackEvents.unionpayAppCallbackResult(openChannelParams?.paymentCode ?: "", openChannelParams?.bizExt?.processToken ?: "", result, msg))
    }

    fun uploadClickTrace(openChannelParams: OpenChannelParams?, btnId: String) {
        val trace = AutoTrace.get()
        val paymentCode = openChannelParams?.paymentCode ?: ""
        val processToken = openChannelParams?.bizExt?.processToken ?: ""
        trace.upload(PayTrackEvents.unionpayConfirmDialogBtn(paymentCode, btnId, processToken))
    }

    fun uploadTokenTrace(openChannelParams: OpenChannelParams?) {

        val trace = AutoTrace.get()
        val paymentCode = openChannelParams?.paymentCode ?: ""
        val processToken = openChannelParams?.bizExt?.processToken ?: ""
        trace.upload(PayTrackEvents.unionpayConfirmDialog(paymentCode, processToken))
    }

    /**
     * Delegates to the shared AppInfo helper and adds no caching.
     */
    fun isInstalled(context: Context, pkgName: String): Boolean {
        return AppInfo.helper.isPackageInstalled(context, pkgName)
    }

    /**
     * True if any one check matches. This includes an ATTACHSIGNANDPAY trade type whose transType
     * is an ordinary pay, and a plain SIGN without payment.
     */
    fun isSignRequest(openChannelParams: OpenChannelParams?): Boolean {
        return (openChannelParams?.channelExtras?.transType == TransType.SIGNANDPAY.type)
                || (openChannelParams?.channelExtras?.tradeType == TradeType.ATTACHSIGNANDPAY.type)
                || (openChannelParams?.channelExtras?.transType == TransType.SIGN.type)
    }

    /**
     * Uploads nothing for null params. Most fields come from bizExtra, but partnerCode comes from
     * bizExt; one positional argument is always "", and a null pkg becomes "".
     */
    fun uploadCountryTrace(openChannelParams: OpenChannelParams?, pkg: String?) {
        openChannelParams?.let {
            val trace = AutoTrace.get()
            trace.upload(ChannelEventReport.buildOpenChannelStartArguments(openChannelParams.bizExtra.countryCode, openChannelParams.bizExtra.source, openChannelParams.bizExtra.partnerOrder,
                    openChannelParams.bizExtra.processToken, openChannelParams.bizExt.partnerCode, openChannelParams.paymentCode, "", pkg ?: ""))
        }
    }

    /**
     * Only the process token is taken from the params; the scene string is passed through as
     * given.
     */
    fun uploadSceneTrace(openChannelParams: OpenChannelParams?, reqScene: String) {
        val trace = AutoTrace.get()
        val processToken = openChannelParams?.bizExt?.processToken ?: ""
        trace.upload(PayTrackEvents.unionpayPollLoading(reqScene, processToken))
    }

    /**
     * The elapsed time is uploaded as its decimal string, e.g. 1500 becomes "1500".
     */
    fun uploadResultTimeTrace(openChannelParams: OpenChannelParams?, reqScene: String, result: String, resultTime: Long) {
        val trace = AutoTrace.get()
        val processToken = openChannelParams?.bizExt?.processToken ?: ""
        trace.upload(PayTrackEvents.unionpayPollResult(result, reqScene, resultTime.toString(), processToken))
    }

    fun uploadResultTrace(openChannelParams: OpenChannelParams?, result: String, msg: String) {
        val trace = AutoTrace.get()
        val paymentCode = openChannelParams?.paymentCode ?: ""
        val processToken = openChannelParams?.bizExt?.processToken ?: ""
        trace.upload(PayTrackEvents.unionpayAppInstallResult(paymentCode, processToken, result, msg))
    }

    /**
     * Reports the app-not-installed event with the same "" fallbacks as the other trace helpers.
     */
    fun uploadDradaRel(openChannelParams: OpenChannelParams?) {
        val trace = AutoTrace.get()
        val paymentCode = openChannelParams?.paymentCode ?: ""
        val processToken = openChannelParams?.bizExt?.processToken ?: ""
        trace.upload(PayTrackEvents.unionpayAppNotInstall(paymentCode, processToken))
    }
}
