/*
 * Runs a one-tap channel payment for a FragmentActivity and closes the activity once a result is
 * known. onCreate registers a receiver that finishes the activity when an outcome broadcast
 * matches the current payment. It then arms result polling on the view model's loading flag and
 * starts the payment through doQuickPay. doQuickPay sends payment errors to close-out, to a single
 * retry with defaultFingerPay false, or to toasts, while queryPayResult either reports success or
 * retries through the poll helper. Terminal paths meet in resetQuickPay, usually followed by a
 * cancel broadcast and a DradaRelReporter trace, and onDestroy unregisters the receiver.
 */
package com.oplus.pay.channel.cn.unipay.observer

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.text.TextUtils
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import com.google.gson.reflect.TypeToken
import com.oplus.pay.R
import com.oplus.pay.basic.AppContext
import com.oplus.pay.basic.PayLogUtil
import com.oplus.pay.basic.Status
import com.oplus.pay.basic.util.ui.ToastUtil
import com.oplus.pay.biz.PassStatus
import com.oplus.pay.channel.ChannelManager
import com.oplus.pay.channel.StatResultId
import com.oplus.pay.channel.cn.unipay.viewmodel.UnionPayQuickPayViewModel
import com.oplus.pay.monitor.api.model.BizNode
import com.oplus.pay.monitor.api.model.BizResult
import com.oplus.pay.monitor.api.model.ChannelResultStatusCodes
import com.oplus.pay.monitor.api.model.PayBizScene
import com.oplus.pay.order.model.request.OrderInfo
import com.oplus.pay.outcomes.OutcomesParam
import com.oplus.pay.outcomes.model.OutcomesResponse
import com.oplus.pay.safe.SafeCodeChecker
import com.oplus.pay.subscription.AssetsHelper
import json.GsonHolder
import app.log.logEvent
import payment.PayErrorCodes
import pay.trace6.DradaRelReporter
import pay.facade.TradeFacade
import app.widget.ErrorMessageHelper
import java.lang.ref.SoftReference

/**
 * Every use of the activity goes through activityRef.get() and is skipped when the reference has
 * been cleared, so a collected activity just means less work rather than a crash. The view model
 * holds the shared state: order info, pay request id, open-channel params and the loading flag are
 * read from its LiveData values at the moment each branch runs.
 */
