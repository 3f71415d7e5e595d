/*
 * Drives a password-free quick payment through the DyPay SDK for the host activity, tied to that
 * activity's lifecycle. On create it registers a result broadcast receiver, asks the view model
 * for a password ticket, and verifies the ticket. Separately, a true payStatusEvent launches the
 * SDK with the channel order data. A later pause-then-resume starts polling for the pay result,
 * and each error attempt may schedule another query through the poller. Every exit path goes
 * through dismissPayFlow, which updates the channel loading state, stops polling and may finish
 * the activity; the activity is held only through a SoftReference, so each use checks that it
 * still exists.
 */
package com.oplus.pay.channel.cn.douyin.observer

import android.app.Activity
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
import com.oplus.pay.channel.ChannelManager
import com.oplus.pay.channel.StatResultId
import com.oplus.pay.channel.cn.douyin.viewmodel.DouYinQuickPayViewModel
import com.oplus.pay.channel.model.request.OpenChannelParams
import com.oplus.pay.channel.polling.IChannelPollPayResult
import com.oplus.pay.monitor.api.model.BizNode
import com.oplus.pay.monitor.api.model.BizResult
import com.oplus.pay.monitor.api.model.ChannelResultStatusCodes
import com.oplus.pay.monitor.api.model.ChannelRoutingStatusCodes
import com.oplus.pay.monitor.api.model.PayBizScene
import com.oplus.pay.order.model.request.OrderInfo
import com.oplus.pay.outcomes.OutcomesParam
import com.oplus.pay.outcomes.model.OutcomesResponse
import com.oplus.pay.safe.SafeCodeChecker
import com.oplus.pay.subscription.AssetsHelper
import com.ss.android.dypay.api.DyPay
import com.ss.android.dypay.api.IDyPayResultCallback
import payment.PayErrorCodes
import java.lang.ref.SoftReference
import json.GsonHolder
import app.log.logEvent
import app.payment.route.PaymentTraceRouter
import pay.facade.TradeFacade
import app.widget.ErrorMessageHelper

/**
 *@Description 唤起抖音快付观察者
 */
