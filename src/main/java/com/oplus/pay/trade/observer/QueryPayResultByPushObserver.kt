/*
 * Turns a pushed payment-result message into a result screen for the current cashier activity. The
 * activity's lifecycle drives the flow: onCreate registers a push listener with the view model,
 * and onDestroy removes it. Each push is dropped unless it is unexpired, of the payment-result
 * type, not a native-pay scene, not a repeat, and about this order. If the activity is resumed,
 * the result is queried and then shown. Otherwise a country-level config flag decides whether the
 * result is shown without an activity, and each background decision is uploaded as a trace event.
 */
package com.oplus.pay.trade.observer

import android.content.res.Configuration
import androidx.activity.ComponentActivity
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.oplus.pay.basic.AppContext
import com.oplus.pay.basic.PayLogUtil
import com.oplus.pay.basic.Resource
import com.oplus.pay.basic.Status
import com.oplus.pay.basic.util.device.DeviceInfoHelper
import com.oplus.pay.biz.PaymentScene
import com.oplus.pay.biz.ScreenType
import com.oplus.pay.config.ConfigHelper
import com.oplus.pay.monitor.api.model.BizKeyType
import com.oplus.pay.monitor.api.model.BizNode
import com.oplus.pay.monitor.api.model.BizResult
import com.oplus.pay.monitor.api.model.TransactionResultStatusCodes
import com.oplus.pay.outcomes.OutcomesHelper
import com.oplus.pay.outcomes.OutcomesParam
import com.oplus.pay.platform.sdk.api.PushMsgType
import com.oplus.pay.trade.model.PayRequest
import com.oplus.pay.trade.viewmodel.QueryPayResultByPushViewModel
import com.platform.usercenter.trace.rumtime.AutoTrace
import dedupe.ResponseDeduplicator
import app.analytics.CashierEvents
import up.TradeTraceIdHelper
import observer.PayResultObserver
import java.lang.ref.SoftReference
import java.util.concurrent.TimeUnit
import org.json.JSONObject

/**
 * 透传消息支付结果页观察者
 *
 * 创建观察者
 *
 * @param activityRef 依附的 Activity 引用，用于生命周期感知和 ViewModel 获取
 * @param payRequest 支付请求数据，包含 prePayToken 等支付信息
 * @param payRequestIdProvider 支付请求 ID 提供者
 * @param actualAmountProvider 实付金额提供者
 */
