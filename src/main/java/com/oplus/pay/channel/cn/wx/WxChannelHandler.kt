/*
 * Opens the WeChat SDK for a payment or a signing request and turns the SDK's answer into one
 * Resource on a LiveData that the caller observes. pay picks one of three paths from the channel
 * extras: plain payment, sign flow, or an old-style web page. Each path builds an SDK request and
 * passes it to submitWeChatRequest, which sends it on a background thread and reports send success
 * or failure back on the main thread. The real payment or signing outcome arrives later as a local
 * broadcast, which NormalPayReceiver or SignReceiver filters and converts into a post on the same
 * LiveData. Most stages also log a trace map through DradaRelHelper and upload an AutoTrace event.
 */
package com.oplus.pay.channel.cn.wx

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import app.analytics.ChannelEventParams
import json.GsonHolder
import app.log.logEvent
import app.pay.trace.DradaRelHelper
import app.velnetor.WxParam
import app.velnetor.WxPayHelper
import com.google.gson.Gson
import com.oplus.pay.R
import com.oplus.pay.basic.AppContext
import com.oplus.pay.basic.PayLogUtil
import com.oplus.pay.basic.Resource
import com.oplus.pay.basic.util.ui.ToastUtil
import com.oplus.pay.biz.TransType
import com.oplus.pay.channel.StatResultId
import com.oplus.pay.channel.cn.wx.ui.OldFashionedActivity
import com.oplus.pay.channel.model.OpenChannelResult
import com.oplus.pay.channel.model.request.OpenChannelParams
import com.oplus.pay.channel.provider.IChannelProvider
import com.oplus.pay.monitor.api.model.BizNode
import com.oplus.pay.monitor.api.model.BizResult
import com.oplus.pay.monitor.api.model.ChannelResultStatusCodes
import com.oplus.pay.monitor.api.model.ChannelRoutingStatusCodes
import com.platform.usercenter.trace.rumtime.AutoTrace
import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelbiz.OpenWebview
import com.tencent.mm.opensdk.modelbiz.WXOpenBusinessWebview
import com.tencent.mm.opensdk.modelpay.PayReq
import com.tencent.mm.opensdk.modelpay.PayResp
import org.json.JSONObject
import java.lang.ref.WeakReference
import java.util.concurrent.Executors

/**
 * Keeps no per-request fields: each pay call creates its own LiveData and receivers. The only
 * state shared between calls is the companion's thread pool.
 */
open class WxChannelHandler : IChannelProvider {

    /**
     * 根据签约单号签约
     *
     * @param preEntrustId 签约单号
     */
    private fun startSignFlow(
        activity: Activity,
        preEntrustId: String,
        params: OpenChannelParams,
        result: MutableLiveData<Resource<OpenChannelResult>>
    ) {
        // The pre-entrust id travels only in queryInfo. businessType is sent exactly as written
        // here.
        val req = WXOpenBusinessWebview.Req()
        req.businessType = 12
        val queryInfo: HashMap<String, String> = HashMap()
        queryInfo["pre_entrustweb_id"] = preEntrustId
        req.queryInfo = queryInfo
        // SignReceiver is created for each call and removes itself only once a broadcast carrying
        // the sign extra arrives.
        submitWeChatRequest(req, result, params)
        LocalBroadcastManager.getInstance(activity)
            .registerReceiver(
                SignReceiver(this, params, result, WeakReference(activity)),
                IntentFilter().apply {
                    addAction("wechat_sign")
                }
            )
    }

    /**
     * 根据订单号支付
     *
     * @param channelOrderId 渠道订单号
     */
    private fun startNormalPay(
        activity: Activity,
        channelOrderId: String,
        params: OpenChannelParams,
        result: MutableLiveData<Resource<OpenChannelResult>>
    ) {
        // channelOrderId is the raw channel data that WxParam is built from. buildPayReq adds
        // extData to the request so the later reply can be matched to this call.
        val req = buildPayReq(WxParam(channelOrderId), params.payReqId, params.appPackage)
        // The receiver holds the activity only weakly, so a destroyed activity is not kept alive
        // while the code waits for WeChat's reply.
        val receiver = NormalPayReceiver(this, params, result, WeakReference(activity))
        LocalBroadcastManager.getInstance(activity)
            .registerReceiver(
                receiver,
                IntentFilter().apply {
                    addAction("wechat_pay")
                }
            )
        // The first result posted, including a send failure, ends the registration.
        result.observeForever(object : Observer<Resource<OpenChannelResult>> {
            // observeForever has no lifecycle owner, so removing the observer inside onChanged is
            // what makes it fire only once.
            override fun onChanged(value: Resource<OpenChannelResult>) {
                result.removeObserver(this)
                // LocalBroadcastManager is one instance per application, so the application
                // context reaches the same manager the activity registered with. This still works
                // after the weakly held activity is gone.
                LocalBroadcastManager.getInstance(AppContext.getAppContext()).unregisterReceiver(receiver)
            }
        })
        // The request is sent last, after the receiver and the observer are in place, so every
        // result posted for it reaches the observer.
        submitWeChatRequest(req, result, params)
    }

