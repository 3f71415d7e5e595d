/*
 * Starts Alipay agreement signing from a payment order and reports the outcome through a LiveData.
 * signAgreement pulls an agreement number and a trade number out of the order data, registers an
 * AliPaySignReceiver on the local broadcast bus, then opens Alipay either through an alipays
 * startapp link or by viewing the order URI directly. The receiver settles the LiveData once a
 * broadcast with a matching agreement or trade number arrives, then unregisters itself.
 * launchingReceiver is shared state that lets a synchronous launch failure in startIntentUri reach
 * that receiver, and it is set only for the length of that call. Each launch attempt and result is
 * traced through DradaRelReporter.
 */
package com.oplus.pay.channel.cn.ali.payway

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.Uri
import android.os.Looper
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import app.channel.BaseChannelHandler
import app.concurrency.ThreadUtils
import app.log.logEvent
import com.oplus.pay.R
import com.oplus.pay.basic.PayLogUtil
import com.oplus.pay.basic.Resource
import com.oplus.pay.basic.util.ui.ToastUtil
import com.oplus.pay.channel.StatResultId
import com.oplus.pay.channel.cn.ali.AlipayAppChecker
import com.oplus.pay.channel.model.request.OpenChannelParams
import com.oplus.pay.monitor.api.model.BizNode
import com.oplus.pay.monitor.api.model.BizResult
import com.oplus.pay.monitor.api.model.ChannelResultStatusCodes
import com.oplus.pay.monitor.api.model.ChannelRoutingStatusCodes
import pay.trace.DradaRelReporter
import json.GsonHolder
import java.lang.ref.WeakReference
import java.net.URLEncoder
import org.json.JSONObject

/**
 * Channel handler for Alipay agreement signing; signAgreement picks between the two launch paths,
 * startAlipayScheme and startIntentUri, by channelExtras.transMode.
 */
class OpenAliPaySign : BaseChannelHandler() {

