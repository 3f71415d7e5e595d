/*
 * Observes the LiveData of payment-pass authentication results and routes each emitted Resource by
 * status. A SUCCESS whose data is marked passed wraps the password ticket in a PwdAuthResult,
 * passes it to the auth-result callback, and then stops observing. An ERROR dismisses the loading
 * dialog, and a recognised quick-pay error code is sent to the user-cancel callback. A LOADING
 * status dismisses the dialog only for codes that isDismissLoadingError accepts. Every other
 * outcome leaves the observer attached, so later emissions are still handled.
 */
package com.oplus.pay.subscription.ui.out.usecase

import androidx.lifecycle.LiveData
import androidx.lifecycle.LifecycleOwner

import com.meituan.robust.ChangeQuickRedirect
import com.meituan.robust.PatchProxy
import com.oplus.pay.basic.PayLogUtil
import com.oplus.pay.basic.Resource
import com.oplus.pay.basic.Status
import com.oplus.pay.monitor.api.model.TransactionConfirmationStatusCodes
import com.oplus.pay.safe.SafeCodeChecker
import com.oplus.pay.safe.model.response.PaymentPassResultResponse
import com.oplus.pay.subscription.usecase.LoadingDialogType

import account.OpenQuickPaySourceData
import account.PwdAuthResult

class PreBackQuickPayPaymentPassUseCaseStartPassAuthResultAction1(
    private val loadingCallbackFunc: ((LoadingDialogType) -> Unit)?,
    private val userCancelCallbackFunc: (String?, String?) -> Unit,
    private val authResultCallbackFunc: (PwdAuthResult, Boolean, String, String) -> Unit,
    private val randomId: String,
    private val sourceData: OpenQuickPaySourceData,
    private val needVerifyRealName: Boolean,
    private val supportOpenFingerPay: Boolean,
    private val startPassAuthResult: LiveData<Resource<PaymentPassResultResponse>>,
    private val owner: LifecycleOwner
) : Function1<Resource<PaymentPassResultResponse>, Unit> {

    override fun invoke(it: Resource<PaymentPassResultResponse>) {
        // A supported Robust redirect replaces the whole handler, so none of the callbacks below
        // fire.
        if (PatchProxy.proxy(arrayOf<Any?>(it), this, changeQuickRedirect, false, 13552,
                arrayOf<Class<*>>(Resource::class.java), Void.TYPE).isSupported) {
            return
        }
        when (it.status) {
            Status.SUCCESS -> {
                PayLogUtil.logInfoWithTag("QuickPayPaymentUseCase", "startAuthPaymentPassProgress#SUCCESS")
                val data = it.data
                // The passed flag is nullable, so null and false both count as not passed. Nothing
                // is called in that case and observation continues.
                if (data != null && data.passed == true) {
                    val data2 = it.data?.pwdTicket
                    authResultCallbackFunc.invoke(
                        PwdAuthResult(data2, randomId, sourceData, needVerifyRealName),
                        supportOpenFingerPay,
                        TransactionConfirmationStatusCodes.CODE_02_004_0014.statusCode,
                        ""
                    )
                    // Observers are removed only after the callback, so a repeated SUCCESS
                    // emission cannot report the result twice.
                    startPassAuthResult.removeObservers(owner)
                }
            }
            Status.ERROR -> {
                loadingCallbackFunc?.invoke(LoadingDialogType.DISMISS)
                PayLogUtil.logErrorWithTag("QuickPayPaymentUseCase", "code: " + it.code + " msg: " + it.message)
                // A null code is checked as an empty string. Codes that are not recognised are
                // only logged, and the observer stays registered.
                if (SafeCodeChecker.isQuickPayErrorCode(it.code ?: "")) {
                    PayLogUtil.logErrorWithTag("QuickPayPaymentUseCase", "startPassAuthResult#checkUserCancel")
                    userCancelCallbackFunc.invoke(it.code, it.message)
                    return
                }
            }
            Status.LOADING -> {
                PayLogUtil.logErrorWithTag("QuickPayPaymentUseCase",
                    "modifyPaymentPassImpl#LOADING#code: " + it.code + " msg: " + it.message)
                // Other loading codes leave the dialog showing.
                if (PreBackOpenQuickPayUseCase.isDismissLoadingError(it.code)) {
                    loadingCallbackFunc?.invoke(LoadingDialogType.DISMISS)
                }
            }
            else -> {
            }
        }
    }

    companion object {
        @JvmField
        var changeQuickRedirect: ChangeQuickRedirect? = null
    }
}
