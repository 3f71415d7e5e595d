/*
 * Tracks a QR-code channel payment until its result is known, tied to the host activity's
 * lifecycle. On create it observes the view model's cancel and replenish LiveData and registers a
 * push listener. A replenish value of true or false starts or stops a polling task whose callback
 * queries the pay result. A cancel with a known payReqId starts a direct query that can retry
 * through checkStatus. Pushes are checked for expiry, type, duplicate prePayToken and order match,
 * then either stop polling and show the outcome or launch it directly and finish the activity;
 * every success path goes through gotoOutcomeOnce.
 */
package com.oplus.pay.channel.cn.wx.ui.observer

import android.text.TextUtils
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import com.oplus.pay.basic.PayLogUtil
import com.oplus.pay.basic.Resource
import com.oplus.pay.basic.Status
import com.oplus.pay.channel.ChannelManager
import com.oplus.pay.channel.ChannelResponseCode
import com.oplus.pay.channel.StatResultId
import com.oplus.pay.channel.cn.wx.viewmodel.WxQRPayViewModel
import com.oplus.pay.channel.polling.IChannelPollPayResult
import com.oplus.pay.channel.polling.IChannelPollingTaskObserver
import com.oplus.pay.monitor.api.model.BizNode
import com.oplus.pay.monitor.api.model.BizResult
import com.oplus.pay.monitor.api.model.ChannelResultStatusCodes
import com.oplus.pay.monitor.api.model.PayBizScene
import com.oplus.pay.outcomes.OutcomesHelper
import com.oplus.pay.outcomes.OutcomesParam
import com.oplus.pay.platform.sdk.api.PushMsgType
import dedupe.ResponseDeduplicator
import java.lang.ref.SoftReference
import java.util.concurrent.TimeUnit
import json.GsonHolder
import app.log.logEvent
import org.json.JSONObject
import observer.PayResultObserver
import app.pay.trace.DradaRelHelper

/**
 * 微信扫码支付轮询观察者
 */
