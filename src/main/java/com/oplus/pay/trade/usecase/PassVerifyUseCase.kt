/*
 * Runs the payment-password side of quick-pay verification: it resolves the account's randomId,
 * starts password authentication through PaymentPassService and turns each result into a value on
 * a MediatorLiveData that the caller owns. It also has a pre-setting step, a lazily started
 * real-name check and a reset-password flow. The object keeps no state of its own. Every result
 * reaches the caller through LiveData, and the observers are tied to the activity's lifecycle.
 * Each branch uploads a trace or track event using the TRANSACTION_CONFIRMATION node.
 */
package com.oplus.pay.trade.usecase

import android.app.Activity
import android.text.TextUtils
import androidx.activity.ComponentActivity
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import com.oplus.pay.R
import com.oplus.pay.basic.AppContext
import com.oplus.pay.basic.PayLogUtil
import com.oplus.pay.basic.Resource
import com.oplus.pay.basic.Status
import com.oplus.pay.basic.util.ui.ToastUtil
import com.oplus.pay.biz.PassStatus
import com.oplus.pay.monitor.api.model.BizNode
import com.oplus.pay.monitor.api.model.BizResult
import com.oplus.pay.monitor.api.model.TransactionConfirmationStatusCodes
import com.oplus.pay.safe.SafeCodeChecker
import com.oplus.pay.safe.model.response.PassStartSettingResponse
import com.oplus.pay.safe.model.response.PaymentPassResultResponse
import com.oplus.pay.safe.model.response.SceneType
import com.oplus.pay.subscription.AssetsHelper
import com.oplus.pay.trade.observer.VerifyType
import com.oplus.pay.trade.viewmodel.PayCheckViewModel
import account.AccountUserInfo
import json.GsonHolder as JsonSerializer
import app.livedata.EmptyLiveData
import pay.router.FingerAndPassAuthResult
import pay.router.FingerAndPassStatusResult
import mo.PaymentPassService
import pay.realname.RealNameTicketResponse

/**
 * Stateless singleton. The entry points can be called repeatedly, and each call sets up its own
 * LiveData chain.
 */
internal object PassVerifyUseCase {

    // Result codes that are reported as a warning instead of an error.
    private fun matchesDowngradeCode(code: String?): Boolean = when (code) {
        "error_code_safe_center_downgrade_restart_pass_pay",
        "error_code_safe_center_switch_finger_pay",
        "COMPLETE_RESULT_CODE_CANCEL",
        "COMPLETE_RESULT_CODE_FAILED",
        "503",
        "-1001",
        "error_code_safe_center_downgrade_restart_finger_pay",
        "code_reset_pass_pay_scene",
        "VERIFY_RESULT_CODE_CANCEL",
        "VERIFY_RESULT_CODE_FAILED",
        "error_code_safe_center_quick_pay_downgrade" -> true
        else -> false
    }

    /**
     * Despite the name, this only uploads a trace and shows nothing on screen. It reads the
     * LiveData's current value rather than a callback argument, and it treats missing data as 0
     * attempts and 0 frozen minutes.
     */
    private fun showRemainingAttempts(
        paymentPassResultResponse: LiveData<Resource<PaymentPassResultResponse>>,
        processToken: String?, currentScene: String, traceNode: String, traceCode: String, traceStatus: String
    ) {
        val availableAttempts = paymentPassResultResponse.value?.data?.availableAttempts ?: 0
        val nextFrozenMinutes = paymentPassResultResponse.value?.data?.nextFrozenMinutes ?: 0
        // A null tip is turned into "", so the isEmpty check below covers both null and empty; no
        // trace is uploaded when SafeCodeChecker has no message.
        val tip = SafeCodeChecker.getErrorInfo(availableAttempts, nextFrozenMinutes) ?: ""
        if (!TextUtils.isEmpty(tip)) {
            TradeTraceUploader.uploadQuickPayAuthPassResultTips(
                tip, processToken ?: "", "", tip, currentScene, traceNode, traceCode, traceStatus, tip
            )
        }
    }

