/*
 * Drives a payment hand-off to an external channel from a FragmentActivity's lifecycle and then
 * confirms its outcome. On create it seeds the view model's matching values, registers a broadcast
 * receiver and, if the channel data parses, launches the channel. On the next resume after a pause
 * it shows a progress dialog and starts a result query. dispatchQuery picks one of three query
 * paths; each one calls launchPay on success, and on error it retries through retryQuery until the
 * view model has no more intervals, then either asks the user or falls back to launchPay. The view
 * model's LiveData values are the shared state, the activity is reached only through a
 * SoftReference that may return null, and onDestroy drops pending delayed work, the progress
 * dialog and the receiver.
 */
package com.oplus.pay.channel.cn.douyin.observer

import android.content.BroadcastReceiver
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import com.oplus.pay.R
import com.oplus.pay.basic.PayLogUtil
import com.oplus.pay.basic.Status
import com.oplus.pay.channel.StatResultId
import com.oplus.pay.channel.cn.douyin.DouYinStatResultId
import com.oplus.pay.channel.cn.douyin.viewmodel.ObriTroViewModel
import com.oplus.pay.channel.model.request.OpenChannelParams
import com.oplus.pay.monitor.api.model.BizNode
import com.oplus.pay.monitor.api.model.BizResult
import com.oplus.pay.monitor.api.model.ChannelResultStatusCodes
import com.oplus.pay.monitor.api.model.ChannelRoutingStatusCodes
import com.oplus.pay.outcomes.OutcomesParam
import app.dialog2.PayDialogs
import json.GsonHolder
import app.log.logEvent
import app.payment.route.PaymentTraceRouter
import ui.util.showProgressWithTips
import java.lang.ref.SoftReference
import kotlin.LazyThreadSafetyMode

/**
 * Holds the activity only through a SoftReference, so the observer does not keep it alive; each
 * use calls get() and may see null. openChannelParams may be null, in which case traces are
 * skipped but view model calls still receive null. The callback parameter is handed unchanged to
 * launchPayWithCallback.
 */
