/*
 * Runs the JD channel step of a payment as a single activity. onCreate reads the open-channel
 * parameters from the intent, keeps the raw JSON in the view model and uploads a routing trace. It
 * then branches: sign transactions load a web page whose callback listens for a return URL, and
 * every other transaction hands parsed auth fields to the JD auth client, whose outcome this
 * activity reads in onActivityResult. Each exit reports a trace and may broadcast a local
 * completion event named after the partner and payment codes, or clear the order's query status
 * first. Every later step re-parses the JSON string held in the view model.
 */
package com.oplus.pay.channel.cn.jd.ui

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import androidx.activity.viewModels
import com.oplus.pay.basic.PayLogUtil
import com.oplus.pay.biz.TransType
import com.oplus.pay.channel.cn.jd.model.JDAuthInfo
import com.oplus.pay.channel.cn.jd.model.JDAuthParam
import com.oplus.pay.channel.cn.jd.model.JDPayCode
import com.oplus.pay.channel.cn.jd.model.JDPayStatus
import com.oplus.pay.channel.model.request.OpenChannelParams
import com.oplus.pay.monitor.api.model.BizNode
import com.oplus.pay.monitor.api.model.BizResult
import com.oplus.pay.monitor.api.model.ChannelResultStatusCodes
import com.oplus.pay.monitor.api.model.ChannelRoutingStatusCodes
import com.oplus.pay.outcomes.OutcomesHelper
import com.oplus.pay.outcomes.OutcomesParam
import com.oplus.pay.ui.BaseActivity
import com.oplus.pay.webview.IWebCallBack
import app.log.logEvent
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import dradarel.DradaRelReporter
import pay.webview.PayMelvoMexSettings
import pay.webview.PayWebLauncher
import ud.JdAuthClient
import json.GsonHolder

/**
 * Host activity for both JD flows; it stays open while the web page or the auth client runs, and
 * it finishes itself on results, errors and the intercepted return URL.
 */
class JDPayActivity: BaseActivity() {

    /**
     * Activity-scoped view model that holds the raw params JSON, so each callback can re-parse it
     * rather than keep a parsed object in this activity.
     */
    private val viewModel by viewModels<JdOpenChannelViewModel>()

    /**
     * 从 Intent Extra 中读取 OpenChannelParams 字符串，并同步到 ViewModel。
     *
     * @return 反序列化后的 OpenChannelParams，参数为空或解析失败时返回 null
     */
    private fun readOpenChannelParams(): OpenChannelParams? {
        // 从 Intent Extra 中读取 OpenChannelParams 字符串
        val paramsStr = intent.getStringExtra("extra_open_channel_params")
        // When the extra is absent the view model keeps its current value and the function returns
        // null, so onCreate starts no flow.
        if (paramsStr != null) {
            // 将字符串格式的参数写入 ViewModel，供后续广播、日志等使用
            viewModel.openChannelParams = paramsStr
        }
        // 反序列化 OpenChannelParams 对象
        return paramsStr?.let { OpenChannelParams.parseJson(it) }
    }

    /**
     * Sends a local broadcast that carries the raw params JSON back to whatever registered for
     * this partner and payment; pass isCancelled = true to add the cancel flag. It reads only the
     * view model, so readOpenChannelParams must have run first.
     */
    private fun sendCompletionBroadcast(isCancelled: Boolean = false) {
        val params = OpenChannelParams.parseJson(viewModel.openChannelParams)
        LocalBroadcastManager.getInstance(this)
                .sendBroadcast(Intent().apply {
                    // For example, partnerCode "P1" and paymentCode "jdpay" give the action
                    // "com.oplus.pay.cn.jd.P1.jdpay"; if params is null, string interpolation
                    // writes both segments as the text "null".
                    action = "com.oplus.pay.cn.jd." +
                            "${params?.bizExt?.partnerCode}" +
                            "." +
                            "${params?.paymentCode}"
                    val extras = Bundle().apply {
                        putString(
                                "extra_open_channel_params",
                            viewModel.openChannelParams
                        )
                        // The cancel flag is added only when it is true, so a receiver sees it as
                        // absent, not false, on a normal completion.
                        if (isCancelled) {
                            putBoolean("extra_cancel_channel_pay", true)
                        }
                    }
                    putExtras(extras)
                })
    }

