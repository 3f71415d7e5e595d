/*
 * Drives the result-waiting phase of a QR payment screen by listening to the activity lifecycle
 * and to state held in the view model. A payment result can arrive by two routes: server push
 * messages, or pay-result queries started by a polling task, by a cancel, or by a timeout. A push
 * passes four filters before it can end the flow: expiry time, message type, duplicate check, and
 * matching order. Success on either route leads through gotoOutcome, and the outcomeSent flag
 * keeps that exit to a single run. onCreate wires up the LiveData observers and registers the push
 * observer, and onDestroy unregisters the same instance.
 */
package com.oplus.pay.channel.cn.ali.observer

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
import com.oplus.pay.channel.cn.viewmodel.AliQRPayViewModel
import com.oplus.pay.monitor.api.model.BizNode
import com.oplus.pay.monitor.api.model.BizResult
import com.oplus.pay.monitor.api.model.ChannelResultStatusCodes
import com.oplus.pay.monitor.api.model.PayBizScene
import com.oplus.pay.outcomes.OutcomesHelper
import com.oplus.pay.outcomes.OutcomesParam
import com.oplus.pay.platform.sdk.api.PushMsgType
import dedupe.ResponseDeduplicator
import com.oplus.pay.channel.polling.IChannelPollingTaskObserver
import java.lang.ref.SoftReference
import java.util.concurrent.TimeUnit
import org.json.JSONObject
import pay.trace.DradaRelReporter
import json.GsonHolder

/**
 * Every step that touches the activity goes through activityRef.get(). That call can return null,
 * in which case finishing, cancelling or observing is silently skipped.
 */