    /**
     * Old-style signing: shows OldFashionedActivity with the params, then asks WeChat to open the
     * given url in its webview. No broadcast receiver is registered on this path, so in this class
     * result gets a value only when sending fails or throws.
     */
    private fun openOldFashionedPage(
        activity: Activity,
        url: String,
        params: OpenChannelParams,
        result: MutableLiveData<Resource<OpenChannelResult>>
    ) {
        OldFashionedActivity.start(activity, params)
        val req = OpenWebview.Req().apply {
            this.url = url
        }
        submitWeChatRequest(req, result, params)
    }

    /**
     * Copies the WxParam fields one-for-one into the SDK PayReq. extData is the only field built
     * locally.
     */
    private fun buildPayReq(wxParam: WxParam, payReqId: String, packageName: String): PayReq {
        val req = PayReq()
        req.appId = wxParam.appId
        req.partnerId = wxParam.partnerId
        req.prepayId = wxParam.prepayId
        req.packageValue = wxParam.packageName
        req.nonceStr = wxParam.nonceStr
        req.timeStamp = wxParam.timestamp
        req.sign = wxParam.sign
        //传包名方判断
        val mPackageName = if (!TextUtils.isEmpty(packageName)) packageName else wxParam.packageName
        // extData carries the caller's package name, because NormalPayReceiver
        // later matches the returned extData against appPackage.
        req.extData = buildExtData(payReqId, packageName)
        PayLogUtil.logInfoWithTag(
            TAG,
            "prepayId=${req.prepayId},extData=${req.extData}"
        )
        return req
    }

    /**
     * Serialises only the non-empty values. For example, payReqId "r1" with an empty package name
     * gives {"payRequestId":"r1"}. NormalPayReceiver reads a missing key back as "", so a call
     * whose appPackage is empty still matches its own reply.
     */
    private fun buildExtData(payReqId: String, packageName: String): String {
        val map = HashMap<String, String>()
        if (!TextUtils.isEmpty(payReqId)) map[PAY_REQUEST_ID_KEY] = payReqId
        if (!TextUtils.isEmpty(packageName)) map[PACKAGE_NAME_KEY] = packageName
        return Gson().toJson(map)
    }

    /**
     * Runs when getting the API or sending throws. It records an ERROR trace that carries the
     * exception message, then posts ERROR_CODE with FAIL_MESSAGE and uploads an AutoTrace FAIL
     * event. It sets result.value, so it must run on the main thread.
     */
    private fun reportPayException(
        exception: Exception,
        params: OpenChannelParams,
        result: MutableLiveData<Resource<OpenChannelResult>>
    ) {
        val map = DradaRelHelper.buildTraceParams(
            processToken = params.bizExt.processToken,
            order = params.bizExt.partnerOrder,
            prePayToken = params.bizExt.prePayToken ?: "",
            bizNode = BizNode.CHANNEL_CONFIRMATION.value,
            payBizScene = DradaRelHelper.resolveBizScene(params.bizExt.contractType),
            bizResult = BizResult.ERROR.value,
            bizCode = ChannelResultStatusCodes.CODE_04_000_0001.statusCode,
            payType = DradaRelHelper.buildChannelPath(params),
            bizErrorMsg = "${ERROR_CODE}--${exception.message}",
            outputResult = GsonHolder.toJson(mapOf(
                "partnerCode" to params.bizExt.partnerCode,
                "channelCode" to params.channelCode,
                "transType" to (params.channelExtras.transType ?: ""),
                "transMode" to (params.channelExtras.transMode ?: ""),
                "serverTradeType" to (params.channelExtras.serverTradeType ?: "")
            ))
        )

        PayLogUtil.logEvent(TAG, map)

        DradaRelHelper.uploadChannelPayEnd(map)

        postErrorResult(ERROR_CODE, FAIL_MESSAGE, result)
        uploadTrace(params, StatResultId.FAIL.value)
    }