    /**
     * Returns a LiveData that is either already filled (real-name check not needed) or filled
     * later by the AssetsHelper callback. The caller must observe it rather than read its value
     * right away.
     */
    fun buildRealNameFun(
        activity: Activity, processToken: String, token: String, countryCode: String, needRealNameVerify: Boolean
    ): MutableLiveData<Resource<RealNameTicketResponse>> {
        val realNameResult = MutableLiveData<Resource<RealNameTicketResponse>>()
        if (!needRealNameVerify) {
            // This path returns success with a fixed code string in place of a ticket, so
            // consumers can tell "skipped" apart from a real ticket.
            realNameResult.value = Resource.success(
                RealNameTicketResponse("error_code_safe_center_not_need_verify_real_name")
            )
            return realNameResult
        }
        AssetsHelper.startPayProcess(activity, processToken, token, null, { code, msg, ticket ->
            if (!TextUtils.isEmpty(ticket)) {
                realNameResult.value = Resource.success(RealNameTicketResponse(ticket = ticket))
            } else {
                realNameResult.value = Resource.errorWithCode(code.orEmpty(), msg.orEmpty())
            }
        }, countryCode)
        return realNameResult
    }

    /**
     * Optional setup before password auth. It does nothing when a start-verify result with data
     * already exists, when the password status is not VALID, or when the fingerprint token is
     * missing. It returns nothing, and any result goes back into the same handler.
     */
    fun initStartPaymentPassAuthData(
        paymentPassHandler: PaymentPassService?, response: Resource<FingerAndPassStatusResult>,
        fingerprintToken: String?, activity: ComponentActivity, token: String,
        switchRequestData: String?, countryCode: String,
        paymentPassStartVerifyResult: Resource<PassStartSettingResponse>?
    ) {
        if (paymentPassStartVerifyResult != null && paymentPassStartVerifyResult.data != null) {
            PayLogUtil.logInfoWithTag("PassVerifyUseCase", "hit pStartSetResult")
            return
        }
        PayLogUtil.logInfoWithTag("PassVerifyUseCase", "not hit pStartSetResult")
        // A null response.data gives a null pwdStatus, which never equals VALID, so the method
        // returns here.
        if (PassStatus.VALID.type != response.data?.pwdStatus || fingerprintToken.isNullOrEmpty()) {
            return
        }
        // switchRequestData is serialized to JSON only when non-null; a null is passed on as null.
        // A null handler makes the whole call a no-op.
        paymentPassHandler?.startPaymentSetting(
            activity, token, switchRequestData?.let { JsonSerializer.toJson(it) }, countryCode
        ) {
            paymentPassHandler?.handleSettingResult(it)
        }
    }