class ObriTroObserver(
    private val activityRef: SoftReference<FragmentActivity>,
    private val viewModel: ObriTroViewModel,
    private val openChannelParams: OpenChannelParams?,
    private val douYinResultCallback: (Map<String, String>) -> Unit
) : DefaultLifecycleObserver {

    /**
     * Progress dialog shown while a result query runs. It is created by showResultDialog when none
     * is held and set back to null by dismissResultDialog, so a later query builds a fresh one.
     */
    private var resultDialog: AlertDialog? = null
    /**
     * Dialog asking whether the payment finished. It is built once and reused by showConfirmDialog
     * until dismissConfirmDialog clears it after a dismiss.
     */
    private var confirmDialog: AlertDialog? = null
    /**
     * Runs delayed retries and the delayed fallback launchPay on the main thread. onDestroy
     * removes everything posted here, so none of it fires after the owner is gone.
     */
    private val delayedHandler = Handler(Looper.getMainLooper())
    /**
     * Main-thread handler whose pending messages are cleared together with delayedHandler in
     * onDestroy.
     */
    private val callbackHandler = Handler(Looper.getMainLooper())
    /**
     * Lazy without locking, which relies on every access coming from lifecycle callbacks on the
     * main thread. Lazy creation keeps a single instance, so the receiver passed to
     * cancelOutcomesReceiver is the same object that registerCreateDoneReceiver got.
     */
    private val payResultReceiver by lazy(LazyThreadSafetyMode.NONE) {
        ObriTroPayResultBroadCast(activityRef, viewModel)
    }

    /**
     * Nested rather than inner, so it keeps no reference to the observer and gets the activity
     * reference and view model passed in.
     */
    class ObriTroPayResultBroadCast(
        private val _ref: SoftReference<FragmentActivity>,
        private val viewModel: ObriTroViewModel,
    ) : BroadcastReceiver() {
        /**
         * Finishes the host activity when the broadcast's outcome belongs to this payment. While
         * payStatusLive is empty (TextUtils.isEmpty counts null as empty), the match is
         * processToken against prePayStatusLive; otherwise it is payOrder against payStatusLive.
         * Example: onCreate seeded payStatusLive with "R1", so a broadcast with payOrder "R1"
         * finishes the activity and one with "R2" is ignored.
         */
        override fun onReceive(context: Context?, intent: Intent?) {
            intent?.let {
                PayLogUtil.logInfoWithTag("ObriTroObserver", "PayResultBroadCast")
                // The safe cast yields null when the extra is missing or of another type, which
                // leaves both tokens null.
                val outcomesParam = it.getSerializableExtra("com.oplus.pay.extra.outcomes") as? OutcomesParam
                val processToken = outcomesParam?.bizExt?.processToken
                val payRequestId = outcomesParam?.payOrder
                if (TextUtils.isEmpty(viewModel.getPayStatusLive().value)) {
                    if (viewModel.getPrePayStatusLive().value == processToken) {
                        PayLogUtil.logInfoWithTag("ObriTroObserver", "PayResultBroadCast processToken case ")
                        finishHostActivity()
                    }
                } else {
                    if (payRequestId == viewModel.getPayStatusLive().value) {
                        PayLogUtil.logInfoWithTag("ObriTroObserver", "PayResultBroadCast payRequestId case ")
                        finishHostActivity()
                    }
                }
            }
        }

        /**
         * 关闭拉起页的activity
         */
        private fun finishHostActivity() {
            // get() returns null once the referent has been cleared, and then nothing is finished.
            val activity = _ref.get()
            activity?.let {
                activity.finish()
                // Called right after finish so the activity closes with no transition animation.
                activity.overridePendingTransition(0, 0)
            }
        }

    }

    /**
     * Every registration and cancellation goes through here, so both see the single lazy instance.
     */
    private fun getPayResultReceiver(): BroadcastReceiver {
        return payResultReceiver
    }


    /**
     * Picks which result query to run from the current order message; requestSign runs first on
     * every dispatch. The message is parsed as OutcomesParam JSON, and a null message gives a null
     * prePayToken, which isEmpty treats like "". Example: a message whose bizExt.prePayToken is
     * "t1" goes to queryPrePayResult whatever isChannelAvailable says. With no token it goes to
     * querySignResult when the channel is available and to queryPayResult otherwise. scene is "1"
     * from onResume and the confirm dialog and "2" from retries, and it is forwarded to traces and
     * duration reports.
     */
    private fun dispatchQuery(owner: LifecycleOwner, scene: String) {
        viewModel.requestSign(openChannelParams, scene)
        val orderInfo = viewModel.getMessageLive().value
        val param = orderInfo?.let { OutcomesParam.fromJson(it) }
        val bizExt = param?.bizExt
        val prePayToken = bizExt?.prePayToken
        if (!TextUtils.isEmpty(prePayToken)) {
            queryPrePayResult(owner, scene)
        } else if (viewModel.isChannelAvailable(openChannelParams)) {
            querySignResult(owner, scene)
        } else {
            queryPayResult(owner, scene)
        }
    }

    /**
     * Called after any query error. While hasNextInterval is true, the same dispatch is posted
     * after nextInterval milliseconds with scene "2". When no interval remains, the progress
     * dialog is dismissed and isWaitingResult decides the outcome: ask the user through the
     * confirm dialog, or run launchPay with true after one second and upload a WARN trace with
     * CODE_04_000_0010.
     */
    private fun retryQuery(owner: LifecycleOwner) {
        if (viewModel.hasNextInterval()) {
            val duration = viewModel.nextInterval()
            // The posted dispatch captures owner; onDestroy removes it if the owner is destroyed
            // first.
            delayedHandler.postDelayed({
                dispatchQuery(owner, "2")
            }, duration)
        } else {
            dismissResultDialog()
            if (viewModel.isWaitingResult()) {
                showConfirmDialog(owner)
            } else {
                // Deferred by 1,000 ms on delayedHandler, so onDestroy can still cancel it before
                // it runs.
                delayedHandler.postDelayed({
                    viewModel.launchPay(
                        activityRef.get(),
                        viewModel.getMessageLive().value,
                        true
                    )
                }, 1_000)
                // The trace is uploaded only when openChannelParams is non-null, but launchPay
                // above is scheduled either way.
                openChannelParams?.let { openChannelParams ->
                    val traceMap = PaymentTraceRouter.buildTraceMap(
                        order = openChannelParams.bizExt.partnerOrder,
                        prePayToken = openChannelParams.bizExt.prePayToken ?: "",
                        processToken = openChannelParams.bizExt.processToken,
                        payType = PaymentTraceRouter.buildPathFromChannelParams(openChannelParams),
                        bizNode = BizNode.CHANNEL_CONFIRMATION.value,
                        payBizScene = PaymentTraceRouter.mapOrderTypeToScene(openChannelParams.bizExt.contractType),
                        bizResult = BizResult.WARN.value,
                        bizCode = ChannelResultStatusCodes.CODE_04_000_0010.statusCode,
                        bizErrorMsg = "DouYin query result failed")
                    PayLogUtil.logEvent("ObriTroObserver", traceMap)
                    PaymentTraceRouter.uploadChannelPayEnd(traceMap)
                }
            }
        }
    }

    /**
     * Observes the LiveData returned for a plain pay-result query, bound to owner, so callbacks
     * stop once the owner is destroyed. The time from this call to the SUCCESS or ERROR callback
     * is reported with the scene. SUCCESS closes the progress dialog, uploads a CODE_04_000_0013
     * trace and calls launchPay without the extra flag. ERROR reports a failure and hands off to
     * retryQuery. Any other status is ignored, so the timer keeps running until a final status
     * arrives.
     */
    private fun queryPayResult(owner: LifecycleOwner, scene: String) {
        val requestModeStart = System.currentTimeMillis()
        viewModel.queryPayResult(viewModel.getMessageLive().value)
            .observe(owner) { resource ->
                when (resource.status) {
                    Status.SUCCESS -> {
                        dismissResultDialog()
                        openChannelParams?.let { openChannelParams ->
                            val traceMap = PaymentTraceRouter.buildTraceMap(
                                order = openChannelParams.bizExt.partnerOrder,
                                prePayToken = openChannelParams.bizExt.prePayToken ?: "",
                                processToken = openChannelParams.bizExt.processToken,
                                payType = PaymentTraceRouter.buildPathFromChannelParams(openChannelParams),
                                outputResult = GsonHolder.toJson(mapOf<String, String>(
                                    "partnerCode" to openChannelParams.bizExt.partnerCode,
                                    "channelCode" to openChannelParams.channelCode,
                                    "transType" to (openChannelParams.channelExtras.transType ?: ""),
                                    "openChannel" to viewModel.getEnabledLive().value.toString(),
                                    "scene" to scene)),
                                bizNode = BizNode.CHANNEL_CONFIRMATION.value,
                                payBizScene = PaymentTraceRouter.mapOrderTypeToScene(openChannelParams.bizExt.contractType),
                                bizResult = BizResult.SUCCESS.value,
                                bizCode = ChannelResultStatusCodes.CODE_04_000_0013.statusCode,
                                bizErrorMsg = "")
                            PayLogUtil.logEvent("ObriTroObserver", traceMap)
                            PaymentTraceRouter.uploadChannelPayEnd(traceMap)
                        }
                        val costTime = System.currentTimeMillis() - requestModeStart
                        viewModel.reportDuration(
                            openChannelParams,
                            scene,
                            StatResultId.SUCCESS.value,
                            costTime
                        )
                        // Runs after the trace and the duration report, even when the activity
                        // reference has been cleared; in that case it receives null.
                        viewModel.launchPay(
                            activityRef.get(),
                            viewModel.getMessageLive().value
                        )
                    }
                    Status.ERROR -> {
                        val costTime = System.currentTimeMillis() - requestModeStart
                        viewModel.reportDuration(
                            openChannelParams,
                            scene,
                            StatResultId.FAIL.value,
                            costTime
                        )
                        // The failure duration is reported for every failed attempt, not once per
                        // sequence of retries.
                        retryQuery(owner)
                    }

                    else -> {}
                }
            }
    }

    /**
     * Same SUCCESS and ERROR handling as queryPayResult, but it runs the view model's pre-pay
     * query, which dispatchQuery chooses when the order message carries a prePayToken.
     */
    private fun queryPrePayResult(owner: LifecycleOwner, scene: String) {
        val requestModeStart = System.currentTimeMillis()
        viewModel.queryPrePayResult(viewModel.getMessageLive().value)
            .observe(owner) { resource ->
                when (resource.status) {
                    Status.SUCCESS -> {
                        dismissResultDialog()
                        openChannelParams?.let { openChannelParams ->
                            val traceMap = PaymentTraceRouter.buildTraceMap(
                                order = openChannelParams.bizExt.partnerOrder,
                                prePayToken = openChannelParams.bizExt.prePayToken ?: "",
                                processToken = openChannelParams.bizExt.processToken,
                                payType = PaymentTraceRouter.buildPathFromChannelParams(openChannelParams),
                                outputResult = GsonHolder.toJson(mapOf<String, String>(
                                    "partnerCode" to openChannelParams.bizExt.partnerCode,
                                    "channelCode" to openChannelParams.channelCode,
                                    "transType" to (openChannelParams.channelExtras.transType ?: ""),
                                    "openChannel" to viewModel.getEnabledLive().value.toString(),
                                    "scene" to scene)),
                                bizNode = BizNode.CHANNEL_CONFIRMATION.value,
                                payBizScene = PaymentTraceRouter.mapOrderTypeToScene(openChannelParams.bizExt.contractType),
                                bizResult = BizResult.SUCCESS.value,
                                bizCode = ChannelResultStatusCodes.CODE_04_000_0013.statusCode,
                                bizErrorMsg = "")
                            PayLogUtil.logEvent("ObriTroObserver", traceMap)
                            PaymentTraceRouter.uploadChannelPayEnd(traceMap)
                        }
                        val costTime = System.currentTimeMillis() - requestModeStart
                        viewModel.reportDuration(
                            openChannelParams,
                            scene,
                            StatResultId.SUCCESS.value,
                            costTime
                        )
                        // As in the other query paths, a successful result always continues into
                        // launchPay with the current message.
                        viewModel.launchPay(
                            activityRef.get(),
                            viewModel.getMessageLive().value
                        )
                    }
                    Status.ERROR -> {
                        val costTime = System.currentTimeMillis() - requestModeStart
                        viewModel.reportDuration(
                            openChannelParams,
                            scene,
                            StatResultId.FAIL.value,
                            costTime
                        )
                        // An error here re-enters dispatchQuery through retryQuery, which may
                        // choose a different query path if the message has changed.
                        retryQuery(owner)
                    }

                    else -> {}
                }
            }
    }

    /**
     * Same handling again, for the path taken when there is no prePayToken and isChannelAvailable
     * returns true.
     */
    private fun querySignResult(owner: LifecycleOwner, scene: String) {
        val requestModeStart = System.currentTimeMillis()
        viewModel.querySignResult(viewModel.getMessageLive().value)
            .observe(owner) { resource ->
                when (resource.status) {
                    Status.SUCCESS -> {
                        dismissResultDialog()
                        openChannelParams?.let { openChannelParams ->
                            val traceMap = PaymentTraceRouter.buildTraceMap(
                                order = openChannelParams.bizExt.partnerOrder,
                                prePayToken = openChannelParams.bizExt.prePayToken ?: "",
                                processToken = openChannelParams.bizExt.processToken,
                                payType = PaymentTraceRouter.buildPathFromChannelParams(openChannelParams),
                                outputResult = GsonHolder.toJson(mapOf<String, String>(
                                    "partnerCode" to openChannelParams.bizExt.partnerCode,
                                    "channelCode" to openChannelParams.channelCode,
                                    "transType" to (openChannelParams.channelExtras.transType ?: ""),
                                    "openChannel" to viewModel.getEnabledLive().value.toString(),
                                    "scene" to scene)),
                                bizNode = BizNode.CHANNEL_CONFIRMATION.value,
                                payBizScene = PaymentTraceRouter.mapOrderTypeToScene(openChannelParams.bizExt.contractType),
                                bizResult = BizResult.SUCCESS.value,
                                bizCode = ChannelResultStatusCodes.CODE_04_000_0013.statusCode,
                                bizErrorMsg = "")
                            PayLogUtil.logEvent("ObriTroObserver", traceMap)
                            PaymentTraceRouter.uploadChannelPayEnd(traceMap)
                        }
                        val costTime = System.currentTimeMillis() - requestModeStart
                        viewModel.reportDuration(
                            openChannelParams,
                            scene,
                            StatResultId.SUCCESS.value,
                            costTime
                        )
                        // Success also launches payment here; the sign query does not change what
                        // launchPay receives.
                        viewModel.launchPay(
                            activityRef.get(),
                            viewModel.getMessageLive().value
                        )
                    }
                    Status.ERROR -> {
                        val costTime = System.currentTimeMillis() - requestModeStart
                        viewModel.reportDuration(
                            openChannelParams,
                            scene,
                            StatResultId.FAIL.value,
                            costTime
                        )
                        // Failed sign queries share the same retry budget and fallback as the
                        // other paths.
                        retryQuery(owner)
                    }

                    else -> {}
                }
            }
    }

    /**
     * Shows the completed-or-not prompt once retries are exhausted and the view model is still
     * waiting. The dialog is built only when confirmDialog is null and the activity is reachable,
     * and it is stored for reuse. On either choice, setHandled(true) is set and the dialog is
     * dismissed before acting. The negative button reports "0", calls launchPay with true and
     * uploads a WARN trace. The positive button reports "1" and restarts the query cycle through
     * dispatchQuery with scene "1".
     */
    private fun showConfirmDialog(owner: LifecycleOwner) {
        val dialog = confirmDialog ?: activityRef.get()?.let {
            confirmDialog = PayDialogs.showSimpleDialog(
                activity = it,
                message = it.getString(R.string.qmf_confirm_payment_done_or_not),
                negativeText = it.getString(R.string.pay_result_expand_fail),
                positiveText = it.getString(R.string.pay_result_expand_success)
            ) { _, which ->
                viewModel.setHandled(true)
                // Dismissed before acting, so a positive click that leads back here through
                // retryQuery finds confirmDialog null and builds a new dialog.
                dismissConfirmDialog()
                when (which) {
                    DialogInterface.BUTTON_NEGATIVE -> {
                        viewModel.reportButtonClick(openChannelParams, "0")
                        viewModel.launchPay(
                            activityRef.get(),
                            viewModel.getMessageLive().value,
                            true
                        )
                        openChannelParams?.let { openChannelParams ->
                            val traceMap = PaymentTraceRouter.buildTraceMap(
                                order = openChannelParams.bizExt.partnerOrder,
                                prePayToken = openChannelParams.bizExt.prePayToken ?: "",
                                processToken = openChannelParams.bizExt.processToken,
                                payType = PaymentTraceRouter.buildPathFromChannelParams(openChannelParams),
                                bizNode = BizNode.CHANNEL_CONFIRMATION.value,
                                bizErrorMsg = "DouYin confirm dialog cancel",
                                payBizScene = PaymentTraceRouter.mapOrderTypeToScene(openChannelParams.bizExt.contractType),
                                bizResult = BizResult.WARN.value,
                                bizCode = ChannelResultStatusCodes.CODE_04_000_0010.statusCode)
                            PayLogUtil.logEvent("ObriTroObserver", traceMap)
                            PaymentTraceRouter.uploadChannelPayEnd(traceMap)
                        }
                    }
                    DialogInterface.BUTTON_POSITIVE -> {
                        viewModel.reportButtonClick(openChannelParams, "1")
                        dispatchQuery(owner, "1")
                    }
                }
            }
            confirmDialog
        }
        // startCashier and show run only when the activity is alive, not finishing, and the dialog
        // is not already on screen, so repeated calls do not stack or restart it. If the activity
        // is gone, nothing is shown.
        dialog?.let {
            val activity = activityRef.get()
            if (activity != null && !activity.isFinishing && !it.isShowing) {
                viewModel.startCashier(openChannelParams)
                it.show()
            }
        }
    }

    /**
     * Acts only while the dialog is showing. The finally block clears the field even if dismiss
     * throws, so the next showConfirmDialog builds a new dialog.
     */
    private fun dismissConfirmDialog() {
        confirmDialog?.apply {
            if (isShowing) {
                try {
                    dismiss()
                } finally {
                    confirmDialog = null
                }
            }
        }
    }

    /**
     * Shows the progress dialog while a query runs, creating it only if none is held. If the user
     * cancels it, launchPay runs with true without waiting for the query. Nothing happens if the
     * activity is gone or finishing.
     */
    private fun showResultDialog() {
        activityRef.get()?.let {
            if (!it.isFinishing) {
                if (resultDialog == null) {
                    resultDialog =
                        PayDialogs.showProgressDialog(it, R.string.qmf_confirm_payment_result)
                    resultDialog?.setOnCancelListener {
                        viewModel.launchPay(activityRef.get(), viewModel.getMessageLive().value, true)
                    }
                }
                // show() and the tip text are applied on every call, including when the dialog was
                // kept from an earlier call.
                resultDialog?.apply {
                    show()
                    val tips = it.resources.getString(R.string.qmf_confirm_payment_result)
                    showProgressWithTips(tips)
                }
            }
        }
    }

    /**
     * Same pattern as dismissConfirmDialog: only a showing dialog is dismissed, and the field is
     * cleared in finally so a new one is built next time.
     */
    private fun dismissResultDialog() {
        resultDialog?.apply {
            if (isShowing) {
                try {
                    dismiss()
                } finally {
                    resultDialog = null
                }
            }
        }
    }

    /**
     * Seeds the two values the result receiver matches against (prePayStatusLive = processToken,
     * payStatusLive = payReqId). This must run before launchPayment registers the receiver, or an
     * early broadcast would be compared with stale or empty values.
     */
    override fun onCreate(owner: LifecycleOwner) {
        super.onCreate(owner)
        viewModel.getPrePayStatusLive().value = openChannelParams?.bizExt?.processToken
        // A null payReqId leaves payStatusLive empty, so the receiver falls back to matching
        // processToken.
        viewModel.getPayStatusLive().value = openChannelParams?.payReqId
        launchPayment()
    }

    /**
     * Starts the result check on the first resume after the channel was launched. launchPayment
     * sets enabled to true and onPause sets sign status to true, so both are true when the user
     * leaves for the channel and comes back. Resetting both to false at once makes later resumes
     * skip the query until both flags are set again. Example: create (enabled true), then pause
     * (sign true), then resume shows the dialog and runs dispatchQuery with scene "1"; a second
     * resume does nothing.
     */
    override fun onResume(owner: LifecycleOwner) {
        super.onResume(owner)
        if (viewModel.getSignStatusLive().value == true && viewModel.getEnabledLive().value == true) {
            viewModel.getSignStatusLive().value = false
            viewModel.getEnabledLive().value = false
            showResultDialog()
            dispatchQuery(owner, "1")
        }
    }

    override fun onPause(owner: LifecycleOwner) {
        super.onPause(owner)
        // Marks that the activity left the foreground; onResume needs this flag together with
        // enabled.
        viewModel.getSignStatusLive().value = true
    }

    /**
     * Tears down so that nothing fires later. The progress dialog is dismissed first, then all
     * pending delayed runnables are removed. The receiver is cancelled only if the activity can
     * still be reached, because cancelOutcomesReceiver needs it.
     */
    override fun onDestroy(owner: LifecycleOwner) {
        super.onDestroy(owner)
        dismissResultDialog()
        delayedHandler.removeCallbacksAndMessages(null)
        callbackHandler.removeCallbacksAndMessages(null)
        activityRef.get()?.let {
            viewModel.cancelOutcomesReceiver(it, this.getPayResultReceiver())
        }
    }

    /**
     * Registers the result receiver and, on a first start, launches the channel with the JSON
     * channelData parsed into a string map. Nothing beyond registration happens when channelOrder
     * or channelData is null. When enabledLive is already true or still null, the launch is
     * refused: the cashier is notified with FAIL_UNKOWN and a WARN trace is uploaded. Any
     * exception from the launch steps is traced as ERROR, reported to the cashier and to
     * bindChannel as a failure, and followed by launchPay with true.
     */
    private fun launchPayment() {
        val activity = activityRef.get()
        if (activity != null) {
            // Registered before launching, so a result broadcast that arrives quickly is not
            // missed.
            viewModel.registerCreateDoneReceiver(activity, this.getPayResultReceiver())
            openChannelParams?.let { openChannelParams ->
                openChannelParams.channelOrder?.channelData?.let { channelData ->
                    try {
                        if (viewModel.getEnabledLive().value == false) {
                            // An anonymous TypeToken subclass keeps the Map<String, String>
                            // generic type available to Gson at runtime.
                            val type = object : com.google.gson.reflect.TypeToken<Map<String, String>>() {}.type
                            var dataMap: Map<String, String>? = null
                            // A parse failure is only logged here. dataMap stays null, so the
                            // launch is skipped silently, the outer catch is not reached and
                            // enabledLive stays false.
                            try {
                                dataMap = GsonHolder.gson.fromJson<Map<String, String>>(channelData, type)
                            } catch (e: Exception) {
                                PayLogUtil.logError(e.message)
                            }
                            dataMap?.let {
                                val traceMapSubmit = PaymentTraceRouter.buildTraceMap(
                                    order = openChannelParams.bizExt.partnerOrder,
                                    prePayToken = openChannelParams.bizExt.prePayToken ?: "",
                                    processToken = openChannelParams.bizExt.processToken,
                                    payType = PaymentTraceRouter.buildPathFromChannelParams(openChannelParams),
                                    outputResult = GsonHolder.toJson(mapOf<String, String>(
                                        "partnerCode" to openChannelParams.bizExt.partnerCode,
                                        "channelCode" to openChannelParams.channelCode,
                                        "transType" to (openChannelParams.channelExtras.transType ?: ""),
                                        "channelData" to channelData
                                    )),
                                    bizNode = BizNode.CHANNEL_CONFIRMATION.value,
                                    payBizScene = PaymentTraceRouter.mapOrderTypeToScene(openChannelParams.bizExt.contractType),
                                    bizResult = BizResult.SUCCESS.value,
                                    bizCode = ChannelResultStatusCodes.CODE_04_000_0000.statusCode,
                                    bizErrorMsg = "")
                                PayLogUtil.logEvent("ObriTroObserver", traceMapSubmit)
                                // Uploaded as routing start with CODE_04_000_0000, before the
                                // channel is opened.
                                PaymentTraceRouter.uploadChannelRoutingStart(traceMapSubmit)
                                viewModel.stopPolling(openChannelParams)
                                // enabledLive becomes true only after this call returns. If it
                                // throws, the outer catch runs and enabled stays false, so
                                // onResume will not start a query.
                                viewModel.launchPayWithCallback(activity, it, douYinResultCallback)
                                // Together with the sign flag set in onPause, this arms the result
                                // query in onResume.
                                viewModel.getEnabledLive().value = true
                                viewModel.bindChannel(openChannelParams, StatResultId.SUCCESS.value)
                            }
                        } else {
                            // The else branch covers both true and null, because comparing a null
                            // LiveData value with false gives false.
                            viewModel.notifyCashier(
                                openChannelParams,
                                DouYinStatResultId.FAIL_UNKOWN.value
                            )
                            val traceMap = PaymentTraceRouter.buildTraceMap(
                                order = openChannelParams.bizExt.partnerOrder,
                                prePayToken = openChannelParams.bizExt.prePayToken ?: "",
                                processToken = openChannelParams.bizExt.processToken,
                                payType = PaymentTraceRouter.buildPathFromChannelParams(openChannelParams),
                                outputResult = GsonHolder.toJson(mapOf<String, String>(
                                    "partnerCode" to openChannelParams.bizExt.partnerCode,
                                    "channelCode" to openChannelParams.channelCode,
                                    "transType" to (openChannelParams.channelExtras.transType ?: ""),
                                    "openChannel" to viewModel.getEnabledLive().value.toString())),
                                bizNode = BizNode.CHANNEL_CONFIRMATION.value,
                                payBizScene = PaymentTraceRouter.mapOrderTypeToScene(openChannelParams.bizExt.contractType),
                                bizResult = BizResult.WARN.value,
                                bizCode = ChannelResultStatusCodes.CODE_04_000_0011.statusCode,
                                bizErrorMsg = "DouYin does not support repeated startup")
                            PayLogUtil.logEvent("ObriTroObserver", traceMap)
                            PaymentTraceRouter.uploadChannelPayEnd(traceMap)
                        }
                    } catch (e: Exception) {
                        // Reached for exceptions thrown while tracing, stopping polling, launching
                        // or binding; Gson parse errors never get here.
                        val traceMapError = PaymentTraceRouter.buildTraceMap(
                            order = openChannelParams.bizExt.partnerOrder,
                            prePayToken = openChannelParams.bizExt.prePayToken ?: "",
                            processToken = openChannelParams.bizExt.processToken,
                            payType = PaymentTraceRouter.buildPathFromChannelParams(openChannelParams),
                            bizNode = BizNode.CHANNEL_CONFIRMATION.value,
                            bizErrorMsg = e.message.toString(),
                            payBizScene = PaymentTraceRouter.mapOrderTypeToScene(openChannelParams.bizExt.contractType),
                            bizResult = BizResult.ERROR.value,
                            bizCode = ChannelResultStatusCodes.CODE_04_000_0001.statusCode)
                        PayLogUtil.logEvent("ObriTroObserver", traceMapError)
                        PaymentTraceRouter.uploadChannelPayEnd(traceMapError)
                        viewModel.notifyCashier(openChannelParams, DouYinStatResultId.FAIL_UNKOWN.value)
                        viewModel.bindChannel(openChannelParams, StatResultId.FAIL.value)
                        // Falls back to launchPay with true, passing whatever the activity
                        // reference returns at this moment.
                        viewModel.launchPay(
                            activityRef.get(), viewModel.getMessageLive().value,
                            true
                        )
                    }
                }
            }
        }
        // Checked separately after the main branch. Since activity is not reassigned, only the
        // null-activity case reaches this block.
        if (activity == null) {
            openChannelParams?.let { openChannelParams ->
                val traceMap = PaymentTraceRouter.buildTraceMap(
                    order = openChannelParams.bizExt.partnerOrder,
                    prePayToken = openChannelParams.bizExt.prePayToken ?: "",
                    processToken = openChannelParams.bizExt.processToken,
                    payType = PaymentTraceRouter.buildPathFromChannelParams(openChannelParams),
                    bizNode = BizNode.CHANNEL_ROUTING.value,
                    payBizScene = PaymentTraceRouter.mapOrderTypeToScene(openChannelParams.bizExt.contractType),
                    bizResult = BizResult.WARN.value,
                    bizCode = ChannelRoutingStatusCodes.CODE_03_000_0014.statusCode,
                    bizErrorMsg = "DouYin weak reference is empty")
                PayLogUtil.logEvent("ObriTroObserver", traceMap)
                PaymentTraceRouter.uploadChannelRoutingEnd(traceMap)
            }
            // The cashier is notified even when openChannelParams is null, and null is passed
            // through.
            viewModel.notifyCashier(
                openChannelParams,
                DouYinStatResultId.FAIL_SOFT_REFERENCE.value
            )
        }
    }

    /**
     * Adds nothing to the default empty callback; start and stop change no state here.
     */
    override fun onStart(owner: LifecycleOwner) {
        super.onStart(owner)
    }

    override fun onStop(owner: LifecycleOwner) {
        super.onStop(owner)
    }
}
