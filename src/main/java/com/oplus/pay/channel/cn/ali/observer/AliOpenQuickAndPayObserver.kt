/*
 * Drives the lifecycle of an Alipay quick-pay screen that verifies a password ticket and then
 * pays, attached as a lifecycle observer to the hosting activity. On create it registers a result
 * broadcast receiver and asks the view model for the verify result. A non-empty pwdTicket leads
 * into doOpenQuickAndPay, whose LiveData status decides between continuing the payment and closing
 * the flow with a trace report. Exits go through closePayFlow, which records sign state, stops the
 * lazily built poller and may finish the activity; cancelQuickPay normally follows. onStop and
 * onResume toggle shared view-model flags, and onDestroy unregisters the receiver.
 */
package com.oplus.pay.channel.cn.ali.observer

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
import com.oplus.pay.channel.cn.viewmodel.AlipayQuickPayViewModel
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
import com.oplus.pay.subscription.model.response.OpenQuickPayVerifyResult
import payment.PayErrorCodes
import pay.facade.TradeFacade
import app.log.logEvent
import json.GsonHolder
import pay.trace.DradaRelReporter
import app.widget.ErrorMessageHelper
import java.lang.ref.SoftReference
import kotlin.LazyThreadSafetyMode

/**
 * The activity is held through a SoftReference, so each direct use re-reads it and skips its work
 * when the reference has been cleared. The view model carries all order and flag state that the
 * callbacks below share.
 */
