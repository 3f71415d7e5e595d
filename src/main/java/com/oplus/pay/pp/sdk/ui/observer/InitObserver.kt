/*
 * Runs the startup sequence of a splash screen for a pay request. It parses the request from the
 * intent, checks for a duplicate request, shows a permission statement if one is needed, and then
 * starts preloading. Each stage observes a LiveData owned by the activity and calls the next stage
 * from its callback, so the stages can only run in that order. The stages share the mutable
 * payParameters and startTimeMillis fields, and the activity and image view are reached through
 * soft references that may already be cleared. A failing stage reports statistics, sends an
 * outcome through statusCallback where it has parameters, and finishes the activity.
 */
package com.oplus.pay.pp.sdk.ui.observer

import android.content.Intent
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import androidx.appcompat.app.AppCompatActivity
import app.log.logEvent
import com.oplus.pay.R
import com.oplus.pay.basic.AppContext
import com.oplus.pay.basic.PayLogUtil
import com.oplus.pay.basic.Resource
import com.oplus.pay.basic.Status
import com.oplus.pay.biz.cta.PermissionStatementHelper
import com.oplus.pay.biz.cta.StatementObserver
import com.oplus.pay.channel.model.CompatAabLifeLifecycle
import com.oplus.pay.monitor.api.model.BizNode
import com.oplus.pay.monitor.api.model.BizResult
import com.oplus.pay.monitor.api.model.TransactionProcessStatusCodes
import com.oplus.pay.outcomes.OutcomesCode
import com.oplus.pay.pp.sdk.model.PayParameters
import com.oplus.pay.pp.sdk.observer.PayRequestObserver
import com.oplus.pay.pp.sdk.statistic.FailExposure
import com.oplus.pay.pp.sdk.statistic.StatisticScene
import com.oplus.pay.pp.sdk.ui.SplashActivity
import com.oplus.pay.pp.sdk.viewmodel.PayViewModel
import com.oplus.pay.pp.sdk.viewmodel.SplashViewModel
import pay.trace3.DradaRelReporter
import java.lang.ref.SoftReference

/**
 * payParameters starts as the constructor value and is replaced once parsing delivers a result.
 * startTimeMillis is the base for the cost logged in notifyResult and is reset when the statement
 * result arrives. Call parsePayRequest to start the chain.
 */