    /**
     * Called when the user backs out of the sign web page; it asks the server for the outcome
     * instead of assuming one. If params cannot be parsed, nothing is queried and the activity
     * stays open.
     */
    private fun queryPaymentResult() {
        val params = OpenChannelParams.parseJson(viewModel.openChannelParams)
        params?.let {
            val param = OutcomesParam(
                    it.paymentCode,
                "",
                    it.payReqId,
                it.channelExtras.transType,
                    bizExt = it.bizExt
            )
            val token = it.bizExtra.prePayToken
            // The branch is chosen by bizExtra.prePayToken: null or "" queries the sign status,
            // while any value such as "abc" queries the pre-pay trade status.
            if (token.isNullOrEmpty()) {
                // The observer is registered with this activity as lifecycle owner; statuses other
                // than SUCCESS and ERROR fall to the empty else branch and change nothing.
                OutcomesHelper.querySign(param).observe(this) { response ->
                    when (response.status) {
                        com.oplus.pay.basic.Status.SUCCESS -> {
                            // Only the exact string "OK" counts as signed. A success broadcast
                            // does not finish the activity here, but any other status logs and
                            // finishes it without a broadcast.
                            if ("OK" == response.data?.signStatus) {
                                sendCompletionBroadcast()
                            } else {
                                PayLogUtil.i("JDPayActivity", "querySignResult: not ok")
                                finish()
                            }
                        }

                        // A failed query is reported as a WARN on the channel-confirmation node,
                        // and the activity then finishes with no broadcast.
                        com.oplus.pay.basic.Status.ERROR -> {
                            val traceReporter = DradaRelReporter
                            val partnerOrder = it.bizExt.partnerOrder
                            val channelReqId = it.bizExt.processToken
                            // A missing pre-pay token is sent as "" so the trace map always gets a
                            // non-null value.
                            val prePayToken = it.bizExt.prePayToken ?: ""
                            val bizNode = BizNode.CHANNEL_CONFIRMATION.value
                            val bizScene = traceReporter.resolveBizScene(it.bizExt.contractType)
                            val bizResult = BizResult.WARN.value
                            val resultCode = ChannelResultStatusCodes.CODE_04_000_0002.statusCode
                            val fromProvider = traceReporter.resolveProviderPath(it)

                            // LinkedHashMap keeps insertion order, so the JSON in outputResult
                            // always lists partnerCode, channelCode, transType in that order.
                            val business = LinkedHashMap<String, Any?>().apply {
                                put("partnerCode", it.bizExt.partnerCode)
                                put("channelCode", it.channelCode)
                                put("transType", it.channelExtras.transType ?: "")
                            }

                            val traceB = traceReporter.buildDefaultMap(
                                order = partnerOrder,
                                prePayToken = prePayToken,
                                processToken = channelReqId,
                                outputResult = GsonHolder.toJson(business),
                                payType = fromProvider,
                                bizNode = bizNode,
                                payBizScene = bizScene,
                                bizResult = bizResult,
                                bizCode = resultCode
                            )
                            // The same map is written to the local log and then uploaded as the
                            // end-of-pay trace.
                            PayLogUtil.logEvent("JDPayActivity", traceB)
                            traceReporter.uploadPayEndTrace(traceB)

                            finish()
                        }

                        else -> {
                        }
                    }
                }
            } else {
                // Same handling as the sign query, but success is read from
                // goodsDetail.goodsSignStatus of the pre-pay response.
                OutcomesHelper.queryPrePay(param).observe(this) { response ->
                    when (response.status) {
                        com.oplus.pay.basic.Status.SUCCESS -> {
                            // A null response, goodsDetail or status fails the check and takes the
                            // finish branch.
                            if ("OK" == response.data?.goodsDetail?.goodsSignStatus) {
                                sendCompletionBroadcast()
                            } else {
                                PayLogUtil.i("JDPayActivity", "queryTradeResult: not ok")
                                finish()
                            }
                        }

                        com.oplus.pay.basic.Status.ERROR -> {
                            val traceReporter = DradaRelReporter
                            val partnerOrder = it.bizExt.partnerOrder
                            val channelReqId = it.bizExt.processToken
                            val prePayToken = it.bizExt.prePayToken ?: ""
                            val bizNode = BizNode.CHANNEL_CONFIRMATION.value
                            val bizScene = traceReporter.resolveBizScene(it.bizExt.contractType)
                            val bizResult = BizResult.WARN.value
                            val resultCode = ChannelResultStatusCodes.CODE_04_000_0002.statusCode
                            val fromProvider = traceReporter.resolveProviderPath(it)

                            val business = LinkedHashMap<String, Any?>().apply {
                                put("partnerCode", it.bizExt.partnerCode)
                                put("channelCode", it.channelCode)
                                put("transType", it.channelExtras.transType ?: "")
                            }

                            val traceB = traceReporter.buildDefaultMap(
                                order = partnerOrder,
                                prePayToken = prePayToken,
                                processToken = channelReqId,
                                outputResult = GsonHolder.toJson(business),
                                payType = fromProvider,
                                bizNode = bizNode,
                                payBizScene = bizScene,
                                bizResult = bizResult,
                                bizCode = resultCode
                            )
                            PayLogUtil.logEvent("JDPayActivity", traceB)
                            traceReporter.uploadPayEndTrace(traceB)

                            finish()
                        }

                        else -> {
                        }
                    }
                }
            }
        }
    }

