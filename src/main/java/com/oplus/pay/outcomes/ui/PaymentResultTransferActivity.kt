/*
 * Shows a holding screen that polls for a payment, pre-payment or signing result and then passes
 * the outcome to the result screen. onCreate reads the channel parameters, marks the transfer as
 * in progress through PaymentResultTransferHelper, registers observers on the three view-model
 * result streams and starts polling. Each emitted result goes through handleResult. An OK response
 * goes to navigateToResultPage. Any other result either asks the view model for another query or,
 * once retries run out, takes the failure path. Both paths open the result screen with a
 * pre_queried flag after the optional progress dialog has shown for at least 500 ms, then finish
 * this screen, and onDestroy clears the in-progress flag.
 */
package com.oplus.pay.outcomes.ui

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import androidx.activity.viewModels
import androidx.appcompat.app.AlertDialog
import app.analytics.OutcomesTraceParams
import app.dialog2.PayDialogs
import app.payment.result.PaymentResultTransferViewModel
import com.oplus.pay.R
import com.oplus.pay.basic.PayLogUtil
import com.oplus.pay.basic.Resource
import com.oplus.pay.basic.Status
import com.oplus.pay.monitor.api.model.BizNode
import com.oplus.pay.monitor.api.model.BizResult
import com.oplus.pay.monitor.api.model.TransactionResultStatusCodes
import com.oplus.pay.outcomes.OutcomesParam
import com.oplus.pay.outcomes.PaymentResultTransferHelper
import com.oplus.pay.outcomes.model.OutcomesPrePayResponse
import com.oplus.pay.outcomes.model.OutcomesResponse
import com.oplus.pay.outcomes.model.OutcomesSignResponse
import com.oplus.pay.ui.BaseActivity
import com.platform.usercenter.trace.rumtime.AutoTrace
import dravidor.DradaRelUploader
import json.GsonHolder

/**
 * 支付结果中转页面
 * 轮询查询支付结果后，跳转到结果页面。
 */
class PaymentResultTransferActivity : BaseActivity() {
    
    /**
     * Provides the three observed result streams and keeps the retry count. This screen only asks
     * it to start polling, run the next query and report the retries that remain.
     */
    private val viewModel: PaymentResultTransferViewModel by viewModels()
    /**
     * Main-looper handler used only to delay the loading dismissal. onDestroy clears all of its
     * queued callbacks, and so does each new delayed dismissal.
     */
    private val handler = Handler(Looper.getMainLooper())
    /**
     * Set by finish and onDestroy. Result handling, navigation and showLoading check it, so query
     * results that arrive while the screen is closing are ignored.
     */
    private var isFinishing = false
    /**
     * Callback waiting for the delayed dismissal. The posted runnable reads this field when it
     * runs, so a later schedule replaces an earlier callback.
     */
    private var pendingAction: (() -> Unit)? = null
    
    // OutcomesParam实例，用于启动目标页面
    private lateinit var outcomesParam: OutcomesParam
    
    // Loading相关
    private var loadingDialog: AlertDialog? = null
    /**
     * Epoch milliseconds when the dialog was requested, or 0 when no dialog is pending.
     * dismissLoadingDelayed treats 0 as nothing to wait for.
     */
    private var loadingStartTime: Long = 0
    /**
     * Read from the show_loading extra. When it is false, no dialog is shown and navigation runs
     * without any delay.
     */
    private var shouldShowLoading: Boolean = true
    
    companion object {
        private const val TAG = "PaymentResultTransferActivity"

        /**
         * 启动页面的方法，供外部调用
         */
        fun launch(activity: Activity, bundle: Bundle) {
            // Copies every extra of the caller's bundle. The bundle must carry the
            // open_channel_params JSON, or onCreate finishes at once.
            val intent = Intent(activity, PaymentResultTransferActivity::class.java).apply {
                putExtras(bundle)
            }
            activity.startActivity(intent)
        }
    }

    override fun canChangeOrientation(): Boolean = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        PayLogUtil.logInfoWithTag(TAG, "PaymentResultTransferActivity onCreate")
        