class ChannelPayPollingObserver(
    private val activityRef: SoftReference<FragmentActivity>,
    private val viewModel: AliQRPayViewModel
) : DefaultLifecycleObserver {

    /**
     * Both the push path and the polling success path call gotoOutcome. This flag makes
     * exitPage(false) run at most once for the life of this observer.
     */
    private var outcomeSent = false

    // 重复推送检测器，60秒内相同数据视为重复
    private val duplicatePushChecker = ResponseDeduplicator(60, TimeUnit.SECONDS)

    /**
     * The handler is wrapped in a catch of Throwable because parsing can throw. A null or
     * malformed message makes JSONObject throw JSONException, and a non-numeric pushLimitTime
     * makes toLong throw NumberFormatException. Such failures are logged instead of escaping into
     * the push dispatcher.
     */
    private val pushDataObserverLazy = lazy {
        object : PayResultObserver {
            override fun onPushData(msg: String?) {
                try {
                    handlePushData(msg)
                } catch (e: Throwable) {
                    PayLogUtil.logErrorWithTag(
                        TAG,
                        "IPushDataObserver#${e.message}"
                    )
                }
            }
        }
    }
    /**
     * A delegated property always returns the one instance held by the lazy. This lets onDestroy
     * remove exactly the object that onCreate added.
     */
    private val pushDataObserver by pushDataObserverLazy

    /**
     * payType and processToken are read only once, on first access, and then kept. orderInfo
     * should therefore be filled before anything first touches this property. When orderInfo is
     * null, both arguments fall back to empty strings.
     */
    private val queryPayResultObserverLazy = lazy {
        ChannelManager.getPollPayResult(
            activityRef,
            viewModel.orderInfo?.payType ?: "",
            viewModel.orderInfo?.bizExt?.processToken ?: "",
            false
        )
    }

    private val queryPayResultObserver by queryPayResultObserverLazy

    /**
     * The lambda passed here is the query action the polling task runs. Each run starts a fresh
     * queryPayResult observation bound to the activity. Nothing is queried when the activity has
     * already been collected.
     */
    private val channelPollingTaskObserverLazy = lazy {
        ChannelManager.createPollingTaskObserver(
            activityRef,
            viewModel.orderInfo?.payType ?: "", viewModel.orderInfo?.bizExt?.processToken ?: "",
            {
                activityRef.get()?.let {
                    // The elapsed time is sent to handleResult as a string of milliseconds. For
                    // example, a reply that arrives 1200 ms after this line is reported as "1200".
                    val startTime = System.currentTimeMillis()
                    viewModel.queryPayResult(viewModel.openChannelParams?.toJson() ?: "")
                        .observe(it) {
                            when (it.status) {
                                Status.SUCCESS -> {
                                    PayLogUtil.logInfoWithTag(TAG, "queryPayResult#SUCCESS")
                                    val endTime = System.currentTimeMillis()
                                    // This path always reports the literal scene "scene", whereas
                                    // queryPayResultAndObserve passes the scene it was given.
                                    queryPayResultObserver?.handleResult(
                                        StatResultId.SUCCESS.value,
                                        "scene", (endTime - startTime).toString(),
                                        viewModel.orderInfo?.payType ?: "",
                                        viewModel.orderInfo?.token ?: ""
                                    )
                                    // The response is serialized to JSON and stored under the key
                                    // "response", and the map is then serialized again. The trace
                                    // payload therefore carries the response as an escaped JSON
                                    // string.
                                    val responseStr = it.data?.let { data ->
                                        GsonHolder.toJson(data)
                                    } ?: ""
                                    val responseMap = mutableMapOf<String, String>()
                                    responseMap["response"] = responseStr
                                    val params = DradaRelReporter.buildTraceMap(
                                        bizNode = BizNode.CHANNEL_CONFIRMATION.value,
                                        bizResult = BizResult.SUCCESS.value,
                                        bizCode = ChannelResultStatusCodes.CODE_04_000_0013.statusCode,
                                        bizErrorMsg = "",
                                        payType = DradaRelReporter.buildProviderPathFromOrder(
                                            viewModel.orderInfo
                                        ),
                                        order = viewModel.orderInfo?.bizExt?.partnerOrder
                                            ?: "",
                                        processToken = viewModel.orderInfo?.bizExt?.processToken
                                            ?: "",
                                        prePayToken = viewModel.orderInfo?.bizExt?.prePayToken
                                            ?: "",
                                        outputResult = GsonHolder.toJson(responseMap)
                                    )
                                    PayLogUtil.logEvent(TAG, params)
                                    DradaRelReporter.reportChannelPayEnd(params)
                                    // The outcome step runs before polling is stopped. A repeated
                                    // success in a later tick only logs a warning, because
                                    // outcomeSent is already set.
                                    gotoOutcome()
                                    channelPollingTaskObserver?.onPollingStop()
                                }

                                Status.ERROR -> {
                                    PayLogUtil.logInfoWithTag(TAG, "queryPayResult#ERROR")
                                    val endTime = System.currentTimeMillis()
                                    queryPayResultObserver?.handleResult(
                                        StatResultId.FAIL.value,
                                        "scene", (endTime - startTime).toString(),
                                        viewModel.orderInfo?.payType ?: "",
                                        viewModel.orderInfo?.token ?: ""
                                    )
                                    // Only these two codes end polling. They also clear
                                    // orderResponse and post an error to payResult with the third
                                    // argument set to true. Any other error only records the
                                    // failure stat and leaves polling running, so the next tick
                                    // queries again.
                                    if (ChannelResponseCode.ERROR_CODE_20203.value == it.code || ChannelResponseCode.ERROR_CODE_20110.value == it.code) {
                                        viewModel.orderResponse = null
                                        viewModel.payResult.value =
                                            Resource.errorWithCode(
                                                it.code.toString(),
                                                it.message.toString(),
                                                true
                                            )
                                        channelPollingTaskObserver?.onPollingStop()
                                        val responseStr = it.data?.let { data ->
                                            GsonHolder.toJson(data)
                                        } ?: ""
                                        val responseMap = mutableMapOf<String, String>()
                                        responseMap["response"] = responseStr
                                        val params = DradaRelReporter.buildTraceMap(
                                            bizNode = BizNode.CHANNEL_CONFIRMATION.value,
                                            bizResult = BizResult.WARN.value,
                                            bizCode = ChannelResultStatusCodes.CODE_04_000_0010.statusCode,
                                            bizErrorMsg = "${it.code}--${it.message}",
                                            payType = DradaRelReporter.buildProviderPathFromOrder(
                                                viewModel.orderInfo
                                            ),
                                            order = viewModel.orderInfo?.bizExt?.partnerOrder
                                                ?: "",
                                            processToken = viewModel.orderInfo?.bizExt?.processToken
                                                ?: "",
                                            prePayToken = viewModel.orderInfo?.bizExt?.prePayToken
                                                ?: "",
                                            outputResult = GsonHolder.toJson(responseMap)
                                        )
                                        PayLogUtil.logEvent(TAG, params)
                                        DradaRelReporter.reportChannelPayEnd(params)
                                        PayLogUtil.logWarnWithTag(
                                            TAG,
                                            ChannelResponseCode.ERROR_CODE_20203.desc + " finish query PayResult"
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
     * The property is typed as nullable, so every start and stop call on it uses safe calls.
     */
    private val channelPollingTaskObserver: IChannelPollingTaskObserver? by channelPollingTaskObserverLazy


    /**
     * exitPage(false) updates the channel state but does not finish the activity here.
     */
    private fun gotoOutcome() {
        if (!outcomeSent) {
            exitPage(false)
            outcomeSent = true
        } else {
            PayLogUtil.logWarnWithTag(TAG, "gotoOutCome executed!")
        }
    }

    /**
     * An outcomes request is built only when orderInfo has a bizExt; otherwise nothing happens. A
     * null payReqId becomes an empty string. startOutcomes receives null in place of an activity
     * because the app is in the background.
     */
    private fun handleBackgroundPush(payReqId: String?) {
        val outcomesParam =
            viewModel.orderInfo?.bizExt?.let {
                OutcomesParam(
                    viewModel.openChannelParams?.channelCode ?: "",
                    it.appPackage ?: "",
                    payReqId ?: "",
                    bizExt = it
                )
            }
        if (outcomesParam != null) {
            OutcomesHelper.startOutcomes(
                null,
                outcomesParam,
                false
            )
            PayLogUtil.logInfoWithTag(TAG, "background handleBackgroundPush: showResult")
        }
    }

    /**
     * The channel state is always updated. The activity is finished only when ext is true, which
     * is the default.
     */
    internal fun exitPage(ext: Boolean = true) {
        // 更新通道状态
        viewModel.updateChannelState(
            viewModel.openChannelParams?.toJson(),
            ext
        )
        if (ext) {
            activityRef.get()?.finish()
        }
    }

    // 查询支付结果
    private fun queryPayResultWithScene(owner: LifecycleOwner, scene: String) {
        // Thin wrapper that gives the retry callback in queryPayResultAndObserve a stable entry
        // point for calling itself again.
        queryPayResultAndObserve(owner, scene)
    }

    /**
     * Each call adds a new observer, tied to owner, on the LiveData returned by queryPayResult.
     * Unlike the polling lambda, a success here does not stop the polling task.
     */
    private fun queryPayResultAndObserve(owner: LifecycleOwner, scene: String) {
        val startTime = System.currentTimeMillis()
        viewModel.queryPayResult(viewModel.openChannelParams?.toJson() ?: "").observe(owner) {
            when (it.status) {
                Status.SUCCESS -> {
                    PayLogUtil.logInfoWithTag(TAG, "queryPayResult#SUCCESS")
                    val endTime = System.currentTimeMillis()
                    queryPayResultObserver?.handleResult(
                        StatResultId.SUCCESS.value,
                        scene, (endTime - startTime).toString(),
                        viewModel.orderInfo?.payType ?: "",
                        viewModel.orderInfo?.token ?: ""
                    )
                    val responseStr = it.data?.let { data ->
                        GsonHolder.toJson(data)
                    } ?: ""
                    val responseMap = mutableMapOf<String, String>()
                    responseMap["response"] = responseStr
                    val params = DradaRelReporter.buildTraceMap(
                        bizNode = BizNode.CHANNEL_CONFIRMATION.value,
                        bizResult = BizResult.SUCCESS.value,
                        bizCode = ChannelResultStatusCodes.CODE_04_000_0013.statusCode,
                        bizErrorMsg = "",
                        payType = DradaRelReporter.buildProviderPathFromOrder(
                            viewModel.orderInfo
                        ),
                        order = viewModel.orderInfo?.bizExt?.partnerOrder ?: "",
                        processToken = viewModel.orderInfo?.bizExt?.processToken ?: "",
                        prePayToken = viewModel.orderInfo?.bizExt?.prePayToken ?: "",
                        outputResult = GsonHolder.toJson(responseMap)
                    )
                    PayLogUtil.logEvent(TAG, params)
                    DradaRelReporter.reportChannelPayEnd(params)
                    // Reaching the outcome through here also sets outcomeSent, so a later push
                    // success will only log a warning.
                    gotoOutcome()
                }

                Status.ERROR -> {
                    PayLogUtil.logInfoWithTag(TAG, "queryPayResult#ERROR")
                    val endTime = System.currentTimeMillis()
                    queryPayResultObserver?.handleResult(
                        StatResultId.FAIL.value,
                        scene, (endTime - startTime).toString(),
                        viewModel.orderInfo?.payType ?: "",
                        viewModel.orderInfo?.token ?: ""
                    )
                    // checkStatus decides between retrying and giving up. onFail re-runs the query
                    // with the same scene. onSuccess exits and finishes the page, cancels the
                    // channel pay for the current order, and reports a WARN trace tagged with the
                    // free-password pay scene.
                    queryPayResultObserver?.checkStatus(onFail = {
                        queryPayResultWithScene(owner, scene)
                    }, onSuccess = {
                        exitPage()
                        activityRef.get()?.let { activity ->
                            viewModel.cancelChannelPay(activity, viewModel.orderInfo)
                        }
                        val responseStr = it.data?.let { data ->
                            GsonHolder.toJson(data)
                        } ?: ""
                        val responseMap = mutableMapOf<String, String>()
                        responseMap["response"] = responseStr
                        val params = DradaRelReporter.buildTraceMap(
                            bizNode = BizNode.CHANNEL_CONFIRMATION.value,
                            payBizScene = PayBizScene.FREE_PWD_PAY.value,
                            bizResult = BizResult.WARN.value,
                            bizCode = ChannelResultStatusCodes.CODE_04_000_0010.statusCode,
                            bizErrorMsg = "${it.code}--${it.message}",
                            payType = DradaRelReporter.buildProviderPathFromOrder(
                                viewModel.orderInfo
                            ),
                            order = viewModel.orderInfo?.bizExt?.partnerOrder ?: "",
                            processToken = viewModel.orderInfo?.bizExt?.processToken ?: "",
                            prePayToken = viewModel.orderInfo?.bizExt?.prePayToken ?: "",
                            outputResult = GsonHolder.toJson(responseMap)
                        )
                        PayLogUtil.logEvent(TAG, params)
                        DradaRelReporter.reportChannelPayEnd(params)
                    })

                }

                else -> {

                }
            }
        }
    }

    /**
     * The prePayToken is checked first and the payReqId second, and each must be non-empty to
     * count as a match. For example, an empty prePayToken with a payReqId equal to
     * viewModel.payReqId returns true. A null payReqId can only match through the token.
     */
    private fun isSamePayInfo(payReqId: String?, prePayToken: String?): Boolean {
        return if (viewModel.orderInfo?.bizExt?.prePayToken == prePayToken && !prePayToken.isNullOrEmpty()) {
            true
        } else payReqId == viewModel.payReqId && !payReqId.isNullOrEmpty()
    }

    /**
     * The timeout callback is registered before the first query, so a query that never settles can
     * still close the page. This path always uses scene "1".
     */
    private fun doChannelPollingAction(owner: LifecycleOwner) {
        queryPayResultObserver?.onTimeout {
            exitPage()
        }
        queryPayResultWithScene(owner, "1")
    }

    override fun onCreate(owner: LifecycleOwner) {
        super.onCreate(owner)
        // The value is reset to null first so that a redelivered true is not handled twice.
        // Polling is stopped before the follow-up query runs. Without a payReqId there is nothing
        // to query, so the activity is simply finished.
        viewModel.payCancelled.observe(owner) {
            if (it == true) {
                viewModel.payCancelled.value = null
                activityRef.get()?.let { activity ->
                    viewModel.notifyTradeCenterSpecialAction(
                        activity,
                        viewModel.orderInfo
                    )
                }
                channelPollingTaskObserver?.onPollingStop()
                if (!TextUtils.isEmpty(viewModel.payReqId)) {
                    doChannelPollingAction(owner)
                } else {
                    activityRef.get()?.finish()
                }
            }
        }
        // true starts polling and false stops it. null, including the null-free initial state of
        // some LiveData, is ignored.
        viewModel.payChecked.observe(owner) {
            PayLogUtil.logDebugWithTag(TAG, "startChannelPoll:$it")
            if (it == true) {
                channelPollingTaskObserver?.onPollingStart()
            } else if (it == false) {
                channelPollingTaskObserver?.onPollingStop()
            }
        }
        // The push observer is registered here and must be removed in onDestroy with the same
        // instance.
        viewModel.addChannelObserver(pushDataObserver)
    }

    private fun handlePushData(msg: String?) {
        val activity = activityRef.get()
        // The app counts as in the foreground only while the activity is at least RESUMED. A
        // collected activity yields false, which sends a matching push down the background path.
        val onFont =
            activity?.lifecycle?.currentState?.isAtLeast(Lifecycle.State.RESUMED) ?: false
        PayLogUtil.logDebugWithTag(TAG, "push data:$msg  \n onFont:$onFont")
        // optString with a null default returns null when the key is missing.
        val payMsgType =
            JSONObject(msg ?: "").optString("payMsgType", null)
        // When payMsgContent is missing, optString returns an empty string. The JSONObject calls
        // that follow then throw, and the wrapper in pushDataObserverLazy catches the error.
        val msgContent = JSONObject(msg ?: "").optString("payMsgContent")
        val payReqId = JSONObject(msgContent ?: "").optString("payReqId", null)
        val prePayToken =
            JSONObject(msgContent ?: "").optString("prePayToken", null)
        val pushLimitTime =
            JSONObject(msgContent ?: "").optString("pushLimitTime", null)
        val currentTimeMillis = System.currentTimeMillis()
        // pushLimitTime is compared with the current epoch time in milliseconds. For example, a
        // limit of 5000 against a current time of 6000 drops the push.
        if (!pushLimitTime.isNullOrEmpty()) {
            val limitTime = pushLimitTime.toLong()
            if (currentTimeMillis > limitTime) {
                PayLogUtil.logWarnWithTag(
                    TAG,
                    "currentTime:$currentTimeMillis" + "ms > pushLimitTime:" + limitTime + "ms return"
                )
                return
            }
        }

        // The type match ignores case, and a null payMsgType never matches.
        if (!PushMsgType.PAYMENT_RESULT.value.equals(payMsgType, true)) {
            PayLogUtil.logWarnWithTag(TAG, "PushMsgType not match!")
            return
        }

        //检测重复推送
        val checkDuplicatePush =
            if (prePayToken.isNullOrEmpty()) true else !duplicatePushChecker.isNewResponse(prePayToken)
        PayLogUtil.logInfoWithTag(TAG, "checkDuplicatePush:$checkDuplicatePush")
        if (checkDuplicatePush) {
            PayLogUtil.logWarnWithTag(TAG, "PushMsg duplicate!")
            return
        }

        // Pushes that pass all the filters but belong to another order are only logged.
        if (isSamePayInfo(payReqId, prePayToken)) {
            if (onFont) {
                PayLogUtil.logWarnWithTag(TAG, "gotoOutCome")
                // Polling is stopped first so that a poll tick arriving just after this one does
                // not start another query.
                channelPollingTaskObserver?.onPollingStop()
                gotoOutcome()
            } else {
                PayLogUtil.logWarnWithTag(
                    TAG,
                    "application in background handleBackgroundPush"
                )
                // In the background, the outcome is started without an activity, and the page is
                // then closed directly.
                handleBackgroundPush(payReqId)
                // 收到 push 后，这里应该主动把页面关闭
                activityRef.get()?.finish()
            }
        } else {
            PayLogUtil.logWarnWithTag(
                TAG,
                "diff pay info，not query pay result!"
            )
        }
    }

    /**
     * Unregisters the push observer added in onCreate, so pushes arriving after destruction are no
     * longer handled.
     */
    override fun onDestroy(owner: LifecycleOwner) {
        super.onDestroy(owner)
        viewModel.removeChannelObserver(pushDataObserver)
    }

    companion object {
        private const val TAG = "ChannelPayPollingObserver"
    }
}
