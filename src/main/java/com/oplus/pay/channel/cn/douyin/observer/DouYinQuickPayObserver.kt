/*
 * Drives one quick-pay attempt for an order across the lifecycle of its hosting activity, and
 * reports each stage as an uploaded trace map. On create it registers a result broadcast receiver,
 * starts watching the view model's loading state so it can poll for the result, and then launches
 * the payment; on destroy it unregisters the receiver. The payment's LiveData result is routed by
 * status into one of these: success reporting, a single fingerprint-to-password retry, several
 * paths that close and cancel, or a generic error toast. Polling and the broadcast receiver run
 * alongside the payment, and either can end the flow, through finishPayFlow or by finishing the
 * activity. The activity is held only through a SoftReference, and every use checks that it is
 * still there.
 */
package com.oplus.pay.channel.cn.douyin.observer

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.text.TextUtils
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import com.oplus.pay.R
import com.oplus.pay.basic.AppContext
import com.oplus.pay.basic.PayLogUtil
import com.oplus.pay.basic.Resource
import com.oplus.pay.basic.Status
import com.oplus.pay.basic.util.ui.ToastUtil
import com.oplus.pay.biz.PassStatus
import com.oplus.pay.channel.ChannelManager
import com.oplus.pay.channel.StatResultId
import com.oplus.pay.channel.cn.douyin.viewmodel.DouYinQuickPayViewModel
import com.oplus.pay.channel.polling.IChannelPollPayResult
import com.oplus.pay.monitor.api.model.BizNode
import com.oplus.pay.monitor.api.model.BizResult
import com.oplus.pay.monitor.api.model.ChannelResultStatusCodes
import com.oplus.pay.monitor.api.model.PayBizScene
import com.oplus.pay.order.model.request.OrderInfo
import com.oplus.pay.outcomes.OutcomesParam
import com.oplus.pay.outcomes.model.OutcomesResponse
import com.oplus.pay.safe.SafeCodeChecker
import com.oplus.pay.subscription.AssetsHelper
import pay.facade.TradeFacade
import json.GsonHolder
import app.log.logTrace
import payment.PayErrorCodes
import app.payment.route.PaymentTraceRouter
import app.widget.ErrorMessageHelper
import java.lang.ref.SoftReference
import java.util.LinkedHashMap
import kotlin.LazyThreadSafetyMode

/**
 * Lifecycle observer bound to one activity and one view model. Besides the two lazily built
 * helpers it keeps no state of its own, and it reads order data from the view model each time it
 * needs it.
 */