    /**
     * Main quick-pay password flow: restart guard, then randomId lookup, then
     * startPaymentPassAuth, then results bridged into passAndFingerAuthResult. The caller must
     * observe passAndFingerAuthResult to receive success, loading, error or downgrade outcomes.
     */
    fun paymentPassAuthAction(
        activity: ComponentActivity, paymentPassHandler: PaymentPassService?,
        viewModel: PayCheckViewModel?, token: String?, payType: String,
        processToken: String?, countryCode: String, safeParam: String?,
        needRealNameVerify: Boolean, currency: String, transactionText: String,
        passAndFingerAuthResult: MediatorLiveData<Resource<FingerAndPassAuthResult>>,
        reStart: Boolean, skipRestartCheck: Boolean = false, supportFingerPay: Boolean = false, randomId: String?
    ) {
        PayLogUtil.logInfoWithTag("PassVerifyUseCase", "paymentPassAuthAction#reStart:$reStart")
        // The guard fires only if reStart is true, skipRestartCheck is false and isFingerPayScene
        // is exactly true; a null view model or flag lets the flow continue. That flag is set in
        // the isPaymentPassSet branch below.
        if (reStart && !skipRestartCheck && viewModel?.isFingerPayScene?.value == true) {
            PayLogUtil.logErrorWithTag("PassVerifyUseCase", "reStart and FingerPay scene no paymentPassAuthAction")
            ToastUtil.showToast(AppContext.getAppContext().getString(R.string.opay_paysub_fingerprint_verify_fail))
            TradeTrackReporter.reportSwitchFingerPay(
                payType, processToken ?: "", BizNode.TRANSACTION_CONFIRMATION.value,
                TransactionConfirmationStatusCodes.CODE_02_004_0021.statusCode,
                BizResult.WARN.value, "finger pay disable paymentPassAuthAction scene"
            )
            // The downgrade error is posted 100 ms later on the decor view's handler instead of
            // being set synchronously. Its code is one of those matchesDowngradeCode treats as a
            // warning.
            activity.window.decorView.postDelayed({
                passAndFingerAuthResult.value = Resource.errorWithCode("error_code_safe_center_quick_pay_downgrade", "")
            }, 100L)
            return
        }
        TradeTraceUploader.uploadStartQuickPayPass(
            payType, processToken ?: "", BizNode.TRANSACTION_CONFIRMATION.value,
            TransactionConfirmationStatusCodes.CODE_02_004_0005.statusCode, BizResult.SUCCESS.value
        )
        // Built lazily, so the real-name process starts only if the handler invokes it. Each
        // invocation creates a fresh LiveData.
        val realNameFunc = { buildRealNameFun(activity, processToken ?: "", token ?: "", countryCode, needRealNameVerify) }
        // A cached randomId skips the assets query.
        val queryData = if (randomId.isNullOrEmpty()) {
            AssetsHelper.queryAssetsOverview(AppContext.getAppContext())
        } else {
            // Wraps the cached randomId in a success Resource whose only meaningful field is
            // userInfo. The observer below then takes the same SUCCESS path as a real assets
            // query.
            val queryData = MutableLiveData<Resource<AccountUserInfo>>()
            queryData.value = Resource.success(AccountUserInfo(accountName = "", classifyByAge = "", country = "", token = "", userInfo = randomId))
            queryData
        }
        // The result is WARN with a message on a cache miss (null or empty randomId) and SUCCESS
        // otherwise.
        TradeTrackReporter.reportRandomIdCacheHit(
            payType, processToken ?: "", BizNode.TRANSACTION_CONFIRMATION.value,
            TransactionConfirmationStatusCodes.CODE_02_004_0018.statusCode,
            if (randomId.isNullOrEmpty()) BizResult.WARN.value else BizResult.SUCCESS.value,
            if (randomId.isNullOrEmpty()) "not hit randomId cache" else ""
        )
        queryData.observe(activity) { randomIdInfo ->
            when (randomIdInfo.status) {
                Status.SUCCESS -> {
                    // An empty userInfo is passed as "" when the lookup returned no data. A null
                    // handler falls back to EmptyLiveData.create(null).
                    val paymentPassAuthResultData = paymentPassHandler?.startPaymentPassAuth(
                        activity, token, safeParam, randomIdInfo.data?.userInfo ?: "", countryCode,
                        realNameFunc, SceneType.QUICK_PAY_SCENE.value, currency,
                        transactionText, supportFingerPay
                    ) ?: EmptyLiveData.create(null)
                    // The auth LiveData is bridged into the caller's mediator. The source stays
                    // attached until a passed result arrives, so retries after a wrong password
                    // keep flowing through.
                    passAndFingerAuthResult.addSource(paymentPassAuthResultData) { paymentPassResult ->
                        when (paymentPassResult?.status) {
                            Status.SUCCESS -> {
                                PayLogUtil.logInfoWithTag("PassVerifyUseCase", "paymentPassAuthAction#SUCCESS")
                                // On a passed result, the source is removed so later emissions are
                                // ignored. Success carries false plus the pwdTicket.
                                if (paymentPassAuthResultData.value?.data?.passed == true) {
                                    passAndFingerAuthResult.removeSource(paymentPassAuthResultData)
                                    passAndFingerAuthResult.value = Resource.success(FingerAndPassAuthResult(false, paymentPassResult.data?.pwdTicket))
                                    TradeTraceUploader.uploadQuickPayAuthPassResult(
                                        "true", "", "", processToken ?: "", payType,
                                        BizNode.TRANSACTION_CONFIRMATION.value,
                                        TransactionConfirmationStatusCodes.CODE_02_004_0006.statusCode,
                                        BizResult.SUCCESS.value, ""
                                    )
                                } else {
                                    // On a wrong password the source stays attached. The
                                    // remaining-attempts tip is traced, and a loading value with a
                                    // dismiss code tells the UI to stop its spinner.
                                    showRemainingAttempts(
                                        paymentPassAuthResultData, processToken, payType,
                                        BizNode.TRANSACTION_CONFIRMATION.value,
                                        TransactionConfirmationStatusCodes.CODE_02_004_0006.statusCode, BizResult.WARN.value
                                    )
                                    passAndFingerAuthResult.value = Resource.loading(null).apply { code = "error_code_payment_pass_quick_pay_dismiss_loading" }
                                }
                            }
                            Status.ERROR -> {
                                PayLogUtil.logInfoWithTag("PassVerifyUseCase", "paymentPassAuthAction#ERROR ${paymentPassResult.code}")
                                // Codes listed in matchesDowngradeCode are traced as WARN and all
                                // others as ERROR. For example, "503" gives WARN and "500" gives
                                // ERROR.
                                val traceStatus = (if (matchesDowngradeCode(paymentPassResult.code)) BizResult.WARN else BizResult.ERROR).value
                                TradeTraceUploader.uploadQuickPayAuthPassResult(
                                    "false", paymentPassResult.code.toString(), paymentPassResult.message.toString(),
                                    processToken ?: "", payType, BizNode.TRANSACTION_CONFIRMATION.value,
                                    TransactionConfirmationStatusCodes.CODE_02_004_0006.statusCode,
                                    traceStatus, "${paymentPassResult.code} - ${paymentPassResult.message}"
                                )
                                // The branches are checked in order: isPaymentPassSet first, then
                                // the downgrade-restart check, then plain error forwarding.
                                // Reordering would change which path an ambiguous code takes.
                                when {
                                    paymentPassHandler?.isPaymentPassSet(paymentPassResult.code) == true -> {
                                        PayLogUtil.logInfoWithTag("PassVerifyUseCase", "startSwitchFingerPay")
                                        // No value is emitted to passAndFingerAuthResult here.
                                        // Instead the view model switches to the finger-pay scene,
                                        // which the restart guard above checks on the next call.
                                        viewModel?.resetProcessToken?.value = null
                                        viewModel?.isFingerPayScene?.value = true
                                        TradeTrackReporter.reportSwitchFingerPay(
                                            payType, processToken ?: "", BizNode.TRANSACTION_CONFIRMATION.value,
                                            TransactionConfirmationStatusCodes.CODE_02_004_0021.statusCode,
                                            BizResult.SUCCESS.value, ""
                                        )
                                    }
                                    SafeCodeChecker.isPassPayDowngradeRestart(paymentPassResult.code) -> {
                                        PayLogUtil.logInfoWithTag("PassVerifyUseCase", "checkNeedDowngradePassPay")
                                        // Downgrade handling is delegated, and it emits on the
                                        // same mediator with VERIFY_TYPE PAYMENT_PASSWORD.
                                        PasskeyVerifyUseCase.downgradeQuickPay(
                                            processToken ?: "", VerifyType.PAYMENT_PASSWORD,
                                            payType, passAndFingerAuthResult
                                        )
                                    }
                                    else -> passAndFingerAuthResult.value = Resource.errorWithCode(
                                        paymentPassResult.code.toString(), paymentPassResult.message.toString()
                                    )
                                }
                            }
                            Status.LOADING -> {
                                PayLogUtil.logInfoWithTag("PassVerifyUseCase", "paymentPassAuthAction#LOADING ${paymentPassResult.code}")
                                // Loading is forwarded with the source's code kept, so code-tagged
                                // loading states reach the caller unchanged.
                                passAndFingerAuthResult.value = Resource.loading(null).apply { code = paymentPassResult.code }
                            }
                            else -> {}
                        }
                    }
                }
                // A failed account lookup is only traced. passAndFingerAuthResult receives nothing
                // in this case.
                Status.ERROR -> TradeTraceUploader.uploadGetAccountIdError(
                    randomIdInfo.code.toString(), randomIdInfo.message.toString(), processToken ?: "", payType,
                    BizNode.TRANSACTION_CONFIRMATION.value,
                    TransactionConfirmationStatusCodes.CODE_02_004_0006.statusCode,
                    BizResult.ERROR.value, "${randomIdInfo.code}-${randomIdInfo.message}"
                )
                else -> {}
            }
        }
    }