    /**
     * Starts Alipay agreement signing and returns a LiveData that receives one result. When Alipay
     * is missing, it is settled at once with an install error. Otherwise it is settled by
     * AliPaySignReceiver, when a matching broadcast arrives or the direct launch fails on the main thread.
     */
    fun signAgreement(activity: Activity, channelParams: OpenChannelParams): LiveData<Resource<Boolean>> {
        // Returned before it holds a value; every settling path below uses setValue, so each one
        // must run on the main thread.
        val result = MutableLiveData<Resource<Boolean>>()
        if (AlipayAppChecker.isAlipayInstalled(activity)) {
            val orderUri: Uri
            var agreementNo: String
            var outTradeNo: String?
            if (HTTP_MODE == channelParams.channelExtras.transMode) {
                orderUri = Uri.parse(JSONObject(channelParams.channelOrder.channelData).optString("url"))
                agreementNo = ""
                // getQueryParameter returns null when the parameter is absent, so outTradeNo can
                // stay null here, while the other branch falls back to "".
                outTradeNo = orderUri.getQueryParameter("out_trade_no")
                try {
                    // The !! turns a missing parameter into an exception; that, or a JSON parse
                    // error, leaves agreementNo as "". optString also yields "" when the key is
                    // missing.
                    val agreementSignParams = orderUri.getQueryParameter("agreement_sign_parameters")!!
                    agreementNo = JSONObject(agreementSignParams).optString("externalAgreementNo")
                } catch (e: Exception) {
                }
            } else {
                // Other modes: channelData is itself the URI to view, and both numbers sit inside
                // nested query parameters.
                orderUri = Uri.parse(channelParams.channelOrder.channelData)
                agreementNo = ""
                try {
                    // Rebuilds a URI from the order's scheme, host and path, with the decoded
                    // sign_params value as its query, so that biz_content inside sign_params can
                    // be read with getQueryParameter. For example, sign_params of
                    // biz_content={"external_agreement_no":"A1"} gives agreementNo A1.
                    val signUri = Uri.parse("${orderUri.scheme}://${orderUri.host}${orderUri.path}?${orderUri.getQueryParameter("sign_params")}")
                    agreementNo = JSONObject(signUri.getQueryParameter("biz_content")!!).optString("external_agreement_no")
                } catch (e: Exception) {
                }

                try {
                    // The url parameter holds a second URI whose biz_content JSON carries
                    // out_trade_no. Any exception along the way, including a missing parameter,
                    // sets outTradeNo to "".
                    val orderUrl = Uri.parse(orderUri.getQueryParameter("url"))
                    outTradeNo = JSONObject(orderUrl.getQueryParameter("biz_content")!!).optString("out_trade_no")
                } catch (e: Exception) {
                    outTradeNo = ""
                }
            }

            PayLogUtil.logInfo("ali req agreementNo $agreementNo -- outTradeNo $outTradeNo")

            // The activity is held weakly so that a registration still waiting for a broadcast
            // does not keep it alive. The two expected numbers are what the receiver uses to
            // filter broadcasts.
            val receiver = AliPaySignReceiver(WeakReference(activity), result, agreementNo, outTradeNo, channelParams)
            // Registered before the launch, so a result broadcast that arrives as soon as Alipay
            // returns is not missed.
            LocalBroadcastManager.getInstance(activity)
                    .registerReceiver(receiver, IntentFilter().apply {
                        addAction(ACTION_ALI_PAY_SIGN_SUCCESS)
                        addAction(ACTION_ALI_PAY_SIGN_FAIL)
                    })

            // HTTP mode opens the url inside Alipay. Launch failures on this path are only logged
            // and traced; they never settle the LiveData.
            if (HTTP_MODE == channelParams.channelExtras.transMode) {
                startAlipayScheme(channelParams, activity)
            } else {
                // Set only around the call, so a failure thrown synchronously in startIntentUri
                // can settle this receiver. When startIntentUri runs off the main thread, the
                // launch is posted and runs after the field is cleared, so that failure does not
                // reach the receiver.
                launchingReceiver = receiver
                startIntentUri(channelParams, orderUri, activity)
                launchingReceiver = null
            }
            // Recorded once the launch has been issued, whatever its outcome.
            reportStat(channelParams, StatResultId.SUCCESS.value)
        } else {
            // Alipay is not installed: no receiver is registered and no launch is tried. A routing
            // error is traced with the partner and channel codes.
            reportStat(channelParams, StatResultId.FAIL.value)
            DradaRelReporter.reportChannelRoutingEnd(
                DradaRelReporter.buildTraceMap(
                    processToken = channelParams.bizExt.processToken,
                    order = channelParams.bizExt.partnerOrder,
                    prePayToken = channelParams.bizExt.prePayToken ?: "",
                    bizNode = BizNode.CHANNEL_ROUTING.value,
                    payBizScene = DradaRelReporter.toPayBizScene(channelParams.bizExt.contractType),
                    bizResult = BizResult.ERROR.value,
                    bizCode = ChannelRoutingStatusCodes.CODE_03_000_0001.statusCode,
                    bizErrorMsg = "Alipay sign up without app installed",
                    outputResult = GsonHolder.toJson(
                        mutableMapOf(
                            KEY_PARTNER_CODE to channelParams.bizExt.partnerCode,
                            KEY_CHANNEL_CODE to channelParams.channelCode
                        )
                    ),
                    payType = DradaRelReporter.buildProviderPathFromChannel(channelParams)
                ).also {
                    PayLogUtil.logEvent("OpenAliPaySign", it)
                }
            )
            // Posted to the main thread because setValue requires it; the caller gets the empty
            // LiveData first, and the error is set on a later loop.
            ThreadUtils.runOnMainThread { notifyInstallRequired(result, activity) }
        }

        return result
    }

    /**
     * Non-null only while signAgreement is inside startIntentUri; it is read only in that method's
     * main-thread failure branch.
     */
    private var launchingReceiver: AliPaySignReceiver? = null