class DouYinQuickPayObserver(
    private val activityRef: SoftReference<FragmentActivity>,
    private val quickPayViewModel: DouYinQuickPayViewModel
) :
    DefaultLifecycleObserver {
    /**
     * Built on first access, which happens in the loading-state callback or in queryPayResult, so
     * it gets the pay type and process token that orderInfo holds at that moment; a null order
     * gives two empty strings. The result may be null, and every use goes through a safe call, so
     * without a poller the timeout, result stats and retry check are all skipped.
     */
    private val queryPayResultObserver: IChannelPollPayResult? by lazy {
        ChannelManager.getPollPayResult(
            activityRef,
            quickPayViewModel.orderInfo.value?.payType ?: "",
            quickPayViewModel.orderInfo.value?.bizExt?.processToken ?: "",
            false
        )
    }
    /**
     * Not synchronized, so it must first be touched on one thread. onCreate and onDestroy both
     * read this same instance, which lets the unregister call receive the receiver that was
     * registered. If onCreate never registered it, the access in onDestroy builds it at that
     * point.
     */
    private val outComesReceiver: BroadcastReceiver by lazy(LazyThreadSafetyMode.NONE) {
        AlipayPayResultBroadCast(activityRef, quickPayViewModel)
    }

    override fun onCreate(owner: LifecycleOwner) {
        super.onCreate(owner)
        // Nothing happens if the activity has already been collected or no order is present; in
        // those cases no receiver is registered and no payment starts.
        activityRef.get()?.run {
            quickPayViewModel.orderInfo.value?.let {
                // The receiver and the loading-state watcher are set up before doQuickPay, so a
                // result broadcast or a loading change caused by the payment is already being
                // observed.
                quickPayViewModel.registerOutcomesReceiver(
                    this,
                    outComesReceiver
                )
                // 开始轮询
                startChannelPayResultPolling(this)
                // An unset verify flag means the first attempt uses fingerprint mode (true), and
                // an unset cancel flag means this is not a restart (false).
                val currentFingerType = quickPayViewModel.verifyFlag.value ?: true
                val reStart = quickPayViewModel.cancelFlag.value ?: false
                // The loading callback passed on is a no-op lambda wrapped in a SoftReference.
                doQuickPay(this, it, reStart, owner, currentFingerType, SoftReference(fun(isReplenishSuccess: Boolean) {}))
            }
        }
    }

    override fun onDestroy(owner: LifecycleOwner) {
        super.onDestroy(owner)
        activityRef.get()?.run {
            // Unregisters the same lazily held receiver; this is skipped if the activity is
            // already gone.
            quickPayViewModel.unregisterQuickPayReceiver(this, outComesReceiver)
            // Resets the channel loading state with an empty value and true as this observer goes
            // away.
            quickPayViewModel.setChannelLoading("", true)
        }
    }

    /**
     * Starts one payment attempt and routes its result. defaultFingerPay selects fingerprint mode.
     * On a fingerprint failure that may fall back, the method calls itself with defaultFingerPay
     * false; deviceDown needs defaultFingerPay true, so the nested call can never fall back again,
     * and at most two attempts run per chain. Each call adds a new observer, tied to owner, on a
     * fresh LiveData from payWithLoading.
     */
    private fun doQuickPay(
        activity: FragmentActivity,
        orderInfo: OrderInfo,
        reStart: Boolean,
        owner: LifecycleOwner,
        defaultFingerPay: Boolean,
        loadingTypeFunc: SoftReference<(Boolean) -> Unit>
    ) {
        PayLogUtil.logDebug("doQuickPay")
        // Every trace map here is built the same way: partner order, pre-pay token (empty if null)
        // and process token from the order, a JSON object holding the partner code, and a fixed
        // node and scene. Only the result, status code and error text change between stages. This
        // one marks the channel pay start and is uploaded before the payment request is made.
        quickPayViewModel.orderInfo.value?.run {
            val prePayToken = bizExt.prePayToken ?: ""
            val partnerCode = bizExt.partnerCode
            val bizNodes = BizNode.CHANNEL_CONFIRMATION.value
            val bizScene = PayBizScene.FREE_PWD_PAY.value
            val bizResult = BizResult.SUCCESS.value
            val statusCode = ChannelResultStatusCodes.CODE_04_000_0000.statusCode
            val traceMap = PaymentTraceRouter.buildTraceMap(
                order = bizExt.partnerOrder,
                prePayToken = prePayToken,
                processToken = bizExt.processToken,
                outputResult = GsonHolder.toJson(LinkedHashMap<String, Any?>().apply {
                    put("partnerCode", partnerCode)
                }),
                payType = PaymentTraceRouter.buildPathFromOrderInfo(this),
                bizNode = bizNodes,
                payBizScene = bizScene,
                bizResult = bizResult,
                bizCode = statusCode,
                bizErrorMsg = ""
            )
            // Each trace point both logs the map locally and uploads it.
            PayLogUtil.logTrace("DouYinQuickPayObserver", traceMap)
            PaymentTraceRouter.uploadChannelPayStart(traceMap)
        }
        // Runs the payment with the order's contract type and observes the result while owner is
        // active.
        quickPayViewModel.payWithLoading(
            activity, orderInfo,
            reStart, defaultFingerPay, orderInfo.bizExt.contractType, loadingTypeFunc
        ).observe(owner) { resource ->
            when (resource?.status) {
                // Uploads a pay-end trace with a success result. A replenish intent is sent only
                // when the result carries data.
                Status.SUCCESS -> {
                    quickPayViewModel.orderInfo.value?.run {
                        val prePayToken = bizExt.prePayToken ?: ""
                        val partnerCode = bizExt.partnerCode
                        val bizNodes = BizNode.CHANNEL_CONFIRMATION.value
                        val bizScene = PayBizScene.FREE_PWD_PAY.value
                        val bizResult = BizResult.SUCCESS.value
                        val statusCode = ChannelResultStatusCodes.CODE_04_000_0013.statusCode
                        val traceMap = PaymentTraceRouter.buildTraceMap(
                            order = bizExt.partnerOrder,
                            prePayToken = prePayToken,
                            processToken = bizExt.processToken,
                            outputResult = GsonHolder.toJson(LinkedHashMap<String, Any?>().apply {
                                put("partnerCode", partnerCode)
                            }),
                            payType = PaymentTraceRouter.buildPathFromOrderInfo(this),
                            bizNode = bizNodes,
                            payBizScene = bizScene,
                            bizResult = bizResult,
                            bizCode = statusCode,
                            bizErrorMsg = ""
                        )
                        PayLogUtil.logTrace("DouYinQuickPayObserver", traceMap)
                        PaymentTraceRouter.uploadChannelPayEnd(traceMap)
                    }
                    PayLogUtil.logInfoWithTag("DouYinQuickPayObserver", "orderPay SUCCESS finish")
                    resource.data?.let { quickPayViewModel.sendReplenishIntent(activity, it, orderInfo) }
                }
                // The checks below run in a fixed order, and most end with a return, so the first
                // match decides the outcome. For example, a code that is both a reset-pass scene
                // and a failure code takes only the reset-pass path.
                Status.ERROR -> {
                    // fingerprint pay failed in a way that allows falling back to password pay
                    val deviceDown = defaultFingerPay && !SafeCodeChecker.isFingerPayDowngradeRestart(resource.code)
                    // Joined as code--message; a null code or message appears as the text null.
                    val codeMsg = "${resource.code}--${resource.message}"
                    quickPayViewModel.orderInfo.value?.run {
                        val prePayToken = bizExt.prePayToken ?: ""
                        val partnerCode = bizExt.partnerCode
                        val bizNodes = BizNode.CHANNEL_CONFIRMATION.value
                        val bizScene = PayBizScene.FREE_PWD_PAY.value
                        val bizResult = BizResult.WARN.value
                        val statusCode = ChannelResultStatusCodes.CODE_04_000_0002.statusCode
                        val traceMap = PaymentTraceRouter.buildTraceMap(
                            order = bizExt.partnerOrder,
                            prePayToken = prePayToken,
                            processToken = bizExt.processToken,
                            outputResult = GsonHolder.toJson(LinkedHashMap<String, Any?>().apply {
                                put("partnerCode", partnerCode)
                            }),
                            payType = PaymentTraceRouter.buildPathFromOrderInfo(this),
                            bizNode = bizNodes,
                            payBizScene = bizScene,
                            bizResult = bizResult,
                            bizCode = statusCode,
                            bizErrorMsg = codeMsg
                        )
                        // The trace is built in every case but sent only when there is no
                        // fallback. The fallback path uploads its own trace, with a different
                        // status code, after the retry starts. The upload here happens before the
                        // early-return branches below, so those cases are traced too.
                        if (!deviceDown) {
                            PayLogUtil.logTrace("DouYinQuickPayObserver", traceMap)
                            PaymentTraceRouter.uploadChannelPayEnd(traceMap)
                        }

                    }
                    PayLogUtil.logErrorWithTag(
                        "DouYinQuickPayObserver",
                        "doQuickPay#  code:${resource.code} msg:${resource.message}"
                    )
                    // Leaves everything as it is: no close, no cancel, no toast. A null code is
                    // checked as an empty string, as in the checks that follow.
                    if (SafeCodeChecker.isResetPassPayDismiss(resource.code ?: "")) {
                        PayLogUtil.logInfoWithTag(
                            "DouYinQuickPayObserver",
                            "resetPass cancel or error return and dismissLoading"
                        )
                        return@observe
                    }
                    // Closes the activity and cancels the channel pay without showing a toast.
                    if (SafeCodeChecker.isResetPassPayScene(resource.code ?: "")) {
                        finishPayFlow()
                        quickPayViewModel.sendCancelChannelPay(
                            activity,
                            quickPayViewModel.orderInfo.value,
                            true
                        )
                        return@observe
                    }
                    // startPayment is tried only when the assets check fails for this code. The
                    // sixth argument is "0" when the order has no token and "1" otherwise. If it
                    // returns true, the flow is closed but the activity is kept; if false, the
                    // remaining checks still run.
                    if (!AssetsHelper.checkAssetsAvailable(resource.code)) {
                        if (quickPayViewModel.startPayment(
                                activity,
                                resource.code,
                                resource.message,
                                orderInfo,
                                if (orderInfo.token.isNullOrEmpty()) "0" else "1",
                                true
                            )
                        ) {
                            finishPayFlow(false)
                            quickPayViewModel.sendCancelChannelPay(
                                activity,
                                quickPayViewModel.orderInfo.value,
                                true
                            )
                            return@observe
                        }
                    }
                    // A code matched by isSuccessCode shows the low-balance toast, asks for the
                    // pay type list to be refreshed, then closes and cancels.
                    if (TradeFacade.isSuccessCode(resource.code ?: "")) {
                        ToastUtil.showToast(
                            AppContext.getGlobalContext().getString(
                                R.string.opay_paysub_low_banlance
                            )
                        )
                        quickPayViewModel.sendFreshPayType(
                            orderInfo.bizExt.processToken,
                            orderInfo.payType,
                            orderInfo.bindId
                        )
                        finishPayFlow()
                        quickPayViewModel.sendCancelChannelPay(
                            activity,
                            quickPayViewModel.orderInfo.value,
                            true
                        )
                        return@observe
                    }
                    // The same steps as the previous branch, but with the quick-pay failure toast.
                    if (TradeFacade.isFailureCode(resource.code ?: "")) {
                        ToastUtil.showToast(
                            AppContext.getGlobalContext().getString(
                                R.string.opay_channel_quick_pay_fail
                            )
                        )
                        quickPayViewModel.sendFreshPayType(
                            orderInfo.bizExt.processToken,
                            orderInfo.payType,
                            orderInfo.bindId
                        )
                        finishPayFlow()
                        quickPayViewModel.sendCancelChannelPay(
                            activity,
                            quickPayViewModel.orderInfo.value,
                            true
                        )
                        return@observe
                    }
                    // Fallback: reports the fingerprint result, restarts the payment in password
                    // mode, records the switch in verifyFlag and uploads a switch trace.
                    if (deviceDown) {
                        quickPayViewModel.onPayResult(
                            resource.code ?: "", resource.message ?: "",
                            orderInfo.bizExt.processToken,
                            orderInfo.bizExt.partnerOrder
                        )
                        PayLogUtil.logErrorWithTag("DouYinQuickPayObserver", "switch to pass ")
                        // The nested call uploads its own pay-start trace and adds a second
                        // observer. verifyFlag is written only after the nested attempt has been
                        // started.
                        doQuickPay(activity, orderInfo, reStart, owner, false, loadingTypeFunc)
                        quickPayViewModel.verifyFlag.value = false
                        quickPayViewModel.orderInfo.value?.run {
                            val prePayToken = bizExt.prePayToken ?: ""
                            val partnerCode = bizExt.partnerCode
                            val bizNodes = BizNode.CHANNEL_CONFIRMATION.value
                            val bizScene = PayBizScene.FREE_PWD_PAY.value
                            val bizResult = BizResult.WARN.value
                            val statusCode = ChannelResultStatusCodes.CODE_04_000_0009.statusCode
                            val traceMap = PaymentTraceRouter.buildTraceMap(
                                order = bizExt.partnerOrder,
                                prePayToken = prePayToken,
                                processToken = bizExt.processToken,
                                outputResult = GsonHolder.toJson(LinkedHashMap<String, Any?>().apply {
                                    put("partnerCode", partnerCode)
                                }),
                                payType = PaymentTraceRouter.buildPathFromOrderInfo(this),
                                bizNode = bizNodes,
                                payBizScene = bizScene,
                                bizResult = bizResult,
                                bizCode = statusCode,
                                bizErrorMsg = codeMsg
                            )
                            PayLogUtil.logTrace("DouYinQuickPayObserver", traceMap)
                            PaymentTraceRouter.uploadChannelPayEnd(traceMap)

                        }
                        return@observe
                    }
                    // A frozen status is mapped to a fixed code before the toast lookup; any other
                    // code, null included, is passed through unchanged.
                    val code = if (resource.code == PassStatus.FROZEN.type)
                        "40109" else resource.code
                    ErrorMessageHelper.showErrorToast(code, resource.message, PayErrorCodes.getCodes())
                    // When the safe-center check passes, the toast is the only action and the flow
                    // stays open.
                    if (SafeCodeChecker.isSafeCenterPassed(resource.code)) {
                        return@observe
                    }
                    // Every other error refreshes the pay type list, closes the activity and
                    // cancels the channel pay.
                    quickPayViewModel.sendFreshPayType(
                        orderInfo.bizExt.processToken,
                        orderInfo.payType,
                        orderInfo.bindId
                    )
                    finishPayFlow()
                    quickPayViewModel.sendCancelChannelPay(
                        activity,
                        quickPayViewModel.orderInfo.value,
                        true
                    )
                }
                // The first two checks return early when true. Only a partner-supported match
                // uploads a trace, closes and cancels. A code that matches none of the three does
                // nothing.
                Status.LOADING -> {
                    if (quickPayViewModel.checkPayEnabled(resource.code)) {
                        return@observe
                    }
                    if (quickPayViewModel.checkPayAvailable(resource.code)) {
                        return@observe
                    }
                    if (quickPayViewModel.checkPartnerSupported(resource.code)) {
                        quickPayViewModel.orderInfo.value?.run {
                            val prePayToken = bizExt.prePayToken ?: ""
                            val partnerCode = bizExt.partnerCode
                            val bizNodes = BizNode.CHANNEL_CONFIRMATION.value
                            val bizScene = PayBizScene.FREE_PWD_PAY.value
                            val bizResult = BizResult.WARN.value
                            val statusCode = ChannelResultStatusCodes.CODE_04_000_0005.statusCode
                            val traceMap = PaymentTraceRouter.buildTraceMap(
                                order = bizExt.partnerOrder,
                                prePayToken = prePayToken,
                                processToken = bizExt.processToken,
                                outputResult = GsonHolder.toJson(LinkedHashMap<String, Any?>().apply {
                                    put("partnerCode", partnerCode)
                                }),
                                payType = PaymentTraceRouter.buildPathFromOrderInfo(this),
                                bizNode = bizNodes,
                                payBizScene = bizScene,
                                bizResult = bizResult,
                                bizCode = statusCode,
                                bizErrorMsg = ""
                            )
                            PayLogUtil.logTrace("DouYinQuickPayObserver", traceMap)
                            PaymentTraceRouter.uploadChannelPayEnd(traceMap)
                        }
                        finishPayFlow()
                        quickPayViewModel.sendCancelChannelPay(
                            activity,
                            quickPayViewModel.orderInfo.value,
                            true
                        )
                    }
                }
                else -> {}
            }

        }
    }

    /**
     * Reports the current open-channel params as JSON (null if unset) together with both flags,
     * then finishes the activity only when finishActivity is true. Callers use the defaults to
     * close everything, (false) to keep the activity after startPayment took over, and (false,
     * false) after a successful poll.
     */
    private fun finishPayFlow(finishActivity: Boolean = true, goToAssets: Boolean = true) {
        val params = quickPayViewModel.openChannelParams.value
        quickPayViewModel.updateChannelStatus(
            params?.toJson(),
            finishActivity, goToAssets
        )
        if (finishActivity) {
            activityRef.get()?.finish()
        }
    }

    private fun startChannelPayResultPolling(owner: LifecycleOwner) {
        // Each true emission sets a timeout handler that closes the flow, and schedules one query
        // on the window's decor view after 1000 ms with scene "1". False or null emissions do
        // nothing. If the activity is gone at that moment, no query is scheduled.
        quickPayViewModel.loadingState.observe(owner) {
            if (it == true) {
                queryPayResultObserver?.onTimeout { finishPayFlow() }
                activityRef.get()?.window?.decorView?.postDelayed({
                    queryPayResult(owner, "1")
                }, 1000L)
            }

        }
    }

    /**
     * Asks once for the pay result and handles the answer; startTime measures the elapsed
     * milliseconds reported to the poller. A success uploads the end trace and closes the flow
     * without finishing the activity or going to assets. An error whose data carries a toast shows
     * that toast and closes. Any other error is handed to the poller's checkStatus.
     */
    private fun queryPayResult(owner: LifecycleOwner, scene: String) {
        val startTime = System.currentTimeMillis()
        quickPayViewModel.queryPayResult(quickPayViewModel.openChannelParams.value)
            .observe(owner) { resource: Resource<String> ->
                when (resource.status) {
                    Status.SUCCESS -> {
                        quickPayViewModel.orderInfo.value?.run {
                            val prePayToken = bizExt.prePayToken ?: ""
                            val partnerCode = bizExt.partnerCode
                            val bizNodes = BizNode.CHANNEL_CONFIRMATION.value
                            val bizScene = PayBizScene.FREE_PWD_PAY.value
                            val bizResult = BizResult.SUCCESS.value
                            val statusCode = ChannelResultStatusCodes.CODE_04_000_0013.statusCode
                            val traceMap = PaymentTraceRouter.buildTraceMap(
                                order = bizExt.partnerOrder,
                                prePayToken = prePayToken,
                                processToken = bizExt.processToken,
                                outputResult = GsonHolder.toJson(LinkedHashMap<String, Any?>().apply {
                                    put("partnerCode", partnerCode)
                                    // LinkedHashMap keeps insertion order, so partnerCode comes
                                    // before scene in the output.
                                    put("scene", scene)
                                }),
                                payType = PaymentTraceRouter.buildPathFromOrderInfo(this),
                                bizNode = bizNodes,
                                payBizScene = bizScene,
                                bizResult = bizResult,
                                bizCode = statusCode,
                                bizErrorMsg = ""
                            )
                            PayLogUtil.logTrace("DouYinQuickPayObserver", traceMap)
                            PaymentTraceRouter.uploadChannelPayEnd(traceMap)
                        }
                        PayLogUtil.logInfoWithTag("DouYinQuickPayObserver", "queryPayResult#SUCCESS")
                        val costTime = System.currentTimeMillis() - startTime
                        // Reports success with the elapsed time, pay type and token; each is empty
                        // if the order is missing.
                        queryPayResultObserver?.handleResult(
                            StatResultId.SUCCESS.value, scene,
                            costTime.toString(), quickPayViewModel.orderInfo.value?.payType ?: "",
                            quickPayViewModel.orderInfo.value?.token ?: ""
                        )
                        finishPayFlow(false, false)
                    }
                    Status.ERROR -> {
                        val bizErrorMsg = "${resource.code}--${resource.message}"
                        PayLogUtil.logInfoWithTag("DouYinQuickPayObserver", "queryPayResult#ERROR")
                        val costTime = System.currentTimeMillis() - startTime
                        queryPayResultObserver?.handleResult(
                            StatResultId.FAIL.value, scene,
                            costTime.toString(), quickPayViewModel.orderInfo.value?.payType ?: "",
                            quickPayViewModel.orderInfo.value?.token ?: ""
                        )
                        // The error data is read as an OutcomesResponse. A parse error is logged
                        // and leaves data null, which falls through to checkStatus, just as null
                        // data or an empty toast does.
                        val json = resource.data
                        if (json != null) {
                            var data: OutcomesResponse? = null
                            try {
                                data = GsonHolder.gson.fromJson(json, OutcomesResponse::class.java)
                            } catch (e: Exception) {
                                PayLogUtil.logError(e.message)
                            }
                            val toast = data?.toast
                            // A server toast ends polling here: it is shown and reported as a
                            // failure, and the flow is closed and cancelled before the trace is
                            // uploaded.
                            if (!TextUtils.isEmpty(toast)) {
                                ToastUtil.showToast(toast)
                                quickPayViewModel.reportPayStatus(
                                    quickPayViewModel.orderInfo.value?.payType ?: "",
                                    "",
                                    quickPayViewModel.payReqId.value ?: "",
                                    StatResultId.FAIL.value,
                                    toast, scene, quickPayViewModel.orderInfo.value?.bizExt
                                )
                                finishPayFlow()
                                activityRef.get()?.run {
                                    quickPayViewModel.sendCancelChannelPay(
                                        this,
                                        quickPayViewModel.orderInfo.value
                                    )
                                }
                                quickPayViewModel.orderInfo.value?.run {
                                    val prePayToken = bizExt.prePayToken ?: ""
                                    val partnerCode = bizExt.partnerCode
                                    val bizNodes = BizNode.CHANNEL_CONFIRMATION.value
                                    val bizScene = PayBizScene.FREE_PWD_PAY.value
                                    val bizResult = BizResult.WARN.value
                                    val statusCode = ChannelResultStatusCodes.CODE_04_000_0010.statusCode
                                    val traceMap = PaymentTraceRouter.buildTraceMap(
                                        order = bizExt.partnerOrder,
                                        prePayToken = prePayToken,
                                        processToken = bizExt.processToken,
                                        outputResult = GsonHolder.toJson(LinkedHashMap<String, Any?>().apply {
                                            put("partnerCode", partnerCode)
                                            put("scene", scene)
                                        }),
                                        payType = PaymentTraceRouter.buildPathFromOrderInfo(this),
                                        bizNode = bizNodes,
                                        payBizScene = bizScene,
                                        bizResult = bizResult,
                                        bizCode = statusCode,
                                        bizErrorMsg = bizErrorMsg
                                    )
                                    PayLogUtil.logTrace("DouYinQuickPayObserver", traceMap)
                                    PaymentTraceRouter.uploadChannelPayEnd(traceMap)
                                }
                                return@observe
                            }
                        }
                        // The first lambda queries again with the same scene and adds a fresh
                        // observer each time. The trailing one closes the flow, cancels, and
                        // uploads the same status-code trace as the toast path.
                        queryPayResultObserver?.checkStatus({ queryPayResult(owner, scene) }) {
                            finishPayFlow()
                            activityRef.get()?.let {
                                quickPayViewModel.sendCancelChannelPay(
                                    it,
                                    quickPayViewModel.orderInfo.value
                                )
                            }
                            quickPayViewModel.orderInfo.value?.run {
                                val prePayToken = bizExt.prePayToken ?: ""
                                val partnerCode = bizExt.partnerCode
                                val bizNodes = BizNode.CHANNEL_CONFIRMATION.value
                                val bizScene = PayBizScene.FREE_PWD_PAY.value
                                val bizResult = BizResult.WARN.value
                                val statusCode = ChannelResultStatusCodes.CODE_04_000_0010.statusCode
                                val traceMap = PaymentTraceRouter.buildTraceMap(
                                    order = bizExt.partnerOrder,
                                    prePayToken = prePayToken,
                                    processToken = bizExt.processToken,
                                    outputResult = GsonHolder.toJson(LinkedHashMap<String, Any?>().apply {
                                        put("partnerCode", partnerCode)
                                        put("scene", scene)
                                    }),
                                    payType = PaymentTraceRouter.buildPathFromOrderInfo(this),
                                    bizNode = bizNodes,
                                    payBizScene = bizScene,
                                    bizResult = bizResult,
                                    bizCode = statusCode,
                                    bizErrorMsg = bizErrorMsg
                                )
                                PayLogUtil.logTrace("DouYinQuickPayObserver", traceMap)
                                PaymentTraceRouter.uploadChannelPayEnd(traceMap)
                            }
                        }
                    }
                    else -> {}
                }
            }
    }

    /**
     * Finishes the activity when an outcome broadcast belongs to this payment. The outcome arrives
     * as a serializable extra; anything that is not an OutcomesParam leaves the token and order
     * null.
     */
    class AlipayPayResultBroadCast(
        _ref: SoftReference<FragmentActivity>,
        private val viewModel: DouYinQuickPayViewModel
    ) : BroadcastReceiver() {
        private val activityRef = _ref

        override fun onReceive(context: Context?, intent: Intent?) {
            if (intent != null) {
                PayLogUtil.logInfoWithTag("DouYinQuickPayObserver", "PayResultBroadCast")
                val outcomesParam = intent.getSerializableExtra("com.oplus.pay.extra.outcomes")
                val payParam = outcomesParam as? OutcomesParam
                val processToken = payParam?.bizExt?.processToken
                val payOrder = payParam?.payOrder
                when {
                    // With no pay request id, the broadcast is matched by process token against
                    // quickPayToken. For example, with payReqId null and equal tokens, the
                    // activity finishes.
                    TextUtils.isEmpty(viewModel.payReqId.value) -> {
                        if (viewModel.quickPayToken.value == processToken) {
                            PayLogUtil.logInfoWithTag("DouYinQuickPayObserver", "PayResultBroadCast processToken case ")
                            finishPayActivity()
                        }
                    }
                    // Reached only when payReqId is non-empty; the broadcast's payOrder must then
                    // equal it exactly.
                    payOrder == viewModel.payReqId.value -> {
                        PayLogUtil.logInfoWithTag("DouYinQuickPayObserver", "PayResultBroadCast payRequestId case ")
                        finishPayActivity()
                    }
                }
            }
        }

        /**
         * overridePendingTransition(0, 0) removes the closing animation. Nothing happens if the
         * activity is already gone.
         */
        private fun finishPayActivity() {
            activityRef.get()?.apply {
                finish()
                overridePendingTransition(0, 0)
            }
        }

    }
}