internal class AliOpenQuickAndPayObserver(
    private val activityRef: SoftReference<FragmentActivity>,
    private val quickPayViewModel: AlipayQuickPayViewModel
) :
    DefaultLifecycleObserver {

    companion object {
        private const val TAG = "AliOpenQuickAndPayObserver"
    }

    /**
     * Built on first access from the payType and processToken the order holds at that moment, with
     * empty strings when they are missing; later changes to orderInfo do not reach it. Because
     * closePayFlow reads it, the first close creates the poller only to stop it. The result may be
     * null, hence the safe calls on every use.
     */
    private val queryPayResultObserver by lazy {
        ChannelManager.getPollPayResult(
            activityRef,
            quickPayViewModel.orderInfo.value?.payType ?: "",
            quickPayViewModel.orderInfo.value?.bizExt?.processToken ?: "",
            false
        )
    }

    /**
     * Lazy without synchronization: the same instance must reach both registerOutcomesReceiver in
     * onCreate and releaseOutcomesReceiver in onDestroy, and both are lifecycle callbacks.
     */
    private val outComesReceiver: BroadcastReceiver by lazy(LazyThreadSafetyMode.NONE) {
        AlipayPayResultBroadCast(activityRef, quickPayViewModel)
    }

    /**
     * Nested rather than inner, so it keeps no reference to the outer observer and gets the
     * activity reference and view model passed in explicitly.
     */
    class AlipayPayResultBroadCast(
        private val _ref: SoftReference<FragmentActivity>,
        private val viewModel: AlipayQuickPayViewModel
    ) : BroadcastReceiver() {

        /**
         * Closes the cashier activity when the broadcast belongs to this payment. With no payReqId
         * yet, the extra's processToken is compared with partnerOrder; otherwise payOrder is
         * compared with payReqId. Example: with payReqId "R1", a broadcast with payOrder "R2" is
         * ignored, while payOrder "R1" closes the page. In the processToken branch, a null token
         * from a missing extra matches only when partnerOrder is null too.
         */
        override fun onReceive(context: Context?, intent: Intent?) {
            if (intent == null) {
                return
            }
            PayLogUtil.logInfoWithTag(TAG, "PayResultBroadCast")
            // The extra is cast with as?, so a missing extra or any value that is not an
            // OutcomesParam yields null instead of throwing.
            val serializable = intent.getSerializableExtra("com.oplus.pay.extra.outcomes")
            val outcomesParam = serializable as? OutcomesParam
            val processToken = outcomesParam?.bizExt?.processToken
            val payRequestId = outcomesParam?.payOrder
            // TextUtils.isEmpty treats null and "" alike, so either one selects the processToken
            // comparison.
            if (TextUtils.isEmpty(viewModel.payReqId.value)) {
                if (viewModel.partnerOrder.value == processToken) {
                    PayLogUtil.logInfoWithTag(TAG, "PayResultBroadCast processToken case ")
                    closeResultActivity()
                }
            } else {
                if (payRequestId == viewModel.payReqId.value) {
                    PayLogUtil.logInfoWithTag(TAG, "PayResultBroadCast payRequestId case ")
                    closeResultActivity()
                }
            }
        }

        private fun closeResultActivity() {
            val activity: Activity? = _ref.get()
            // 关闭收银台activity
            activity?.let {
                it.finish()
                // Passing 0 for both animations right after finish removes the exit transition.
                it.overridePendingTransition(0, 0)
            }
        }
    }

    /**
     * 关闭当前页面以及支付流程
     */
    private fun closePayFlow(finish: Boolean = true, finishFlow: Boolean = true) {
        // With both defaults true it ends the activity and the flow. closePayFlow(false) keeps the
        // activity open but still passes finishFlow as true. closePayFlow(false, false) only
        // records state and stops polling. Sign state is saved from openChannelParams serialized
        // to JSON, or null when there are none.
        quickPayViewModel.updateSignState(
            quickPayViewModel.openChannelParams.value?.toJson(),
            finish,
            finishFlow
        )
        // 停止轮询
        queryPayResultObserver?.stopPolling()
        if (finish) {
            activityRef.get()?.finish()
        }
    }

    /**
     * Sends the ticket to verifyPwdTicket and reacts to each status of the returned LiveData while
     * lifecycleOwner is active. On SUCCESS, non-null data goes to replenishQuickPay with the same
     * order. LOADING only logs unless isAlipayAvailable accepts its code. Any other status is
     * ignored.
     */
    private fun doOpenQuickAndPay(
        activity: FragmentActivity,
        order: OrderInfo,
        pwdTicket: String,
        lifecycleOwner: LifecycleOwner
    ) {
        val openChannelResult =
            quickPayViewModel.verifyPwdTicket(activity, order, pwdTicket)

        openChannelResult.observe(lifecycleOwner) {
            when (it?.status) {
                Status.SUCCESS -> {
                    PayLogUtil.logInfoWithTag(TAG, "orderPay SUCCESS finish")
                    it.data?.let { alipayUrl ->
                        quickPayViewModel.replenishQuickPay(activity, alipayUrl, order)
                    }
                }

                Status.LOADING -> {
                    PayLogUtil.logInfoWithTag(TAG, "code:${it.code}")
                    // When it does, the attempt is reported as a channel-routing error with code
                    // 0018, and the flow is closed and cancelled even though no ERROR status
                    // arrived.
                    if (quickPayViewModel.isAlipayAvailable(it.code)) {
                        val traceInfo = DradaRelReporter.buildTraceMap(
                            order = order.bizExt.partnerOrder,
                            processToken = order.bizExt.processToken,
                            prePayToken = order.bizExt.prePayToken ?: "",
                            bizNode = BizNode.CHANNEL_ROUTING.value,
                            bizResult = BizResult.ERROR.value,
                            payBizScene = PayBizScene.FREE_PWD_PAY.value,
                            bizCode = ChannelRoutingStatusCodes.CODE_03_000_0018.statusCode,
                            bizErrorMsg = it.code + "--" + it.message,
                            payType = DradaRelReporter.buildProviderPathFromOrder(
                                order
                            ),
                            outputResult = GsonHolder.toJson(
                                mutableMapOf(
                                    "partnerCode" to order.bizExt.partnerCode
                                )
                            )
                        )
                        PayLogUtil.logEvent(TAG, traceInfo)
                        DradaRelReporter.reportChannelRoutingEnd(traceInfo)
                        closePayFlow()
                        quickPayViewModel.cancelQuickPay(activity, quickPayViewModel.orderInfo.value, true)
                    }
                }

                // Every error is first reported with routing code 0017 and the whole response
                // serialized. The checks below then run in order, and the first match returns, so
                // reordering them changes which toast and cleanup a code receives.
                Status.ERROR -> {
                    // 上报异常
                    val traceInfo = DradaRelReporter.buildTraceMap(
                        order = order.bizExt.partnerOrder,
                        processToken = order.bizExt.processToken,
                        prePayToken = order.bizExt.prePayToken ?: "",
                        bizNode = BizNode.CHANNEL_ROUTING.value,
                        bizResult = BizResult.ERROR.value,
                        payBizScene = PayBizScene.FREE_PWD_PAY.value,
                        bizCode = ChannelRoutingStatusCodes.CODE_03_000_0017.statusCode,
                        bizErrorMsg = it.code + "--" + it.message,
                        payType = DradaRelReporter.buildProviderPathFromOrder(
                            order
                        ),
                        outputResult = GsonHolder.toJson(
                            mutableMapOf(
                                "response" to GsonHolder.toJson(it),
                            )
                        )
                    )
                    PayLogUtil.logEvent(TAG, traceInfo)
                    DradaRelReporter.reportChannelRoutingEnd(traceInfo)

                    PayLogUtil.logErrorWithTag(TAG, "doQuickPay#  code:${it.code} msg:${it.message}")
                    // Codes flagged by SafeCodeChecker skip the toasts and agreement unbinding of
                    // the later branches.
                    if (SafeCodeChecker.isQuickPayErrorCode(it.code ?: "")) {
                        closePayFlow()
                        quickPayViewModel.cancelQuickPay(activity, quickPayViewModel.orderInfo.value, true)
                        return@observe
                    }

                    // When assets are unavailable, signQuickPay decides; the confirm flag is "0"
                    // for an order without a token and "1" otherwise. Only a true result stops
                    // here, closing the flow while leaving the activity open. A false result falls
                    // through to the code checks below.
                    if (!AssetsHelper.checkAssetsAvailable(it.code)) {
                        val confirmResult = order.token.isNullOrEmpty()
                        val quickResult = quickPayViewModel.signQuickPay(activity, it.code, it.message, order, if (confirmResult) "0" else "1",true)
                        if (quickResult) {
                            closePayFlow(false)
                            quickPayViewModel.cancelQuickPay(activity, quickPayViewModel.orderInfo.value, true)
                            return@observe
                        }
                    }
                    // Success and failure codes both show a toast and unbind the agreement for
                    // this processToken and payType before closing. They differ only in the
                    // message shown.
                    if (TradeFacade.isSuccessCode(it.code ?: "")) {
                        ToastUtil.showToast(AppContext.getAppContext().getString(R.string.opay_paysub_low_banlance))
                        quickPayViewModel.unbindPayAgreement(
                            order.bizExt.processToken,
                            order.payType
                        )
                        closePayFlow()
                        quickPayViewModel.cancelQuickPay(activity, quickPayViewModel.orderInfo.value, true)
                        return@observe
                    }
                    if (TradeFacade.isFailureCode(it.code ?: "")) {
                        ToastUtil.showToast(AppContext.getAppContext().getString(R.string.opay_channel_quick_pay_fail))
                        quickPayViewModel.unbindPayAgreement(
                            order.bizExt.processToken,
                            order.payType
                        )
                        closePayFlow()
                        quickPayViewModel.cancelQuickPay(activity, quickPayViewModel.orderInfo.value, true)
                        return@observe
                    }

                    // A code left over gets its message from the shared error-code table and also
                    // unbinds the agreement. As a result, each ERROR path ends with
                    // cancelQuickPay.
                    ErrorMessageHelper.showErrorToast(
                        it.code,
                        it.message,
                        PayErrorCodes.getCodes()
                    )
                    quickPayViewModel.unbindPayAgreement(
                        order.bizExt.processToken,
                        order.payType
                    )
                    closePayFlow()
                    quickPayViewModel.cancelQuickPay(activity, quickPayViewModel.orderInfo.value, true)
                }

                else -> {
                    // 无操作
                }
            }
        }
    }

    /**
     * Returns early when the activity is gone, so neither the receiver is registered nor the
     * verify query sent. Without orderInfo only the receiver is registered. queryQuickPayResult
     * may return null, and a null verify result is ignored.
     */
    override fun onCreate(owner: LifecycleOwner) {
        super.onCreate(owner)
        val activity = activityRef.get()
            ?: return
        // 注册支付结果接收广播器
        quickPayViewModel.registerOutcomesReceiver(activity, outComesReceiver)

        quickPayViewModel.orderInfo.value?.let { order ->
            quickPayViewModel.queryQuickPayResult(
                activity,
                order)
                ?.observe(owner) { verifyResult: OpenQuickPayVerifyResult? ->
                    verifyResult?.let {
                        PayLogUtil.logDebugWithTag(TAG, "verifyResult:${verifyResult}")
                        // An empty or null pwdTicket cannot be verified. The flow is closed and
                        // cancelled first, and the failure is reported afterwards with code 0016;
                        // otherwise the ticket goes on to doOpenQuickAndPay.
                        if (verifyResult.pwdTicket.isNullOrEmpty()) {
                            closePayFlow()
                            quickPayViewModel.cancelQuickPay(activity, quickPayViewModel.orderInfo.value, true)
                            val traceInfo = DradaRelReporter.buildTraceMap(
                                order = order.bizExt.partnerOrder,
                                processToken = order.bizExt.processToken,
                                prePayToken = order.bizExt.prePayToken ?: "",
                                bizNode = BizNode.CHANNEL_ROUTING.value,
                                bizResult = BizResult.ERROR.value,
                                payBizScene = PayBizScene.FREE_PWD_PAY.value,
                                bizCode = ChannelRoutingStatusCodes.CODE_03_000_0016.statusCode,
                                bizErrorMsg = "pwdTicket is null",
                                payType = DradaRelReporter.buildProviderPathFromOrder(
                                    order
                                ),
                                outputResult = GsonHolder.toJson(
                                    mutableMapOf(
                                        "response" to GsonHolder.toJson(verifyResult)
                                    )
                                )
                            )
                            PayLogUtil.logEvent(TAG, traceInfo)
                            DradaRelReporter.reportChannelRoutingEnd(traceInfo)
                        } else {
                            doOpenQuickAndPay(activity, order, verifyResult.pwdTicket ?: "", owner)
                        }
                    }
                }
        }
    }

    /**
     * The receiver is released and the cancel flag set only while the activity is still reachable.
     * With a cleared reference, both steps are skipped.
     */
    override fun onDestroy(owner: LifecycleOwner) {
        super.onDestroy(owner)
        activityRef.get()?.let {
            // 注销支付结果接收广播器
            quickPayViewModel.releaseOutcomesReceiver(it, outComesReceiver)

            quickPayViewModel.setCancelFlag("", true)
        }
    }

    /**
     * onStop always sets signedFlag, so a resume finding autoDebitFlag also true clears both.
     * Example: stop sets signedFlag true; if autoDebitFlag is true at resume, both become false;
     * if it is false, both are left as they are.
     */
    override fun onResume(owner: LifecycleOwner) {
        super.onResume(owner)
        if (quickPayViewModel.signedFlag.value == true && quickPayViewModel.autoDebitFlag.value == true) {
            quickPayViewModel.signedFlag.value = false
            quickPayViewModel.autoDebitFlag.value = false
        }
    }

    override fun onStop(owner: LifecycleOwner) {
        super.onStop(owner)
        quickPayViewModel.signedFlag.value = true
    }

    /**
     * Queries the open-channel result once and times it. Example: a start at 1000 ms and an ERROR
     * at 1350 ms pass "350" to handleResult. SUCCESS records success and calls closePayFlow(false,
     * false), so the activity and flow keep running.
     */
    private fun queryPayResult(owner: LifecycleOwner, scene: String) {
        val startTime = System.currentTimeMillis()
        val openChannelResult = quickPayViewModel.queryOpenChannel(quickPayViewModel.openChannelParams.value)

        openChannelResult.observe(owner) {
            when (it.status) {
                Status.SUCCESS -> {
                    PayLogUtil.logInfoWithTag(TAG, "queryPayResult#SUCCESS")
                    val costTime = (System.currentTimeMillis() - startTime)
                    queryPayResultObserver?.handleResult(StatResultId.SUCCESS.value, scene, "$costTime", quickPayViewModel.orderInfo.value?.payType ?: "", quickPayViewModel.orderInfo.value?.token ?: "")
                    closePayFlow(false, false)
                }

                Status.ERROR -> {
                    PayLogUtil.logInfoWithTag(TAG, "queryPayResult#ERROR")
                    val costTime = (System.currentTimeMillis() - startTime)
                    queryPayResultObserver?.handleResult(StatResultId.FAIL.value, scene, "$costTime", quickPayViewModel.orderInfo.value?.payType ?: "", quickPayViewModel.orderInfo.value?.token ?: "")
                    it.data?.let { res ->
                        val type = object : TypeToken<OutcomesResponse>() {}.type
                        // A parse error is logged and treated as no response, so control moves on
                        // to the status check.
                        val outComes: OutcomesResponse? = try {
                            GsonHolder.gson.fromJson<OutcomesResponse>(res, type)
                        } catch (e: Exception) {
                            PayLogUtil.logError(e.message)
                            null
                        }
                        // 存在 toast 提示则不进行轮询
                        val toast = outComes?.toast
                        // A non-empty toast ends the query. It is shown and reported as a failed
                        // payment with the toast as message, and the flow is closed and cancelled.
                        // Warning 0010 goes out through reportChannelPayEnd, and checkStatus is
                        // skipped. Unlike the verify paths, cancelQuickPay gets no third argument
                        // here.
                        if (!toast.isNullOrEmpty()){
                            ToastUtil.showToast(toast)
                            quickPayViewModel.payWithBizExt(
                                quickPayViewModel.orderInfo.value?.payType ?: "",
                                "",
                                quickPayViewModel.payReqId.value ?: "",
                                StatResultId.FAIL.value,
                                toast,
                                scene,
                                quickPayViewModel.orderInfo.value?.bizExt
                            )
                            closePayFlow()
                            val activity = activityRef.get()
                            if (activity != null) {
                                quickPayViewModel.cancelQuickPay(
                                    activity,
                                    quickPayViewModel.orderInfo.value
                                )
                            }

                            // 上报异常
                            val traceInfo = DradaRelReporter.buildTraceMap(
                                order = quickPayViewModel.orderInfo.value?.bizExt?.partnerOrder
                                    ?: "",
                                processToken = quickPayViewModel.orderInfo.value?.bizExt?.processToken
                                    ?: "",
                                prePayToken = quickPayViewModel.orderInfo.value?.bizExt?.prePayToken
                                    ?: "",
                                bizNode = BizNode.CHANNEL_CONFIRMATION.value,
                                bizResult = BizResult.WARN.value,
                                payBizScene = PayBizScene.FREE_PWD_PAY.value,
                                bizCode = ChannelResultStatusCodes.CODE_04_000_0010.statusCode,
                                bizErrorMsg = it.code + "--" + it.message,
                                payType = DradaRelReporter.buildProviderPathFromOrder(
                                    quickPayViewModel.orderInfo.value
                                ),
                                outputResult = GsonHolder.toJson(
                                    mutableMapOf(
                                        "partnerCode" to (quickPayViewModel.orderInfo.value?.bizExt?.partnerCode
                                            ?: "")
                                    )
                                )
                            )
                            PayLogUtil.logEvent(TAG, traceInfo)
                            DradaRelReporter.reportChannelPayEnd(traceInfo)
                            return@observe
                        }
                    }
                    // onFail calls queryPayResult again with the same owner and scene, so each
                    // round observes a new LiveData and restarts the timer; how often it repeats
                    // is left to checkStatus. onSuccess closes, cancels and reports the same 0010
                    // warning as the toast case.
                    queryPayResultObserver?.checkStatus(
                        onFail = {
                            queryPayResult(owner, scene)
                        },
                        onSuccess = {
                            closePayFlow()
                            val activity = activityRef.get()
                            if (activity != null) {
                                quickPayViewModel.cancelQuickPay(
                                    activity,
                                    quickPayViewModel.orderInfo.value
                                )
                            }

                            // 上报异常
                            val traceInfo = DradaRelReporter.buildTraceMap(
                                order = quickPayViewModel.orderInfo.value?.bizExt?.partnerOrder
                                    ?: "",
                                processToken = quickPayViewModel.orderInfo.value?.bizExt?.processToken
                                    ?: "",
                                prePayToken = quickPayViewModel.orderInfo.value?.bizExt?.prePayToken
                                    ?: "",
                                bizNode = BizNode.CHANNEL_CONFIRMATION.value,
                                bizResult = BizResult.WARN.value,
                                payBizScene = PayBizScene.FREE_PWD_PAY.value,
                                bizCode = ChannelResultStatusCodes.CODE_04_000_0010.statusCode,
                                bizErrorMsg = it.code + "--" + it.message,
                                payType = DradaRelReporter.buildProviderPathFromOrder(
                                    quickPayViewModel.orderInfo.value
                                ),
                                outputResult = GsonHolder.toJson(
                                    mutableMapOf(
                                        "partnerCode" to (quickPayViewModel.orderInfo.value?.bizExt?.partnerCode
                                            ?: "")
                                    )
                                )
                            )
                            PayLogUtil.logEvent(TAG, traceInfo)
                            DradaRelReporter.reportChannelPayEnd(traceInfo)
                        }
                    )
                }

                else -> {
                }
            }
        }
    }

    /**
     * Calling this only builds the lambda, and nothing happens until the lambda is invoked. When
     * it runs, it closes the flow and cancels quick pay without issuing any query.
     */
    private fun startChannelPayResultPolling(): () -> Unit = {
        closePayFlow()
        val activity = activityRef.get()
        if (activity != null) {
            quickPayViewModel.cancelQuickPay(
                activity,
                quickPayViewModel.orderInfo.value
            )
        }
    }
}