class QueryPayResultByPushObserver(
    private val activityRef: SoftReference<ComponentActivity>,
    private val payRequest: PayRequest,
    private val payRequestIdProvider: () -> String,
    private val actualAmountProvider: () -> String
) : DefaultLifecycleObserver {

    companion object {
        private const val TAG = "TradeQueryPayResultByPushObserver"
        /**
         * Repeat window in seconds for the deduplicator, which is keyed by prePayToken.
         */
        private const val PUSH_DURATION = 25L
    }

    /**
     * 懒加载透传支付结果查询 ViewModel
     */
    private val viewModel by lazy(LazyThreadSafetyMode.NONE) {
        // Resolved on first use and then cached, so if the activity has already been collected at
        // that moment this stays null for the observer's lifetime. The NONE mode means it must
        // only be touched from one thread.
        activityRef.run { get()?.let { ViewModelProvider(it)[QueryPayResultByPushViewModel::class.java] } }
    }

    /**
     * 响应去重检查器
     */
    private val duplicatePushChecker = ResponseDeduplicator(PUSH_DURATION, TimeUnit.SECONDS)

    /**
     * 透传推送数据观察者
     */
    private val pushDataObserver: PayResultObserver? by lazy {
        // runCatching matters here because JSONObject throws on a null or malformed payload, and
        // toLong throws on a non-numeric pushLimitTime. Such pushes are logged and ignored instead
        // of crashing the caller.
        object : PayResultObserver {
            override fun onPushData(pushData: String?) {
                runCatching {
                    handlePushMessage(pushData)
                }.onFailure {
                    PayLogUtil.logErrorWithTag(
                        TAG,
                        "IPushDataObserver#${it.message}",
                    )
                }
            }
        }
    }

    /**
     * 获取屏幕类型（全屏 或 跨屏）
     *
     * @return 屏幕类型字符串
     */
    private fun getScreenType(): String {
        // Cross-screen only when the activity is landscape and the device is large-screen. A
        // collected activity gives a null orientation and falls back to full screen.
        return if ((activityRef.get()?.resources?.configuration?.orientation == Configuration.ORIENTATION_LANDSCAPE)
            && DeviceInfoHelper.isLargeScreen(AppContext.getAppContext())
        ) {
            ScreenType.ACROSSSCREEN.type
        } else {
            ScreenType.FULLSCREEN.type
        }
    }

    /**
     * 处理入口：透传消息
     *
     * 前景 / 后台逻辑分离
     */
    private fun handlePushMessage(pushData: String?) {
        // A collected activity counts as not in front, which routes the push to the background
        // branch.
        val isOnFront = activityRef.get()?.lifecycle?.currentState?.isAtLeast(Lifecycle.State.RESUMED) ?: false
        PayLogUtil.logDebugWithTag(TAG, "push data:$pushData  \n onFont:$isOnFront")
        // optString with a null fallback yields null for absent keys. payMsgContent has no
        // fallback, so an absent value becomes an empty string and the next parse throws.
        val payMsgType = JSONObject(pushData ?: "").optString("payMsgType", null)
        val payMsgContent = JSONObject(pushData ?: "").optString("payMsgContent")
        val payReqId = JSONObject(payMsgContent ?: "").optString("payReqId", null)
        val prePayToken = JSONObject(payMsgContent ?: "").optString("prePayToken", null)
        val paymentScene = JSONObject(payMsgContent ?: "").optString("paymentScene", null)
        val pushLimitTime = JSONObject(payMsgContent ?: "").optString("pushLimitTime", null)
        val currentTime = System.currentTimeMillis()

        // An absent or empty limit becomes the current time, so the expiry check below passes. For
        // example, with currentTime 5000 and pushLimitTime "4000" the push is dropped, while
        // "6000" keeps it.
        val pushLimitTimeValue =
            if (!pushLimitTime.isNullOrEmpty()) pushLimitTime?.toLong() ?: currentTime else currentTime
        // 超过推送有效期则丢弃
        if (currentTime > pushLimitTimeValue) {
            PayLogUtil.logWarnWithTag(
                TAG,
                "currentTime:${currentTime}ms pushLimitTime:${pushLimitTimeValue}ms;return"
            )
            return
        }
        // payMsgType 目前只接收结果的消息
        if (!PushMsgType.PAYMENT_RESULT.value.equals(payMsgType, true)) {
            PayLogUtil.logWarnWithTag(TAG, "PushMsgType not match!")
            return
        }
        if (paymentScene == PaymentScene.NATIVE_PAY.type) {
            PayLogUtil.logWarnWithTag(TAG, "TradeCenterActivity NATIVE_PAY return")
            return
        }
        // 没有 prePayToken 或已处理过的 prePayToken 均视为重复推送
        val isDuplicatePush = if (!prePayToken.isNullOrEmpty()) {
            !duplicatePushChecker.isNewResponse(prePayToken)
        } else true
        PayLogUtil.logInfoWithTag(TAG, "checkDuplicatePush:$isDuplicatePush")
        when {
            isDuplicatePush -> {
                PayLogUtil.logWarnWithTag(TAG, "PushMsg duplicate!")
                return
            }

            // Runs only after the duplicate check, so it always receives a non-empty token.
            !isSamePayInfo(payReqId = payReqId, prePayToken = prePayToken) -> {
                PayLogUtil.logWarnWithTag(TAG, "diff pay info\uff0cnot query pay result!")
                return
            }
            // 接收当前消息的时候，如果验证通过，可以接收，如果不通过，就直接拒绝。
            isOnFront -> {
                PayLogUtil.logInfoWithTag(TAG, "application ront querypayment results")
                // The query is asynchronous, so the foreground state is checked again when the
                // result arrives. If the activity has left RESUMED by then, the three-argument
                // startOutcomes with false is used.
                queryPrePayResult(payReqId) { outcomesParam ->
                    activityRef.get()?.let { activity ->
                        val stillOnFront = activity.lifecycle.currentState.isAtLeast(Lifecycle.State.RESUMED)
                        PayLogUtil.logInfoWithTag(TAG, "stillOnFront:$stillOnFront")
                        if (stillOnFront) {
                            PayLogUtil.logInfoWithTag(TAG, "OnFront showResult true")
                            OutcomesHelper.startOutcomes(
                                activity,
                                outcomesParam
                            )
                        } else {
                            OutcomesHelper.startOutcomes(
                                activity,
                                outcomesParam,
                                false
                            )
                            PayLogUtil.logWarnWithTag(TAG, "OnBackGround showResult false")
                        }
                    }
                }
            }

            else -> {
                PayLogUtil.logWarnWithTag(TAG, "handleBackgroundPush")
                // A missing config gives null, which the == true comparison turns into false, so
                // background pushes are ignored unless the flag is explicitly set.
                val isDealBackPush = ConfigHelper.getBizConfig(
                    ConfigHelper.buildCacheKey(
                        "",
                        payRequest.mCountryCode ?: "",
                        ""
                    )
                )?.isDealBackPush == true
                if (!isDealBackPush) {
                    reportPushEvent(
                        payReqId,
                        prePayToken,
                        "false",
                        "false",
                        TransactionResultStatusCodes.CODE_05_004_0005
                    )
                    PayLogUtil.logWarnWithTag(TAG, "isDealBackPush return")
                    return
                }
                // Reported before showing, so a handled background push produces this report plus
                // one more from showBackgroundResult.
                reportPushEvent(
                    payReqId,
                    prePayToken,
                    "true",
                    "false",
                    TransactionResultStatusCodes.CODE_05_004_0005
                )
                showBackgroundResult(payReqId, prePayToken)
            }
        }
    }

    /**
     * 校验支付信息是否一致
     *
     */
    private fun isSamePayInfo(
        payReqId: String?,
        prePayToken: String?
    ): Boolean {
        // Either identifier alone is enough. For example, a different token but a payReqId equal
        // to payRequestIdProvider() still matches, while two empty values never match.
        return (payRequest.prePayToken == prePayToken && !prePayToken.isNullOrEmpty())
                || (payReqId == payRequestIdProvider() && !payReqId.isNullOrEmpty())
    }

    /**
     * 查询支付结果
     *
     * 根据生命周期状态选择 observe 或 observeForever 监听查询结果
     */
    private fun queryPrePayResult(
        payReqId: String?,
        outcomesParamCallback: (outcomesParam: OutcomesParam) -> Unit
    ) {
        // Without a live activity nothing is queried and the callback never runs.
        activityRef.get()?.let { activity ->
            val currentState = activity.lifecycle.currentState
            val screenType = getScreenType()
            PayLogUtil.logInfoWithTag(
                TAG,
                "doQueryPrePayResult#screenType:$screenType payReqId=$payReqId currentState=$currentState"
            )
            // outcomesParam is null when the view model is unavailable. It is still passed to the
            // query, and a null value later suppresses the callback.
            val outcomesParam =
                viewModel?.buildOutcomesParam(
                    "",
                    payReqId ?: "",
                    payRequest,
                    screenType,
                    actualAmountProvider()
                )
            val dataFlow = viewModel?.queryPrePayResult(
                outcomesParam = outcomesParam,
                payType = "",
                payOrder = ""
            )
            when {
                // At STARTED or above the activity owns the subscription, so LiveData delivers
                // only while it is active and drops the observer on destroy.
                currentState.isAtLeast(Lifecycle.State.STARTED) -> {
                    dataFlow?.observe(activity) {
                        handleQueryResultStatus(it, outcomesParam, outcomesParamCallback)
                    }
                }

                else -> {
                    PayLogUtil.logWarnWithTag(
                        TAG,
                        "doQueryPrePayResult#(currentState=$currentState),observeForever"
                    )
                    // Below STARTED a lifecycle-bound observer would receive nothing, so a forever
                    // observer is used. It removes itself after the first value it gets, whatever
                    // its status.
                    val foreverObserver = object : Observer<Resource<*>> {
                        override fun onChanged(value: Resource<*>) {
                            handleQueryResultStatus(value, outcomesParam, outcomesParamCallback)
                            dataFlow?.removeObserver(this)
                            PayLogUtil.logDebugWithTag(TAG, "doQueryPrePayResult#observeForever remove")
                        }
                    }
                    dataFlow?.observeForever(foreverObserver)
                }
            }
        }
    }

    /**
     * 上报透传消息埋点事件
     *
     */
    private fun reportPushEvent(
        payReqId: String,
        prePayToken: String,
        isDealBackPush: String,
        paramsIsEmpty: String,
        statusCodes: TransactionResultStatusCodes
    ) {
        // The trace id falls back to "empty". The business result is always recorded as success,
        // while the code and message come from statusCodes.
        val paramMap = mutableMapOf<String, String>()
        paramMap[BizKeyType.KEY_TRACE_ID.value] = TradeTraceIdHelper.getTradeTraceId() ?: "empty"
        paramMap[BizKeyType.KEY_BIZ_NODE.value] = BizNode.TRANSACTION_RESULT.value
        paramMap[BizKeyType.KEY_BIZ_RESULT.value] = BizResult.SUCCESS.value
        paramMap[BizKeyType.KEY_BIZ_CODE.value] = statusCodes.statusCode
        paramMap["payReqId"] = payReqId
        paramMap["isDealBackPush"] = isDealBackPush
        paramMap["paramsIsEmpty"] = paramsIsEmpty
        paramMap[BizKeyType.KEY_PRE_TOKEN.value] = prePayToken
        paramMap[BizKeyType.KEY_BIZ_ERROR_MSG.value] = statusCodes.desc
        uploadTrace(paramMap)
    }

    /**
     * 后台展示透传消息支付结果
     *
     */
    private fun showBackgroundResult(payReqId: String?, prePayToken: String?) {
        // Runs only in the background branch and passes no activity to startOutcomes.
        val screenType = getScreenType()
        val outcomesParam = viewModel?.buildOutcomesParam(
            "",
            payReqId ?: "",
            payRequest,
            screenType,
            actualAmountProvider()
        )
        // The paramsIsEmpty field records whether the view model could build the parameters ("not
        // null") or not ("null"). Only the non-null case shows a result.
        outcomesParam?.also {
            reportPushEvent(
                payReqId ?: "",
                prePayToken ?: "",
                "true",
                "not null",
                TransactionResultStatusCodes.CODE_05_004_0005
            )
            OutcomesHelper.startOutcomes(null, it, false)
            PayLogUtil.logInfoWithTag(TAG, "handleBackgroundPush: showResult")
        } ?: run {
            reportPushEvent(
                payReqId ?: "",
                prePayToken ?: "",
                "true",
                "null",
                TransactionResultStatusCodes.CODE_05_004_0005
            )
        }
    }

    /**
     * 处理查询结果,成功、失败
     *
     */
    private fun handleQueryResultStatus(
        resource: Resource<*>,
        outcomesParam: OutcomesParam?,
        outcomesParamCallback: (outcomesParam: OutcomesParam) -> Unit
    ) {
        // Only SUCCESS with built parameters reaches the callback. ERROR is logged, and any other
        // status is ignored.
        when (resource.status) {
            Status.SUCCESS -> {
                PayLogUtil.logInfoWithTag(TAG, "queryPayResult#SUCCESS")
                if (outcomesParam != null) {
                    PayLogUtil.logInfoWithTag(TAG, "queryPayResult#")
                    outcomesParamCallback(outcomesParam)
                }
            }

            Status.ERROR -> {
                PayLogUtil.logErrorWithTag(TAG, "queryPayResult#ERROR:${resource.code}")
            }

            else -> {
            }
        }
    }

    /**
     * Pairs with onDestroy: the push listener is registered here and removed there. This observer
     * must be added to the lifecycle before creation completes for pushes to be received.
     */
    override fun onCreate(owner: LifecycleOwner) {
        super.onCreate(owner)
        pushDataObserver?.let {
            viewModel?.addObserver(it)
        }
    }

    /**
     * This override and the ones below only call the interface defaults and add no behaviour.
     */
    override fun onPause(owner: LifecycleOwner) {
        super.onPause(owner)
    }

    override fun onStart(owner: LifecycleOwner) {
        super.onStart(owner)
    }

    override fun onResume(owner: LifecycleOwner) {
        super.onResume(owner)
    }

    override fun onStop(owner: LifecycleOwner) {
        super.onStop(owner)
    }

    /**
     * 生命周期：销毁时清理资源
     *
     */
    override fun onDestroy(owner: LifecycleOwner) {
        super.onDestroy(owner)
        // Must use the same listener instance that onCreate registered, which the lazy property
        // guarantees.
        pushDataObserver?.let {
            viewModel?.removeObserver(it)
        }
    }

    /**
     * Absent map keys are sent as empty strings. Any exception from building or uploading the
     * event is logged and swallowed, so tracing cannot interrupt push handling.
     */
    fun uploadTrace(
        buildCommonMap: Map<String, String>
    ) {
        try {
            AutoTrace.get().upload(
                CashierEvents.buildCashierBackgroundPushParams(
                    traceId = buildCommonMap[BizKeyType.KEY_TRACE_ID.value] ?: "",
                    bizNode = buildCommonMap[BizKeyType.KEY_BIZ_NODE.value] ?: "",
                    payReqId = buildCommonMap["payReqId"] ?: "",
                    prePayToken = buildCommonMap[BizKeyType.KEY_PRE_TOKEN.value] ?: "",
                    isDealBackPush = buildCommonMap["isDealBackPush"] ?: "",
                    paramsIsEmpty = buildCommonMap["paramsIsEmpty"] ?: "",
                    bizResult = buildCommonMap[BizKeyType.KEY_BIZ_RESULT.value] ?: "",
                    bizCode = buildCommonMap[BizKeyType.KEY_BIZ_CODE.value] ?: "",
                    bizErrorMsg = buildCommonMap[BizKeyType.KEY_BIZ_ERROR_MSG.value] ?: "",
                )
            )
        } catch (e: Exception) {
            PayLogUtil.logErrorWithTag(TAG, "eventIdCashierPushBackground error: ${e.message}")
        }
    }
}