    /**
     * Handles the boolean that sendReq returns. For false it posts ERROR_CODE with FAIL_MESSAGE
     * before writing the trace. For true it only traces success and posts nothing, because the
     * payment outcome is delivered later by a receiver.
     */
    private fun reportSendResult(
        success: Boolean,
        params: OpenChannelParams,
        result: MutableLiveData<Resource<OpenChannelResult>>
    ) {
        if (!success) {
            postErrorResult(ERROR_CODE, FAIL_MESSAGE, result)
            uploadTrace(params, StatResultId.FAIL.value)

            val map = DradaRelHelper.buildTraceParams(
                processToken = params.bizExt.processToken,
                order = params.bizExt.partnerOrder,
                prePayToken = params.bizExt.prePayToken ?: "",
                bizNode = BizNode.CHANNEL_CONFIRMATION.value,
                payBizScene = DradaRelHelper.resolveBizScene(params.bizExt.contractType),
                bizResult = BizResult.ERROR.value,
                bizCode = ChannelResultStatusCodes.CODE_04_000_0001.statusCode,
                payType = DradaRelHelper.buildChannelPath(params),
                bizErrorMsg = "${ERROR_CODE}--${FAIL_MESSAGE}",
                outputResult = GsonHolder.toJson(mapOf(
                    "partnerCode" to params.bizExt.partnerCode,
                    "channelCode" to params.channelCode,
                    "transType" to (params.channelExtras.transType ?: ""),
                    "transMode" to (params.channelExtras.transMode ?: ""),
                    "serverTradeType" to (params.channelExtras.serverTradeType ?: "")
                ))
            )

            PayLogUtil.logEvent(TAG, map)

            DradaRelHelper.uploadChannelPayEnd(map)
        } else {
            val map = DradaRelHelper.buildTraceParams(
                processToken = params.bizExt.processToken,
                order = params.bizExt.partnerOrder,
                prePayToken = params.bizExt.prePayToken ?: "",
                bizNode = BizNode.CHANNEL_CONFIRMATION.value,
                payBizScene = DradaRelHelper.resolveBizScene(params.bizExt.contractType),
                bizResult = BizResult.SUCCESS.value,
                bizCode = ChannelResultStatusCodes.CODE_04_000_0000.statusCode,
                payType = DradaRelHelper.buildChannelPath(params),
                bizErrorMsg = "",
                outputResult = GsonHolder.toJson(mapOf(
                    "partnerCode" to params.bizExt.partnerCode,
                    "channelCode" to params.channelCode,
                    "transType" to (params.channelExtras.transType ?: ""),
                    "transMode" to (params.channelExtras.transMode ?: ""),
                    "serverTradeType" to (params.channelExtras.serverTradeType ?: "")
                ))
            )

            PayLogUtil.logEvent(TAG, map)

            DradaRelHelper.uploadChannelPayEnd(map)
            uploadTrace(params, StatResultId.SUCCESS.value)
        }
    }

    /**
     * Uses setValue rather than postValue, so it must be called on the main thread.
     * submitWeChatRequest switches to the main looper before it reaches this method.
     */
    private fun postErrorResult(
        errorCode: Int,
        message: String,
        result: MutableLiveData<Resource<OpenChannelResult>>
    ) {
        result.value = Resource.errorWithIntCode(errorCode, message)
    }

    /**
     * The same main-thread rule applies here, because this also assigns result.value directly.
     */
    private fun postOpenChannelResult(
        openChannelResult: OpenChannelResult,
        result: MutableLiveData<Resource<OpenChannelResult>>
    ) {
        result.value = Resource.success(openChannelResult)
    }