    /**
     * 快捷签约协议
     */
    fun startAlipayScheme(channelParams: OpenChannelParams, activity: Activity) {
        // The order url is URL-encoded in UTF-8 and passed as the url parameter of the alipays
        // startapp link, so Alipay itself opens that page.
        val url = JSONObject(channelParams.channelOrder.channelData).optString("url")
        val uri = Uri.parse("alipays://platformapi/startapp?appId=20000067&url=" + URLEncoder.encode(url, "utf-8"))
        uri.scheme
        val intent = Intent(Intent.ACTION_VIEW, uri)
        // Launched at once when already on the main thread, otherwise posted to it, so
        // startActivity always runs on the main thread.
        if (Looper.getMainLooper() == Looper.myLooper()) {
            launchIntentInBackground(channelParams, activity, intent)
        } else {
            ThreadUtils.runOnMainThread {
                launchIntentInBackground(channelParams, activity, intent)
            }
        }
    }

    /**
     * Views orderUri directly. On the main thread it traces the start, launches, and on failure
     * settles launchingReceiver (if set) and traces an error. Off the main thread it posts
     * launchIntentWithPaymentType, which has no link to a receiver.
     */
    fun startIntentUri(channelParams: OpenChannelParams, orderUri: Uri, activity: Activity) {
        val intent = Intent(Intent.ACTION_VIEW, orderUri)
        if (Looper.getMainLooper() == Looper.myLooper()) {
            try {
                DradaRelReporter.reportChannelPayStart(
                    DradaRelReporter.buildTraceMap(
                        processToken = channelParams.bizExt.processToken,
                        order = channelParams.bizExt.partnerOrder,
                        prePayToken = channelParams.bizExt.prePayToken ?: "",
                        bizNode = BizNode.CHANNEL_CONFIRMATION.value,
                        payBizScene = DradaRelReporter.toPayBizScene(channelParams.bizExt.contractType),
                        bizResult = BizResult.SUCCESS.value,
                        bizCode = ChannelResultStatusCodes.CODE_04_000_0000.statusCode,
                        bizErrorMsg = "",
                        outputResult = GsonHolder.toJson(
                            mutableMapOf(
                                KEY_PARTNER_CODE to channelParams.bizExt.partnerCode,
                                KEY_CHANNEL_CODE to channelParams.channelCode,
                                KEY_TRANS_MODE to (channelParams.channelExtras.transMode ?: "")
                            )
                        ),
                        payType = DradaRelReporter.buildProviderPathFromChannel(channelParams)
                    ).also {
                        PayLogUtil.logEvent("OpenAliPaySign", it)
                    }
                )
                // Throws, for example ActivityNotFoundException, when no installed app handles the
                // URI; the catch below handles it.
                activity.startActivity(intent)
            } catch (e: Exception) {
                PayLogUtil.logError("OpenAliPaySign No Activity found to handle Intent")
                // Null when this method is called outside signAgreement; then only the error trace
                // is recorded.
                launchingReceiver?.notifyLaunchFailed(activity)
                // This error trace uses paymentType as payType, while the start trace above uses
                // the provider path built from the channel.
                DradaRelReporter.reportChannelPayEnd(
                    DradaRelReporter.buildTraceMap(
                        processToken = channelParams.bizExt.processToken,
                        order = channelParams.bizExt.partnerOrder,
                        prePayToken = channelParams.bizExt.prePayToken ?: "",
                        bizNode = BizNode.CHANNEL_CONFIRMATION.value,
                        payBizScene = DradaRelReporter.toPayBizScene(channelParams.bizExt.contractType),
                        bizResult = BizResult.ERROR.value,
                        bizCode = ChannelResultStatusCodes.CODE_04_000_0001.statusCode,
                        bizErrorMsg = e.message.toString(),
                        outputResult = GsonHolder.toJson(
                            mutableMapOf(
                                KEY_PARTNER_CODE to channelParams.bizExt.partnerCode,
                                KEY_CHANNEL_CODE to channelParams.channelCode,
                                KEY_TRANS_MODE to (channelParams.channelExtras.transMode ?: "")
                            )
                        ),
                        payType = channelParams.paymentType
                    ).also {
                        PayLogUtil.logEvent("OpenAliPaySign", it)
                    }
                )
            }
        } else {
            ThreadUtils.runOnMainThread {
                launchIntentWithPaymentType(channelParams, activity, intent)
            }
        }
    }