    /**
     * Reset-password flow. It always queries the assets overview, with no randomId cache, then
     * starts the reset and reports to startPay only on loading and error. On success it shows a
     * toast and uploads a trace but leaves startPay unchanged.
     */
    fun resetPaymentAction(
        activity: ComponentActivity, paymentPassHandler: PaymentPassService?,
        startPay: MediatorLiveData<Resource<String>>, token: String?, countryCode: String,
        processToken: String?, realNameFunc: () -> MutableLiveData<Resource<RealNameTicketResponse>>
    ) {
        TradeTraceUploader.uploadStartResetPass(processToken ?: "")
        val randomIdInfo = AssetsHelper.queryAssetsOverview(activity)
        randomIdInfo.observe(activity) { resp ->
            when (resp?.status) {
                Status.SUCCESS -> {
                    // The reset uses the quick-pay scene and the "PAY_SET" argument. With a null
                    // handler paymentPassReset is null and nothing further happens.
                    val paymentPassReset = paymentPassHandler?.startResetPaymentPass(
                        activity, token ?: "", SceneType.QUICK_PAY_SCENE.value,
                        "PAY_SET", resp.data?.userInfo ?: "", countryCode, realNameFunc
                    )
                    paymentPassReset?.observe(activity) { result ->
                        when (result.status) {
                            Status.SUCCESS -> {
                                ToastUtil.showToast(AppContext.getAppContext().getString(R.string.opay_paysub_reset_password_done))
                                TradeTraceUploader.uploadResetPassSuccess(processToken ?: "")
                            }
                            Status.ERROR -> {
                                PayLogUtil.logErrorWithTag("PassVerifyUseCase", "code: ${result.code} msg: ${result.message}")
                                // startPay is set and the failure traced before the quick-pay-code
                                // check, so return@observe below only skips the toast.
                                startPay.value = Resource.errorWithCode(result.code ?: "", result.message ?: "")
                                TradeTraceUploader.uploadResetPassFail(processToken ?: "")
                                if (SafeCodeChecker.isQuickPayErrorCode(result.code ?: "")) return@observe
                                // The server message is shown only when it is non-empty and the
                                // code is not a quick-pay error code.
                                if (!result.message.isNullOrEmpty()) {
                                    ToastUtil.showToast(result.message)
                                }
                            }
                            Status.LOADING -> startPay.value = Resource.loading(null).apply { code = result.code }
                            else -> {}
                        }
                    }
                }
                Status.ERROR -> {
                    // The reset flow stops here; startPay is not updated. The trace keeps the code
                    // and message, and its remaining fields are empty strings.
                    PayLogUtil.logErrorWithTag("PassVerifyUseCase", "resetPaymentAction randomIdInfo is null")
                    TradeTraceUploader.uploadGetAccountIdError(
                        resp.code.toString(), resp.message.toString(), processToken ?: "", "", "", "", "", ""
                    )
                }
                else -> {}
            }
        }
    }
}