    /**
     * Logs and uploads a routing-start trace before anything else. When WeChat is usable it picks
     * a flow and returns at once, and the result is filled in later. Otherwise it uploads a
     * routing-end error trace, shows an install toast and posts 1001001001 straight away.
     * channelOrder.channelData means something different in each flow: WxParam input for normal
     * pay, a pre-entrust id for signing, a URL for the old page.
     */
    override fun pay(
        activity: Activity,
        openChannelParams: OpenChannelParams
    ): LiveData<Resource<OpenChannelResult>> {
        val onProviderMap = DradaRelHelper.buildTraceParams(
            processToken = openChannelParams.bizExt.processToken,
            order = openChannelParams.bizExt.partnerOrder,
            prePayToken = openChannelParams.bizExt.prePayToken ?: "",
            routingMethod = "pay",
            bizNode = BizNode.CHANNEL_ROUTING.value,
            payBizScene = DradaRelHelper.resolveBizScene(openChannelParams.bizExt.contractType),
            bizResult = BizResult.SUCCESS.value,
            bizCode = ChannelRoutingStatusCodes.CODE_03_000_0000.statusCode,
            payType = DradaRelHelper.buildChannelPath(openChannelParams),
            bizErrorMsg = "",
            outputResult = GsonHolder.toJson(mapOf(
                "partnerCode" to openChannelParams.bizExt.partnerCode,
                "channelCode" to openChannelParams.channelCode,
                "transType" to (openChannelParams.channelExtras.transType ?: ""),
                "transMode" to (openChannelParams.channelExtras.transMode ?: ""),
                "serverTradeType" to (openChannelParams.channelExtras.serverTradeType ?: "")
            ))
        )

        PayLogUtil.logEvent(TAG, onProviderMap)

        DradaRelHelper.uploadChannelRoutingStart(onProviderMap)

        val result = MutableLiveData<Resource<OpenChannelResult>>()
        // isWxApiSupported is open, so a subclass can replace the WxPayHelper check that this
        // branch depends on.
        if (isWxApiSupported) {
            val channelOrderId = openChannelParams.channelOrder.channelData
            // transType SIGN with transMode "oldFashioned" opens the old page, and transType SIGN
            // with any other mode starts the sign flow. If transType is not SIGN but
            // serverTradeType is, the sign flow is used too. Everything else is a normal payment.
            if (openChannelParams.channelExtras.transType != null && TransType.SIGN.type == openChannelParams.channelExtras.transType) {

                if ("oldFashioned" == openChannelParams.channelExtras.transMode) {
                    //兼容旧版本签约代扣
                    openOldFashionedPage(activity, channelOrderId, openChannelParams, result)
                } else {
                    startSignFlow(activity, channelOrderId, openChannelParams, result)
                }
            } else if (openChannelParams.channelExtras.serverTradeType == TransType.SIGN.type) {
                //签约+支付，serverTradeType 为sign
                startSignFlow(activity, channelOrderId, openChannelParams, result)
            } else {
                startNormalPay(activity, channelOrderId, openChannelParams, result)
            }
        } else {
            // This routing-end map carries only partnerCode and channelCode in outputResult,
            // unlike the other trace maps in this class.
            DradaRelHelper.buildTraceParams(
                processToken = openChannelParams.bizExt.processToken,
                order = openChannelParams.bizExt.partnerOrder,
                prePayToken = openChannelParams.bizExt.prePayToken ?: "",
                routingMethod = "pay",
                bizNode = BizNode.CHANNEL_ROUTING.value,
                payBizScene = DradaRelHelper.resolveBizScene(openChannelParams.bizExt.contractType),
                bizResult = BizResult.ERROR.value,
                bizCode = ChannelRoutingStatusCodes.CODE_03_000_0007.statusCode,
                payType = DradaRelHelper.buildChannelPath(openChannelParams),
                bizErrorMsg = "wx not support",
                outputResult = GsonHolder.toJson(mapOf(
                    "partnerCode" to openChannelParams.bizExt.partnerCode,
                    "channelCode" to openChannelParams.channelCode
                ))
            ).let {
                PayLogUtil.logEvent(TAG, it)

                DradaRelHelper.uploadChannelRoutingEnd(it)
            }

            uploadTrace(openChannelParams, StatResultId.FAIL.value)
            ToastUtil.showToast(R.string.install_new_wechat)
            // Posted synchronously on the caller's thread, so the returned LiveData already holds
            // this error when pay returns.
            postErrorResult(
                1001001001,
                "weChat pay not support",
                result
            )
        }
        // Except in the unsupported branch, the LiveData is still empty here and is filled in
        // asynchronously.
        return result
    }

    /**
     * Does nothing; this provider needs no setup before pay.
     */
    override fun init(context: Context) {

    }

