/*
 * Runs one Alipay quick-pay attempt for a FragmentActivity and ties it to that activity's
 * lifecycle. onCreate registers an outcomes broadcast receiver, starts watching verifyDone, and
 * calls doQuickPay with the view model's current order. doQuickPay watches the LiveData from
 * startQuickPay and sends each error code either to a retry without finger pay, a signing flow, an
 * unbind, or a cancel that closes the page. queryPayResult queries the open channel again until it
 * gets a result or the poll helper stops it. resetPayState is the teardown that every terminal
 * path shares. The activity is held through a SoftReference, so each step that needs it checks for
 * null first.
 */
package com.oplus.pay.channel.cn.ali.observer

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import app.log.logEvent
import app.widget.ErrorMessageHelper
import com.google.gson.reflect.TypeToken
import com.oplus.pay.R
import com.oplus.pay.basic.AppContext
import com.oplus.pay.basic.PayLogUtil
import com.oplus.pay.basic.Status
import com.oplus.pay.basic.util.ui.ToastUtil
import com.oplus.pay.biz.PassStatus
import com.oplus.pay.channel.ChannelManager
import com.oplus.pay.channel.StatResultId
import com.oplus.pay.channel.cn.viewmodel.AlipayQuickPayViewModel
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
import json.GsonHolder
import pay.facade.TradeFacade
import pay.trace.DradaRelReporter
import payment.PayErrorCodes
import java.lang.ref.SoftReference

/**
 * Log tag shared by the observer and its nested receiver class, so every log line from this flow
 * can be filtered together.
 */
private const val TAG = "AliQuickPayObserver"

/**
 * Add this to the activity's lifecycle. The activity reference and the view model passed in here
 * are the only state that the receiver, the polling callbacks and the pay flow share.
 */