    /**
     * Reports a pay-start trace and then opens the sign URL in the web container, with
     * JDWebCallback receiving its intercepts, errors and back presses.
     */
    private fun startSignFlow(url: String, openChannelParams: OpenChannelParams) {
        // Appending hashCode() makes the launcher tag differ for each instance of this activity,
        // e.g. "JDPayActivity" followed by the instance's hash digits.
        val tag = JDPayActivity::class.java.simpleName + "${hashCode()}"
        PayLogUtil.i("JDPayActivity", "tag=$tag")

        val traceReporter = DradaRelReporter
        val partnerOrder = openChannelParams.bizExt.partnerOrder
        val channelReqId = openChannelParams.bizExt.processToken
        val prePayToken = openChannelParams.bizExt.prePayToken ?: ""
        val bizNode = BizNode.CHANNEL_CONFIRMATION.value
        val bizScene = traceReporter.resolveBizScene(openChannelParams.bizExt.contractType)
        // Launch traces are recorded as SUCCESS with CODE_04_000_0000, unlike the WARN and
        // CODE_04_000_0002 used on failures.
        val bizResult = BizResult.SUCCESS.value
        val resultCode = ChannelResultStatusCodes.CODE_04_000_0000.statusCode
        val fromProvider = traceReporter.resolveProviderPath(openChannelParams)

        val business = LinkedHashMap<String, Any?>().apply {
            put("partnerCode", openChannelParams.bizExt.partnerCode)
            put("channelCode", openChannelParams.channelCode)
            put("transType", openChannelParams.channelExtras.transType ?: "")
        }

        val traceB = traceReporter.buildDefaultMap(
            order = partnerOrder,
            prePayToken = prePayToken,
            processToken = channelReqId,
            outputResult = GsonHolder.toJson(business),
            payType = fromProvider,
            bizNode = bizNode,
            payBizScene = bizScene,
            bizResult = bizResult,
            bizCode = resultCode
        )
        PayLogUtil.logEvent("JDPayActivity", traceB)
        // The launch step reports through uploadPayStartTrace, failures through uploadPayEndTrace, and routing
        // in onCreate through uploadRoutingEndTrace.
        traceReporter.uploadPayStartTrace(traceB)

        // supportPageStartInterceptUrl is enabled so that JDWebCallback.intercept can see the
        // return URL when a page starts to load.
        PayWebLauncher.create(tag)
            .setWebSettings(
                PayMelvoMexSettings(
                    cacheMode = 2,
                    textZoom = 100,
                    supportZoom = false,
                    supportPageStartInterceptUrl = true,
                    visibility = 8
                )
            )
            .setUrl(url)
            .setCallBack(JDWebCallback())
            .build()
            .launch(this)
    }