class DouYinOpenQuickAndPayObserver(
    private val activityRef: SoftReference<FragmentActivity>,
    private val quickPayViewModel: DouYinQuickPayViewModel
) : DefaultLifecycleObserver {
    /**
     * Built from orderInfo on first access, so it reflects the order at that moment; a missing
     * payType or processToken becomes "". The getter may return null, and every use is null-safe.
     * Calling dismissPayFlow also reads this property, so it can create the poller even when
     * polling never started.
     */
    private val payResultPoller: IChannelPollPayResult? by lazy {
        quickPayViewModel.orderInfo.value.let { orderInfo ->
            ChannelManager.getPollPayResult(
                activityRef,
                orderInfo?.payType ?: "",
                orderInfo?.bizExt?.processToken ?: "",
                isCurrentFragmentPay = false
            )
        }
    }
    /**
     * Created once and shared by register (onCreate) and unregister (onDestroy), so both calls get
     * the same receiver instance; LazyThreadSafetyMode.NONE skips locking because both callbacks
     * run on the lifecycle thread.
     */
    private val outcomesReceiver: BroadcastReceiver by lazy(LazyThreadSafetyMode.NONE) {
        ObriTroPayResultBroadCast(activityRef, quickPayViewModel)
    }

    /**
     * 监听直接支付状态
     */
    private fun observeOpenChannelPay(owner: LifecycleOwner) {
        // Only a true value starts the SDK; onResume writes false back to this event, and that
        // emission is ignored here.
        quickPayViewModel.payStatusEvent.observe(owner) { statusTrigger ->
            if (statusTrigger == true) {
                PayLogUtil.logInfoWithTag(
                    TAG,
                    "openChannelPayObserver"
                )
                // The SoftReference may already be cleared, in which case the SDK launch is
                // silently skipped.
                activityRef.get()?.let {
                    startObriTro(it, quickPayViewModel.openChannelParams.value)
                }
            }
        }
    }

    /**
     * Returns without any log or callback when the params, channelOrder or channelData is null.
     */
    private fun startObriTro(mActivity: Activity, openChannelParams: OpenChannelParams?) {
        openChannelParams ?: return
        val channelOrder = openChannelParams.channelOrder ?: return
        val channelData = channelOrder.channelData ?: return
        var dataMap: Map<String, String>? = null
        // The anonymous TypeToken subclass keeps the generic Map<String, String> type, which Gson
        // needs to deserialize into a typed map.
        val resultType = object : TypeToken<Map<String, String>>() {}.type
        try {
            // A parse failure is only logged: dataMap stays null and the SDK is still called with
            // null.
            dataMap = GsonHolder.gson().fromJson(channelData, resultType)
        } catch (e: Exception) {
            PayLogUtil.logError(e.message)
        }
        val dyPayApi = DyPay(mActivity)
        // The callback reads only resultCode and errorMsg from the SDK map; it finishes with a
        // confirmation trace whatever the code.
        dyPayApi.pay(dataMap, object : IDyPayResultCallback {
            override fun onResult(map: MutableMap<String, String>) {
                val resultCode = map["resultCode"]
                val errorMsg = map["errorMsg"]
                PayLogUtil.logInfoWithTag(
                    TAG,
                    "douyin sing resultCode: $resultCode  errorMsg:$errorMsg"
                )
                // Only the exact strings "0" and "3" take this branch; any other value, including
                // null, gives a WARN trace with code 0002.
                val isCancelled = resultCode == "0" || resultCode == "3"
                if (isCancelled) {
                    // finish = false stops polling and clears loading but keeps the activity open.
                    dismissPayFlow(finish = false)
                }
                // For example, resultCode "3" with errorMsg "x" gives a SUCCESS trace with code
                // 0013 and bizErrorMsg "3--x".
                val traceMap = PaymentTraceRouter.buildTraceMap(
                    order = openChannelParams.bizExt.partnerOrder,
                    prePayToken = openChannelParams.bizExt.prePayToken ?: "",
                    processToken = openChannelParams.bizExt.processToken,
                    payType = PaymentTraceRouter.buildPathFromChannelParams(openChannelParams),
                    bizNode = BizNode.CHANNEL_CONFIRMATION.value,
                    payBizScene = PaymentTraceRouter.mapOrderTypeToScene(openChannelParams.bizExt.contractType),
                    bizResult = if (isCancelled) BizResult.SUCCESS.value else BizResult.WARN.value,
                    bizCode = if (isCancelled) ChannelResultStatusCodes.CODE_04_000_0013.statusCode else ChannelResultStatusCodes.CODE_04_000_0002.statusCode,
                    bizErrorMsg = "$resultCode--$errorMsg"
                )
                PayLogUtil.logEvent(TAG, traceMap)
                PaymentTraceRouter.uploadChannelPayEnd(traceMap)
            }
        })
    }

    /**
     * 轮询查询支付结果
     */
    private fun startPayPolling(owner: LifecycleOwner) {
        // The timeout handler is registered before the first query, so a timeout during any retry
        // closes the flow, finishes the activity and sends a channel cancel.
        payResultPoller?.onTimeout {
            dismissPayFlow()
            activityRef.get()?.let {
                quickPayViewModel.sendCancelChannelPay(it, quickPayViewModel.orderInfo.value)
            }
        }
        // The scene value is passed unchanged to every retry and to each result report.
        observeQueryPayResult(owner, scene = "1")
    }

    /**
     * 观察查询直接支付结果
     */
    private fun observeQueryPayResult(owner: LifecycleOwner, scene: String) {
        // Taken per attempt, so costTime covers one query only: an attempt starting at 1000 ms and
        // answered at 1350 ms reports "350".
        val startTime = System.currentTimeMillis()
        // Each call makes a new query LiveData and a new observer, so a retry never reuses the
        // previous attempt's stream.
        val payResultLiveData = quickPayViewModel.queryPayResult(quickPayViewModel.openChannelParams.value)
        payResultLiveData.observe(owner) { res ->
            when (res.status) {
                // Traces the confirmation as SUCCESS (code 0013), reports the timing to the
                // poller, then ends the flow while keeping the activity open.
                Status.SUCCESS -> {
                    val traceMap = PaymentTraceRouter.buildTraceMap(
                        order = quickPayViewModel.orderInfo.value?.bizExt?.partnerOrder
                            ?: "",
                        prePayToken = quickPayViewModel.orderInfo.value?.bizExt?.prePayToken
                            ?: "",
                        processToken = quickPayViewModel.orderInfo.value?.bizExt?.processToken
                            ?: "",
                        payType = PaymentTraceRouter.buildPathFromOrderInfo(quickPayViewModel.orderInfo.value),
                        bizNode = BizNode.CHANNEL_CONFIRMATION.value,
                        bizResult = BizResult.SUCCESS.value,
                        bizCode = ChannelResultStatusCodes.CODE_04_000_0013.statusCode,
                        bizErrorMsg = "",
                        outputResult = GsonHolder.toJson(mutableMapOf("partnerCode" to (quickPayViewModel.orderInfo.value?.bizExt?.partnerCode ?: "")))
                    )
                    PayLogUtil.logEvent(TAG, traceMap)
                    PaymentTraceRouter.uploadChannelPayEnd(traceMap)
                    PayLogUtil.logInfoWithTag(
                        TAG,
                        "queryPayResult#SUCCESS"
                    )
                    val costTime = System.currentTimeMillis() - startTime
                    payResultPoller?.handleResult(
                        StatResultId.SUCCESS.value,
                        scene,
                        costTime.toString(),
                        quickPayViewModel.orderInfo.value?.payType ?: "",
                        quickPayViewModel.orderInfo.value?.token ?: ""
                    )
                    dismissPayFlow(finish = false)
                }
                // The failure is reported to the poller first; then a server toast ends the flow,
                // and otherwise the poller decides whether to retry.
                Status.ERROR -> {
                    PayLogUtil.logInfoWithTag(
                        TAG,
                        "queryPayResult#ERROR"
                    )
                    val costTime = System.currentTimeMillis() - startTime
                    payResultPoller?.handleResult(
                        StatResultId.FAIL.value,
                        scene,
                        costTime.toString(),
                        quickPayViewModel.orderInfo.value?.payType ?: "",
                        quickPayViewModel.orderInfo.value?.token ?: ""
                    )
                    // res.data is treated as a JSON string of OutcomesResponse; a parse failure
                    // leaves payResponse null and falls through to checkStatus.
                    res.data?.run {
                        val type =
                            object : TypeToken<OutcomesResponse>() {}.type
                        var payResponse: OutcomesResponse? = null
                        try {
                            payResponse = GsonHolder.gson().fromJson(this, type)
                        } catch (e: Exception) {
                            PayLogUtil.logError(e.message)
                        }
                        val toast = payResponse?.toast
                        // Only a non-empty toast counts as a final answer; a null or empty one
                        // means the result is still open.
                        if (!toast.isNullOrEmpty()) {
                            ToastUtil.show(toast)
                            quickPayViewModel.reportPayStatus(
                                quickPayViewModel.orderInfo.value?.payType ?: "",
                                "",
                                quickPayViewModel.payReqId.value ?: "",
                                StatResultId.FAIL.value,
                                toast,
                                scene,
                                quickPayViewModel.orderInfo.value?.bizExt
                            )
                            // Finishes the activity and cancels the channel pay before the trace
                            // is built, so the trace reads orderInfo as it stands after these
                            // calls.
                            dismissPayFlow()
                            activityRef.get()?.let {
                                quickPayViewModel.sendCancelChannelPay(
                                    it,
                                    quickPayViewModel.orderInfo.value
                                )
                            }
                            val traceMap = PaymentTraceRouter.buildTraceMap(
                                order = quickPayViewModel.orderInfo.value?.bizExt?.partnerOrder
                                    ?: "",
                                prePayToken = quickPayViewModel.orderInfo.value?.bizExt?.prePayToken
                                    ?: "",
                                processToken = quickPayViewModel.orderInfo.value?.bizExt?.processToken
                                    ?: "",
                                payType = PaymentTraceRouter.buildPathFromOrderInfo(quickPayViewModel.orderInfo.value),
                                bizNode = BizNode.CHANNEL_CONFIRMATION.value,
                                payBizScene = PayBizScene.FREE_PWD_PAY.value,
                                bizResult = BizResult.WARN.value,
                                bizCode = ChannelResultStatusCodes.CODE_04_000_0010.statusCode,
                                bizErrorMsg = "${res.code}--${res.message}",
                                outputResult = GsonHolder.toJson(mutableMapOf("partnerCode" to (quickPayViewModel.orderInfo.value?.bizExt?.partnerCode ?: "")))
                            )
                            PayLogUtil.logEvent(TAG, traceMap)
                            PaymentTraceRouter.uploadChannelPayEnd(traceMap)
                            // Returning here skips checkStatus, so no further query is scheduled
                            // after a toast.
                            return@observe
                        }
                    }
                    // The poller chooses the callback: the first re-runs this query, adding
                    // another observer on the same owner; the second gives up, closes the flow,
                    // cancels and traces a WARN with code 0010.
                    payResultPoller?.checkStatus({
                        observeQueryPayResult(owner, scene)
                    }, {
                        dismissPayFlow()
                        activityRef.get()?.let {
                            quickPayViewModel.sendCancelChannelPay(it, quickPayViewModel.orderInfo.value)
                        }
                        val traceMap = PaymentTraceRouter.buildTraceMap(
                            order = quickPayViewModel.orderInfo.value?.bizExt?.partnerOrder
                                ?: "",
                            prePayToken = quickPayViewModel.orderInfo.value?.bizExt?.prePayToken
                                ?: "",
                            processToken = quickPayViewModel.orderInfo.value?.bizExt?.processToken
                                ?: "",
                            payType = PaymentTraceRouter.buildPathFromOrderInfo(quickPayViewModel.orderInfo.value),
                            bizNode = BizNode.CHANNEL_CONFIRMATION.value,
                            payBizScene = PayBizScene.FREE_PWD_PAY.value,
                            bizResult = BizResult.WARN.value,
                            bizCode = ChannelResultStatusCodes.CODE_04_000_0010.statusCode,
                            bizErrorMsg = "${res.code}--${res.message}",
                            outputResult = GsonHolder.toJson(mutableMapOf("partnerCode" to (quickPayViewModel.orderInfo.value?.bizExt?.partnerCode ?: "")))
                        )
                        PayLogUtil.logEvent(TAG, traceMap)
                        PaymentTraceRouter.uploadChannelPayEnd(traceMap)
                    })
                }
                else -> {}
            }
        }
    }


    /**
     * Records the start of channel confirmation, then verifies the password ticket and routes the
     * outcome.
     */
    private fun doOpenQuickAndPay(
        activity: FragmentActivity,
        orderInfo: OrderInfo,
        pwdTicket: String,
        owner: LifecycleOwner
    ) {

        val traceMap = PaymentTraceRouter.buildTraceMap(
            order = orderInfo.bizExt.partnerOrder,
            prePayToken = orderInfo.bizExt.prePayToken ?: "",
            processToken = orderInfo.bizExt.processToken,
            payType = PaymentTraceRouter.buildPathFromOrderInfo(orderInfo),
            bizNode = BizNode.CHANNEL_CONFIRMATION.value,
            payBizScene = PayBizScene.FREE_PWD_PAY.value,
            bizResult = BizResult.SUCCESS.value,
            bizCode = ChannelResultStatusCodes.CODE_04_000_0000.statusCode,
            bizErrorMsg = "",
            outputResult = GsonHolder.toJson(mutableMapOf("partnerCode" to orderInfo.bizExt.partnerCode))
        )
        PayLogUtil.logEvent(TAG, traceMap)

        // Uploaded before the verification request, so the start event always comes before any
        // routing end event from the branches below.
        PaymentTraceRouter.uploadChannelPayStart(traceMap)
        quickPayViewModel.verifyPwdTicket(activity, orderInfo, pwdTicket).observe(owner) { res ->
            when (res?.status) {
                Status.SUCCESS -> {
                    PayLogUtil.logInfoWithTag(
                        TAG,
                        "orderPay SUCCESS finish"
                    )
                    // A success without data does nothing here; the flow then stays open until a
                    // broadcast or another path closes it.
                    res.data?.let {
                        quickPayViewModel.sendReplenishIntent(activity, it, orderInfo)
                    }

                }

                // The error checks run in order and only the first match acts, so moving a branch
                // changes which codes reach it.
                Status.ERROR -> {
                    val traceMap = PaymentTraceRouter.buildTraceMap(
                        order = orderInfo.bizExt.partnerOrder,
                        prePayToken = orderInfo.bizExt.prePayToken ?: "",
                        processToken = orderInfo.bizExt.processToken,
                        payType = PaymentTraceRouter.buildPathFromOrderInfo(orderInfo),
                        bizNode = BizNode.CHANNEL_ROUTING.value,
                        payBizScene = PayBizScene.FREE_PWD_PAY.value,
                        bizResult = BizResult.ERROR.value,
                        bizCode = ChannelRoutingStatusCodes.CODE_03_000_0017.statusCode,
                        bizErrorMsg = "${res.code}--${res.message}",
                        outputResult = GsonHolder.toJson(mutableMapOf("partnerCode" to orderInfo.bizExt.partnerCode))
                    )
                    PayLogUtil.logEvent(TAG, traceMap)
                    PaymentTraceRouter.uploadChannelRoutingEnd(traceMap)
                    PayLogUtil.logErrorWithTag(
                        TAG,
                        "doQuickPay#  code:${res.code} msg:${res.message}"
                    )
                    // The code is passed as "" when null, so a null code never matches the
                    // quick-pay list and falls to the later checks.
                    if (SafeCodeChecker.isQuickPayErrorCode(res.code ?: "")) {
                        dismissPayFlow()
                        quickPayViewModel.sendCancelChannelPay(
                            activity,
                            quickPayViewModel.orderInfo.value,
                            true
                        )
                    } else if (!AssetsHelper.checkAssetsAvailable(res.code) && quickPayViewModel.startPayment(activity, res.code, res.message, orderInfo, if (orderInfo.token.isNullOrEmpty()) "0" else "1", true)) {
                        dismissPayFlow(finish = false)
                        quickPayViewModel.sendCancelChannelPay(
                            activity,
                            quickPayViewModel.orderInfo.value,
                            true
                        )
                    } else if (TradeFacade.isSuccessCode(res.code ?: "")) {
                        // Codes accepted by TradeFacade.isSuccessCode show the low-balance text,
                        // ask for a fresh pay type list, then close and cancel.
                        ToastUtil.show(AppContext.appContext.getString(R.string.opay_paysub_low_banlance))
                        quickPayViewModel.sendFreshPayType(orderInfo.bizExt.processToken, orderInfo.payType)
                        dismissPayFlow()
                        quickPayViewModel.sendCancelChannelPay(
                            activity,
                            quickPayViewModel.orderInfo.value,
                            true
                        )
                    } else if (TradeFacade.isFailureCode(res.code ?: "")) {
                        // Same closing steps as the branch above, but with the quick-pay failure
                        // text.
                        ToastUtil.show(AppContext.appContext.getString(R.string.opay_channel_quick_pay_fail))
                        quickPayViewModel.sendFreshPayType(orderInfo.bizExt.processToken, orderInfo.payType)
                        dismissPayFlow()
                        quickPayViewModel.sendCancelChannelPay(
                            activity,
                            quickPayViewModel.orderInfo.value,
                            true
                        )
                    } else {
                        // The fallback lets ErrorMessageHelper choose the message from the code,
                        // the server message and the PayErrorCodes table.
                        ErrorMessageHelper.showErrorToast(res.code, res.message, PayErrorCodes.getCodes())
                        quickPayViewModel.sendFreshPayType(orderInfo.bizExt.processToken, orderInfo.payType)
                        dismissPayFlow()
                        quickPayViewModel.sendCancelChannelPay(
                            activity,
                            quickPayViewModel.orderInfo.value,
                            true
                        )
                    }
                }

                // A LOADING state acts only when checkPartnerSupported accepts its code, and then
                // ends the flow as a routing error with code 0018; any other loading code is only
                // logged.
                Status.LOADING -> {
                    PayLogUtil.logInfoWithTag(
                        TAG,
                        "code:${res.code}"
                    )
                    if (quickPayViewModel.checkPartnerSupported(res.code)) {

                        val traceMap = PaymentTraceRouter.buildTraceMap(
                            order = orderInfo.bizExt.partnerOrder,
                            prePayToken = orderInfo.bizExt.prePayToken ?: "",
                            processToken = orderInfo.bizExt.processToken,
                            payType = PaymentTraceRouter.buildPathFromOrderInfo(orderInfo),
                            bizNode = BizNode.CHANNEL_ROUTING.value,
                            payBizScene = PayBizScene.FREE_PWD_PAY.value,
                            bizResult = BizResult.ERROR.value,
                            bizCode = ChannelRoutingStatusCodes.CODE_03_000_0018.statusCode,
                            bizErrorMsg = "${res.code}--${res.message}",
                            outputResult = GsonHolder.toJson(mutableMapOf("partnerCode" to orderInfo.bizExt.partnerCode))
                        )
                        PayLogUtil.logEvent(TAG, traceMap)
                        PaymentTraceRouter.uploadChannelRoutingEnd(traceMap)

                        dismissPayFlow()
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
     * Shared exit path: passes the current params as JSON (null when absent) with the finish flag
     * to setChannelLoading, stops any polling, and finishes the activity only when finish is true.
     */
    private fun dismissPayFlow(finish: Boolean = true) {
        val params = quickPayViewModel.openChannelParams.value
        quickPayViewModel.setChannelLoading(params?.toJson(), finish)
        payResultPoller?.stopPolling()
        if (finish) {
            val mActivity = activityRef.get()
            mActivity?.finish()
        }
    }

    /**
     * Registers the pay-trigger observer before the receiver and the verify query, so a trigger
     * that arrives while verification runs is not missed.
     */
    override fun onCreate(owner: LifecycleOwner) {
        super.onCreate(owner)
        observeOpenChannelPay(owner)
        // If the activity is already gone, neither the receiver nor the verification is started.
        activityRef.get()?.let { activity ->
            quickPayViewModel.registerCreateDoneReceiver(activity, outcomesReceiver)
            // A null orderInfo skips verification entirely, and queryQuickPayVerify may also
            // return null, which skips it as well.
            quickPayViewModel.orderInfo.value?.let { orderInfo ->
                quickPayViewModel.queryQuickPayVerify(activity, orderInfo)?.observe(owner) { verifyResult ->
                    verifyResult?.let {

                        PayLogUtil.logDebugWithTag(TAG, "verifyResult:$verifyResult")

                        val pwdTicket = it.pwdTicket
                        // A null or empty ticket ends the flow before any password verification,
                        // tracing routing error 0016 with the whole verify response as JSON.
                        if (pwdTicket.isNullOrEmpty()) {
                            dismissPayFlow()
                            quickPayViewModel.sendCancelChannelPay(
                                activity,
                                quickPayViewModel.orderInfo.value,
                                true
                            )
                            val traceMap = PaymentTraceRouter.buildTraceMap(
                                order = orderInfo.bizExt.partnerOrder,
                                prePayToken = orderInfo.bizExt.prePayToken ?: "",
                                processToken = orderInfo.bizExt.processToken,
                                payType = PaymentTraceRouter.buildPathFromOrderInfo(orderInfo),
                                bizNode = BizNode.CHANNEL_ROUTING.value,
                                payBizScene = PayBizScene.FREE_PWD_PAY.value,
                                bizResult = BizResult.ERROR.value,
                                bizCode = ChannelRoutingStatusCodes.CODE_03_000_0016.statusCode,
                                bizErrorMsg = ChannelRoutingStatusCodes.CODE_03_000_0016.desc,
                                outputResult = GsonHolder.toJson(
                                    mutableMapOf(
                                        "response" to GsonHolder.toJson(it)
                                    )
                                )
                            )
                            PayLogUtil.logEvent(TAG, traceMap)
                            PaymentTraceRouter.uploadChannelRoutingEnd(traceMap)

                            // Stops here so doOpenQuickAndPay never runs without a ticket.
                            return@observe
                        }
                        // Runs once for each non-null verify result that carries a ticket.
                        doOpenQuickAndPay(
                            activity,
                            orderInfo,
                            pwdTicket,
                            owner
                        )
                    }
                }
            }
        }
    }

    /**
     * Polling starts only when a pause came after the pay trigger, that is, after the SDK left the
     * screen and the user came back.
     */
    override fun onResume(owner: LifecycleOwner) {
        super.onResume(owner)
        val loadingFlag = quickPayViewModel.loadingFlag.value
        val payTriggerFlag = quickPayViewModel.payStatusEvent.value
        if (loadingFlag == true && payTriggerFlag == true) {
            // Both flags are reset before polling so a later resume does not start a second poll;
            // the false trigger value is ignored by the pay observer.
            quickPayViewModel.loadingFlag.value = false
            quickPayViewModel.payStatusEvent.setValue(false)
            startPayPolling(owner)
        }
    }

    override fun onPause(owner: LifecycleOwner) {
        super.onPause(owner)
        // Set on every pause, including pauses unrelated to payment; polling also needs
        // payStatusEvent to be true.
        quickPayViewModel.loadingFlag.value = true
    }


    /**
     * Unregisters the same lazy receiver instance and clears the channel loading state; both steps
     * are skipped if the activity reference has already been cleared.
     */
    override fun onDestroy(owner: LifecycleOwner) {
        super.onDestroy(owner)
        activityRef.get()?.let {
            quickPayViewModel.unregisterQuickPayReceiver(it, outcomesReceiver)
            quickPayViewModel.setChannelLoading("", true)
        }
    }

    /**
     * Finishes the host activity when an outcomes broadcast matches the current payment.
     */
    class ObriTroPayResultBroadCast(
        private val _ref: SoftReference<FragmentActivity>,
        private val viewModel: DouYinQuickPayViewModel
    ) :
        BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            if (intent == null) return
            PayLogUtil.logInfoWithTag(
                TAG,
                "PayResultBroadCast"
            )
            // A missing extra or a different type gives null through as?, so both processToken and
            // payRequestId are then null.
            val outPut = intent.getSerializableExtra("com.oplus.pay.extra.outcomes") as? OutcomesParam
            val processToken = outPut?.bizExt?.processToken
            val payRequestId = outPut?.payOrder
            // With no pay request id (null or empty), the broadcast is matched on processToken;
            // otherwise it is matched on payOrder. When quickPayToken is null, a broadcast without
            // an outcomes extra also matches, since both sides are null.
            if (TextUtils.isEmpty(viewModel.payReqId.value)) {
                if (viewModel.quickPayToken.value == processToken) {
                    PayLogUtil.logInfoWithTag(
                        TAG,
                        "PayResultBroadCast processToken case "
                    )
                    finishHostActivity()
                }
            } else {
                // Compares the broadcast payOrder with payReqId; a broadcast whose payOrder
                // differs is ignored without a log.
                if (payRequestId == viewModel.payReqId.value) {
                    PayLogUtil.logInfoWithTag(
                        TAG,
                        "PayResultBroadCast payRequestId case "
                    )
                    finishHostActivity()
                }
            }
        }

        /**
         * Finishes the activity and passes 0 and 0 to overridePendingTransition so no exit
         * animation plays; nothing happens if the reference is cleared.
         */
        private fun finishHostActivity() {
            _ref.get()?.apply {
                finish()
                overridePendingTransition(0, 0)
            }
        }
    }

    companion object {
        /**
         * Also used by the nested receiver class, which reads the outer class's private constant.
         */
        private const val TAG = "DouYinOpenQuickAndPayObserver"
    }

}