    /**
     * Posted form of the direct launch in startIntentUri. Both of its traces use paymentType as
     * payType, only the error trace is passed to logEvent, and a failure never settles a receiver.
     */
    private fun launchIntentWithPaymentType(channelParams: OpenChannelParams, activity: Activity, intent: Intent) {
        try {
            DradaRelReporter.reportChannelPayStart(
                DradaRelReporter.buildTraceMap(
                    processToken = channelParams.bizExt.processToken,
                    order = channelParams.bizExt.partnerOrder,
                    prePayToken = channelParams.bizExt.prePayToken ?: "",
                    bizNode = BizNode.CHANNEL_CONFIRMATION.value,
                    payBizScene = DradaRelReporter.toPayBizScene(channelParams.bizExt.contractType),
                    bizResult = BizResult.SUCCESS.value,
                    bizCode = ChannelResultStatusCodes.CODE_04_000_0000.statusCode,
                    bizErrorMsg = "",
                    outputResult = GsonHolder.toJson(
                        mutableMapOf(
                            KEY_PARTNER_CODE to channelParams.bizExt.partnerCode,
                            KEY_CHANNEL_CODE to channelParams.channelCode,
                            KEY_TRANS_MODE to (channelParams.channelExtras.transMode ?: "")
                        )
                    ),
                    payType = channelParams.paymentType
                )
            )
            activity.startActivity(intent)
        } catch (e: Exception) {
            PayLogUtil.logError("OpenAliPaySign No Activity found to handle Intent")
            DradaRelReporter.reportChannelPayEnd(
                DradaRelReporter.buildTraceMap(
                    processToken = channelParams.bizExt.processToken,
                    order = channelParams.bizExt.partnerOrder,
                    prePayToken = channelParams.bizExt.prePayToken ?: "",
                    bizNode = BizNode.CHANNEL_CONFIRMATION.value,
                    payBizScene = DradaRelReporter.toPayBizScene(channelParams.bizExt.contractType),
                    bizResult = BizResult.ERROR.value,
                    bizCode = ChannelResultStatusCodes.CODE_04_000_0001.statusCode,
                    bizErrorMsg = e.message.toString(),
                    outputResult = GsonHolder.toJson(
                        mutableMapOf(
                            KEY_PARTNER_CODE to channelParams.bizExt.partnerCode,
                            KEY_CHANNEL_CODE to channelParams.channelCode,
                            KEY_TRANS_MODE to (channelParams.channelExtras.transMode ?: "")
                        )
                    ),
                    payType = channelParams.paymentType
                ).also {
                    PayLogUtil.logEvent("OpenAliPaySign", it)
                }
            )
        }
    }

    /**
     * Reached only on the main thread: startAlipayScheme either calls it there or posts it there.
     * A failure is logged with its exception and traced, but no result is set.
     */
    private fun launchIntentInBackground(
        channelParams: OpenChannelParams,
        activity: Activity,
        intent: Intent,
    ) {
        try {
            DradaRelReporter.reportChannelPayStart(
                DradaRelReporter.buildTraceMap(
                    processToken = channelParams.bizExt.processToken,
                    order = channelParams.bizExt.partnerOrder,
                    prePayToken = channelParams.bizExt.prePayToken ?: "",
                    bizNode = BizNode.CHANNEL_CONFIRMATION.value,
                    payBizScene = DradaRelReporter.toPayBizScene(channelParams.bizExt.contractType),
                    bizResult = BizResult.SUCCESS.value,
                    bizCode = ChannelResultStatusCodes.CODE_04_000_0000.statusCode,
                    bizErrorMsg = "",
                    outputResult = GsonHolder.toJson(
                        mutableMapOf(
                            KEY_PARTNER_CODE to channelParams.bizExt.partnerCode,
                            KEY_CHANNEL_CODE to channelParams.channelCode,
                            KEY_TRANS_MODE to (channelParams.channelExtras.transMode ?: "")
                        )
                    ),
                    payType = DradaRelReporter.buildProviderPathFromChannel(channelParams)
                ).also {
                    PayLogUtil.logEvent("OpenAliPaySign", it)
                }
            )
            activity.startActivity(intent)
        } catch (e: Exception) {
            PayLogUtil.logException(e)
            DradaRelReporter.reportChannelPayEnd(
                DradaRelReporter.buildTraceMap(
                    processToken = channelParams.bizExt.processToken,
                    order = channelParams.bizExt.partnerOrder,
                    prePayToken = channelParams.bizExt.prePayToken ?: "",
                    bizNode = BizNode.CHANNEL_CONFIRMATION.value,
                    payBizScene = DradaRelReporter.toPayBizScene(channelParams.bizExt.contractType),
                    bizResult = BizResult.ERROR.value,
                    bizCode = ChannelResultStatusCodes.CODE_04_000_0001.statusCode,
                    bizErrorMsg = e.message.toString(),
                    outputResult = GsonHolder.toJson(
                        mutableMapOf(
                            KEY_PARTNER_CODE to channelParams.bizExt.partnerCode,
                            KEY_CHANNEL_CODE to channelParams.channelCode,
                            KEY_TRANS_MODE to (channelParams.channelExtras.transMode ?: "")
                        )
                    ),
                    payType = DradaRelReporter.buildProviderPathFromChannel(channelParams)
                ).also {
                    PayLogUtil.logEvent("OpenAliPaySign", it)
                }
            )
        }
    }