    /**
     * Reports a pay-start trace, then parses the channel data into auth fields and passes them to
     * the JD auth client with this activity as host.
     */
    private fun startJdAuth(url: String, openChannelParams: OpenChannelParams) {
        val traceReporter = DradaRelReporter
        val partnerOrder = openChannelParams.bizExt.partnerOrder
        val channelReqId = openChannelParams.bizExt.processToken
        val prePayToken = openChannelParams.bizExt.prePayToken ?: ""
        val bizNode = BizNode.CHANNEL_CONFIRMATION.value
        val bizScene = traceReporter.resolveBizScene(openChannelParams.bizExt.contractType)
        val bizResult = BizResult.SUCCESS.value
        val resultCode = ChannelResultStatusCodes.CODE_04_000_0000.statusCode
        val fromProvider = traceReporter.resolveProviderPath(openChannelParams)

        val business = LinkedHashMap<String, Any?>().apply {
            put("partnerCode", openChannelParams.bizExt.partnerCode)
            put("channelCode", openChannelParams.channelCode)
            put("transType", openChannelParams.channelExtras.transType ?: "")
        }

        val traceB = traceReporter.buildDefaultMap(
            order = partnerOrder,
            prePayToken = prePayToken,
            processToken = channelReqId,
            outputResult = GsonHolder.toJson(business),
            payType = fromProvider,
            bizNode = bizNode,
            payBizScene = bizScene,
            bizResult = bizResult,
            bizCode = resultCode
        )
        PayLogUtil.logEvent("JDPayActivity", traceB)
        traceReporter.uploadPayStartTrace(traceB)

        // Despite the parameter name, the string is read as JSON into orderId, merchant, appId,
        // signData and extraInfo.
        val authParam = JDAuthParam.fromJson(url)
        val authClient = JdAuthClient()
        authClient.authorize(
            this,
            authParam.orderId,
            authParam.merchant,
            authParam.appId,
            authParam.signData,
            authParam.extraInfo
        )
    }

    /**
     * 发送广播，清除订单的支付状态
     * @param errorCode 错误码
     */
    private fun clearQueryStatus(errorCode: Int) {
        // Every failure, including one thrown while parsing or broadcasting, is caught and logged,
        // so callers in onActivityResult always go on to their next step.
        try {
            val params = OpenChannelParams.parseJson(viewModel.openChannelParams)
            if (params != null) {
                val payOrder = params.payReqId
                val processToken = params.bizExt.processToken
                // The broadcast carries payReqId as pay_order and bizExt.processToken as
                // process_token, which let a receiver pick the order to clear.
                val intent = Intent("com.oplus.pay.trade.ACTION_CLEAR_PAYMENT_STATUS").apply {
                    putExtra("pay_order", payOrder)
                    putExtra("process_token", processToken)
                    // For example, errorCode -1 gives the reason "channel_error_-1".
                    putExtra("reason", "channel_error_$errorCode")
                }
                LocalBroadcastManager.getInstance(this).sendBroadcast(intent)
                PayLogUtil.i("JDPayActivity", "clearQueryStatus: Successfully sent clear payment status broadcast for code=$errorCode")
            } else {
                PayLogUtil.w("JDPayActivity", "clearQueryStatus: openChannelParams is null")
            }
        } catch (e: Exception) {
            // Only the message is logged; the exception is not rethrown.
            PayLogUtil.w("JDPayActivity", "clearQueryStatus: Failed to send clear payment status broadcast: ${e.message}")
        }
    }