class ChannelPayPollingObserver(
    private val activityRef: SoftReference<FragmentActivity>,
    private val viewModel: WxQRPayViewModel
) : DefaultLifecycleObserver {

    /**
     * Remembers prePayTokens from pushes for 60 seconds, so a push repeating a token seen within
     * that window is dropped by handlePushData.
     */
    private val duplicateTokenSet: ResponseDeduplicator =
        ResponseDeduplicator(60L, TimeUnit.SECONDS)
    /**
     * Set after the first gotoOutcome(false) and never reset, so later successes from polling,
     * direct query or push only log a warning.
     */
    private var outCome = false

    /**
     * Built on first use from the order's payType and processToken, with empty strings when
     * orderInfo or bizExt is null. It records per-query timing stats, holds the timeout handler
     * and decides retry versus give-up in checkStatus.
     */
    private val queryPayResultObserver: IChannelPollPayResult? by lazy {
        ChannelManager.getPollPayResult(
            activityRef, viewModel.orderInfo?.payType ?: "",
            viewModel.orderInfo?.bizExt?.processToken ?: "",
            false
        )
    }

    /**
     * Wraps handlePushData in runCatching, so a malformed push only logs the exception message.
     * Examples are null data (JSONObject("") throws) or a non-numeric pushLimitTime (toLong
     * throws).
     */
    private val pushDataObserver: PayResultObserver? by lazy {
        object : PayResultObserver {
            override fun onPushData(data: String?) {
                runCatching {
                    handlePushData(data)
                }.onFailure {
                    PayLogUtil.logErrorWithTag(
                        TAG,
                        "IPushDataObserver#${it.message}"
                    )
                }
            }
        }
    }
    /**
     * The lambda given here is the query action of the polling task. It does nothing once the
     * soft-referenced activity is reclaimed, and each run observes a fresh queryPayResult LiveData
     * with the activity as owner.
     */
    private val channelPollingTaskObserver: IChannelPollingTaskObserver? by lazy {
        ChannelManager.createPollingTaskObserver(
            activityRef, viewModel.orderInfo?.payType ?: "",
            viewModel.orderInfo?.bizExt?.processToken ?: "",
            {
                activityRef.get()?.let {
                    // Start time for the elapsed value passed to handleResult; for example, start
                    // 1000 and end 1350 report "350".
                    val start = System.currentTimeMillis()
                    viewModel.queryPayResult(
                        viewModel.openChannelParams?.toJson() ?: ""
                    ).observe(it) { result ->
                        when (result.status) {
                            // Polling success records CODE_04_000_0013, while the direct query
                            // path records CODE_04_000_0000, so traces show which path confirmed
                            // the payment.
                            Status.SUCCESS -> {
                                PayLogUtil.logInfoWithTag(
                                    TAG,
                                    "queryPayResult#SUCCESS"
                                )
                                val end = System.currentTimeMillis()
                                queryPayResultObserver?.handleResult(
                                    StatResultId.SUCCESS.value,
                                    "scene",
                                    "${end - start}",
                                    viewModel.orderInfo?.payType ?: "",
                                    viewModel.orderInfo?.token ?: ""
                                )
                                // Trace fields fall back to empty strings when orderInfo or bizExt
                                // is missing; the response body is serialized to JSON and then
                                // nested as a string under "response".
                                val traceMap = DradaRelHelper.buildTraceParams(
                                    order = viewModel.orderInfo?.bizExt?.partnerOrder
                                        ?: "",
                                    prePayToken = viewModel.orderInfo?.bizExt?.prePayToken ?: "",
                                    processToken = viewModel.orderInfo?.bizExt?.processToken
                                        ?: "",
                                    bizNode = BizNode.CHANNEL_CONFIRMATION.value,
                                    bizResult = BizResult.SUCCESS.value,
                                    bizCode = ChannelResultStatusCodes.CODE_04_000_0013.statusCode,
                                    payType = DradaRelHelper.buildOrderPath(viewModel.orderInfo),
                                    bizErrorMsg = "",
                                    outputResult = GsonHolder.toJson(
                                        mutableMapOf(
                                            "response" to (
                                                result.data?.let { data ->
                                                    GsonHolder.toJson(data)
                                                } ?: ""
                                                )
                                        )
                                    )
                                )
                                PayLogUtil.logEvent(TAG, traceMap)
                                DradaRelHelper.uploadChannelPayEnd(traceMap)
                                // Polling stops before the outcome is shown, so no further ticks
                                // fire queries after the result is known.
                                channelPollingTaskObserver?.onPollingStop()
                                gotoOutcomeOnce()
                            }
                            // Only codes 20203 and 20110 end polling; any other error just records
                            // the failure and leaves the polling task to query again.
                            Status.ERROR -> {
                                PayLogUtil.logInfoWithTag(
                                    TAG,
                                    "queryPayResult#ERROR"
                                )
                                queryPayResultObserver?.handleResult(
                                    StatResultId.FAIL.value,
                                    "scene",
                                    "${System.currentTimeMillis() - start}",
                                    viewModel.orderInfo?.payType ?: "",
                                    viewModel.orderInfo?.token ?: ""
                                )
                                if (ChannelResponseCode.ERROR_CODE_20203.value == result.code ||
                                    ChannelResponseCode.ERROR_CODE_20110.value == result.code
                                ) {
                                    // Clears the cached order response and publishes the error
                                    // code and message through payResultLiveData to whoever
                                    // observes the payment result.
                                    viewModel.orderResponse = null
                                    viewModel.payResultLiveData.value = Resource.errorWithCode(
                                        result.code.toString(),
                                        result.message.toString(),
                                        true
                                    )
                                    channelPollingTaskObserver?.onPollingStop()
                                    val traceMap = DradaRelHelper.buildTraceParams(
                                        order = viewModel.orderInfo?.bizExt?.partnerOrder
                                            ?: "",
                                        prePayToken = viewModel.orderInfo?.bizExt?.prePayToken
                                            ?: "",
                                        processToken = viewModel.orderInfo?.bizExt?.processToken
                                            ?: "",
                                        bizNode = BizNode.CHANNEL_CONFIRMATION.value,
                                        bizResult = BizResult.WARN.value,
                                        bizCode = ChannelResultStatusCodes.CODE_04_000_0010.statusCode,
                                        payType = DradaRelHelper.buildOrderPath(viewModel.orderInfo),
                                        bizErrorMsg = "${result.code}--${result.message}",
                                        outputResult = GsonHolder.toJson(
                                            mutableMapOf(
                                                "response" to (
                                                    result.data?.let { data ->
                                                        GsonHolder.toJson(data)
                                                    } ?: ""
                                                    )
                                            )
                                        )
                                    )
                                    PayLogUtil.logEvent(TAG, traceMap)
                                    DradaRelHelper.uploadChannelPayEnd(traceMap)
                                    PayLogUtil.logWarnWithTag(
                                        TAG,
                                        "${ChannelResponseCode.ERROR_CODE_20203.desc} finish query PayResult"
                                    )
                                }
                            }
                            else -> {
                            }
                        }
                    }
                }
            }
        )
    }

    /**
     * 展示支付结果
     */
    private fun gotoOutcomeOnce() {
        // Guards gotoOutcome(false) with the outCome flag. This matters because polling, direct
        // query and a foreground push can each report success for the same payment.
        if (!outCome) {
            gotoOutcome(false)
            outCome = true
        } else {
            PayLogUtil.logWarnWithTag(
                TAG,
                "gotoOutCome executed!"
            )
        }
    }

    /**
     * 页面不在前台时收到支付结果推送，直接展示支付结果
     */
    private fun showBackgroundResult(payReqId: String?) {
        // Used only when the activity is not resumed. Outcome params are built only when both
        // orderInfo and bizExt exist; otherwise nothing is launched or logged. A null payReqId
        // becomes an empty string.
        val orderInfo = viewModel.orderInfo
        val bizExt = orderInfo?.bizExt
        val outComeParams = if (orderInfo != null && bizExt != null) {
            OutcomesParam(
                viewModel.openChannelParams?.channelCode ?: "",
                bizExt.appPackage.orEmpty(),
                payReqId.orEmpty(),
                bizExt = bizExt
            )
        } else {
            null
        }
        // Passes null instead of the activity as the first argument to startOutcomes.
        outComeParams?.let { params ->
            OutcomesHelper.startOutcomes(
                null,
                params,
                false
            )
            PayLogUtil.logInfoWithTag(
                TAG,
                "handleBackgroundPush: showResult"
            )
        }
    }

    /**
     * 跳转结果页面
     */
    private fun gotoOutcome(byCancel: Boolean) {
        // notifyCancel runs on both paths with the byCancel flag passed through; only the cancel
        // path finishes the activity here.
        viewModel.notifyCancel(viewModel.openChannelParams?.toJson(), byCancel)

        if (byCancel) {
            activityRef.get()?.finish()
        }
    }

    /**
     * 开始轮询查询
     */
    private fun doChannelPollingAction(lifecycleOwner: LifecycleOwner) {
        // The timeout handler takes the cancel route, which notifies with byCancel true and
        // finishes the activity. The first query then runs with scene "1".
        queryPayResultObserver?.let { result ->
            result.onTimeout {
                gotoOutcome(true)
            }
        }
        queryPayResult(lifecycleOwner, "1")
    }

    /**
     * Each call creates and observes a new LiveData with the given owner. The scene string is
     * carried unchanged into timing stats and into any retry.
     */
    private fun queryPayResult(lifecycleOwner: LifecycleOwner, scene: String) {
        val start = System.currentTimeMillis()
        viewModel.queryPayResult(viewModel.openChannelParams?.toJson() ?: "")
            .observe(lifecycleOwner) { result ->
                when (result.status) {
                    Status.SUCCESS -> {
                        PayLogUtil.logInfoWithTag(
                            TAG,
                            "queryPayResult#SUCCESS"
                        )
                        val end = System.currentTimeMillis()
                        // Elapsed milliseconds are measured from this call's own start, so each
                        // retry reports its own duration rather than the total.
                        queryPayResultObserver?.handleResult(
                            StatResultId.SUCCESS.value,
                            scene,
                            "${end - start}",
                            viewModel.orderInfo?.payType ?: "",
                            viewModel.orderInfo?.token ?: ""
                        )
                        val traceMap = DradaRelHelper.buildTraceParams(
                            order = viewModel.orderInfo?.bizExt?.partnerOrder
                                ?: "",
                            prePayToken = viewModel.orderInfo?.bizExt?.prePayToken ?: "",
                            processToken = viewModel.orderInfo?.bizExt?.processToken ?: "",
                            bizNode = BizNode.CHANNEL_CONFIRMATION.value,
                            bizResult = BizResult.SUCCESS.value,
                            bizCode = ChannelResultStatusCodes.CODE_04_000_0000.statusCode,
                            payType = DradaRelHelper.buildOrderPath(viewModel.orderInfo),
                            bizErrorMsg = "",
                            outputResult = GsonHolder.toJson(
                                mutableMapOf(
                                    "response" to
                                        (result.data?.let { GsonHolder.toJson(it) } ?: "")
                                )
                            )
                        )
                        PayLogUtil.logEvent(TAG, traceMap)
                        DradaRelHelper.uploadChannelPayEnd(traceMap)
                        gotoOutcomeOnce()
                    }
                    Status.ERROR -> {
                        PayLogUtil.logInfoWithTag(
                            TAG,
                            "queryPayResult#ERROR"
                        )
                        queryPayResultObserver?.handleResult(
                            StatResultId.FAIL.value,
                            scene,
                            "${System.currentTimeMillis() - start}",
                            viewModel.orderInfo?.payType ?: "",
                            viewModel.orderInfo?.token ?: ""

                        )
                        // checkStatus gets two callbacks, and queryPayResultObserver decides which
                        // one runs. The first re-queries with the same scene as a new observation.
                        // The second gives up: it notifies and finishes, broadcasts a cancel for
                        // the order and uploads a WARN trace.
                        queryPayResultObserver?.checkStatus({
                            queryPayResult(lifecycleOwner, scene)
                        }, {
                            gotoOutcome(true)
                            // The cancel broadcast is sent only if the soft-referenced activity
                            // still exists; it is used as the context.
                            activityRef.get()?.let {
                                viewModel.sendCancelBroadcast(
                                    it,
                                    viewModel.orderInfo
                                )
                            }
                            val traceMap = DradaRelHelper.buildTraceParams(
                                order = viewModel.orderInfo?.bizExt?.partnerOrder
                                    ?: "",
                                prePayToken = viewModel.orderInfo?.bizExt?.prePayToken ?: "",
                                processToken = viewModel.orderInfo?.bizExt?.processToken ?: "",
                                bizNode = BizNode.CHANNEL_CONFIRMATION.value,
                                payBizScene = PayBizScene.FREE_PWD_PAY.value,
                                bizResult = BizResult.WARN.value,
                                bizCode = ChannelResultStatusCodes.CODE_04_000_0010.statusCode,
                                payType = DradaRelHelper.buildOrderPath(viewModel.orderInfo),
                                bizErrorMsg = "${result.code}--${result.message}",
                                outputResult = GsonHolder.toJson(
                                    mutableMapOf<String, String>(
                                        "response" to
                                            (result.data?.let { GsonHolder.toJson(it) } ?: "")
                                    )
                                )
                            )
                            PayLogUtil.logEvent(TAG, traceMap)
                            DradaRelHelper.uploadChannelPayEnd(traceMap)
                        })
                    }
                    else -> {
                    }
                }
            }
    }

    private fun handlePushData(data: String?) {
        // Treated as foreground only when the activity is at least RESUMED; a reclaimed activity
        // counts as background.
        val isOnFont = activityRef.get()?.lifecycle?.currentState?.isAtLeast(Lifecycle.State.RESUMED)
            ?: false
        PayLogUtil.logDebugWithTag(
            TAG,
            "push data:$data  \n onFont:$isOnFont"
        )
        // payMsgContent is itself a JSON string parsed separately; optString with a null fallback
        // yields null for missing keys, which the later emptiness checks rely on.
        val payMsgType = JSONObject(data.orEmpty()).optString(PUSH_MSG_TYPE, null)
        val pushPayMsg = JSONObject(data.orEmpty()).optString("payMsgContent")
        val pushPayReqId = JSONObject(pushPayMsg.orEmpty()).optString(PUSH_PAY_REQ_ID, null)
        val pushPrePayToken = JSONObject(pushPayMsg.orEmpty()).optString(PUSH_PREPAY_TOKEN, null)
        val pushLimitTime = JSONObject(pushPayMsg.orEmpty()).optString(PUSH_LIMIT_TIME, null)
        val currentTime = System.currentTimeMillis()
        // pushLimitTime is compared as epoch milliseconds against now; for example, a limit of
        // 1000 with a current time of 1001 drops the push. A missing or empty limit skips this
        // check.
        if (!pushLimitTime.isNullOrEmpty()) {
            val limitTime = pushLimitTime.toLong()
            if (currentTime > limitTime) {
                PayLogUtil.logWarnWithTag(
                    TAG,
                    "currentTime:${currentTime}ms pushLimitTime:${limitTime}ms;" +
                        "return"
                )
                return
            }
        }
        // The type is compared ignoring case; a missing type (null) never matches, so the push is
        // dropped.
        if (!PushMsgType.PAYMENT_RESULT.value.equals(payMsgType, true)) {
            PayLogUtil.logWarnWithTag(
                TAG,
                "PushMsgType not match!"
            )
            return
        }
        // A push without prePayToken counts as a duplicate and is always dropped. With a token,
        // the first sighting passes and a repeat within 60 seconds is rejected. The token is
        // recorded before the order-match check, so tokens from other orders are remembered too.
        val checkDuplicatePush = if (!pushPrePayToken.isNullOrEmpty()) {
            !duplicateTokenSet.isNewResponse(pushPrePayToken)
        } else {
            true
        }

        PayLogUtil.logInfoWithTag(
            TAG,
            "checkDuplicatePush:$checkDuplicatePush"
        )
        if (checkDuplicatePush) {
            PayLogUtil.logWarnWithTag(
                TAG,
                "PushMsg duplicate!"
            )
            return
        }
        // Only pushes for this order may end the flow; see isSamePayInfo for the matching rule.
        val isSamePayInfo = isSamePayInfo(payReqId = pushPayReqId, prePayToken = pushPrePayToken)
        if (!isSamePayInfo) {
            PayLogUtil.logWarnWithTag(
                TAG,
                "diff pay info，not query pay result!"
            )
            return
        }

        // In the foreground, polling is stopped and the normal outcome path runs once. In the
        // background, the outcome screen is launched directly and this activity is finished.
        if (isOnFont) {
            channelPollingTaskObserver?.onPollingStop()
            gotoOutcomeOnce()
        } else {
            PayLogUtil.logWarnWithTag(
                TAG,
                "handleBackgroundPush"
            )
            showBackgroundResult(pushPayReqId)
            activityRef.get()?.finish()
        }
    }

    /**
     * Matches if a non-empty push prePayToken equals the order's, or a non-empty push payReqId
     * equals viewModel.payReqId; two nulls never match. The local pushPrePayToken holds the
     * order's own token.
     */
    private fun isSamePayInfo(payReqId: String?, prePayToken: String?): Boolean {
        val pushPrePayToken = viewModel.orderInfo?.bizExt?.prePayToken
        return (pushPrePayToken == prePayToken && !prePayToken.isNullOrEmpty()) ||
            (payReqId == viewModel.payReqId && !payReqId.isNullOrEmpty())
    }

    override fun onCreate(owner: LifecycleOwner) {
        super.onCreate(owner)
        // After handling true, cancelResult is reset to null, because LiveData replays its latest
        // value to new observers and the same cancel would otherwise be handled again.
        viewModel.cancelResult.observe(owner) {
            if (it == true) {
                viewModel.cancelResult.value = null
                channelPollingTaskObserver?.onPollingStop()
                // With a payReqId there is a payment to confirm, so a direct query with timeout
                // starts; without one, the activity just finishes.
                if (!TextUtils.isEmpty(viewModel.payReqId)) {
                    doChannelPollingAction(owner)
                } else {
                    activityRef.get()?.finish()
                }
            }
        }

        viewModel.replenishResult.observe(owner) {
            PayLogUtil.logDebugWithTag(
                TAG,
                "startChannelPoll:$it"
            )
            // true starts polling and false stops it; null is ignored.
            if (it == true) {
                channelPollingTaskObserver?.onPollingStart()
            } else if (it == false) {
                channelPollingTaskObserver?.onPollingStop()
            }
        }
        // Registered here and removed in onDestroy, so pushes are handled only while the owner
        // lives.
        pushDataObserver?.let {
            viewModel.addObserver(it)
        }
    }

    override fun onDestroy(owner: LifecycleOwner) {
        super.onDestroy(owner)
        pushDataObserver?.let {
            viewModel.removeObserver(it)
        }
    }

    /**
     * Key names read from the push JSON: PUSH_MSG_TYPE at top level, the others inside
     * payMsgContent.
     */
    companion object {
        private const val TAG = "ChannelPayPollingObserver"
        private const val PUSH_MSG_TYPE = "payMsgType"
        private const val PUSH_PAY_REQ_ID = "payReqId"
        private const val PUSH_PREPAY_TOKEN = "prePayToken"
        private const val PUSH_LIMIT_TIME = "pushLimitTime"
    }
}
