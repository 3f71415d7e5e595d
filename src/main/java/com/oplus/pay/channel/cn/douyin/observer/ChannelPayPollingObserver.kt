/*
 * Tracks the result of one QR payment for the screen it is attached to, using three sources that
 * all end in the same outcome handling. Lifecycle-bound LiveData from the view model starts and
 * stops a ChannelManager polling task or runs a one-off query. Pushed payment messages arrive
 * through a PayResultObserver that is registered in onCreate and unregistered in onDestroy. Query
 * results are reported to the poll-result helper and traced through PaymentTraceRouter. On success
 * they reach gotoOutcomesOnce, which the outcomesNavigated flag limits to one navigation per
 * instance. Pushes must pass expiry, type, duplicate and order-match checks before they stop
 * polling and show the result.
 */
package com.oplus.pay.channel.cn.douyin.observer

import android.text.TextUtils
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import app.log.logEvent
import observer.PayResultObserver
import com.oplus.pay.basic.PayLogUtil
import com.oplus.pay.basic.Resource
import com.oplus.pay.basic.Status
import com.oplus.pay.channel.ChannelManager
import com.oplus.pay.channel.ChannelResponseCode
import com.oplus.pay.channel.StatResultId
import com.oplus.pay.channel.cn.douyin.viewmodel.DyQRPayViewModel
import com.oplus.pay.monitor.api.model.BizNode
import com.oplus.pay.monitor.api.model.BizResult
import com.oplus.pay.monitor.api.model.ChannelResultStatusCodes
import com.oplus.pay.monitor.api.model.PayBizScene
import com.oplus.pay.outcomes.OutcomesHelper
import com.oplus.pay.outcomes.OutcomesParam
import com.oplus.pay.platform.sdk.api.PushMsgType
import dedupe.ResponseDeduplicator
import app.payment.route.PaymentTraceRouter
import json.GsonHolder
import java.lang.ref.SoftReference
import java.util.concurrent.TimeUnit
import org.json.JSONObject

/**
 * Description 处理支付轮询状态ChannelPayPollingObserver
 */