    /**
     * Handles the result returned to this activity. Only resultCode 1024 is processed, and any
     * other code leaves the activity open.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        PayLogUtil.i("JDPayActivity", "resultCode:$resultCode")
        // Under 1024 the activity always finishes at the end, even when data or the jdpay_Result
        // extra is null and nothing was parsed.
        if (1024 == resultCode) {
            data?.getStringExtra("jdpay_Result")?.let { result ->
                JDAuthInfo.fromJson(result).let {
                    PayLogUtil.i(
                        "JDPayActivity",
                        "JDPay result ${it.payStatus} -- ${it.errorCode}-${it.extraMsg}"
                    )
                    // payStatus is compared with the enum values: success broadcasts, cancel
                    // clears and broadcasts with the cancel flag, fail depends on the error code,
                    // and anything else is only logged.
                    when (it.payStatus) {
                        JDPayStatus.JDP_PAY_SUCCESS.value -> {
                            sendCompletionBroadcast()
                        }

                        JDPayStatus.JDP_PAY_CANCEL.value -> {
                            // 用户取消：先清除支付状态，再发送取消广播
                            clearQueryStatus(JDPayCode.CASH999998.code.toIntOrNull() ?: -1)
                            sendCompletionBroadcast(true)
                        }

                        JDPayStatus.JDP_PAY_FAIL.value -> {
                            PayLogUtil.e("JDPay result ${it.payStatus} -- ${it.errorCode}")
                            // Only error code CASH0002 clears status and broadcasts; every other
                            // fail code is traced as a WARN and the activity finishes with no
                            // broadcast.
                            if (JDPayCode.CASH0002.code == it.errorCode) {
                                // 支付失败：先清除支付状态，再发送结果广播
                                clearQueryStatus(it.errorCode.toIntOrNull() ?: -1)
                                sendCompletionBroadcast()
                            } else {
                                // Params may be null here, so each field below falls back to "" to
                                // keep the trace map complete.
                                val params = OpenChannelParams.parseJson(viewModel.openChannelParams)

                                val traceReporter = DradaRelReporter
                                val channelReqId = params?.bizExt?.processToken ?: ""
                                val partnerOrder = params?.bizExt?.partnerOrder ?: ""
                                val prePayToken = params?.bizExt?.prePayToken ?: ""
                                val bizNode = BizNode.CHANNEL_CONFIRMATION.value
                                val bizScene = traceReporter.resolveBizScene(
                                    params?.bizExt?.contractType
                                )
                                val bizResult = BizResult.WARN.value
                                val resultCode = ChannelResultStatusCodes.CODE_04_000_0002.statusCode
                                val fromProvider = traceReporter.resolveProviderPath(params)

                                val business = LinkedHashMap<String, Any?>().apply {
                                    put("partnerCode", params?.bizExt?.partnerCode ?: "")
                                    put("channelCode", params?.channelCode ?: "")
                                    put("transType", params?.channelExtras?.transType ?: "")
                                }

                                val traceA = traceReporter.buildDefaultMap(
                                    order = partnerOrder,
                                    prePayToken = prePayToken,
                                    processToken = channelReqId,
                                    outputResult = GsonHolder.toJson(business),
                                    payType = fromProvider,
                                    bizNode = bizNode,
                                    payBizScene = bizScene,
                                    bizResult = bizResult,
                                    bizCode = resultCode
                                )
                                PayLogUtil.logEvent("JDPayActivity", traceA)
                                // Uploaded as the end trace; no completion broadcast follows on
                                // this path.
                                traceReporter.uploadPayEndTrace(traceA)
                            }
                        }

                        else -> {
                            // Unknown statuses are logged without a trace or broadcast, and the
                            // finish below still runs.
                            PayLogUtil.e("JDPay result ${it.payStatus} ")
                        }
                    }
                }
            }
            // Finishing inside the 1024 branch means a second result for the same instance is
            // never handled.
            finish()
        }
    }

    /**
     * Order matters: readOpenChannelParams fills the view model before any flow starts, because
     * the callbacks and broadcasts read only the view model.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val openChannelParams = readOpenChannelParams()
        // With no params nothing is traced or launched.
        openChannelParams?.let {
            val traceReporter = DradaRelReporter
            val partnerOrder = it.bizExt.partnerOrder
            val channelReqId = it.bizExt.processToken
            val prePayToken = it.bizExt.prePayToken ?: ""
            // This trace is the routing node with CODE_03_000_0000, uploaded before either flow
            // begins.
            val bizNode = BizNode.CHANNEL_ROUTING.value
            val bizScene = traceReporter.resolveBizScene(it.bizExt.contractType)
            val bizResult = BizResult.SUCCESS.value
            val resultCode = ChannelRoutingStatusCodes.CODE_03_000_0000.statusCode
            val fromProvider = traceReporter.resolveProviderPath(it)

            val business = LinkedHashMap<String, Any?>().apply {
                put("partnerCode", it.bizExt.partnerCode)
                put("channelCode", it.channelCode)
                put("transType", it.channelExtras.transType ?: "")
            }

            val traceC = traceReporter.buildDefaultMap(
                order = partnerOrder,
                prePayToken = prePayToken,
                processToken = channelReqId,
                outputResult = GsonHolder.toJson(business),
                payType = fromProvider,
                bizNode = bizNode,
                payBizScene = bizScene,
                bizResult = bizResult,
                bizCode = resultCode
            )
            PayLogUtil.logEvent("JDPayActivity", traceC)

            traceReporter.uploadRoutingEndTrace(traceC)

            // user sign flow
            if (TransType.SIGN.type == it.channelExtras.transType) {
                // Only a transType equal to TransType.SIGN.type takes the web flow; any other
                // value, including null, goes to the auth client.
                startSignFlow(it.channelOrder.channelData, it)
            }
            // jd auth flow
            else {
                // channelOrder.channelData is passed as the url. In this branch it is parsed by
                // JDAuthParam.parse rather than loaded in a web page.
                startJdAuth(it.channelOrder.channelData, it)
            }
        }
    }

    /**
     * Inner class so its callbacks can reach the activity's view model, finish() and
     * queryPaymentResult.
     */
    inner class JDWebCallback : IWebCallBack {

        /**
         * Called with the URLs the web container reports; it returns true only for the JD
         * auto-renew return URL.
         */
        override fun intercept(context: Activity, uri: Uri): Boolean {
            val interceptUrl = uri.toString()
            PayLogUtil.i("JDPayActivity", "jd channel callback result interceptUrl $interceptUrl")
            // This is a substring match, so query strings or a prefix around the return URL still
            // match.
            if (interceptUrl.contains("kekepay://callback/jdautorenew")) {
                sendCompletionBroadcast()
                finish()
                // Both this activity and the web container's activity are finished, so the user
                // does not return to either page.
                context.finish()
                return true
            }
            // Any other URL returns false and is left to the web container.
            return false
        }

        /**
         * A web error is traced as a WARN that carries the code and message, and the host activity
         * finishes with no broadcast.
         */
        override fun onError(errorCode: Int, message: String) {
            PayLogUtil.e("JDPayActivity", "onError code:$errorCode  message:$message ")
            val params = OpenChannelParams.parseJson(viewModel.openChannelParams)

            val traceReporter = DradaRelReporter
            val channelReqId = params?.bizExt?.processToken ?: ""
            val partnerOrder = params?.bizExt?.partnerOrder ?: ""
            val prePayToken = params?.bizExt?.prePayToken ?: ""
            val bizNode = BizNode.CHANNEL_CONFIRMATION.value
            val bizScene = traceReporter.resolveBizScene(params?.bizExt?.contractType)
            val bizResult = BizResult.WARN.value
            val resultCode = ChannelResultStatusCodes.CODE_04_000_0002.statusCode
            // For example, errorCode -2 with message "timeout" gives "-2--timeout".
            val resultMessage = "${errorCode}--${message}"
            val fromProvider = traceReporter.resolveProviderPath(params)

            val business = LinkedHashMap<String, Any?>().apply {
                put("partnerCode", params?.bizExt?.partnerCode ?: "")
                put("channelCode", params?.channelCode ?: "")
                put("transType", params?.channelExtras?.transType ?: "")
            }

            val traceA = traceReporter.buildDefaultMap(
                order = partnerOrder,
                prePayToken = prePayToken,
                processToken = channelReqId,
                outputResult = GsonHolder.toJson(business),
                payType = fromProvider,
                bizNode = bizNode,
                payBizScene = bizScene,
                bizResult = bizResult,
                bizCode = resultCode,
                bizErrorMsg = resultMessage
            )
            PayLogUtil.logEvent("JDPayActivity", traceA)
            traceReporter.uploadPayEndTrace(traceA)

            // Only the host activity is finished here; the web container's activity is not passed
            // to this callback.
            finish()
        }

        /**
         * Adds nothing beyond the default behaviour of the interface.
         */
        override fun onActivityCreate() {
            super.onActivityCreate()
        }

        /**
         * Every back type is handled the same way: the payment status is queried and true is
         * returned.
         */
        override fun onBack(backType: Int): Boolean {
            PayLogUtil.d("JDPayActivity", "onBack backType $backType")
            // The query's observers decide whether to broadcast or finish, so the activity may
            // stay open after a back press while waiting.
            queryPaymentResult()
            return true
        }
    }

    /**
     * Entry point for callers: the bundle should carry extra_open_channel_params, because onCreate
     * starts a flow only when that extra is present.
     */
    companion object Launcher {

        /**
         * 启动 JDPayActivity，并将 bundle 放入 Intent Extra。
         */
        fun start(context: Context, bundle: Bundle) {
            val intent = Intent(context, JDPayActivity::class.java)
            intent.putExtras(bundle)
            // Starting an activity from a non-Activity context requires FLAG_ACTIVITY_NEW_TASK, so
            // the flag is added only in that case.
            if (context !is Activity) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            context.startActivity(intent)
        }
    }
}