        // 获取传入的OutcomesParam参数
        val openChannelParamsJson = intent.getStringExtra("open_channel_params")
        // Without the channel parameters there is nothing to query, so the screen closes and
        // outcomesParam stays uninitialised, which onDestroy checks for.
        if (openChannelParamsJson != null) {
            outcomesParam = OutcomesParam.fromJson(openChannelParamsJson)!!
            
            // 获取是否需要展示loading的标志，默认为true
            shouldShowLoading = intent.getBooleanExtra("show_loading", true)
            PayLogUtil.logInfoWithTag(TAG, "shouldShowLoading: $shouldShowLoading")
            
            // 重置即将启动转移页面的标记
            PaymentResultTransferHelper.setWillStartTransfer(
                businessOrderId = outcomesParam.bizExt.partnerOrder,
                processToken = outcomesParam.bizExt.processToken,
                isTransferring = false
            )

            // 设置标记，表示转移页面正在进行中
            PaymentResultTransferHelper.setTransferInProgressWithOrder(
                businessOrderId = outcomesParam.bizExt.partnerOrder,
                processToken = outcomesParam.bizExt.processToken,
                isTransferring = true
            )
            
            // Both helper flags are keyed by partner order and process token: the will-start flag
            // is cleared and the in-progress flag set before polling, and onDestroy clears it with
            // the same keys. Observers are registered before polling starts, so the first query's
            // result reaches handleResult.
            initObservers()
            startPollingQuery()
        } else {
            PayLogUtil.logErrorWithTag(TAG, "OutcomesParam is null, finishing activity")
            finish()
        }
    }

    /**
     * 关闭loading（如果正在显示）
     * 确保loading至少显示500ms再关闭，避免页面闪烁
     */
    private fun dismissLoadingIfShown() {
        // With loading disabled there is no dialog to close, so nothing is scheduled.
        if (!shouldShowLoading) {
            return
        }
        
        // 延迟关闭loading，确保至少显示500ms
        dismissLoadingDelayed(null)
    }

    /**
     * 延迟关闭loading对话框，确保最小显示时间，然后执行回调
     * 如果loading还没显示够500ms，会延迟关闭loading和执行回调
     */
    private fun dismissLoadingDelayed(onDismissed: (() -> Unit)?) {
        // Every path through here invokes onDismissed exactly once, either at once, through
        // dismissLoading, or from the posted runnable, unless onDestroy removes the runnable
        // first.
        if (!shouldShowLoading) {
            // 如果不需要显示loading，直接执行回调
            onDismissed?.invoke()
            return
        }
        
        // showLoading sets the start time even when the dialog factory returns null, so in that
        // case the minimum wait still applies.
        if (loadingStartTime == 0L) {
            // 如果没有显示过loading，直接执行回调
            onDismissed?.invoke()
            return
        }
        
        val currentTime = System.currentTimeMillis()
        val elapsedTime = currentTime - loadingStartTime
        val minShowTime = 500L
        
        // Example: the dialog was shown at 10,000 ms and the result arrives at 10,200 ms, so
        // elapsed is 200 and the dismissal and callback are posted 300 ms later. A result at
        // 10,700 ms runs them immediately.
        if (elapsedTime >= minShowTime) {
            // loading已经显示了足够时间，立即关闭loading并执行回调
            dismissLoading(onDismissed)
        } else {
            // loading显示时间不够，延迟关闭loading并执行回调
            val remainingTime = minShowTime - elapsedTime
            PayLogUtil.logInfoWithTag(TAG, "Loading dialog needs to show for ${remainingTime}ms more")
            // 在用handler排程之前，先清理之前的排程
            pendingAction = null
            // Clearing every queued callback before posting means only the latest callback runs,
            // and an earlier scheduled navigation is dropped rather than run twice.
            handler.removeCallbacksAndMessages(null)
            pendingAction = onDismissed
            handler.postDelayed({
                dismissLoading(pendingAction)
                pendingAction = null
            }, remainingTime)
        }
    }

    /**
     * 处理查询失败的情况
     * 跳转到结果页面并传递pre_queried标记
     */
    private fun handleQueryFailure() {
        // Skips the report and navigation when a result arrives after the screen has begun
        // closing.
        if (isFinishing) return
        PayLogUtil.logInfoWithTag(TAG, "Query failed, launching result activity with failure status")

        // Reported before navigation, so the failure events are sent even if opening the result
        // screen throws.
        reportQueryFinalFailure()

        // 创建包含pre_queried标记的Bundle
        val resultBundle = Bundle().apply {
            // Carries no response JSON, unlike the bundle built in navigateToResultPage, so the
            // result screen gets only the parameters and the pre_queried flag.
            putString("open_channel_params", outcomesParam.toJson())
            putBoolean("pre_queried", true)
        }

        // 如果需要展示loading，延迟跳转；否则立即跳转
        if (shouldShowLoading) {
            dismissLoadingDelayed {
                openResultActivity(resultBundle)
            }
        } else {
            openResultActivity(resultBundle)
        }
    }
    
    /**
     * onSuccess receives the data only when the status is SUCCESS, the data is non-null and
     * isResponseOk passes. Null data, a not-OK status and ERROR each count as a failed attempt.
     * LOADING does nothing and waits for the next emission.
     */
    private fun <T> handleResult(result: Resource<T>, onSuccess: (T) -> Unit) {
        // 检查Activity是否正在销毁，如果是则忽略结果
        if (isFinishing) {
            PayLogUtil.logInfoWithTag(TAG, "Activity is finishing, ignoring query result")
            return
        }
        
        when (result.status) {
            Status.SUCCESS -> {
                PayLogUtil.logInfoWithTag(TAG, "Query result success")
                // The let block always yields Unit, so the run branch runs only when data is null.
                result.data?.let { data ->
                    // 检查状态是否为OK
                    if (isResponseOk(data)) {
                        PayLogUtil.logInfoWithTag(TAG, "Response status is OK, proceeding to success")
                        onSuccess(data)
                    } else {
                        PayLogUtil.logInfoWithTag(TAG, "Response status is not OK, continuing polling")
                        continuePollingOrFail()
                    }
                } ?: run {
                    PayLogUtil.logErrorWithTag(TAG, "Query result data is null")
                    continuePollingOrFail()
                }
            }
            Status.ERROR -> {
                PayLogUtil.logErrorWithTag(TAG, "Query result error: ${result.message}")
                continuePollingOrFail()
            }
            Status.LOADING -> {
                PayLogUtil.logDebugWithTag(TAG, "Query result loading...")
            }
        }
    }
    
    /**
     * 检查响应结果是否为OK状态，未知类型视为OK
     */
    private fun isResponseOk(data: Any?): Boolean {
        // Example: a pre-payment response with status "PENDING" and goodsSignStatus "OK" counts as
        // OK. An OutcomesResponse whose orderStatus is null is not OK and leads to another
        // attempt.
        return when (data) {
            is OutcomesPrePayResponse -> {
                // 根据OutcomesPrePayResponse结构，检查status或goodsSignStatus
                val isOk = data.status == "OK" || data.goodsDetail?.goodsSignStatus == "OK"
                PayLogUtil.logInfoWithTag(TAG, "OutcomesPrePayResponse status: ${data.status}, isOk: $isOk")
                isOk
            }
            is OutcomesResponse -> {
                val isOk = data.orderStatus == "OK"
                PayLogUtil.logInfoWithTag(TAG, "OutcomesResponse orderStatus: ${data.orderStatus}, isOk: $isOk")
                isOk
            }
            is OutcomesSignResponse -> {
                val isOk = data.orderStatus == "OK"
                PayLogUtil.logInfoWithTag(TAG, "OutcomesSignResponse orderStatus: ${data.orderStatus}, isOk: $isOk")
                isOk
            }
            else -> {
                PayLogUtil.logWarnWithTag(TAG, "Unknown response type: ${data?.javaClass?.simpleName}")
                // Returning true sends data of an unrecognised type straight to onSuccess instead
                // of another query.
                true
            }
        }
    }
    
    /**
     * Each stream hands its own response type to navigateToResultPage, so every call gets exactly
     * one non-null argument.
     */
    private fun initObservers() {
        viewModel.normalPayResult.observe(this) { result ->
            handleResult(result) { response: OutcomesResponse ->
                navigateToResultPage(normalResponse = response)
            }
        }

        viewModel.prePayResult.observe(this) { result ->
            handleResult(result) { response: OutcomesPrePayResponse ->
                navigateToResultPage(prePayResponse = response)
            }
        }

        viewModel.signResult.observe(this) { result ->
            handleResult(result) { response: OutcomesSignResponse ->
                navigateToResultPage(signResponse = response)
            }
        }
    }

    /**
     * 打开结果页面并携带标志，表明此页面为 preQuery 行为
     */
    private fun navigateToResultPage(
        normalResponse: OutcomesResponse? = null,
        prePayResponse: OutcomesPrePayResponse? = null,
        signResponse: OutcomesSignResponse? = null,
    ) {
        // Keeps a second result, arriving after the first navigation started finishing, from
        // opening the result screen again.
        if (isFinishing) {
            PayLogUtil.logInfoWithTag(TAG, "Activity is finishing, skipping navigation")
            return
        }
        
        PayLogUtil.logInfoWithTag(TAG, "Navigating to result page")
        
        // 创建包含pre_queried标记的Bundle
        val resultBundle = Bundle().apply {
            putString("open_channel_params", outcomesParam.toJson())
            putBoolean("pre_queried", true) // 标记为pre_query行为
            // Only the non-null response is added, under a key that names its type, so the result
            // screen can tell which flow produced it.
            normalResponse?.let {
                putString("outcomes_response", it.toJson())
            }
            prePayResponse?.let {
                putString("outcomes_prepay_response", it.toJson())
            }
            signResponse?.let {
                putString("outcomes_sign_response", it.toJson())
            }
        }
        
        // 如果需要展示loading，延迟跳转；否则立即跳转
        if (shouldShowLoading) {
            // The bundle is built before the wait, so the delayed navigation uses the response as
            // it was received.
            dismissLoadingDelayed {
                openResultActivity(resultBundle)
            }
        } else {
            openResultActivity(resultBundle)
        }
    }

    private fun openResultActivity(resultBundle: Bundle) {
        // The success event with code 0009 is uploaded on each call, before the result screen is
        // started.
        DradaRelUploader.uploadQueryResultSuccess(
            DradaRelUploader.buildOrderMap(
                order = outcomesParam.bizExt.partnerOrder,
                prePayToken = outcomesParam.bizExt.prePayToken ?: "",
                processToken = outcomesParam.bizExt.processToken,
                outputResult = GsonHolder.toJson(
                    mapOf(
                        "channelId" to outcomesParam.channelId,
                        "payOrder" to outcomesParam.payOrder,
                        "transType" to outcomesParam.transType.toString(),
                        "isAcrossType" to "false"
                    )
                ),
                bizNode = BizNode.TRANSACTION_RESULT.value,
                type = outcomesParam.bizExt.contractType,
                bizResult = BizResult.SUCCESS.value,
                bizCode = TransactionResultStatusCodes.CODE_05_000_0009.statusCode,
            )
        )

        // finish runs in finally, so this screen closes whether or not the result screen starts. A
        // launch exception is only logged.
        try {
            OutcomesActivity.start(this, resultBundle)
        } catch (e: Exception) {
            PayLogUtil.logErrorWithTag(TAG, "Failed to launch result activity: ${e.message}")
        } finally {
            finish()
        }
    }
    
    private fun startPollingQuery() {
        PayLogUtil.logInfoWithTag(TAG, "Starting polling query for payOrder: ${outcomesParam.payOrder}, shouldShowLoading: $shouldShowLoading")
        
        // 如果需要显示loading，则显示loading
        if (shouldShowLoading) {
            // The dialog and its start time are set before polling begins, so the minimum display
            // time is measured from before the first query.
            showLoading()
        }

        // Code 0008 marks the start of the query and uses the same order map as the success and
        // failure events.
        DradaRelUploader.uploadQueryResultStart(
            DradaRelUploader.buildOrderMap(
                order = outcomesParam.bizExt.partnerOrder,
                prePayToken = outcomesParam.bizExt.prePayToken ?: "",
                processToken = outcomesParam.bizExt.processToken,
                outputResult = GsonHolder.toJson(
                    mapOf(
                        "channelId" to outcomesParam.channelId,
                        "payOrder" to outcomesParam.payOrder,
                        "transType" to outcomesParam.transType.toString(),
                        "isAcrossType" to "false"
                    )
                ),
                bizNode = BizNode.TRANSACTION_RESULT.value,
                type = outcomesParam.bizExt.contractType,
                bizResult = BizResult.SUCCESS.value,
                bizCode = TransactionResultStatusCodes.CODE_05_000_0008.statusCode,
            )
        )
        
        // The loading flag is passed along together with the parameters used by every later query.
        viewModel.startPolling(outcomesParam,shouldShowLoading)
    }

    /**
     * 实际关闭loading对话框
     */
    @Suppress("SwallowedException")
    private fun dismissLoading(onDismissed: (() -> Unit)?) {
        // A dismissal error is logged and swallowed, so the state reset and the callback below
        // still run.
        loadingDialog?.let {
            if (it.isShowing) {
                try {
                    it.dismiss()
                    val showDuration = System.currentTimeMillis() - loadingStartTime
                    PayLogUtil.logInfoWithTag(TAG, "Loading dialog dismissed after ${showDuration}ms")
                } catch (e: Exception) {
                    PayLogUtil.logErrorWithTag(TAG, "Error dismissing loading dialog: ${e.message}")
                }
            }
        }
        // The reset and the callback run even when no dialog existed, so a caller's navigation is
        // never skipped here.
        loadingDialog = null
        loadingStartTime = 0
        onDismissed?.invoke()
    }

    /**
     * 显示loading对话框
     * 开始查询时调用
     */
    private fun showLoading() {
        // Returns without showing a dialog when the screen is closing or loading is disabled.
        if (isFinishing || !shouldShowLoading) return
        
        // 如果loading已经显示，不再重复显示
        if (loadingDialog?.isShowing == true) return
        
        // 记录开始显示loading的时间
        loadingStartTime = System.currentTimeMillis()
        
        // If showProgressDialog returns null, no dialog is shown but loadingStartTime stays set.
        loadingDialog = PayDialogs.showProgressDialog(this, R.string.qmf_confirm_payment_result)?.apply {
            setCanceledOnTouchOutside(false)
            setCancelable(false)
            show()
        }
        PayLogUtil.logInfoWithTag(TAG, "Loading dialog shown at $loadingStartTime")
    }

    override fun finish() {
        // Set before super.finish, so any result delivered during shutdown is ignored.
        isFinishing = true
        super.finish()
        // 禁用页面关闭动画
        overridePendingTransition(0, 0)
    }

    /**
     * 处理返回按钮，防止用户返回
     */
    override fun onBackPressed() {
        // 不执行任何操作，防止用户返回
        PayLogUtil.logInfoWithTag(TAG, "Back pressed ignored in transfer activity")
    }

    /**
     * Every not-OK, null or error result arrives here. The next query reports through the same
     * observers, so the loop repeats until a response is OK or no retries remain.
     */
    private fun continuePollingOrFail() {
        if (viewModel.hasRetriesLeft()) {
            PayLogUtil.logInfoWithTag(TAG, "Continue polling, remaining retries: ${viewModel.remainingRetries}")
            viewModel.executeNextQuery(outcomesParam)
        } else {
            PayLogUtil.logInfoWithTag(TAG, "No more retries, handling final failure")
            handleQueryFailure()
        }
    }

    override fun onDestroy() {
        isFinishing = true
        // Removing queued callbacks first stops the delayed dismissal, and the navigation it
        // carries, from running after destruction.
        handler.removeCallbacksAndMessages(null)
        pendingAction = null
        
        // 如果Activity正在销毁时，确保loading被正确关闭
        dismissLoading(null)
        
        // 清除转移进行中的状态
        if (::outcomesParam.isInitialized) {
            val businessOrderId = outcomesParam.bizExt.partnerOrder
            val processToken = outcomesParam.bizExt.processToken
            PaymentResultTransferHelper.setTransferInProgressWithOrder(businessOrderId, processToken, false)
            PayLogUtil.logInfoWithTag(TAG, "Cleared transfer state for businessOrderId: $businessOrderId, processToken: $processToken")
        } else {
            // When onCreate finished early there are no order keys, so the unkeyed form of the
            // flag is cleared.
            PaymentResultTransferHelper.setTransferInProgress(false)
        }
        
        super.onDestroy()
        PayLogUtil.logInfoWithTag(TAG, "PaymentResultTransferActivity destroyed")
    }

    private fun reportQueryFinalFailure() {
        DradaRelUploader.uploadQueryResultError(
            DradaRelUploader.buildOrderMap(
                order = outcomesParam.bizExt.partnerOrder,
                prePayToken = outcomesParam.bizExt.prePayToken ?: "",
                processToken = outcomesParam.bizExt.processToken,
                outputResult = GsonHolder.toJson(
                    mapOf(
                        "channelId" to outcomesParam.channelId,
                        "payOrder" to outcomesParam.payOrder,
                        "transType" to outcomesParam.transType.toString(),
                        "isAcrossType" to "false"
                    )
                ),
                bizNode = BizNode.TRANSACTION_RESULT.value,
                type = outcomesParam.bizExt.contractType,
                bizResult = BizResult.ERROR.value,
                bizCode = TransactionResultStatusCodes.CODE_05_000_0010.statusCode,
            )
        )

        // The trace upload is wrapped so that an exception cannot stop handleQueryFailure from
        // navigating. The upload above is not wrapped.
        try {
            AutoTrace.get().upload(
                OutcomesTraceParams.buildPayResultQueryFinalFailParams(
                    token = outcomesParam.bizExt.processToken,
                    paymentCode = outcomesParam.channelId,
                    countryCode = outcomesParam.bizExt.countryCode,
                    prePayToken = outcomesParam.bizExt.prePayToken ?: "",
                    payReqId = outcomesParam.payOrder,
                    contractCode = outcomesParam.bizExt.contractCode ?: ""
                )
            )
            PayLogUtil.logInfoWithTag(TAG, "Upload payresult_query_final_fail trace success")
        } catch (e: Exception) {
            PayLogUtil.logErrorWithTag(TAG, "Upload payresult_query_final_fail trace failed: ${e.message}")
        }
    }
}