    /**
     * The toast and the error result carry the same string, with int code -1. Must run on the main
     * thread because of setValue.
     */
    private fun notifyInstallRequired(result: MutableLiveData<Resource<Boolean>>, activity: Activity) {
        ToastUtil.showToast(R.string.install_new_alipay)
        result.value = Resource.errorWithIntCode(-1, activity.getString(R.string.install_new_alipay))
    }

    /**
     * Listens for the sign success and fail broadcasts of one signing attempt and settles its
     * LiveData at most once per registration, since it unregisters right after settling.
     */
    private class AliPaySignReceiver(
        private val activityRef: WeakReference<Activity>,
        private val resultLiveData: MutableLiveData<Resource<Boolean>>,
        private val expectedAgreementNo: String?,
        private val expectedTradeNo: String?,
        private val channelParams: OpenChannelParams,
    ) : BroadcastReceiver() {

        /**
         * Every broadcast delivered here is traced, matching or not. A success action is traced as
         * SUCCESS with CODE_04_000_0013; any other action is traced as WARN with CODE_04_000_0002.
         * A missing result code shows as the text "null".
         */
        override fun onReceive(context: Context?, intent: Intent?) {
            val responseAgreementNo = intent?.getStringExtra(EXTRA_ALIPAY_AGREEMENT_NO)
            val responseTradeNo = intent?.getStringExtra(EXTRA_ALIPAY_TRADE_NO)
            val lastPathSegment = intent?.getStringExtra(EXTRA_ALIPAY_LAST_PATH_SEGMENT)
            val resultCode = intent?.getStringExtra(EXTRA_ALIPAY_RESULT_CODE)
            PayLogUtil.logInfo("ali resp agreementNo $responseAgreementNo -- outTradeNo $responseTradeNo")
            val isSuccess = ACTION_ALI_PAY_SIGN_SUCCESS.equals(intent?.action, ignoreCase = true)
            DradaRelReporter.reportChannelPayEnd(
                DradaRelReporter.buildTraceMap(
                    processToken = channelParams.bizExt.processToken,
                    order = channelParams.bizExt.partnerOrder,
                    prePayToken = channelParams.bizExt.prePayToken ?: "",
                    bizNode = BizNode.CHANNEL_CONFIRMATION.value,
                    payBizScene = DradaRelReporter.toPayBizScene(channelParams.bizExt.contractType),
                    bizResult = if (isSuccess) BizResult.SUCCESS.value else BizResult.WARN.value,
                    bizCode = if (isSuccess)
                        ChannelResultStatusCodes.CODE_04_000_0013.statusCode
                    else
                        ChannelResultStatusCodes.CODE_04_000_0002.statusCode,
                    bizErrorMsg = resultCode.toString(),
                    outputResult = GsonHolder.toJson(
                        mutableMapOf(
                            KEY_EXTRA_AGREEMENT_NO to (responseAgreementNo ?: ""),
                            KEY_EXTRA_TRADE_NO to (responseTradeNo ?: ""),
                            KEY_LAST_PATH_SEGMENT to (lastPathSegment ?: "")
                        )
                    ),
                    payType = DradaRelReporter.buildProviderPathFromChannel(channelParams)

                ).also {
                    PayLogUtil.logEvent("OpenAliPaySign", it)
                }
            )
            // Only a broadcast that belongs to this agreement or trade settles the result
            if (expectedAgreementNo == responseAgreementNo || expectedTradeNo == responseTradeNo) {
                // Values are compared as they are. An expected "" matches a broadcast whose extra
                // is "", and an expected null trade number matches a broadcast without that extra.
                // For example, expected A1/T1 and a broadcast of A2/T1 match on the trade number.
                when {
                    ACTION_ALI_PAY_SIGN_SUCCESS.equals(intent?.action, ignoreCase = true) -> {
                        PayLogUtil.logInfo("ALIPAY_SIGN success, notifySuccess()")
                        notifySuccess()
                    }
                    // A failure action gives A101 and any other action gives A102. When context is
                    // null, the message falls back to "".
                    ACTION_ALI_PAY_SIGN_FAIL.equals(intent?.action, ignoreCase = true) -> notifyFailure("A101", context?.getString(R.string.signed_failed)
                        ?: "")
                    else -> notifyFailure("A102", context?.getString(R.string.unknow_error) ?: "")
                }

                // Unregisters only after a match, so non-matching broadcasts leave it listening.
                // If the activity has been collected, the unregister step is skipped.
                activityRef.get()?.let {
                    LocalBroadcastManager.getInstance(it).unregisterReceiver(this)
                }
            }
        }

        /**
         * Called from startIntentUri's main-thread failure branch. Unregistering right away means
         * a later broadcast cannot overwrite this result.
         */
        fun notifyLaunchFailed(context: Context) {
            notifyFailure("A102", context.getString(R.string.unknow_error))
            LocalBroadcastManager.getInstance(context).unregisterReceiver(this)
        }

        private fun notifySuccess() {
            // Sets the value directly, so it assumes the caller is on the main thread.
            resultLiveData.value = Resource.success()
        }

        private fun notifyFailure(code: String, message: String) {
            // The string code, such as A101 or A102, lets callers tell a declined signing from an
            // unknown outcome.
            resultLiveData.value = Resource.errorWithCode(code, message)
        }
    }