class ChannelPayPollingObserver(
    private val activityRef: SoftReference<FragmentActivity>,
    private val viewModel: DyQRPayViewModel
) : DefaultLifecycleObserver {

    /**
     * Set only by gotoOutcomesOnce and never reset, so a second success from the push, query or
     * task path only logs a warning. Direct gotoOutcomes calls from the timeout and checkStatus
     * paths neither check nor set it.
     */
    private var outcomesNavigated = false

    // 按prePayToken过滤60秒内的重复推送
    private val deduplicator: ResponseDeduplicator =
        ResponseDeduplicator(60, TimeUnit.SECONDS)

    /**
     * The catch around handlePush turns a malformed push, such as non-JSON text or a non-numeric
     * pushLimitTime, into a log line instead of an exception thrown into the push sender. Being
     * lazy, the same instance is used for both register and unregister.
     */
    private val pushDataObserver by lazy {
        return@lazy object : PayResultObserver {
            override fun onPushData(s: String?) {
                try {
                    handlePush(s)
                } catch (t: Throwable) {
                    PayLogUtil.logErrorWithTag("ChannelPayPollingObserver", "IPushDataObserver#${t.message}")
                }
            }

        }
    }

    /**
     * This is built on the first pollResult() call, from payType and processToken as they are in
     * orderInfo at that moment, with empty strings when they are absent. Later changes to
     * orderInfo do not reach it.
     */
    private val queryPayResultObserver by lazy {
        return@lazy ChannelManager.getPollPayResult(
            activityRef, viewModel.orderInfo?.payType ?: "",
            viewModel.orderInfo?.bizExt?.processToken ?: "", false
        )
    }

    /**
     * The lambda runs one pay-result query each time the task invokes it, and skips the query when
     * the SoftReference no longer holds the activity.
     */
    private val channelPollingTaskObserver by lazy {
        return@lazy ChannelManager.createPollingTaskObserver(
            activityRef, viewModel.orderInfo?.payType ?: "",
            viewModel.orderInfo?.bizExt?.processToken ?: ""
        ) {
            activityRef.get()?.let {
                // The time is taken before the request starts, so the duration reported in
                // handleTaskResult includes the whole request.
                val startTime = System.currentTimeMillis()
                // Each invocation attaches a new observer, bound to the activity's lifecycle, to
                // the LiveData that this query returns.
                viewModel.queryPayResult(viewModel.openChannelParams?.toJson() ?: "").observe(it) { result ->
                    handleTaskResult(startTime, result)
                }
            }
        }
    }

    private fun queryPayResultOnce(lifecycleOwner: LifecycleOwner, scene: String) {
        observeQueryPayResult(lifecycleOwner, scene)
    }

    private fun taskObserver() = channelPollingTaskObserver

    private fun pushObserver() = pushDataObserver

    private fun pollResult() = queryPayResultObserver

    /**
     * Passes finish=false, so the result is reported but the activity stays open.
     */
    private fun gotoOutcomesOnce() {
        if (!outcomesNavigated) {
            gotoOutcomes(false)
            outcomesNavigated = true
        } else {
            PayLogUtil.logWarnWithTag("ChannelPayPollingObserver", "gotoOutCome executed!")
        }
    }

    /**
     * Does nothing when bizExt is null. Its only caller passes the pushed payReqId as the third
     * OutcomesParam argument.
     */
    private fun showBackgroundResult(prePayToken: String?) {
        viewModel.orderInfo?.bizExt?.let {

            val outcomesParam = OutcomesParam(
                viewModel.openChannelParams?.channelCode ?: "",
                it.appPackage ?: "",
                prePayToken ?: "",
                bizExt = it
            )

            OutcomesHelper.startOutcomes(null, outcomesParam, false)
            PayLogUtil.logInfoWithTag("ChannelPayPollingObserver", "handleBackgroundPush: showResult")
        }
    }

    /**
     * 收银台轮询
     */
    private fun doChannelPollingAction(lifecycleOwner: LifecycleOwner) {
        // The timeout callback calls gotoOutcomes() with the default finish=true, which closes the
        // activity. It is registered again on every cancel event that reaches this method.
        pollResult()?.onTimeout {
            gotoOutcomes()
        }

        queryPayResultOnce(lifecycleOwner, "1")
    }

    /**
     * 状态更新
     */
    override fun onCreate(owner: LifecycleOwner) {
        super.onCreate(owner)
        // When the value is true, it is reset to null before acting. LiveData re-delivers its
        // latest value to an observer that becomes active again, and null then fails the == true
        // check, so the cancel is not handled twice. TextUtils.isEmpty treats a null payReqId as
        // empty, so the activity is finished.
        viewModel.getCancelStatus().observe(owner) {
            if (it == true) {
                viewModel.getCancelStatus().value = null
                taskObserver()?.onPollingStop()

                if (!TextUtils.isEmpty(viewModel.payReqId)) {
                    doChannelPollingAction(owner)
                } else {
                    activityRef.get()?.finish()
                }
            }
        }
        // true starts the polling task and false stops it. null, which can follow a reset, changes
        // nothing.
        viewModel.getRefreshStatus().observe(owner) {
            PayLogUtil.logDebugWithTag("ChannelPayPollingObserver", "startChannelPoll:$it")
            if (it == true) {
                taskObserver()?.onPollingStart()
            } else if (it == false) {
                taskObserver()?.onPollingStop()
            }
        }
        viewModel.registerObserver(pushObserver())
    }

    /**
     * 解绑
     */
    override fun onDestroy(owner: LifecycleOwner) {
        super.onDestroy(owner)
        viewModel.unregisterObserver(pushObserver())
    }

    override fun onPause(owner: LifecycleOwner) {
        super.onPause(owner)
    }

    override fun onResume(owner: LifecycleOwner) {
        super.onResume(owner)
    }

    override fun onStart(owner: LifecycleOwner) {
        super.onStart(owner)
    }

    override fun onStop(owner: LifecycleOwner) {
        super.onStop(owner)
    }

    /**
     * The JSON of openChannelParams is passed even when it is null, because there is no
     * empty-string fallback here.
     */
    private fun gotoOutcomes(finish: Boolean = true) {
        viewModel.notifyPayResult(viewModel.openChannelParams?.toJson(), finish)
        if(finish) {
            activityRef.get()?.finish()
        }
    }

    /**
     * 查询订单状态接口
     */
    private fun observeQueryPayResult(lifecycleOwner: LifecycleOwner, scene: String) {
        // Each call attaches another observer bound to lifecycleOwner, so retries from checkStatus
        // add observers and do not replace them.
        val startTime = System.currentTimeMillis()
        viewModel.queryPayResult(viewModel.openChannelParams?.toJson() ?: "").observe(lifecycleOwner) {
            handleQueryResult(startTime, scene, lifecycleOwner, it)
        }
    }

    /**
     * Only SUCCESS and ERROR are acted on. Any other status, such as an in-progress one, falls
     * into the empty else branch.
     */
    private fun handleQueryResult(startTime: Long, scene: String, lifecycleOwner: LifecycleOwner, it: Resource<String>) {
        when (it.status) {
            Status.SUCCESS -> {
                PayLogUtil.logInfoWithTag("ChannelPayPollingObserver", "queryPayResult#SUCCESS")
                // The duration is in milliseconds and is sent as a string: a start of 1000 and an
                // end of 1350 give "350".
                val duration = (System.currentTimeMillis() - startTime)
                pollResult()?.handleResult(
                    StatResultId.SUCCESS.value, scene, duration.toString(),  viewModel.orderInfo?.payType?:"",  viewModel.orderInfo?.token?:""
                )

                val prePayToken = viewModel.orderInfo?.bizExt?.prePayToken ?: ""
                val partnerOrder = viewModel.orderInfo?.bizExt?.partnerOrder ?: ""
                val token = viewModel.orderInfo?.bizExt?.processToken ?: ""

                // The response data is serialised to JSON, then wrapped under "response" and
                // serialised again, so outputResult holds nested JSON. Null data becomes an empty
                // string.
                val map = PaymentTraceRouter.buildTraceMap(
                    order = partnerOrder, prePayToken = prePayToken, processToken = token,
                    outputResult = GsonHolder.toJson(mutableMapOf("response" to it.data?.let { data -> GsonHolder.toJson(data) }
                        .orEmpty())),
                    payType = PaymentTraceRouter.buildPathFromOrderInfo(viewModel.orderInfo),
                    bizNode = BizNode.CHANNEL_CONFIRMATION.value,
                    bizResult = BizResult.SUCCESS.value, bizCode = ChannelResultStatusCodes.CODE_04_000_0013.statusCode,
                    bizErrorMsg = "",
                )
                PayLogUtil.logEvent("ChannelPayPollingObserver", map)
                PaymentTraceRouter.uploadChannelPayEnd(map)

                gotoOutcomesOnce()
            }

            Status.ERROR -> {
                PayLogUtil.logInfoWithTag("ChannelPayPollingObserver", "queryPayResult#ERROR")

                val duration = (System.currentTimeMillis() - startTime)
                // The failure is reported as FAIL before checkStatus decides whether to retry or
                // to close the page.
                pollResult()?.handleResult(
                    StatResultId.FAIL.value, scene, duration.toString(),  viewModel.orderInfo?.payType?:"",  viewModel.orderInfo?.token?:""
                )
                // onFail re-runs the same query with the same scene and registers a new
                // observer each time. onSuccess closes the page, broadcasts the cancel only if the
                // activity still exists, and records a WARN trace.
                pollResult()?.checkStatus(onFail = {
                    queryPayResultOnce(lifecycleOwner, scene)
                }, onSuccess = {
                    val activity = activityRef.get()

                    gotoOutcomes(true)
                    activity?.apply {
                        viewModel.sendCancelBroadcast(activity, viewModel.orderInfo)
                    }

                    val prePayToken = viewModel.orderInfo?.bizExt?.prePayToken ?: ""
                    val partnerOrder = viewModel.orderInfo?.bizExt?.partnerOrder ?: ""
                    val token = viewModel.orderInfo?.bizExt?.processToken ?: ""

                    val map = PaymentTraceRouter.buildTraceMap(
                        order = partnerOrder, prePayToken = prePayToken, processToken = token,
                        outputResult = GsonHolder.toJson(mutableMapOf("response" to it.data?.let { data -> GsonHolder.toJson(data) }
                            .orEmpty())),
                        payType = PaymentTraceRouter.buildPathFromOrderInfo(viewModel.orderInfo),
                        bizNode = BizNode.CHANNEL_CONFIRMATION.value,
                        payBizScene = PayBizScene.FREE_PWD_PAY.value,
                        bizResult = BizResult.WARN.value, bizCode = ChannelResultStatusCodes.CODE_04_000_0010.statusCode,
                        bizErrorMsg = "${it.code}--${it.message}",
                    )
                    PayLogUtil.logEvent("ChannelPayPollingObserver", map)
                    PaymentTraceRouter.uploadChannelPayEnd(map)

                })
            }

            else -> {
            }
        }
    }

    /**
     * 轮询任务查询结果处理
     */
    private fun handleTaskResult(startTime: Long, it: Resource<String>) {
        // Mirrors handleQueryResult, but reports with the fixed scene string "scene" and stops the
        // polling task once a result arrives.
        when (it.status) {
            Status.SUCCESS -> {
                PayLogUtil.logInfoWithTag("ChannelPayPollingObserver", "queryPayResult#SUCCESS")
                val duration = (System.currentTimeMillis() - startTime)
                pollResult()?.handleResult(
                    StatResultId.SUCCESS.value, "scene", duration.toString(),  viewModel.orderInfo?.payType?:"",  viewModel.orderInfo?.token?:""
                )

                val prePayToken = viewModel.orderInfo?.bizExt?.prePayToken ?: ""
                val partnerOrder = viewModel.orderInfo?.bizExt?.partnerOrder ?: ""
                val token = viewModel.orderInfo?.bizExt?.processToken ?: ""

                val map = PaymentTraceRouter.buildTraceMap(
                    order = partnerOrder, prePayToken = prePayToken, processToken = token,
                    outputResult = GsonHolder.toJson(mutableMapOf("response" to it.data?.let { data -> GsonHolder.toJson(data) }
                        .orEmpty())),
                    payType = PaymentTraceRouter.buildPathFromOrderInfo(viewModel.orderInfo),
                    bizNode = BizNode.CHANNEL_CONFIRMATION.value,
                    bizResult = BizResult.SUCCESS.value, bizCode = ChannelResultStatusCodes.CODE_04_000_0013.statusCode,
                    bizErrorMsg = "",
                )
                PayLogUtil.logEvent("ChannelPayPollingObserver", map)
                PaymentTraceRouter.uploadChannelPayEnd(map)

                gotoOutcomesOnce()
                // Polling stops only after navigation has been attempted. A SUCCESS that arrives
                // after outcomesNavigated is already true still stops the task.
                taskObserver()?.onPollingStop()
            }

            Status.ERROR -> {
                PayLogUtil.logInfoWithTag("ChannelPayPollingObserver", "queryPayResult#ERROR")

                val duration = (System.currentTimeMillis() - startTime)
                pollResult()?.handleResult(
                    StatResultId.FAIL.value, "scene", duration.toString(),  viewModel.orderInfo?.payType?:"",  viewModel.orderInfo?.token?:""
                )

                // 仅这两个错误码结束轮询
                val code = ChannelResponseCode.ERROR_CODE_20203
                // Any other error code returns here after the FAIL report, which leaves the
                // polling task running for its next attempt.
                if (code.value != it.code && ChannelResponseCode.ERROR_CODE_20110.value != it.code) {
                    return
                }
                // The order response is cleared, and an error Resource carrying the code and
                // message is posted to result status. toString() turns a null message into the
                // text "null".
                viewModel.orderResponse = null
                viewModel.getResultStatus().value = Resource.errorWithCode(it.code.toString(), it.message.toString(), true)
                taskObserver()?.onPollingStop()

                val prePayToken = viewModel.orderInfo?.bizExt?.prePayToken ?: ""
                val partnerOrder = viewModel.orderInfo?.bizExt?.partnerOrder ?: ""
                val token = viewModel.orderInfo?.bizExt?.processToken ?: ""

                val map = PaymentTraceRouter.buildTraceMap(
                    order = partnerOrder, prePayToken = prePayToken, processToken = token,
                    outputResult = GsonHolder.toJson(mutableMapOf("response" to it.data?.let { data -> GsonHolder.toJson(data) }
                        .orEmpty())),
                    payType = PaymentTraceRouter.buildPathFromOrderInfo(viewModel.orderInfo),
                    bizNode = BizNode.CHANNEL_CONFIRMATION.value,
                    bizResult = BizResult.WARN.value, bizCode = ChannelResultStatusCodes.CODE_04_000_0010.statusCode,
                    bizErrorMsg = "${it.code}--${it.message}",
                )
                PayLogUtil.logEvent("ChannelPayPollingObserver", map)
                PaymentTraceRouter.uploadChannelPayEnd(map)
                PayLogUtil.logWarnWithTag("ChannelPayPollingObserver", "${code.desc} finish query PayResult")
            }

            else -> {
            }
        }
    }

    /**
     * Finishes the activity only if the SoftReference still holds it.
     */
    private fun handleBackgroundPush() {
        activityRef.get()
            ?.finish()
    }

    /**
     * Checks run in this order: expiry, message type, duplicate token, order match. The first one
     * that fails returns with a warning log.
     */
    private fun handlePush(s: String?) {
        // false when the activity has been collected or is below RESUMED, which sends a valid push
        // down the background path.
        val onFont = activityRef.get()
            ?.lifecycle
            ?.currentState
            ?.isAtLeast(Lifecycle.State.RESUMED) ?: false
        PayLogUtil.logDebugWithTag("ChannelPayPollingObserver", "push data:$s  \n onFont:$onFont")

        // JSONObject throws on null or empty input; the exception is caught in pushDataObserver.
        // optString with a null fallback returns null for a missing key.
        val payMsgType = JSONObject(s ?: "").optString("payMsgType", null)
        // Without a fallback, a missing payMsgContent gives an empty string, so the next parse
        // throws and the push is dropped by the catch.
        val payMsgContent = JSONObject(s ?: "").optString("payMsgContent")
        val payReqId = JSONObject(payMsgContent ?: "").optString("payReqId", null)
        val prePayToken = JSONObject(payMsgContent ?: "").optString("prePayToken", null)
        val pushLimitTime = JSONObject(payMsgContent ?: "").optString("pushLimitTime", null)
        val currentTime = System.currentTimeMillis()

        if (pushLimitTime.isNullOrEmpty().not()) {
            // The limit is compared as epoch milliseconds. With a limit of 5000, a current time of
            // 5001 is rejected and 5000 is accepted, because the test is strictly greater.
            val pushLimitTimeLong = pushLimitTime.toLong()
            // 有效时间范围
            if (currentTime > pushLimitTimeLong) {
                PayLogUtil.logWarnWithTag(
                    "ChannelPayPollingObserver", "currentTime:${currentTime}ms" +
                        " pushLimitTime:${pushLimitTimeLong}ms;return"
                )
                return
            }
        }

        // 检查PushMsg类型
        if (!PushMsgType.PAYMENT_RESULT.value.equals(payMsgType, true)) {
            PayLogUtil.logWarnWithTag("ChannelPayPollingObserver", "PushMsgType not match!")
            return
        }

        // 检查是否重复推送
        val checkDuplicatePush = if (!prePayToken.isNullOrEmpty()) {
            !deduplicator.isNewResponse(prePayToken)
        } else {
            true
        }
        PayLogUtil.logInfoWithTag("ChannelPayPollingObserver", "checkDuplicatePush:$checkDuplicatePush")
        if (checkDuplicatePush) {
            PayLogUtil.logWarnWithTag("ChannelPayPollingObserver", "PushMsg duplicate!")
            return
        }

        if (!isPayInfoSame(payReqId, prePayToken)) {
            PayLogUtil.logWarnWithTag("ChannelPayPollingObserver", "diff pay info，not query pay result!")
            return
        }

        // In the foreground, polling stops and the result is shown without finishing the activity.
        // In the background, the outcomes page is started with no activity and the activity is
        // finished.
        if (onFont) {
            taskObserver()?.onPollingStop()
            gotoOutcomesOnce()
        } else {
            PayLogUtil.logWarnWithTag("ChannelPayPollingObserver", "handleBackgroundPush")

            showBackgroundResult(payReqId)
            handleBackgroundPush()
        }
    }

    /**
     * Returns true when either identifier matches the current order and is not empty. A push with
     * a null prePayToken but payReqId "A" matches when viewModel.payReqId is "A". The empty checks
     * stop two null values from counting as a match.
     */
    private fun isPayInfoSame(payReqId: String?, prePayToken: String?): Boolean {
        val bizParamPreTokenEquals = (viewModel.orderInfo?.bizExt?.prePayToken == prePayToken) && !prePayToken.isNullOrEmpty()
        val payInfoEquals = (payReqId == viewModel.payReqId) && !payReqId.isNullOrEmpty()
        return bizParamPreTokenEquals || payInfoEquals
    }
}