internal class UnionPayQuickPayObserver(
    private val activityRef: SoftReference<FragmentActivity>,
    private val quickPayViewModel: UnionPayQuickPayViewModel
) : DefaultLifecycleObserver {

    /**
     * Finishes the activity when an outcome broadcast belongs to the current payment. It is
     * registered in onCreate and removed in onDestroy through the view model, always as the single
     * outComesReceiver instance of the enclosing observer.
     */
    class AlipayPayResultBroadCast(
        private val _ref: SoftReference<FragmentActivity>,
        private val viewModel: UnionPayQuickPayViewModel,
    ) : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            intent?.let {
                PayLogUtil.logInfoWithTag(TAG, "PayResultBroadCast")
                // A missing extra, or one of another type, gives null through the safe cast, and
                // then both keys read below are null.
                val param = it.getSerializableExtra("com.oplus.pay.extra.outcomes")
                    as? OutcomesParam
                val returnCode: String? = param?.bizExt?.processToken
                val payRequestId: String? = param?.payOrder

                // TextUtils.isEmpty treats null and "" alike. Without a pay request id, the match
                // falls back to comparing the broadcast's processToken with the view model's
                // return code. Kotlin == compares nulls safely, so if both are null the activity
                // is finished too. Example: with payReqId "" and return code "T1", only a
                // broadcast whose processToken is "T1" closes the activity.
                if (TextUtils.isEmpty(this.viewModel.getPayReqId().value)) {
                    if (this.viewModel.getReturnCode().value == returnCode) {
                        PayLogUtil.logInfoWithTag(TAG, "PayResultBroadCast processToken case ")
                        finishActivity()
                    }
                } else if (payRequestId == this.viewModel.getPayReqId().value) {
                    PayLogUtil.logInfoWithTag(TAG, "PayResultBroadCast payRequestId case ")
                    finishActivity()
                }
            }
        }

        /**
         * Zero enter and exit animations close the activity without a transition; if the soft
         * reference was cleared, nothing happens.
         */
        private fun finishActivity() {
            val activity = _ref.get()
            activity?.let {
                it.finish()
                it.overridePendingTransition(0, 0)
            }
        }
    }

    /**
     * Created on first access, which happens the first time the loading flag turns true. payType
     * and processToken are copied from the order info at that moment, with "" as the fallback, and
     * later order-info changes do not reach it. getPollPayResult may return null, so every use is
     * a safe call, and a null helper silently skips statistics, timeouts and retries.
     */
    private val queryPayResultObserver by lazy {
        val payType = quickPayViewModel.getOrderInfo().value?.payType ?: ""
        val processToken = quickPayViewModel.getOrderInfo().value?.bizExt?.processToken ?: ""
        ChannelManager.getPollPayResult(activityRef, payType, processToken, false)
    }

    /**
     * Order matters: the receiver and the loading observer are both in place before doQuickPay
     * starts the payment that produces outcomes and loading changes. If the activity is already
     * gone, none of this runs, and no order info means no payment is started.
     */
    override fun onCreate(owner: LifecycleOwner) {
        super.onCreate(owner)
        val activity = activityRef.get() ?: return
        quickPayViewModel.registerCreateDoneReceiver(activity, outComesReceiver)
        startChannelPayResultPolling(activity)
        quickPayViewModel.getOrderInfo().value?.let {
            // Missing flags default to quick pay enabled and channel unavailable. By position,
            // isQuickPay becomes defaultFingerPay and isChannelEnable becomes reStart in
            // doQuickPay.
            val isQuickPay = quickPayViewModel.getQuickPayEnabled().value ?: true
            val isChannelEnable = quickPayViewModel.getChannelAvailable().value ?: false
            // The loading callback is a SoftReference to a lambda that does nothing, so any
            // loading-type call reaching it has no effect here.
            doQuickPay(activity, it, owner, isQuickPay, isChannelEnable, SoftReference {})
        }
    }

    /**
     * This lazy is not synchronized, and it is touched only from onCreate and onDestroy, which the
     * lifecycle dispatches on the main thread. Unregistering must pass the same instance that was
     * registered, and the lazy delegate keeps one instance for the observer's whole life.
     */
    private val outComesReceiver: BroadcastReceiver by lazy(LazyThreadSafetyMode.NONE) {
            AlipayPayResultBroadCast(
                activityRef,
                quickPayViewModel
            )
    }

    /**
     * The start, resume, pause and stop callbacks only defer to the default implementations.
     */
    override fun onStart(owner: LifecycleOwner) {
        super.onStart(owner)
    }

    override fun onResume(owner: LifecycleOwner) {
        super.onResume(owner)
    }

    override fun onPause(owner: LifecycleOwner) {
        super.onPause(owner)
    }

    override fun onStop(owner: LifecycleOwner) {
        super.onStop(owner)
    }

    override fun onDestroy(owner: LifecycleOwner) {
        super.onDestroy(owner)
        // Unregistering and the replenish call happen only while the activity is still
        // reachable.
        val activity = activityRef.get()
        activity?.let {
            // Passes the same lazily created receiver that onCreate registered.
            quickPayViewModel.removeOutcomeReceiver(it, outComesReceiver)
            quickPayViewModel.replenishPay("", true)
        }
    }

    /**
     * 轮询查询渠道支付结果
     */
    private fun queryPayResult(owner: LifecycleOwner, scene: String) {
        // startTime is taken on each call, so after a retry the reported cost covers only the
        // latest request, in milliseconds. Example: a start at 10000 and a result at 10350 report
        // "350".
        val startTime: Long = System.currentTimeMillis()
        // Uses the open-channel params current at call time; the result is observed with the
        // owner's lifecycle, so callbacks stop once the owner is destroyed.
        val result = quickPayViewModel.requestPayResult(quickPayViewModel.getOpenChannelParams().value)
        result.observe(owner) {
            // Only SUCCESS and ERROR are acted on; any other status is ignored and the observer
            // waits for the next value.
            when (it.status) {
                Status.SUCCESS -> {
                    val pToken = quickPayViewModel.getOrderInfo().value?.bizExt?.processToken ?: EMPTY
                    val pOrder = quickPayViewModel.getOrderInfo().value?.bizExt?.partnerOrder ?: EMPTY
                    val prePay = quickPayViewModel.getOrderInfo().value?.bizExt?.prePayToken ?: EMPTY
                    // The success trace uses the channel-confirmation node, the SUCCESS result and
                    // status code 0013. Its payType is the order path, and its output is a JSON
                    // object holding only partnerCode.
                    val traceNode = BizNode.CHANNEL_CONFIRMATION.value
                    val traceResult = BizResult.SUCCESS.value
                    val code = ChannelResultStatusCodes.CODE_04_000_0013.statusCode
                    val path = DradaRelReporter.buildOrderPath(quickPayViewModel.getOrderInfo().value)
                    val extMap = mutableMapOf<String, String>()
                    extMap["partnerCode"] = quickPayViewModel.getOrderInfo().value?.bizExt?.partnerCode ?: EMPTY
                    val param = DradaRelReporter.buildParams(
                        order = pOrder,
                        prePayToken = prePay,
                        processToken = pToken,
                        outputResult = GsonHolder.toJson(extMap),
                        payType = path,
                        bizNode = traceNode,
                        bizResult = traceResult,
                        bizCode = code,
                        bizErrorMsg = ""
                    )
                    PayLogUtil.logEvent("UnionPayQuickPayObserver", param)
                    DradaRelReporter.uploadChannelPayEnd(param)
                    PayLogUtil.logInfoWithTag(TAG, "queryPayResult#SUCCESS")
                    val timeCost = System.currentTimeMillis() - startTime
                    // Statistics and the end trace go out before resetQuickPay(false, false). That
                    // call notifies the view model without finishing the activity, so this path
                    // leaves the activity open.
                    queryPayResultObserver?.handleResult(
                        StatResultId.SUCCESS.value,
                        scene,
                        timeCost.toString(),
                        quickPayViewModel.getOrderInfo().value?.payType ?: EMPTY,
                        quickPayViewModel.getOrderInfo().value?.token ?: EMPTY
                    )
                    resetQuickPay(false, false)
                }
                Status.ERROR -> {
                    PayLogUtil.logInfoWithTag(TAG, "queryPayResult#ERROR")
                    val timeCost = System.currentTimeMillis() - startTime
                    // The failure statistic is recorded on every error, including each one that
                    // later leads to another poll.
                    queryPayResultObserver?.handleResult(
                        StatResultId.FAIL.value,
                        scene,
                        timeCost.toString(),
                        quickPayViewModel.getOrderInfo().value?.payType ?: EMPTY,
                        quickPayViewModel.getOrderInfo().value?.token ?: EMPTY
                    )
                    // The error payload is tried as OutcomesResponse JSON. A parse exception is
                    // logged and treated like no response, so it falls through to the checkStatus
                    // decision below.
                    if (it.data != null) {
                        val type = object : TypeToken<OutcomesResponse>() {}.type
                        val response: OutcomesResponse? = try {
                            GsonHolder.gson.fromJson(it.data, type)
                        } catch (e: Exception) {
                            PayLogUtil.logError(e.message)
                            null
                        }

                        // A non-empty toast in the response ends polling. The toast is shown and
                        // launchPayment gets the FAIL statistic with the toast text. The activity
                        // is then finished, a cancel broadcast is sent, and a WARN trace with code
                        // 0010 is uploaded.
                        if (response?.toast != null && !TextUtils.isEmpty(response.toast)) {
                            ToastUtil.show(response.toast)
                            quickPayViewModel.launchPayment(
                                quickPayViewModel.getOrderInfo().value?.payType ?: EMPTY,
                                "",
                                quickPayViewModel.getPayReqId().value ?: EMPTY,
                                StatResultId.FAIL.value,
                                response.toast,
                                scene,
                                quickPayViewModel.getOrderInfo().value?.bizExt
                            )
                            resetQuickPay(true, true)
                            activityRef.get()?.let { a ->
                                quickPayViewModel.sendCancelBroadcast(a, quickPayViewModel.getOrderInfo().value)
                            }
                            val processToken = quickPayViewModel.getOrderInfo().value?.bizExt?.processToken ?: EMPTY
                            val partnerOrder = quickPayViewModel.getOrderInfo().value?.bizExt?.partnerOrder ?: EMPTY
                            val prepayToken = quickPayViewModel.getOrderInfo().value?.bizExt?.prePayToken ?: EMPTY
                            val traceBizNode = BizNode.CHANNEL_CONFIRMATION.value
                            val traceBizResult = BizResult.WARN.value
                            val traceStatusCode = ChannelResultStatusCodes.CODE_04_000_0010.statusCode
                            val traceExtraInfo = "${it.code}--${it.message}"
                            val param = DradaRelReporter.buildParams(
                                bizNode = traceBizNode,
                                bizResult = traceBizResult,
                                bizCode = traceStatusCode,
                                bizErrorMsg = traceExtraInfo,
                                processToken = processToken,
                                order = partnerOrder,
                                prePayToken = prepayToken,
                                payType = DradaRelReporter.buildOrderPath(quickPayViewModel.getOrderInfo().value),
                                outputResult = GsonHolder.toJson(
                                    mutableMapOf<String, String>().also { m ->
                                        m["partnerCode"] = quickPayViewModel.getOrderInfo().value?.bizExt?.partnerCode ?: EMPTY
                                    }
                                )
                            )
                            PayLogUtil.logEvent("UnionPayQuickPayObserver", param)
                            DradaRelReporter.uploadChannelPayEnd(param)
                            // Returns from the observer lambda only, skipping checkStatus, so this
                            // result schedules no further poll.
                            return@observe
                        }
                    }
                    // checkStatus gets two actions. The first re-enters queryPayResult with the
                    // same scene, which issues a new request and a new observation. The second
                    // gives up: it finishes the activity, sends a cancel broadcast and uploads the
                    // same WARN 0010 trace as the toast branch. The poll helper picks between
                    // them, and if the helper is null, neither runs.
                    queryPayResultObserver?.checkStatus(
                        {
                            queryPayResult(owner, scene)
                        }
                    ) {
                        resetQuickPay(true, true)
                        activityRef.get()?.let { a ->
                            quickPayViewModel.sendCancelBroadcast(a, quickPayViewModel.getOrderInfo().value)
                        }
                        val processToken = quickPayViewModel.getOrderInfo().value?.bizExt?.processToken ?: EMPTY
                        val partnerOrder = quickPayViewModel.getOrderInfo().value?.bizExt?.partnerOrder ?: EMPTY
                        val prepayToken = quickPayViewModel.getOrderInfo().value?.bizExt?.prePayToken ?: EMPTY
                        val traceBizNode = BizNode.CHANNEL_CONFIRMATION.value
                        val traceBizResult = BizResult.WARN.value
                        val traceStatusCode = ChannelResultStatusCodes.CODE_04_000_0010.statusCode
                        // The two fields are joined with "--": code 500 and message "timeout" give
                        // "500--timeout".
                        val traceExtraInfo = "${it.code}--${it.message}"
                        val param = DradaRelReporter.buildParams(
                            bizNode = traceBizNode,
                            bizResult = traceBizResult,
                            bizCode = traceStatusCode,
                            bizErrorMsg = traceExtraInfo,
                            processToken = processToken,
                            order = partnerOrder,
                            prePayToken = prepayToken,
                            payType = DradaRelReporter.buildOrderPath(quickPayViewModel.getOrderInfo().value),
                            outputResult = GsonHolder.toJson(
                                mutableMapOf<String, String>().also { m ->
                                    m["partnerCode"] = quickPayViewModel.getOrderInfo().value?.bizExt?.partnerCode ?: EMPTY
                                }
                            )
                        )
                        PayLogUtil.logEvent("UnionPayQuickPayObserver", param)
                        DradaRelReporter.uploadChannelPayEnd(param)
                    }
                }
                else -> {}
            }
        }
    }

    /**
     * needNotifyChannelResult does two jobs: it is forwarded to notifyChannelResult and, when
     * true, it also finishes the activity. The open-channel params go as JSON, or null when
     * absent. Calls in this class use (false, false) after a confirmed poll result, (false, true)
     * when startQuickPay has taken over, and (true, true) on every other terminal path.
     */
    private fun resetQuickPay(needNotifyChannelResult: Boolean = true, showLoading: Boolean = true) {
        quickPayViewModel.notifyChannelResult(
            quickPayViewModel.getOpenChannelParams().value?.toJson(),
            needNotifyChannelResult,
            showLoading
        )
        if (needNotifyChannelResult) {
            activityRef.get()?.let {
                it.finish()
            }
        }
    }

    /**
     * Called with the activity as owner, and the first place the lazy poll helper is created. Each
     * time loading emits true, a timeout action is registered on the helper and a query with scene
     * "1" is posted to the decor view 1000 ms later. A false or null value is ignored, and each
     * further true registers another timeout and posts another query.
     */
    private fun startChannelPayResultPolling(owner: LifecycleOwner) {
        quickPayViewModel.getLoading().observe(owner) {
            if (it == true) {
                queryPayResultObserver?.onTimeout {
                    resetQuickPay(true, true)
                }
                owner.let { o ->
                    val pollAction = { queryPayResult(o, "1") }
                    // If the activity or its window is gone, no query is posted, though the
                    // timeout action above is already registered.
                    activityRef.get()?.window?.decorView?.postDelayed(pollAction, 1000)
                }
            }
        }
    }

    /**
     * 一键支付
     */
    private fun doQuickPay(
        activity: FragmentActivity,
        orderInfo: OrderInfo,
        owner: LifecycleOwner,
        defaultFingerPay: Boolean,
        reStart: Boolean,
        loadingTypeFunc: SoftReference<(Boolean) -> Unit>
    ) {
        // The start trace (SUCCESS, code 0000) is uploaded through uploadChannelPayStart before
        // startOrderPayment is called. Each attempt, including the password retry below, therefore
        // records its own start.
        val startProcessToken = orderInfo.bizExt.processToken
        val startPartnerOrder = orderInfo.bizExt.partnerOrder
        val startPrepayToken = orderInfo.bizExt.prePayToken ?: EMPTY
        val startParam = DradaRelReporter.buildParams(
            bizNode = BizNode.CHANNEL_CONFIRMATION.value,
            bizResult = BizResult.SUCCESS.value,
            bizCode = ChannelResultStatusCodes.CODE_04_000_0000.statusCode,
            bizErrorMsg = "",
            processToken = startProcessToken,
            order = startPartnerOrder,
            prePayToken = startPrepayToken,
            payType = DradaRelReporter.buildOrderPath(orderInfo),
            outputResult = GsonHolder.toJson(
                mutableMapOf<String, String?>().also { m ->
                    m["partnerCode"] = orderInfo.bizExt.partnerCode
                }
            )
        )
        PayLogUtil.logEvent("UnionPayQuickPayObserver", startParam)
        DradaRelReporter.uploadChannelPayStart(startParam)
        // startOrderPayment receives reStart first and defaultFingerPay second. Its LiveData is
        // observed for the owner's lifecycle, and each emission is routed by status.
        val result = quickPayViewModel.startOrderPayment(
            activity,
            orderInfo,
            reStart,
            defaultFingerPay,
            orderInfo.bizExt.contractType,
            loadingTypeFunc
        )
        result.observe(owner) { payOrderResult ->
            when (payOrderResult?.status) {
                Status.SUCCESS -> {
                    PayLogUtil.logInfoWithTag(TAG, "orderPay SUCCESS finish")
                    // Success finishes nothing here: a payload is forwarded with the order info as
                    // a replenish broadcast, and without one nothing happens.
                    payOrderResult.data?.let { outCome ->
                        quickPayViewModel.sendReplenishBroadcast(activity, outCome, orderInfo)
                    }
                }
                Status.ERROR -> {
                    // The WARN 0002 trace is built first but uploaded only when not switching to
                    // the password flow. In the switch case, the 0009 trace below is uploaded
                    // instead, if that branch is reached.
                    val processToken = orderInfo.bizExt.processToken
                    val partnerOrder = orderInfo.bizExt.partnerOrder
                    val prepayToken = orderInfo.bizExt.prePayToken ?: EMPTY
                    val traceBizNode = BizNode.CHANNEL_CONFIRMATION.value
                    val traceBizResult = BizResult.WARN.value
                    val traceStatusCode = ChannelResultStatusCodes.CODE_04_000_0002.statusCode
                    val traceExtraInfo = "${payOrderResult.code}--${payOrderResult.message}"
                    val param = DradaRelReporter.buildParams(
                        bizNode = traceBizNode,
                        bizResult = traceBizResult,
                        bizCode = traceStatusCode,
                        bizErrorMsg = traceExtraInfo,
                        processToken = processToken,
                        order = partnerOrder,
                        prePayToken = prepayToken,
                        payType = DradaRelReporter.buildOrderPath(orderInfo),
                        outputResult = GsonHolder.toJson(
                            mutableMapOf<String, String?>().also { m ->
                                m["partnerCode"] = orderInfo.bizExt.partnerCode
                            }
                        )
                    )
                    // switchToPass can be true only while defaultFingerPay is true, and only when
                    // isPreBackPaymentPass rejects the code. The retry passes false, so one chain
                    // switches at most once.
                    val switchToPass = defaultFingerPay && SafeCodeChecker.isPreBackPaymentPass(payOrderResult.code).not()
                    if (!switchToPass) {
                        PayLogUtil.logEvent("UnionPayQuickPayObserver", param)
                        DradaRelReporter.uploadChannelPayEnd(param)
                    }
                    PayLogUtil.logErrorWithTag(TAG, "doQuickPay#  code:${payOrderResult.code} msg:${payOrderResult.message}")
                    // The checks below run in a fixed order and the first match returns. A
                    // reset-password dismissal stops everything, leaving the activity open with no
                    // reset and no cancel broadcast.
                    val resetPassPayDismiss = SafeCodeChecker.isResetPassPayDismiss(payOrderResult.code ?: "")
                    if (resetPassPayDismiss) {
                        PayLogUtil.logInfoWithTag(TAG, "resetPass cancel or error return and dismissLoading")
                        return@observe
                    }
                    // A quick-pay error code ends the flow: the channel result is notified, the
                    // activity finished and a cancel broadcast sent with true as the third
                    // argument.
                    val isQuickPayResultFail = SafeCodeChecker.isQuickPayErrorCode(payOrderResult.code ?: "")
                    if (isQuickPayResultFail) {
                        resetQuickPay(true, true)
                        quickPayViewModel.sendCancelBroadcast(activity, quickPayViewModel.getOrderInfo().value, true)
                        return@observe
                    }
                    val isAssetsAvailable = AssetsHelper.checkAssetsAvailable(payOrderResult.code)
                    val isFirst = orderInfo.token.isNullOrEmpty()
                    // Because && short-circuits, startQuickPay runs only when the assets check
                    // fails. It gets "0" when the order has no token yet and "1" otherwise. When
                    // it returns true, the view model is notified without finishing the activity.
                    if (isAssetsAvailable.not() && quickPayViewModel.startQuickPay(activity, payOrderResult.code, payOrderResult.message, orderInfo, if (isFirst) "0" else "1", isQuickPay = true)) {
                        resetQuickPay(false, true)
                        quickPayViewModel.sendCancelBroadcast(activity, quickPayViewModel.getOrderInfo().value, true)
                        return@observe
                    }
                    // Codes accepted by TradeFacade.isSuccessCode show the low-balance string, and
                    // codes accepted by isFailureCode show the quick-pay-fail string. Both then
                    // report the failure, finish the activity and send a cancel broadcast.
                    if (TradeFacade.isSuccessCode(payOrderResult.code ?: "")) {
                        ToastUtil.show(AppContext.getAppContext().getString(R.string.opay_paysub_low_banlance))
                        quickPayViewModel.reportPayFailure(orderInfo.bizExt.processToken, orderInfo.payType, orderInfo.bindId)
                        resetQuickPay(true, true)
                        quickPayViewModel.sendCancelBroadcast(activity, quickPayViewModel.getOrderInfo().value, true)
                        return@observe
                    }
                    if (TradeFacade.isFailureCode(payOrderResult.code ?: "")) {
                        ToastUtil.show(AppContext.getAppContext().getString(R.string.opay_channel_quick_pay_fail))
                        quickPayViewModel.reportPayFailure(orderInfo.bizExt.processToken, orderInfo.payType, orderInfo.bindId)
                        resetQuickPay(true, true)
                        quickPayViewModel.sendCancelBroadcast(activity, quickPayViewModel.getOrderInfo().value, true)
                        return@observe
                    }
                    // The switch first reports the result and uploads a 0009 WARN trace in the
                    // FREE_PWD_PAY scene, whose output holds the whole payOrderResult as JSON. It
                    // then starts a new attempt with defaultFingerPay false and the same reStart
                    // and loading callback. quickPayEnabled is set to false only after that call
                    // returns.
                    if (switchToPass) {
                        quickPayViewModel.notifyPayResult(payOrderResult.code ?: "", payOrderResult.message ?: "", orderInfo.bizExt.processToken, orderInfo.bizExt.partnerOrder)
                        PayLogUtil.logErrorWithTag(TAG, "switch to pass ")
                        val processToken = orderInfo.bizExt.processToken
                        val partnerOrder = orderInfo.bizExt.partnerOrder
                        val prepayToken = orderInfo.bizExt.prePayToken ?: EMPTY
                        val traceBizNode = BizNode.CHANNEL_CONFIRMATION.value
                        val traceBizResult = BizResult.WARN.value
                        val traceStatusCode = ChannelResultStatusCodes.CODE_04_000_0009.statusCode
                        val traceExtraInfo = "${payOrderResult.code}--${payOrderResult.message}"
                        val param = DradaRelReporter.buildParams(
                            bizNode = traceBizNode,
                            bizResult = traceBizResult,
                            bizCode = traceStatusCode,
                            bizErrorMsg = traceExtraInfo,
                            processToken = processToken,
                            order = partnerOrder,
                            prePayToken = prepayToken,
                            payType = DradaRelReporter.buildOrderPath(orderInfo),
                            payBizScene = PayBizScene.FREE_PWD_PAY.value,
                            outputResult = GsonHolder.toJson(
                                mutableMapOf<String, String>().also { m ->
                                    m["payOrderResult"] = GsonHolder.toJson(payOrderResult)
                                }
                            )
                        )
                        PayLogUtil.logEvent("UnionPayQuickPayObserver", param)
                        DradaRelReporter.uploadChannelPayEnd(param)
                        // 切换到密码支付流程
                        doQuickPay(activity, orderInfo, owner, false, reStart, loadingTypeFunc)
                        quickPayViewModel.getQuickPayEnabled().value = false
                        return@observe
                    }

                    // A PassStatus.FROZEN code is looked up under the fixed code "40109"; any
                    // other code, null included, is passed through unchanged.
                    val errorCode = if (PassStatus.FROZEN.type == payOrderResult.code) "40109"
                    else payOrderResult.code
                    ErrorMessageHelper.showErrorToast(errorCode, payOrderResult.message, PayErrorCodes.getCodes())
                    // After the toast, a code accepted by isSafeCenterPassed leaves the activity
                    // open. Every remaining code reports the failure, finishes the activity and
                    // sends a cancel broadcast.
                    if (SafeCodeChecker.isSafeCenterPassed(payOrderResult.code)) {
                        return@observe
                    }
                    quickPayViewModel.reportPayFailure(orderInfo.bizExt.processToken, orderInfo.payType, orderInfo.bindId)
                    resetQuickPay(true, true)
                    quickPayViewModel.sendCancelBroadcast(activity, quickPayViewModel.getOrderInfo().value, true)
                }
                // Loading emissions carry intermediate codes. Bank-supported and bank-restricted
                // codes return at once, and so does any code none of the checks match. An
                // account-usable code ends the flow with a WARN 0005 trace, a finish and a cancel
                // broadcast.
                Status.LOADING -> {
                    if (quickPayViewModel.isBankSupported(payOrderResult.code)) {
                        return@observe
                    }
                    if (quickPayViewModel.isBankRestricted(payOrderResult.code)) {
                        return@observe
                    }
                    if (quickPayViewModel.isAccountUsable(payOrderResult.code)) {
                        val processToken = orderInfo.bizExt.processToken
                        val partnerOrder = orderInfo.bizExt.partnerOrder
                        val prepayToken = orderInfo.bizExt.prePayToken ?: EMPTY
                        val traceBizNode = BizNode.CHANNEL_CONFIRMATION.value
                        val traceBizResult = BizResult.WARN.value
                        val traceStatusCode = ChannelResultStatusCodes.CODE_04_000_0005.statusCode
                        val traceExtraInfo = "${payOrderResult.code}--${payOrderResult.message}"
                        val param = DradaRelReporter.buildParams(
                            bizNode = traceBizNode,
                            bizResult = traceBizResult,
                            bizCode = traceStatusCode,
                            bizErrorMsg = traceExtraInfo,
                            processToken = processToken,
                            order = partnerOrder,
                            prePayToken = prepayToken,
                            payType = DradaRelReporter.buildOrderPath(orderInfo),
                            outputResult = GsonHolder.toJson(
                                mutableMapOf<String, String?>().also { m ->
                                    m["partnerCode"] = orderInfo.bizExt.partnerCode
                                }
                            )
                        )
                        PayLogUtil.logEvent("UnionPayQuickPayObserver", param)
                        DradaRelReporter.uploadChannelPayEnd(param)
                        resetQuickPay(true, true)
                        quickPayViewModel.sendCancelBroadcast(activity, quickPayViewModel.getOrderInfo().value, true)
                    }
                }
                else -> {}
            }
        }
    }

    /**
     * TAG labels the tagged log lines; EMPTY is the fallback used for missing order fields and
     * payload values.
     */
    companion object {
        private const val TAG = "UnionPayQuickPayObserver"
        private const val EMPTY = ""
    }
}