    /**
     * post 微信sdk回调数据
     *
     * @param payRequestId 支付请求id
     * @param resp 微信sdk回调数据
     * @param result liveData 传递结果
     */
    fun handleWeChatResponse(
        payRequestId: String,
        resp: BaseResp?,
        result: MutableLiveData<Resource<OpenChannelResult>>,
        openChannelParams: OpenChannelParams,
        getBaseResp: String?
    ) {
        // Maps the SDK errCode to exactly one posted result and one trace. The trace defaults to
        // WARN with CODE_04_000_0002. Only errCode 0 upgrades it to SUCCESS with 0000, and -2
        // changes only the code to 0003. For example, errCode -2 posts 1001001003 with "cancel"
        // followed by the current millis, and traces WARN/0003.
        resp?.run {
            var statusCode = ChannelResultStatusCodes.CODE_04_000_0002.statusCode
            var bizResult = BizResult.WARN.value
            // A local copy of errStr, so any substituted message also goes into the trace's
            // bizErrorMsg as "errCode-errStr".
            var errStr = this.errStr
            when (errCode) {
                -1 -> {
                    // For -1, -3, -4 and -5, the SDK's text is kept when it is present and
                    // replaced by a localized message only when it is empty.
                    if (TextUtils.isEmpty(errStr)) {
                        errStr = AppContext.getAppContext().getString(R.string.unknow_error)
                    }
                    postErrorResult(errCode, errStr, result)
                }
                -5 -> {
                    if (TextUtils.isEmpty(errStr)) {
                        errStr = AppContext.getAppContext().getString(R.string.no_support_wechat_version)
                    }
                    postErrorResult(errCode, errStr, result)
                }
                -4 -> {
                    if (TextUtils.isEmpty(errStr)) {
                        errStr = AppContext.getAppContext().getString(R.string.wechat_premission_failed)
                    }
                    postErrorResult(errCode, errStr, result)
                }
                -3 -> {
                    if (TextUtils.isEmpty(errStr)) {
                        errStr = AppContext.getAppContext().getString(R.string.wechat_failed)
                    }
                    postErrorResult(errCode, errStr, result)
                }
                0 -> {
                    // The success result carries CODE and the payRequestId passed in by the
                    // caller, not any value read from resp.
                    postOpenChannelResult(
                        OpenChannelResult(CODE, payRequestId),
                        result
                    )
                    bizResult = BizResult.SUCCESS.value
                    statusCode = ChannelResultStatusCodes.CODE_04_000_0000.statusCode
                }
                -2 -> {
                    statusCode = ChannelResultStatusCodes.CODE_04_000_0003.statusCode
                    postErrorResult(
                        1001001003,
                        "cancel${System.currentTimeMillis()}",
                        result
                    )
                }
                else -> {
                    // Unlisted codes always get the generic localized message and discard the
                    // SDK's errStr, but the posted result keeps the raw errCode.
                    errStr = AppContext.getAppContext().getString(R.string.wechat_unknow_error)
                    postErrorResult(errCode, errStr, result)
                }
            }

            DradaRelHelper.buildTraceParams(
                processToken = openChannelParams.bizExt.processToken,
                order = openChannelParams.bizExt.partnerOrder,
                prePayToken = openChannelParams.bizExt.prePayToken ?: "",
                bizNode = BizNode.CHANNEL_CONFIRMATION.value,
                payBizScene = DradaRelHelper.resolveBizScene(openChannelParams.bizExt.contractType),
                bizResult = bizResult,
                bizCode = statusCode,
                payType = DradaRelHelper.buildChannelPath(openChannelParams),
                bizErrorMsg = "${errCode}-${errStr}",
                outputResult = GsonHolder.toJson(mapOf(
                    "partnerCode" to openChannelParams.bizExt.partnerCode,
                    "channelCode" to openChannelParams.channelCode,
                    "transType" to (openChannelParams.channelExtras.transType ?: ""),
                    "transMode" to (openChannelParams.channelExtras.transMode ?: ""),
                    "serverTradeType" to (openChannelParams.channelExtras.serverTradeType ?: ""),
                    "baseResp" to (getBaseResp ?: "")
                ))
            ).also {
                PayLogUtil.logEvent(TAG, it)

                DradaRelHelper.uploadChannelPayEnd(it)
            }
        } ?: run {
            // A null response is traced as an ERROR with CODE_04_000_0007 and then posts
            // ERROR_CODE with "unknown".
            DradaRelHelper.buildTraceParams(
                processToken = openChannelParams.bizExt.processToken,
                order = openChannelParams.bizExt.partnerOrder,
                prePayToken = openChannelParams.bizExt.prePayToken ?: "",
                bizNode = BizNode.CHANNEL_CONFIRMATION.value,
                payBizScene = DradaRelHelper.resolveBizScene(openChannelParams.bizExt.contractType),
                bizResult = BizResult.ERROR.value,
                bizCode = ChannelResultStatusCodes.CODE_04_000_0007.statusCode,
                payType = DradaRelHelper.buildChannelPath(openChannelParams),
                bizErrorMsg = "response is null",
                outputResult = GsonHolder.toJson(mapOf(
                    "partnerCode" to openChannelParams.bizExt.partnerCode,
                    "channelCode" to openChannelParams.channelCode,
                    "transType" to (openChannelParams.channelExtras.transType ?: ""),
                    "transMode" to (openChannelParams.channelExtras.transMode ?: ""),
                    "serverTradeType" to (openChannelParams.channelExtras.serverTradeType ?: ""),
                    "baseResp" to (getBaseResp ?: "")
                ))
            ).also {
                PayLogUtil.logEvent(TAG, it)

                DradaRelHelper.uploadChannelPayEnd(it)
            }

            postErrorResult(ERROR_CODE, UNKNOWN_VALUE, result)
        }
    }

