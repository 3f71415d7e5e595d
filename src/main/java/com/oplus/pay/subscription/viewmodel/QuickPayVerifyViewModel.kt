/*
 * Drives quick-pay verification for a screen. It turns a QuickPayVerifyExtra into a
 * QuickPaySubscriptionExtra and starts payment-password authentication through
 * QuickPayPaymentPassUseCase. It also exposes four observable fields that start as null, but
 * verifyPaymentPass writes none of them; its outcome reaches the caller through the callbacks it
 * is given. The other methods forward to use cases: one builds a verification key, one fetches a
 * fingerprint helper, and the rest report pay error, success, confirmation and failure to
 * FreePwdPayUseCase. No state is shared between these calls.
 */
package com.oplus.pay.subscription.viewmodel

import android.app.Activity

import androidx.activity.ComponentActivity
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import account.PwdAuthResult

import com.oplus.pay.biz.model.BizExt
import com.oplus.pay.subscription.model.QuickPaySubscriptionExtra
import com.oplus.pay.subscription.model.QuickPayVerifyExtra
import com.oplus.pay.subscription.model.response.OpenQuickPayVerifyResult
import com.oplus.pay.subscription.usecase.FreePwdPayUseCase
import com.oplus.pay.subscription.usecase.LoadingDialogType
import com.oplus.pay.subscription.usecase.OpenFingerPayUseCase
import com.oplus.pay.subscription.usecase.OpenQuickPayUseCase
import com.oplus.pay.subscription.usecase.QuickPayPaymentPassUseCase

import mo.PaymentPassService

/**
 * 处理免密验证逻辑
 */
internal class QuickPayVerifyViewModel : ViewModel() {
    val pwdCheckEvent = account.SingleLiveEvent<Boolean?>(null)
    val verifyExtra = MutableLiveData<QuickPayVerifyExtra?>(null)
    val verifyResultEvent =
        account.SingleLiveEvent<OpenQuickPayVerifyResult?>(null)
    val loadingEvent =
        account.SingleLiveEvent<LoadingDialogType?>(null)

    /**
     * 使用支付密码验证
     */
    fun verifyPaymentPass(
        activity: ComponentActivity,
        owner: LifecycleOwner,
        helper: PaymentPassService?,
        quickpayExtra: QuickPayVerifyExtra?,
        safeParam: String,
        authResultCallbackFunc: (PwdAuthResult, Boolean, String?, String?) -> Unit,
        userCancelCallbackFunc: (String?, String?) -> Unit,
        loadingCallbackFunc: ((LoadingDialogType) -> Unit)?
    ) {

        // With a null quickpayExtra the method returns without starting authentication and without
        // calling any of the three callbacks.
        quickpayExtra?.let {
            // A null country code, partner code or process token becomes an empty string. The two
            // middle fields are always empty.
            val bizExt = BizExt(
                it.countryCode ?: "",
                it.partnerCode ?: "",
                "",
                "",
                it.processToken ?: ""
            )
            // QuickPayVerifyExtra 转 QuickPaySubscriptionExtra
            val quickPaySubscriptionExtra = QuickPaySubscriptionExtra(
                bizExt,
                it.token
            )
            // Passes needCreatePass and needVerifyRealName as true. The caller's callbacks are
            // handed on unchanged, so the auth result, a user cancel and loading changes come back
            // through them.
            QuickPayPaymentPassUseCase.authPaymentPass(
                activity,
                owner,
                helper,
                extra = quickPaySubscriptionExtra,
                safeParam = safeParam,
                authResultCallback = authResultCallbackFunc,
                userCancelCallback = userCancelCallbackFunc,
                loadingCallback = loadingCallbackFunc,
                needCreatePass = true,
                needVerifyRealName = true
            )
        }
    }

    /**
     * The nullable extra is passed straight through, so any null handling is left to
     * OpenFingerPayUseCase.
     */
    fun getVerifyMessage(quickPayVerifyExtra: QuickPayVerifyExtra?): String {
        return OpenFingerPayUseCase.buildQuickPayVerifyKey(quickPayVerifyExtra)
    }

    /**
     * This method and the next three forward their arguments unchanged to the matching
     * FreePwdPayUseCase call.
     */
    fun reportPayError(processToken: String, payType: String, code: String, msg: String) {
        FreePwdPayUseCase.reportPayError(processToken, payType, code, msg)
    }

    fun reportPaySuccess(processToken: String, payType: String) {
        FreePwdPayUseCase.reportPaySuccess(processToken, payType)
    }

    fun reportConfirmSuccess(processToken: String, payType: String) {
        FreePwdPayUseCase.reportConfirmSuccess(processToken, payType)
    }

    fun reportPayFailure(processToken: String, payType: String, code: String, msg: String) {
        FreePwdPayUseCase.reportPayFailure(processToken, payType, code, msg)
    }

    /**
     * Returns whatever OpenQuickPayUseCase gives for the possibly null activity, and that result
     * may itself be null.
     */
    fun getFingerprintHelper(activity: Activity?): PaymentPassService? {
        return OpenQuickPayUseCase.getFingerprintHelper(activity)
    }
}