class AliQuickPayObserver(
    private val activityRef: SoftReference<FragmentActivity>,
    private val quickPayViewModel: AlipayQuickPayViewModel
) : DefaultLifecycleObserver {

    /**
     * Built on first access from the payType and processToken in orderInfo at that moment. If
     * orderInfo is still null then, empty strings are used, and they are never refreshed
     * afterwards. Every use goes through ?., so a null helper silently skips reporting, polling
     * and timeout handling.
     */
    private val pollResult: IChannelPollPayResult? by lazy {
        ChannelManager.getPollPayResult(
            activityRef = activityRef,
            payType = quickPayViewModel.orderInfo.value?.payType ?: "",
            quickPayViewModel.orderInfo.value?.bizExt?.processToken ?: "",
            false
        )
    }

    /**
     * The receiver is cached, so the instance passed to registerOutcomesReceiver in onCreate is
     * the same one passed to releaseOutcomesReceiver in onDestroy. NONE is used because only
     * lifecycle callbacks touch it.
     */
    private val outcomesReceiver: BroadcastReceiver by lazy(LazyThreadSafetyMode.NONE) {
        // The receiver is given the same SoftReference and view model as the observer, so it
        // matches broadcasts against live view-model state and not against a copy.
        AlipayPayResultBroadCast(activityRef, quickPayViewModel)
    }

    /**
     * Declared as a nested class, not an inner one, so it keeps no reference to the observer and
     * reaches the activity only through the SoftReference.
     */
    class AlipayPayResultBroadCast(
        private val _ref: SoftReference<FragmentActivity>,
        private val viewModel: AlipayQuickPayViewModel
    ) : BroadcastReceiver() {
        /**
         * Closes the page only when the broadcast belongs to this payment. A broadcast for another
         * order, or a null intent, is ignored.
         */
        override fun onReceive(context: Context?, intent: Intent?) {
            intent?.let {
                PayLogUtil.logInfoWithTag(TAG, "PayResultBroadCast")
                val result =
                    it.getSerializableExtra("com.oplus.pay.extra.outcomes") as? OutcomesParam
                val processToken = result?.bizExt?.processToken
                val payRequestId = result?.payOrder
                // The match key depends on whether a pay request id exists. With no payReqId, the
                // view model's partnerOrder is compared with the broadcast's processToken.
                // Otherwise payReqId is compared with the broadcast's payOrder. For example, if
                // payReqId is "R1" and the extra carries payOrder "R1", the activity finishes. If
                // payOrder is "R2", nothing happens.
                if (viewModel.payReqId.value.isNullOrEmpty()) {
                    if (viewModel.partnerOrder.value == processToken) {
                        PayLogUtil.logInfoWithTag(TAG, "PayResultBroadCast processToken case ")
                        finishActivity()
                    }
                } else {
                    if (payRequestId == viewModel.payReqId.value) {
                        PayLogUtil.logInfoWithTag(TAG, "PayResultBroadCast payRequestId case ")
                        finishActivity()
                    }
                }

            }
        }

        /**
         * Finishes the activity and then calls overridePendingTransition(0, 0), which removes the
         * exit animation. Does nothing if the activity has already been collected.
         */
        private fun finishActivity() {
            _ref.get()?.run {
                finish()
                overridePendingTransition(0, 0)
            }

        }
    }

    /**
     * Shared teardown for success, failure and timeout. repairAuth decides whether the activity is
     * also finished. needOrder is passed straight through to updateSignState.
     */
    private fun resetPayState(repairAuth: Boolean, needOrder: Boolean) {
        // Sends the open-channel params as JSON, or null when there are none, together with both
        // flags, so the view model can record the sign state.
        quickPayViewModel.updateSignState(quickPayViewModel.openChannelParams.value?.toJson(), repairAuth, needOrder)
        // Stops any polling in progress. Because pollResult is lazy, this call may be the first
        // access, which creates the helper just to stop it.
        pollResult?.stopPolling()
        // Only the repairAuth paths close the page. The success path of queryPayResult keeps the
        // activity open so it can be closed by other means, such as the outcomes broadcast.
        if (repairAuth) {
            activityRef.get()?.finish()
        }
    }

    /**
     * The order of steps matters. The receiver is registered first so that no outcome broadcast is
     * missed. The verifyDone observer is attached before doQuickPay so that a verification
     * finished during payment starts the result query. If the activity is gone, nothing is set up.
     */
    override fun onCreate(owner: LifecycleOwner) {
        super.onCreate(owner)
        activityRef.get()?.let { activity ->
            quickPayViewModel.registerOutcomesReceiver(activity, outcomesReceiver)
            startChannelPayResultPolling(activity)
            quickPayViewModel.orderInfo.value?.run {
                PayLogUtil.logInfoWithTag(TAG, "currentFingerType:${quickPayViewModel.currentFingerType.value.toString()}")
                // If the flags are unset, finger pay defaults to true and restart to false. The
                // loading callback is a SoftReference to an empty lambda, so no loading UI is
                // driven from here.
                doQuickPay(
                    activity,
                    this,
                    quickPayViewModel.currentFingerType.value ?: true,
                    quickPayViewModel.reStart.value ?: false,
                    owner,
                    loadingTypeFunc = SoftReference{}
                )
            }
        }
    }

    /**
     * Unregisters the same cached receiver instance that onCreate registered, then sets the view
     * model's cancel flag. Both steps are skipped if the activity has already been collected.
     */
    override fun onDestroy(owner: LifecycleOwner) {
        super.onDestroy(owner)
        activityRef.get()?.let { activity ->
            quickPayViewModel.releaseOutcomesReceiver(activity, outcomesReceiver)
            quickPayViewModel.setCancelFlag("", true)
        }
    }

    /**
     * 轮询查询订单是否支付成功
     */
    private fun queryPayResult(owner: LifecycleOwner, scene: String) {
        // The start time is taken on each call, so the reported costTime covers one query round,
        // not the whole polling session.
        val startTime = System.currentTimeMillis()
        val data = quickPayViewModel.queryOpenChannel(quickPayViewModel.openChannelParams.value)
        // A fresh LiveData is observed on every call. Each recursive call from onFail therefore
        // adds a new observer on a new source, and each lives as long as the owner.
        data.observe(owner) {
            when (it.status) {
                // Success: the trace is logged and the channel pay end is reported with
                // CODE_04_000_0013. Then the poll helper records the success, and the state is
                // reset without finishing the activity.
                Status.SUCCESS -> {
                    PayLogUtil.logEvent(TAG, DradaRelReporter.buildTraceMap(
                        order = quickPayViewModel.orderInfo.value?.bizExt?.partnerOrder ?: "",
                        prePayToken = quickPayViewModel.orderInfo.value?.bizExt?.prePayToken ?: "",
                        processToken = quickPayViewModel.orderInfo.value?.bizExt?.processToken ?: "",
                        bizNode = BizNode.CHANNEL_CONFIRMATION.value,
                        payType = DradaRelReporter.buildProviderPathFromOrder(quickPayViewModel.orderInfo.value),
                        bizResult = BizResult.SUCCESS.value,
                        outputResult = GsonHolder.toJson(mapOf("response" to (it.data?.let {
                            GsonHolder.toJson(it)
                        } ?: ""))),
                        bizCode = ChannelResultStatusCodes.CODE_04_000_0013.statusCode,
                        bizErrorMsg = ""
                    ) )
                    DradaRelReporter.reportChannelPayEnd(DradaRelReporter.buildTraceMap(
                        order = quickPayViewModel.orderInfo.value?.bizExt?.partnerOrder ?: "",
                        prePayToken = quickPayViewModel.orderInfo.value?.bizExt?.prePayToken ?: "",
                        processToken = quickPayViewModel.orderInfo.value?.bizExt?.processToken ?: "",
                        bizNode = BizNode.CHANNEL_CONFIRMATION.value,
                        payType = DradaRelReporter.buildProviderPathFromOrder(quickPayViewModel.orderInfo.value),
                        bizResult = BizResult.SUCCESS.value,
                        outputResult = GsonHolder.toJson(mapOf("response" to (it.data?.let {
                            GsonHolder.toJson(it)
                        } ?: ""))),
                        bizCode = ChannelResultStatusCodes.CODE_04_000_0013.statusCode,
                        bizErrorMsg = ""
                    ))
                    PayLogUtil.logInfoWithTag(TAG, "queryPayResult#SUCCESS")
                    // Elapsed milliseconds since this query round began. It is passed to
                    // handleResult as a string.
                    val costTime = System.currentTimeMillis() - startTime
                    pollResult?.handleResult(
                        StatResultId.SUCCESS.value, scene, costTime.toString(),
                        quickPayViewModel.orderInfo.value?.payType ?: "",
                        quickPayViewModel.orderInfo.value?.token ?: ""
                    )
                    resetPayState(repairAuth = false, needOrder = false)
                }

                // Error: the failure is recorded first. The body is then checked for a server
                // toast, which ends the flow. Without one, the poll helper decides whether to
                // query again.
                Status.ERROR -> {
                    PayLogUtil.logInfoWithTag(TAG, "queryPayResult#ERROR")
                    val costTime = System.currentTimeMillis() - startTime
                    pollResult?.handleResult(
                        StatResultId.FAIL.value,
                        scene,
                        costTime.toString(),
                        quickPayViewModel.orderInfo.value?.payType ?: "",
                        quickPayViewModel.orderInfo.value?.token ?: ""
                    )
                    // The error data is parsed as an OutcomesResponse. A parse exception is only
                    // logged, which leaves payResult null and falls through to checkStatus.
                    it.data?.let { result ->
                        var payResult: OutcomesResponse? = null
                        try {
                            payResult = GsonHolder.gson().fromJson(
                                result, object : TypeToken<OutcomesResponse>() {}.type
                            )
                        } catch (e: Exception) {
                            PayLogUtil.logError(e.message)
                        }

                        val show = payResult?.toast
                        // A non-empty toast in the response is treated as final. The message is
                        // shown and passed to payWithBizExt with a FAIL status. The activity is
                        // then reset and closed, the quick pay is cancelled, and a WARN end is
                        // reported.
                        if (payResult != null && !show.isNullOrEmpty()) {
                            ToastUtil.show(show)
                            quickPayViewModel.payWithBizExt(
                                quickPayViewModel.orderInfo.value?.payType ?: "",
                                "",
                                quickPayViewModel.payReqId.value ?: "",
                                StatResultId.FAIL.value,
                                show,
                                scene, quickPayViewModel.orderInfo.value?.bizExt
                            )
                            // Polling is stopped and the page finished before cancelQuickPay runs,
                            // so no further query round starts after the cancel.
                            resetPayState(repairAuth = true, needOrder = true)

                            activityRef.get()?.let { activity ->
                                quickPayViewModel.cancelQuickPay(
                                    activity,
                                    quickPayViewModel.orderInfo.value
                                )
                            }
                            PayLogUtil.logEvent(TAG, DradaRelReporter.buildTraceMap(
                                order = quickPayViewModel.orderInfo.value?.bizExt?.partnerOrder
                                    ?: "",
                                prePayToken = quickPayViewModel.orderInfo.value?.bizExt?.prePayToken ?: "",
                                processToken = quickPayViewModel.orderInfo.value?.bizExt?.processToken
                                    ?: "",
                                bizNode = BizNode.CHANNEL_CONFIRMATION.value,
                                payType = DradaRelReporter.buildProviderPathFromOrder(quickPayViewModel.orderInfo.value),
                                bizResult = BizResult.WARN.value,
                                payBizScene = PayBizScene.FREE_PWD_PAY.value,
                                outputResult = GsonHolder.toJson(mapOf("response" to (it.data?.let {
                                    GsonHolder.toJson(it)
                                } ?: ""))),
                                bizCode = ChannelResultStatusCodes.CODE_04_000_0010.statusCode,
                                bizErrorMsg = "${it.code}--${it.message}"
                            ) )
                            DradaRelReporter.reportChannelPayEnd(DradaRelReporter.buildTraceMap(
                                order = quickPayViewModel.orderInfo.value?.bizExt?.partnerOrder
                                    ?: "",
                                prePayToken = quickPayViewModel.orderInfo.value?.bizExt?.prePayToken ?: "",
                                processToken = quickPayViewModel.orderInfo.value?.bizExt?.processToken
                                    ?: "",
                                bizNode = BizNode.CHANNEL_CONFIRMATION.value,
                                payType = DradaRelReporter.buildProviderPathFromOrder(quickPayViewModel.orderInfo.value),
                                bizResult = BizResult.WARN.value,
                                payBizScene = PayBizScene.FREE_PWD_PAY.value,
                                outputResult = GsonHolder.toJson(mapOf("response" to (it.data?.let {
                                    GsonHolder.toJson(it)
                                } ?: ""))),
                                bizCode = ChannelResultStatusCodes.CODE_04_000_0010.statusCode,
                                bizErrorMsg = "${it.code}--${it.message}"
                            ))
                            // Skips checkStatus, so a response that carried a toast never triggers
                            // another query.
                            return@observe
                        }
                    }
                    // The onFail callback calls queryPayResult again with the same owner and
                    // scene, which continues the polling chain. The onSuccess callback ends it
                    // with a finishing reset, a cancel, and a WARN end report with
                    // CODE_04_000_0010.
                    pollResult?.checkStatus(
                        onFail = {
                            queryPayResult(owner, scene)
                        },
                        onSuccess = {
                            resetPayState(repairAuth = true, needOrder = true)
                            activityRef.get()?.let { activity ->
                                quickPayViewModel.cancelQuickPay(
                                    activity,
                                    quickPayViewModel.orderInfo.value
                                )
                            }
                            PayLogUtil.logEvent(TAG, DradaRelReporter.buildTraceMap(
                                order = quickPayViewModel.orderInfo.value?.bizExt?.partnerOrder
                                    ?: "",
                                prePayToken = quickPayViewModel.orderInfo.value?.bizExt?.prePayToken ?: "",
                                processToken = quickPayViewModel.orderInfo.value?.bizExt?.processToken
                                    ?: "",
                                bizNode = BizNode.CHANNEL_CONFIRMATION.value,
                                payType = DradaRelReporter.buildProviderPathFromOrder(quickPayViewModel.orderInfo.value),
                                bizResult = BizResult.WARN.value,
                                payBizScene = PayBizScene.FREE_PWD_PAY.value,
                                outputResult = GsonHolder.toJson(mapOf("response" to (it.data?.let {
                                    GsonHolder.toJson(it)
                                } ?: ""))),
                                bizCode = ChannelResultStatusCodes.CODE_04_000_0010.statusCode,
                                bizErrorMsg = "${it.code}--${it.message}"
                            ) )
                            DradaRelReporter.reportChannelPayEnd(DradaRelReporter.buildTraceMap(
                                order = quickPayViewModel.orderInfo.value?.bizExt?.partnerOrder
                                    ?: "",
                                prePayToken = quickPayViewModel.orderInfo.value?.bizExt?.prePayToken ?: "",
                                processToken = quickPayViewModel.orderInfo.value?.bizExt?.processToken
                                    ?: "",
                                bizNode = BizNode.CHANNEL_CONFIRMATION.value,
                                payType = DradaRelReporter.buildProviderPathFromOrder(quickPayViewModel.orderInfo.value),
                                bizResult = BizResult.WARN.value,
                                payBizScene = PayBizScene.FREE_PWD_PAY.value,
                                outputResult = GsonHolder.toJson(mapOf("response" to (it.data?.let {
                                    GsonHolder.toJson(it)
                                } ?: ""))),
                                bizCode = ChannelResultStatusCodes.CODE_04_000_0010.statusCode,
                                bizErrorMsg = "${it.code}--${it.message}"
                            ))
                        }
                    )
                }

                else -> {}
            }
        }
    }

    /**
     * 轮训检查渠道支付结果
     */
    private fun startChannelPayResultPolling(owner: LifecycleOwner) {
        // Every true emission of verifyDone installs a timeout handler and schedules one query
        // chain. If true is emitted twice, two independent chains run.
        quickPayViewModel.verifyDone.observe(owner) {
            if (it == true) {
                // On timeout, the flow resets, stops polling and finishes the activity.
                pollResult?.onTimeout {
                    resetPayState(repairAuth = true, needOrder = true)
                }

                // The first query runs one second (1000 ms) after verification, with scene "1". It
                // is skipped if the activity or its window is unavailable, and then no query chain
                // starts.
                activityRef.get()?.let { activity ->
                    activity.window?.decorView?.postDelayed({ queryPayResult(owner, "1") }, 1000)
                }
            }
        }
    }

    /**
     * Starts the quick pay and reacts to its LiveData. It calls itself once, with defaultFingerPay
     * false, to retry without finger pay. orderInfo is the snapshot passed in. Cancels use the
     * view model's current orderInfo.
     */
    private fun doQuickPay(
        activity: FragmentActivity,
        orderInfo: OrderInfo,
        defaultFingerPay: Boolean,
        reStart: Boolean,
        owner: LifecycleOwner,
        loadingTypeFunc: SoftReference<(Boolean) -> Unit>
    ) {
        val processToken = orderInfo.bizExt.processToken
        val partnerOrder = orderInfo.bizExt.partnerOrder
        // Only prePayToken is defaulted to an empty string. processToken and partnerOrder are used
        // as they are.
        val prePayToken = orderInfo.bizExt.prePayToken ?: ""
        // region 日志上报-通道侧
        PayLogUtil.logEvent(TAG, DradaRelReporter.buildTraceMap(
            order = partnerOrder,
            prePayToken = prePayToken,
            processToken = processToken,
            bizNode = BizNode.CHANNEL_CONFIRMATION.value,
            payType = DradaRelReporter.buildProviderPathFromOrder(orderInfo),
            bizResult = BizResult.SUCCESS.value,
            payBizScene = PayBizScene.FREE_PWD_PAY.value,
            outputResult = GsonHolder.toJson(mapOf("partnerCode" to orderInfo.bizExt.partnerCode)),
            bizCode= ChannelResultStatusCodes.CODE_04_000_0000.statusCode,
            bizErrorMsg= ""
        ))
        // The channel pay start is reported before startQuickPay is called. Every end report later
        // in this method pairs with this start.
        DradaRelReporter.reportChannelPayStart(DradaRelReporter.buildTraceMap(
            order = partnerOrder,
            prePayToken = prePayToken,
            processToken = processToken,
            bizNode = BizNode.CHANNEL_CONFIRMATION.value,
            payType = DradaRelReporter.buildProviderPathFromOrder(orderInfo),
            bizResult = BizResult.SUCCESS.value,
            payBizScene = PayBizScene.FREE_PWD_PAY.value,
            outputResult = GsonHolder.toJson(mapOf("partnerCode" to orderInfo.bizExt.partnerCode)),
            bizCode= ChannelResultStatusCodes.CODE_04_000_0000.statusCode,
            bizErrorMsg= ""
        ))

        // endregion
        val data = quickPayViewModel.startQuickPay(
            activity,
            orderInfo,
            reStart,
            defaultFingerPay,
            orderInfo.bizExt.contractType,
            loadingTypeFunc
        )
        // Each doQuickPay call, including the retry, observes its own LiveData.
        data.observe(owner) {
            when (it?.status) {
                Status.SUCCESS -> {
                    PayLogUtil.logInfoWithTag(TAG, "orderPay SUCCESS finish")
                    // A success with no data ends the handling with no further action.
                    val payOrderResult = it.data ?: return@observe
                    // A successful order result is handed to replenishQuickPay together with the
                    // activity and the original order.
                    quickPayViewModel.replenishQuickPay(activity, payOrderResult, orderInfo)
                }

                // The checks below run in order, and the first one that matches returns.
                // Reordering them changes which codes close the page, which retry, and which only
                // show a message.
                Status.ERROR -> {
                    // region 日志上报-通道侧
                    val payOrderResult = GsonHolder.toJson(mapOf("response" to GsonHolder.toJson(it)))
                    // needReport is true only when this attempt used finger pay and the code is
                    // not a pre-back-payment pass. Example: defaultFingerPay true with a non-pass
                    // code gives true, and defaultFingerPay false always gives false.
                    val needReport= defaultFingerPay && !( SafeCodeChecker.isPreBackPaymentPass(it.code) )
                    val traceMap= DradaRelReporter.buildTraceMap(
                        order = orderInfo.bizExt.partnerOrder,
                        prePayToken = orderInfo.bizExt.prePayToken ?: "",
                        processToken = orderInfo.bizExt.processToken,
                        bizNode = BizNode.CHANNEL_CONFIRMATION.value,
                        payType = DradaRelReporter.buildProviderPathFromOrder(orderInfo),
                        bizResult = BizResult.WARN.value,
                        payBizScene = PayBizScene.FREE_PWD_PAY.value,
                        outputResult = payOrderResult,
                        bizCode= ChannelResultStatusCodes.CODE_04_000_0002.statusCode,
                        bizErrorMsg= "${it.code}--${it.message}")
                    // The end trace is emitted here only when no finger-pay retry can follow. When
                    // needReport is true, the end is reported later on the retry path. If an
                    // earlier check returns first, no end is reported on that path.
                    if(!needReport){
                        PayLogUtil.logEvent(TAG, traceMap )
                        DradaRelReporter.reportChannelPayEnd( traceMap)
                    }

                    // endregion
                    PayLogUtil.logErrorWithTag(TAG, "doQuickPay#  code:${it.code} msg:${it.message}")
                    // These codes return with no reset, cancel or unbind, so the activity and its
                    // state stay as they are.
                    if (SafeCodeChecker.isResetPassPayDismiss(it.code ?: "")) {
                        PayLogUtil.logInfoWithTag(
                            TAG,
                            "resetPass cancel or error return and dismissLoading"
                        )
                        return@observe
                    }

                    // 以下错误码不弹错误，直接关闭快捷支付页
                    if (SafeCodeChecker.isQuickPayErrorCode(it.code ?: "")) {
                        resetPayState(repairAuth = true, needOrder = true)
                        quickPayViewModel.cancelQuickPay(
                            activity,
                            quickPayViewModel.orderInfo.value,
                            data = true
                        )
                        return@observe
                    }
                    // When assets are not available, the signing flow is tried. The fifth argument
                    // is "0" when the order has no token, otherwise "1". If signQuickPay returns
                    // true, the order state is reset without finishing the activity and the quick
                    // pay is cancelled.
                    if (!AssetsHelper.checkAssetsAvailable(it.code)) {
                        if (quickPayViewModel.signQuickPay(
                                activity,
                                it.code,
                                it.message,
                                orderInfo,
                                if (orderInfo.token.isNullOrEmpty()) "0" else "1",
                                true
                            )
                        ) {
                            resetPayState(repairAuth = false, needOrder = true)
                            quickPayViewModel.cancelQuickPay(
                                activity,
                                quickPayViewModel.orderInfo.value,
                                data = true
                            )
                            return@observe
                        }
                    }
                    // 余额不足
                    if (TradeFacade.isSuccessCode(it.code ?: "")) {
                        ToastUtil.show(
                            AppContext.getAppContext().getString(R.string.opay_paysub_low_banlance)
                        )
                        quickPayViewModel.unbindPayAgreement(
                            orderInfo.bizExt.processToken, orderInfo.payType, orderInfo.bindId
                        )
                        resetPayState(repairAuth = true, needOrder = true)
                        quickPayViewModel.cancelQuickPay(
                            activity,
                            quickPayViewModel.orderInfo.value,
                            data = true
                        )
                        return@observe
                    }
                    // A match here shows the generic quick-pay failure toast, unbinds the pay
                    // agreement, and closes the page.
                    if (TradeFacade.isFailureCode(it.code ?: "")) {
                        ToastUtil.show(
                            AppContext.getAppContext()
                                .getString(R.string.opay_channel_quick_pay_fail)
                        )
                        quickPayViewModel.unbindPayAgreement(
                            orderInfo.bizExt.processToken, orderInfo.payType, orderInfo.bindId
                        )
                        resetPayState(repairAuth = true, needOrder = true)
                        quickPayViewModel.cancelQuickPay(
                            activity,
                            quickPayViewModel.orderInfo.value,
                            data = true
                        )
                        return@observe
                    }
                    // Retries once without finger pay and reports a WARN end with
                    // CODE_04_000_0009. The retry passes false, so its needReport is false, and a
                    // second error falls through to the generic toast instead of looping.
                    // currentFingerType is set to false only after the retry has started.
                    if( needReport ){
                        PayLogUtil.logErrorWithTag(TAG, "switch to pass ")
                        quickPayViewModel.reportResult(it.code?:"", it.message?:"", orderInfo.bizExt.processToken, orderInfo.bizExt.partnerOrder)
                        PayLogUtil.logEvent(TAG, DradaRelReporter.buildTraceMap(
                            order = orderInfo.bizExt.partnerOrder,
                            prePayToken = orderInfo.bizExt.prePayToken ?: "",
                            processToken = orderInfo.bizExt.processToken,
                            bizNode = BizNode.CHANNEL_CONFIRMATION.value,
                            payType = DradaRelReporter.buildProviderPathFromOrder(orderInfo),
                            bizResult = BizResult.WARN.value,
                            payBizScene = PayBizScene.FREE_PWD_PAY.value,
                            outputResult = GsonHolder.toJson(
                                mapOf("payOrderResult" to GsonHolder.toJson(it))
                            ),
                            bizCode= ChannelResultStatusCodes.CODE_04_000_0009.statusCode,
                            bizErrorMsg= "${it.code}--${it.message}"
                        ))
                        DradaRelReporter.reportChannelPayEnd(DradaRelReporter.buildTraceMap(
                            order = orderInfo.bizExt.partnerOrder,
                            prePayToken = orderInfo.bizExt.prePayToken ?: "",
                            processToken = orderInfo.bizExt.processToken,
                            bizNode = BizNode.CHANNEL_CONFIRMATION.value,
                            payType = DradaRelReporter.buildProviderPathFromOrder(orderInfo),
                            bizResult = BizResult.WARN.value,
                            payBizScene = PayBizScene.FREE_PWD_PAY.value,
                            outputResult = GsonHolder.toJson(
                                mapOf("payOrderResult" to GsonHolder.toJson(it))
                            ),
                            bizCode= ChannelResultStatusCodes.CODE_04_000_0009.statusCode,
                            bizErrorMsg= "${it.code}--${it.message}"
                        ))
                        doQuickPay(activity,orderInfo,false, reStart, owner, loadingTypeFunc)
                        quickPayViewModel.currentFingerType.value = false
                        return@observe
                    }
                    // The frozen status code is replaced with a fixed code before the message
                    // lookup. Every other code is passed as it is.
                    ErrorMessageHelper.showErrorToast(
                        if (it.code == PassStatus.FROZEN.type) "40109" else it.code,
                        it.message,
                        PayErrorCodes.getCodes()
                    )
                    // For these codes the toast is the only action. There is no unbind or cancel,
                    // so the page stays open.
                    if(SafeCodeChecker.isSafeCenterPassed(it.code)){
                        return@observe
                    }
                    // Default ending for any remaining error: unbind the agreement, finish the
                    // activity, and cancel the quick pay.
                    quickPayViewModel.unbindPayAgreement(
                        orderInfo.bizExt.processToken, orderInfo.payType, orderInfo.bindId
                    )
                    resetPayState(repairAuth = true, needOrder = true)
                    quickPayViewModel.cancelQuickPay(
                        activity,
                        quickPayViewModel.orderInfo.value,
                        data = true
                    )
                }

                // Loading updates carry a code. The first two checks end handling with no action.
                // Only the third check reports a WARN end with CODE_04_000_0005 and closes the
                // page.
                Status.LOADING -> {
                    PayLogUtil.logInfoWithTag(TAG, "code:${it.code}")
                    // When isSigned matches the code, handling ends here and the later checks are
                    // not reached.
                    if (quickPayViewModel.isSigned(it.code)) {
                        return@observe
                    }

                    if (quickPayViewModel.isQuickPayEnabled(it.code)) {
                        return@observe
                    }

                    // When this check matches, the flow reports and closes. When it does not
                    // match, the loading update is ignored.
                    if (quickPayViewModel.isAlipayAvailable(it.code)) {
                        PayLogUtil.logEvent(TAG, DradaRelReporter.buildTraceMap(
                            order = orderInfo.bizExt.partnerOrder,
                            prePayToken = orderInfo.bizExt.prePayToken ?: "",
                            processToken = orderInfo.bizExt.processToken,
                            bizNode = BizNode.CHANNEL_CONFIRMATION.value,
                            payType = DradaRelReporter.buildProviderPathFromOrder(orderInfo),
                            bizResult = BizResult.WARN.value,
                            payBizScene = PayBizScene.FREE_PWD_PAY.value,
                            bizErrorMsg= "${it.code}--${it.message}",
                            bizCode= ChannelResultStatusCodes.CODE_04_000_0005.statusCode,
                            outputResult = GsonHolder.toJson(mapOf("partnerCode" to orderInfo.bizExt.partnerCode))
                        ) )
                        DradaRelReporter.reportChannelPayEnd(DradaRelReporter.buildTraceMap(
                            order = orderInfo.bizExt.partnerOrder,
                            prePayToken = orderInfo.bizExt.prePayToken ?: "",
                            processToken = orderInfo.bizExt.processToken,
                            bizNode = BizNode.CHANNEL_CONFIRMATION.value,
                            payType = DradaRelReporter.buildProviderPathFromOrder(orderInfo),
                            bizResult = BizResult.WARN.value,
                            payBizScene = PayBizScene.FREE_PWD_PAY.value,
                            bizErrorMsg= "${it.code}--${it.message}",
                            bizCode= ChannelResultStatusCodes.CODE_04_000_0005.statusCode,
                            outputResult = GsonHolder.toJson(mapOf("partnerCode" to orderInfo.bizExt.partnerCode))
                        ))
                        // Same closing sequence as the error paths: finish the activity through
                        // the reset, then cancel with data = true.
                        resetPayState(repairAuth = true, needOrder = true)
                        quickPayViewModel.cancelQuickPay(
                            activity,
                            quickPayViewModel.orderInfo.value,
                            data = true
                        )
                    }
                }

                else -> {

                }
            }

        }
    }

}