    /**
     * 返回微信api 是否可用
     *
     * @return boolean
     */
    open val isWxApiSupported: Boolean
        get() = WxPayHelper.isWeChatSupported()

    /**
     * Reads its fields from bizExtra, not the bizExt used by the trace maps. statusCode is the
     * StatResultId value, SUCCESS or FAIL, chosen by the caller.
     */
    private fun uploadTrace(payParams: OpenChannelParams, statusCode: String) {
        AutoTrace.get().upload(
            ChannelEventParams.buildOpenChannelStartEvent(
                payParams.bizExtra.countryCode,
                payParams.bizExtra.source,
                payParams.bizExtra.partnerOrder,
                payParams.bizExtra.processToken,
                payParams.bizExtra.partnerCode,
                payParams.paymentCode,
                "",
                statusCode
            )
        )
    }

    /**
     * Uploads a pay-start trace, then runs sendReq on the shared pool instead of the calling
     * thread. Both the boolean result and any exception are posted back to the main looper,
     * because the reporting methods set LiveData values.
     */
    private fun submitWeChatRequest(
        req: BaseReq,
        result: MutableLiveData<Resource<OpenChannelResult>>,
        openChannelParams: OpenChannelParams
    ) {
        PayLogUtil.logInfoWithTag(TAG, "open weChat pay")
        val actionTraceReqParamsMap = DradaRelHelper.buildTraceParams(
            processToken = openChannelParams.bizExt.processToken,
            order = openChannelParams.bizExt.partnerOrder,
            prePayToken = openChannelParams.bizExt.prePayToken ?: "",
            bizNode = BizNode.CHANNEL_CONFIRMATION.value,
            payBizScene = DradaRelHelper.resolveBizScene(openChannelParams.bizExt.contractType),
            bizResult = BizResult.SUCCESS.value,
            bizCode = ChannelResultStatusCodes.CODE_04_000_0000.statusCode,
            payType = DradaRelHelper.buildChannelPath(openChannelParams),
            bizErrorMsg = "",
            outputResult = GsonHolder.toJson(mapOf(
                "partnerCode" to openChannelParams.bizExt.partnerCode,
                "channelCode" to openChannelParams.channelCode,
                "transType" to (openChannelParams.channelExtras.transType ?: ""),
                "transMode" to (openChannelParams.channelExtras.transMode ?: ""),
                "serverTradeType" to (openChannelParams.channelExtras.serverTradeType ?: "")
            ))
        )

        PayLogUtil.logEvent(TAG, actionTraceReqParamsMap)

        DradaRelHelper.uploadChannelPayStart(actionTraceReqParamsMap)

        try {
            // getApi runs on the calling thread, and the API object it returns is captured by the
            // background task.
            val iwxapi = WxPayHelper.getApi(AppContext.getAppContext())
            // 在后台线程调用微信SDK的sendReq，结果切回主线程处理
            executor.execute {
                try {
                    val requestSuccess = iwxapi.sendReq(req)

                    // A new main-looper Handler is created for each post, so no Handler is kept
                    // between requests.
                    Handler(Looper.getMainLooper()).post {
                        reportSendResult(requestSuccess, openChannelParams, result)
                    }
                } catch (e: Exception) {
                    PayLogUtil.logErrorWithTag(
                        TAG,
                        "WxAPI sendReq failed in background thread: ${e.message}"
                    )
                    Handler(Looper.getMainLooper()).post {
                        reportPayException(e, openChannelParams, result)
                    }
                }
            }
        } catch (e: Exception) {
            // This outer catch covers getApi failures and the executor refusing the task. It
            // reports on the current thread, which must therefore be the main thread.
            PayLogUtil.logErrorWithTag(
                TAG,
                "Failed to submit task to WxAPI thread pool: ${e.message}"
            )
            reportPayException(e, openChannelParams, result)
        }
    }