    companion object {
        /**
         * Compared with transMode using exact, case-sensitive equality in signAgreement.
         */
        private const val HTTP_MODE = "oldFashioned"
        /**
         * These action names must match the ones the broadcasting side uses; onReceive compares
         * them ignoring case.
         */
        private const val ACTION_ALI_PAY_SIGN_SUCCESS = "ali_pay_sign_success"
        private const val ACTION_ALI_PAY_SIGN_FAIL = "ali_pay_sign_fail"
        /**
         * Extra keys read from the result broadcast; any that are missing are traced as "".
         */
        private const val EXTRA_ALIPAY_AGREEMENT_NO = "extra_alipay_agreement_no"
        private const val EXTRA_ALIPAY_TRADE_NO = "extra_alipay_trade_no"
        private const val EXTRA_ALIPAY_LAST_PATH_SEGMENT = "extra_alipay_lastPathSegment"
        private const val EXTRA_ALIPAY_RESULT_CODE = "extra_alipay_resultCode"
        /**
         * Keys of the outputResult JSON attached to the traces.
         */
        private const val KEY_PARTNER_CODE = "partnerCode"
        private const val KEY_CHANNEL_CODE = "channelCode"
        private const val KEY_TRANS_MODE = "transMode"
        private const val KEY_EXTRA_AGREEMENT_NO = "extraAgreementNo"
        private const val KEY_EXTRA_TRADE_NO = "extraTradeNo"
        private const val KEY_LAST_PATH_SEGMENT = "lastPathSegment"
    }
}