class InitObserver(
    private val activityRef: SoftReference<SplashActivity>,
    private val imageViewRef: SoftReference<ImageView>?,
    private val intent: Intent,
    private var startTimeMillis: Long?,
    private var payParameters: PayParameters?,
    private val timerObserver: TimerObserver,
    private val statementObserver: StatementObserver,
    private val preLoadObserver: PreLoadObserver,
    private val splashViewModel: SplashViewModel,
    private val statusCallback: PayViewModel?,
    private val pageName: String?
) : CompatAabLifeLifecycle() {
    /**
     * Gives the content view a solid window background. It is used only before the statement
     * dialog is shown, and does nothing if the activity has been collected.
     */
    private fun setWindowBackground() {
        activityRef.get()?.window?.decorView
            ?.findViewById<View>(android.R.id.content)
            ?.setBackgroundResource(R.color.opay_lib_ui_bg_window)
    }

    /**
     * Does nothing when no image view was passed or the reference has been cleared.
     */
    private fun setImageViewVisibility(visibility: Int) {
        imageViewRef?.get()?.visibility = visibility
    }

    /**
     * Delivers the outcome to statusCallback first and then finishes the activity. The logged cost
     * falls back to a start of 0 when startTimeMillis is null, so the "cost" then equals the
     * current epoch milliseconds rather than an elapsed time.
     */
    private fun notifyResult(payParameters: PayParameters?, code: OutcomesCode, msg: String?, isFinish: Boolean) {
        PayLogUtil.logInfoWithTag(TAG, "SplashActivity notifyResult: code=${code.code}, msg=$msg, cost ${(System.currentTimeMillis() - (startTimeMillis ?: 0))}ms")
        statusCallback?.handleOutcome(payParameters, code, msg, isFinish)
        activityRef.get()?.finish()
    }

    private fun launchNextStep(activity: AppCompatActivity, payParameters: PayParameters?) {
        preLoadObserver.startPreLoad(activity, payParameters)
    }

    /**
     * Reports the click trace with code 01_002_0000 before it subscribes to the timer result.
     * Every emission from that result is routed to handleDuplicateCheckResult.
     */
    private fun startCheckDuplicateRequest(activity: AppCompatActivity, payParameters: PayParameters?) {
        PayLogUtil.logInfoWithTag(TAG, "startCheckDuplicateRequest")
        val clickCtaTrace = DradaRelReporter.buildCommonMap(
            payRequest = payParameters,
            bizNode = BizNode.TRANSACTION_PROCESSING.value,
            bizResult = BizResult.SUCCESS.value,
            bizCode = TransactionProcessStatusCodes.CODE_01_002_0000.statusCode,
            bizErrorMsg = ""
        )
        PayLogUtil.logEvent(TAG, clickCtaTrace)
        splashViewModel.reportSplashClick(clickCtaTrace)
        // The observer is tied to the activity lifecycle, so callbacks stop once it is destroyed.
        // As usual for LiveData, a value that is already set is delivered as soon as the observer
        // becomes active.
        timerObserver.liveData.observe(activity) { resource ->
            handleDuplicateCheckResult(activity, resource, payParameters)
        }
    }

    private fun handleStatementResult(
        activity: AppCompatActivity,
        resource: Resource<Boolean>?,
        payParameters: PayParameters?
    ) {
        // A null resource, or any status other than SUCCESS or ERROR, only logs a warning, and the
        // flow waits for the next emission.
        when (resource?.status) {
            Status.SUCCESS -> {
                onStatementSuccess(activity, payParameters)
            }
            Status.ERROR -> {
                handleStatementError(resource, payParameters)
            }
            else -> {
                PayLogUtil.logWarnWithTag(TAG, "Unknown status in handleStatementResult")
            }
        }
    }

    /**
     * needShowStatement picks one of two paths. The dialog path waits for the user's answer, while
     * the other path proceeds straight to preloading.
     */
    private fun showStatementIfNecessary(activity: AppCompatActivity, payParameters: PayParameters?) {
        PayLogUtil.logInfoWithTag(TAG, "SplashActivity showStatementIfNecessary - Checking CTA statement")
        if (PermissionStatementHelper.needShowStatement(activity)) {
            showStatementDialog(activity, payParameters)
        } else {
            onCtaNotNeeded(activity, payParameters)
        }
    }

    /**
     * The result observer is registered before showStatement is called so the user's answer is
     * caught. confirmSplashOrder and initSplash run right after the dialog is requested; they do
     * not wait for that answer.
     */
    private fun showStatementDialog(activity: AppCompatActivity, payParameters: PayParameters?) {
        PayLogUtil.logInfoWithTag(TAG, "CTA statement needed, showing dialog")
        setWindowBackground()
        statementObserver.result.observe(activity) { resource ->
            handleStatementResult(activity, resource, payParameters)
        }
        val statementTrace = DradaRelReporter.buildCommonMap(
            payRequest = payParameters,
            bizNode = BizNode.TRANSACTION_PROCESSING.value,
            bizResult = BizResult.SUCCESS.value,
            bizCode = TransactionProcessStatusCodes.CODE_01_003_0000.statusCode
        )
        PayLogUtil.logEvent(TAG, statementTrace)
        splashViewModel.reportSplashCancel(statementTrace)
        // The lambda opens the privacy terms with the same parameters. When it fires is decided
        // inside showStatement.
        statementObserver.showStatement(activity) {
            splashViewModel.enterPrivacyTerm(activity, payParameters)
        }

        splashViewModel.confirmSplashOrder(payParameters)

        splashViewModel.initSplash(payParameters)

    }

    /**
     * A rejected statement ends the flow with CODE_PERMISSION_DENIED. The start time is reset
     * here, so the logged cost is measured from this moment.
     */
    private fun handleStatementError(resource: Resource<Boolean>, payParameters: PayParameters?) {
        PayLogUtil.logErrorWithTag(TAG, "StatementObserver ERROR - ${resource.code}: ${resource.message}")
        startTimeMillis = System.currentTimeMillis()
        // The error message is formatted as code--message, with an empty message when it is null.
        // For example, code E1 with no message gives "E1--".
        val rejectCtaTrace = DradaRelReporter.buildCommonMap(
            payRequest = payParameters,
            bizNode = BizNode.TRANSACTION_PROCESSING.value,
            bizResult = BizResult.ERROR.value,
            bizCode = TransactionProcessStatusCodes.CODE_01_003_0002.statusCode,
            bizErrorMsg = "${resource.code}--${resource.message ?: ""}"
        )
        PayLogUtil.logEvent(TAG, rejectCtaTrace)
        splashViewModel.reportSplashRetry(rejectCtaTrace)
        statusCallback?.reportFailure(
            StatisticScene.STATEMENT_REJECT.value,
            OutcomesCode.CODE_PERMISSION_DENIED.code.toString(),
            FailExposure.FAIL_RETURN.value,
            payParameters,
            "ERROR - ${resource.code}: ${resource.message}"
        )
        notifyResult(payParameters, OutcomesCode.CODE_PERMISSION_DENIED, resource.message, true)
    }

    /**
     * This path skips the dialog. initTrace runs here and again inside onCtaPassed. The trace uses
     * 01_003_0001, which separates a skipped statement from an accepted one (01_003_0000). Unlike
     * the accepted path, it does not make the image view visible.
     */
    private fun onCtaNotNeeded(activity: AppCompatActivity, payParameters: PayParameters?) {
        PayLogUtil.logInfoWithTag(TAG, "CTA statement not needed, proceeding to authentication")
        val appContext = activity.application
        splashViewModel.initTrace(appContext, payParameters?.mCountryCode)

        onCtaPassed(activity, payParameters)
        val successTrace = DradaRelReporter.buildCommonMap(
            payRequest = payParameters,
            bizNode = BizNode.TRANSACTION_PROCESSING.value,
            bizResult = BizResult.SUCCESS.value,
            bizCode = TransactionProcessStatusCodes.CODE_01_003_0001.statusCode
        )
        PayLogUtil.logEvent(TAG, successTrace)
        splashViewModel.reportSplashCancel(successTrace)


        splashViewModel.initSplash(payParameters)

        launchNextStep(activity, payParameters)
    }

    /**
     * Shared by both statement paths. launchSplashPay was already called after parsing, so it runs
     * a second time once the statement is passed.
     */
    private fun onCtaPassed(activity: AppCompatActivity, payParameters: PayParameters?) {
        PayLogUtil.logInfoWithTag(TAG, "ctaPassedDoSomething")
        val appContext = activity.application
        splashViewModel.initTrace(appContext, payParameters?.mCountryCode)
        splashViewModel.launchSplashPay(activity.applicationContext, payParameters)
    }

    /**
     * Handles an accepted statement. It resets the start time, runs the passed-statement work,
     * uploads the pass and a success trace, and then starts preloading.
     */
    private fun onStatementSuccess(activity: AppCompatActivity, payParameters: PayParameters?) {
        PayLogUtil.logInfoWithTag(TAG, "StatementObserver SUCCESS - CTA passed, proceeding to pre load work")
        startTimeMillis = System.currentTimeMillis()

        onCtaPassed(activity, payParameters)

        DradaRelReporter.uploadCtaPass(payParameters)
        val successTrace = DradaRelReporter.buildCommonMap(
            payRequest = payParameters,
            bizNode = BizNode.TRANSACTION_PROCESSING.value,
            bizResult = BizResult.SUCCESS.value,
            bizCode = TransactionProcessStatusCodes.CODE_01_003_0000.statusCode
        )
        splashViewModel.addTraceParams(payParameters, successTrace)
        PayLogUtil.logEvent(TAG, successTrace)
        splashViewModel.reportSplashRetry(successTrace)

        launchNextStep(activity, payParameters)

        // The image view is shown only on the accepted-statement path.
        setImageViewVisibility(View.VISIBLE)
    }

    /**
     * 处理防重复请求结果
     */
    private fun handleDuplicateCheckResult(
        activity: AppCompatActivity,
        resource: Resource<*>?,
        payParameters: PayParameters?
    ) {
        // On SUCCESS the request is treated as new and the flow moves on to the statement check.
        // On ERROR it is treated as a duplicate and answered as a user cancel.
        when (resource?.status) {
            Status.SUCCESS -> {
                PayLogUtil.logInfoWithTag(TAG, "TimerObserver SUCCESS - proceeding to show statement")
                val statusTrace = DradaRelReporter.buildCommonMap(
                    payRequest = payParameters,
                    bizNode = BizNode.TRANSACTION_PROCESSING.value,
                    bizResult = BizResult.SUCCESS.value,
                    bizCode = TransactionProcessStatusCodes.CODE_01_002_0000.statusCode
                )
                PayLogUtil.logEvent(TAG, statusTrace)
                splashViewModel.reportSplashExposure(statusTrace)
                showStatementIfNecessary(activity, payParameters)
            }

            Status.ERROR -> {
                PayLogUtil.logErrorWithTag(TAG, "TimerObserver ERROR - ${resource.code}: ${resource.message}")
                // The trace is marked WARN rather than ERROR, which keeps duplicate requests apart
                // from real failures in reporting.
                val statusTrace = DradaRelReporter.buildCommonMap(
                    payRequest = payParameters,
                    bizNode = BizNode.TRANSACTION_PROCESSING.value,
                    bizResult = BizResult.WARN.value,
                    bizCode = TransactionProcessStatusCodes.CODE_01_002_0001.statusCode,
                    bizErrorMsg = "${resource.code}--${resource.message ?: ""}"
                )
                PayLogUtil.logEvent(TAG, statusTrace)
                splashViewModel.reportSplashExposure(statusTrace)
                // 如果是重复请求，直接返回用户取消
                statusCallback?.reportFailure(
                    StatisticScene.TWICE_REQUEST_REJECT.value,
                    OutcomesCode.CODE_CANCELED.code.toString(),
                    FailExposure.FAIL_RETURN.value,
                    payParameters,
                    "TimerObserver ERROR"
                )
                notifyResult(payParameters, OutcomesCode.CODE_CANCELED, resource.message, true)
            }

            else -> {
                PayLogUtil.logWarnWithTag(TAG, "Unknown status in handleDuplicateCheckResult")
            }
        }
    }

    /**
     * When the error still carries parameters, they replace the field so that trace ids,
     * preloading and the outcome all use them.
     */
    private fun handlePayRequestError(resource: Resource<out PayParameters>) {
        PayLogUtil.logErrorWithTag(TAG, "PayRequestObserver ERROR - ${resource.code}: ${resource.message}")
        val errorPayParameters = resource.data
        errorPayParameters?.let {
            PayLogUtil.logDebugWithTag(TAG, "PayRequestObserver error but has data, updating trace info")
            payParameters = it
            splashViewModel.finishSplashTrace(it)
            splashViewModel.updateTraceId(it, pageName)
        }

        val startTrace = DradaRelReporter.buildCommonMap(
            payRequest = resource.data,
            bizNode = BizNode.TRANSACTION_PROCESSING.value,
            bizResult = BizResult.ERROR.value,
            bizCode = TransactionProcessStatusCodes.CODE_01_001_0001.statusCode,
            bizErrorMsg = "${resource.code}--${resource.message ?: ""}"
        )
        splashViewModel.reportSplashStart(startTrace)
        PayLogUtil.logEvent(TAG, startTrace)

        // Launches with the application context and null parameters, because parsing produced no
        // trusted parameters.
        splashViewModel.launchSplashPay(AppContext.appContextHolder.appContext, null)
        // 启动 PreloadAction
        if (!TextUtils.isEmpty(payParameters?.prePayToken)) {
            splashViewModel.prepareSplash(payParameters)
        }

        val msgNotifyContent = "parse params fail"
        PayLogUtil.logErrorWithTag(TAG, msgNotifyContent)
        val params = resource.data
        // With parameters, the caller receives CODE_5003 through notifyResult. Without them, only
        // a failure is reported, with an empty code when resource.code is null, and no outcome is
        // sent.
        if (params != null) {
            splashViewModel.reportFailure(
                StatisticScene.ORD_PAY_PARAMS_ERROR.value,
                OutcomesCode.CODE_5003.code.toString(),
                FailExposure.FAIL_RETURN.value,
                params
            )
            notifyResult(params, OutcomesCode.CODE_5003, "params error", true)
        } else {
            splashViewModel.reportFailure(
                StatisticScene.ORD_PAY_PARAMS_ERROR.value,
                resource.code ?: "",
                FailExposure.FAIL_RETURN.value,
                null,
                "no payParameters! finish"
            )
            PayLogUtil.logWarnWithTag(TAG, "PayRequest parsing failed no send result action as no payParameters!")
        }

        PayLogUtil.logErrorWithTag(TAG, "SplashActivity finish - PayRequest parsing failed")
        // This runs in both branches, so the activity ends even when no outcome was delivered.
        activityRef.get()?.finish()
    }

    /**
     * Public entry point. PayRequestObserver is added to the activity lifecycle so it can react to
     * lifecycle events. Its result LiveData drives every later stage through
     * handlePayRequestResult.
     */
    fun parsePayRequest(activity: AppCompatActivity) {
        PayLogUtil.logInfoWithTag(TAG, "parsePayRequest - begin")
        val payRequest = PayRequestObserver(intent).also { activity.lifecycle.addObserver(it) }
            .getResultLiveData()
        payRequest.observe(activity) { resource ->
            handlePayRequestResult(activity, resource)
        }
    }

    /**
     * 处理支付请求解析结果
     */
    private fun handlePayRequestResult(
        activity: AppCompatActivity,
        resource: Resource<out PayParameters>?
    ) {
        // SUCCESS passes its data on even if it is null; the later stages accept null parameters.
        when (resource?.status) {
            Status.SUCCESS -> {
                val data = resource.data
                handlePayParametersParsed(activity, data)
            }

            Status.ERROR -> {
                handlePayRequestError(resource)
            }

            else -> {
                PayLogUtil.logWarnWithTag(TAG, "Unknown status in handlePayRequestResult")
            }
        }
    }

    /**
     * 处理支付参数解析成功
     */
    private fun handlePayParametersParsed(activity: AppCompatActivity, payParameters: PayParameters?) {
        // The parsed value replaces the constructor value for every later stage, including the
        // cost and outcome handling.
        this.payParameters = payParameters
        PayLogUtil.logInfoWithTag(
            TAG,
            "PayRequestObserver SUCCESS - pay parameters parsed successfully, " +
                    "PayParameters: type=${payParameters?.mType}, amount=${payParameters?.mAmount}, " +
                    "packageName=${payParameters?.mPackageName}"
        )

        // The splash trace is finished and the trace id updated before the start trace is built.
        // This lets the new trace map carry that id through addTraceParams.
        splashViewModel.finishSplashTrace(payParameters)
        // 传递上traceid
        splashViewModel.updateTraceId(payParameters, pageName)
        val startTrace = DradaRelReporter.buildCommonMap(
            payRequest = payParameters,
            bizNode = BizNode.TRANSACTION_PROCESSING.value,
            bizResult = BizResult.SUCCESS.value,
            bizCode = TransactionProcessStatusCodes.CODE_01_001_0000.statusCode
        )
        splashViewModel.addTraceParams(payParameters, startTrace)
        splashViewModel.reportSplashStart(startTrace)
        PayLogUtil.logEvent(TAG, startTrace)

        // 启动 PreloadAction
        if (!TextUtils.isEmpty(payParameters?.prePayToken)) {
            // Preloading for prepaid orders starts only when prePayToken is non-empty. It begins
            // before the splash launch and the duplicate check.
            splashViewModel.prepareSplash(payParameters)
        }
        // 请求参数解析成功1-先拉起开始屏，2-开始防重复请求
        splashViewModel.launchSplashPay(activity.applicationContext, payParameters)

        // 使用 TimerObserver 进行防重复请求检查
        startCheckDuplicateRequest(activity, payParameters)
    }

    companion object {
        private const val TAG = "InitObserver"
    }
}