    companion object {
        private const val TAG = "WxChannelHandler"
        /**
         * Used as the channel code in every success result that this class posts.
         */
        const val CODE = "wxpay"
        private val PAY_REQUEST_ID_KEY = "payRequestId"
        private val PACKAGE_NAME_KEY = "packageName"
        private val FAIL_MESSAGE = "open wxPay fail"
        private val ERROR_CODE = -1
        private val UNKNOWN_VALUE = "unknown"
        /**
         * Two threads named WxAPI-Thread, shared by all handler instances. Any sends beyond two at
         * once wait in the pool's queue. The threads are daemons, so they never keep the process
         * alive.
         */
        private val executor = Executors.newFixedThreadPool(2) { runnable ->
            Thread(runnable, "WxAPI-Thread").apply {
                isDaemon = true
                priority = Thread.NORM_PRIORITY
            }
        }

        /**
         * Public getters for the private constants. SignReceiver uses them for its failure result.
         */
        val errorCode: Int
            get() = ERROR_CODE

        val unknownValue: String
            get() = UNKNOWN_VALUE
    }

    /**
     * Handles "wechat_sign" broadcasts for one sign call. Only intents carrying the boolean extra
     * "extra_wechat_sign" are acted on; any other intent is ignored and the receiver stays
     * registered. true posts success with bizExtra's contract code, and false posts errorCode with
     * "unknown".
     */
    private class SignReceiver(
        private val handler: WxChannelHandler,
        private val openChannelParams: OpenChannelParams,
        private val result: MutableLiveData<Resource<OpenChannelResult>>,
        private val ref: WeakReference<Activity>
    ) : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            val hasSign = intent?.hasExtra("extra_wechat_sign")
            val getBaseResp = intent?.getStringExtra("extra_wechat_base_resp")
            // hasSign is a nullable Boolean, so the == true comparison also rejects a null intent.
            if (hasSign == true) {
                if (intent.getBooleanExtra("extra_wechat_sign", false)) {
                    DradaRelHelper.buildTraceParams(
                        processToken = openChannelParams.bizExt.processToken,
                        order = openChannelParams.bizExt.partnerOrder,
                        prePayToken = openChannelParams.bizExt.prePayToken ?: "",
                        bizNode = BizNode.CHANNEL_CONFIRMATION.value,
                        payBizScene = DradaRelHelper.resolveBizScene(openChannelParams.bizExt.contractType),
                        bizResult = BizResult.SUCCESS.value,
                        bizCode = ChannelResultStatusCodes.CODE_04_000_0000.statusCode,
                        payType = DradaRelHelper.buildChannelPath(openChannelParams),
                        bizErrorMsg = "",
                        outputResult = GsonHolder.toJson(mapOf(
                            "partnerCode" to openChannelParams.bizExt.partnerCode,
                            "channelCode" to openChannelParams.channelCode,
                            "transType" to (openChannelParams.channelExtras.transType ?: ""),
                            "transMode" to (openChannelParams.channelExtras.transMode ?: ""),
                            "serverTradeType" to (openChannelParams.channelExtras.serverTradeType ?: ""),
                            "baseResp" to (getBaseResp ?: "")
                        ))
                    ).also {
                        PayLogUtil.logEvent(TAG, it)

                        DradaRelHelper.uploadChannelPayEnd(it)
                    }

                    // The success result uses the call's payReqId and bizExtra.contractCode, not
                    // any value from the broadcast.
                    handler.postOpenChannelResult(
                        OpenChannelResult(
                            CODE,
                            openChannelParams.payReqId,
                            contractCode = openChannelParams.bizExtra.contractCode
                        ),
                        result
                    )
                } else {
                    DradaRelHelper.buildTraceParams(
                        processToken = openChannelParams.bizExt.processToken,
                        order = openChannelParams.bizExt.partnerOrder,
                        prePayToken = openChannelParams.bizExt.prePayToken ?: "",
                        bizNode = BizNode.CHANNEL_CONFIRMATION.value,
                        payBizScene = DradaRelHelper.resolveBizScene(openChannelParams.bizExt.contractType),
                        bizResult = BizResult.WARN.value,
                        bizCode = ChannelResultStatusCodes.CODE_04_000_0002.statusCode,
                        payType = DradaRelHelper.buildChannelPath(openChannelParams),
                        bizErrorMsg = "",
                        outputResult = GsonHolder.toJson(mapOf(
                            "partnerCode" to openChannelParams.bizExt.partnerCode,
                            "channelCode" to openChannelParams.channelCode,
                            "transType" to (openChannelParams.channelExtras.transType ?: ""),
                            "transMode" to (openChannelParams.channelExtras.transMode ?: ""),
                            "serverTradeType" to (openChannelParams.channelExtras.serverTradeType ?: ""),
                            "baseResp" to (getBaseResp ?: "")
                        ))
                    ).also {
                        PayLogUtil.logEvent(TAG, it)

                        DradaRelHelper.uploadChannelPayEnd(it)
                    }

                    handler.postErrorResult(errorCode, unknownValue, result)
                }
                // The receiver unregisters itself after either outcome, but only if the weakly
                // held activity is still alive.
                ref.get()
                    ?.run { LocalBroadcastManager.getInstance(this).unregisterReceiver(this@SignReceiver) }
            }
        }
    }

    /**
     * Handles "wechat_pay" broadcasts for one normal payment. The package name and payRequestId in
     * the reply's extData JSON must equal this call's params, so a reply meant for another request
     * is ignored. A match unregisters this receiver and forwards the reply to
     * handleWeChatResponse.
     */
    private class NormalPayReceiver(
        private val handler: WxChannelHandler,
        private val openChannelParams: OpenChannelParams,
        private val result: MutableLiveData<Resource<OpenChannelResult>>,
        private val ref: WeakReference<Activity>
    ) : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            if (intent != null && intent.hasExtra("extra_wechat_pay")) {
                val payBundle = intent.getBundleExtra("extra_wechat_pay")
                val baseResp = intent.getStringExtra("extra_wechat_base_resp")
                // An empty bundle is folded into null here. PayResp is still built from the
                // original payBundle, or an empty one when it is null.
                val bundle = if (payBundle != null && payBundle.size() != 0) payBundle else null
                val resp = PayResp(payBundle ?: Bundle())
                // When extData is null, matching is skipped entirely, and only the empty-bundle
                // check below can post a result.
                resp.extData?.let { extData ->
                    try {
                        JSONObject(extData).also { respJson ->
                            val payRequestId = respJson.optString(PAY_REQUEST_ID_KEY)
                            // optString returns "" for a missing key, which equals an empty
                            // appPackage or payReqId that buildExtData left out.
                            val packageName = respJson.optString(PACKAGE_NAME_KEY)
                            if (openChannelParams.appPackage == packageName && openChannelParams.payReqId == payRequestId) {
                                ref.get()?.let { activity ->
                                    LocalBroadcastManager.getInstance(activity).unregisterReceiver(this)
                                }
                                handler.handleWeChatResponse(openChannelParams.payReqId, resp, result, openChannelParams, baseResp)
                            }
                        }
                    } catch (e: Exception) {
                        // A JSON parse failure is traced as an ERROR with CODE_04_000_0007 but
                        // posts no result by itself.
                        PayLogUtil.logError(e.localizedMessage)
                        DradaRelHelper.buildTraceParams(
                            processToken = openChannelParams.bizExt.processToken,
                            order = openChannelParams.bizExt.partnerOrder,
                            prePayToken = openChannelParams.bizExt.prePayToken ?: "",
                            bizNode = BizNode.CHANNEL_CONFIRMATION.value,
                            payBizScene = DradaRelHelper.resolveBizScene(openChannelParams.bizExt.contractType),
                            bizResult = BizResult.ERROR.value,
                            bizCode = ChannelResultStatusCodes.CODE_04_000_0007.statusCode,
                            payType = DradaRelHelper.buildChannelPath(openChannelParams),
                            bizErrorMsg = e.message.toString(),
                            outputResult = GsonHolder.toJson(mapOf(
                                "partnerCode" to openChannelParams.bizExt.partnerCode,
                                "channelCode" to openChannelParams.channelCode,
                                "transType" to (openChannelParams.channelExtras.transType ?: ""),
                                "transMode" to (openChannelParams.channelExtras.transMode ?: ""),
                                "serverTradeType" to (openChannelParams.channelExtras.serverTradeType ?: ""),
                                "baseResp" to (baseResp ?: "")
                            ))
                        ).also {
                            PayLogUtil.logEvent(TAG, it)

                            DradaRelHelper.uploadChannelPayEnd(it)
                        }
                    }
                }
                // An absent or empty bundle posts a null-response error, whatever the extData step
                // above did. That post also fires the observer set up in startNormalPay, which
                // removes this receiver.
                if (bundle == null) {
                    handler.handleWeChatResponse(openChannelParams.payReqId, null, result, openChannelParams, baseResp)
                }
            }
        }
    }
}
