package com.oplus.pay.subscription.usecase

import android.app.Activity
import androidx.activity.ComponentActivity
import androidx.lifecycle.LiveData
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import com.oplus.pay.basic.AppContext
import com.oplus.pay.basic.PayLogUtil
import com.oplus.pay.basic.Resource
import com.oplus.pay.biz.PassStatus
import com.oplus.pay.safe.model.response.PassAndFingerStatusResponse
import com.oplus.pay.safe.model.response.PaymentPassResultResponse
import com.oplus.pay.subscription.AssetsHelper
import com.oplus.pay.subscription.model.QuickPaySubscriptionExtra
import com.oplus.pay.subscription.ui.quickpay.view.DialogView
import mo.PaymentPassService
import pay.realname.RealNameTicketResponse
import account.OpenQuickPaySourceData
import account.PwdAuthResult

/**
 * Stateless singleton. Each flow keeps its state in the observer objects it creates, so concurrent
 * flows do not share fields.
 */
object QuickPayPaymentPassUseCase {

    fun authPaymentPass(activity: ComponentActivity, owner: LifecycleOwner, paymentPassService: PaymentPassService?,
                        sourceData: OpenQuickPaySourceData? = null, extra: QuickPaySubscriptionExtra?, safeParam: String,
                        authResultCallback: (PwdAuthResult, Boolean?, String?, String?) -> Unit, userCancelCallback: (String?, String?) -> Unit,
                        loadingCallback: ((LoadingDialogType) -> Unit)? = null, needCreatePass: Boolean = false,
                        needVerifyRealName: Boolean = false) {
        // The loading dialog is shown before any query. Only the FROZEN branch dismisses it here;
        // the other paths hand loadingCallback on to their observers.
        loadingCallback?.invoke(LoadingDialogType.SHOW)
        // Runs before queryPassStatus, so the status query always follows the clear call.
        paymentPassService?.clearPaymentPass()
        // Missing token or country code are sent as empty strings. If paymentPassService is null,
        // nothing is observed and no callback fires.
        paymentPassService?.queryPassStatus(extra?.token
                ?: "", extra?.bizExt?.countryCode ?: "")?.observe(owner, AuthPaymentPassCallback(loadingCallback, needVerifyRealName, userCancelCallback, activity, owner,
                paymentPassService, extra, sourceData, safeParam, authResultCallback, needCreatePass))
    }

    private fun startAuthPaymentPassProgress(owner: LifecycleOwner, activity: ComponentActivity,
                                             paymentPassService: PaymentPassService, sourceData: OpenQuickPaySourceData?, extra: QuickPaySubscriptionExtra?,
                                             safeParam: String, needVerifyRealName: Boolean, needCreatePass: Boolean,
                                             authResultCallback: (PwdAuthResult, Boolean?, String?, String?) -> Unit, userCancelCallback: (String?, String?) -> Unit, loadingCallback: ((LoadingDialogType) -> Unit)?) {
        val realNameFunc = QuickPayPaymentPassUseCaseStartAuthPaymentPassRealNameFunc1(extra, owner, activity, needVerifyRealName)
        // The assets overview is queried with the application context. The create flow below uses
        // the activity instead.
        AssetsHelper.queryAssetsOverview(AppContext.getContext()).observe(owner, QuickPayPaymentPassUseCaseStartAuthPaymentPassProgress1(paymentPassService, extra, activity, safeParam, realNameFunc, owner, sourceData, needVerifyRealName, needCreatePass, authResultCallback, userCancelCallback, loadingCallback))
    }

    internal fun startPassAuthResultAction(owner: LifecycleOwner, activity: ComponentActivity,
                                          data: LiveData<Resource<PaymentPassResultResponse>>?, sourceData: OpenQuickPaySourceData?, safeParam: String, needCreatePass: Boolean, needVerifyRealName: Boolean,
                                          authResultCallback: (PwdAuthResult, Boolean?, String?, String?) -> Unit, userCancelCallback: (String?, String?) -> Unit, loadingCallback: ((LoadingDialogType) -> Unit)?) {
        // A null source means nothing is observed, so neither callback fires from here.
        data?.observe(owner, PassAuthResultAction(loadingCallback, userCancelCallback, authResultCallback, safeParam, sourceData, needCreatePass, needVerifyRealName, data, owner, activity))
    }

    /**
     * Returns the LiveData at once. It is filled later, when the real-name status emits while
     * owner is active.
     */
    fun buildRealNameFun(owner: LifecycleOwner, activity: Activity, processToken: String, token: String, countryCode: String, pkgNameByBusiness: String, needRealName: Boolean = true, needShowTips: Boolean = false): MutableLiveData<Resource<RealNameTicketResponse>> {
        PayLogUtil.logInfoWithTag("QuickPayPaymentUseCase", "needShowTips:$needShowTips")
        val result = MutableLiveData<Resource<RealNameTicketResponse>>()
        queryUserRealNameStatus(token, countryCode).observe(owner, RealNameStatusCallback(needShowTips, token, pkgNameByBusiness, activity, processToken, countryCode, needRealName, result))
        return result
    }

    /**
     * Callers observe this mediator, not the raw AssetsHelper LiveData. The callback receives both
     * so it can act on the source it was attached to.
     */
    private fun queryUserRealNameStatus(token: String?, appCode: String?): LiveData<Boolean> {
        val finalRealNameStatus = MediatorLiveData<Boolean>()
        val realNameStatusQueryLiveData = AssetsHelper.getRealNameStatus(token ?: "", appCode ?: "")
        finalRealNameStatus.addSource(realNameStatusQueryLiveData, QueryRealNameStatusCallback(finalRealNameStatus, realNameStatusQueryLiveData))
        return finalRealNameStatus
    }

    internal fun completeAndVerifyAction(activity: Activity, token: String?, countryCode: String?,
                                        appCode: String?, test: Boolean, result: MutableLiveData<Resource<RealNameTicketResponse>>) {
        PayLogUtil.logInfoWithTag("QuickPayPaymentUseCase", "needRealName:$test")
        // When verification is not needed, this still reports success, carrying a marker code
        // instead of a ticket. Consumers must check the code to tell the two apart.
        if (!test) {
            result.value = Resource.success(RealNameTicketResponse("error_code_safe_center_not_need_verify_real_name"))
            return
        }
        AssetsHelper.startPayProcess(activity, token ?: "", countryCode ?: "", null, CompleteAndVerifyCallback(result), appCode ?: "")
    }

    /**
     * toString() on the nullable supportFingerprint and frozenMinutes yields "null" when data is
     * missing. The string fields default to "" instead.
     */
    fun reportPassAndFingerStatus(passStatus: Resource<PassAndFingerStatusResponse>) {
        OpenQuickPayUseCase.trackFingerprintStatus(passStatus.data?.supportFingerprint.toString(),
                passStatus.data?.fingerprintStatus
                        ?: "",
                passStatus.data?.pwdStatus ?: "",
                passStatus.data?.quickPayStatus ?: "",
                passStatus.data?.frozenMinutes.toString()
        )
    }

    internal fun startCreatePaymentPassAction(activity: ComponentActivity, owner: LifecycleOwner,
                                             paymentPassService: PaymentPassService?, extra: QuickPaySubscriptionExtra?, safeParam: String,
                                             needCreatePass: Boolean?, realNameAction: () -> MutableLiveData<Resource<RealNameTicketResponse>>, authResultCallback: (PwdAuthResult, Boolean?, String?, String?) -> Unit, sourceData: OpenQuickPaySourceData?, userCancelCallback: (String?, String?) -> Unit
                                             , loadingCallback: ((LoadingDialogType) -> Unit)?) {
        // The verify flow is tagged "OPEN_QUICKPAY". A null token or country code is sent as "".
        val data = paymentPassService?.startPassVerify(activity, extra?.token ?: "", "OPEN_QUICKPAY", extra?.bizExt?.countryCode
                ?: "", safeParam, realNameAction)
        data?.observe(owner, QuickPayPaymentPassUseCaseStartCreatePaymentPassAction1(
                data, owner, extra, authResultCallback, safeParam, sourceData, needCreatePass, loadingCallback, userCancelCallback,
                activity
        ))

    }

    private fun startCreatePaymentPassProgress(activity: ComponentActivity, owner: LifecycleOwner, paymentPassService: PaymentPassService,
                                               sourceData: OpenQuickPaySourceData?, extra: QuickPaySubscriptionExtra?, needRealName: Boolean?,
                                               authResultCallback: (PwdAuthResult, Boolean?, String?, String?) -> Unit, userCancelCallback: (String?, String?) -> Unit, loadingCallback: ((LoadingDialogType) -> Unit)?) {
        val realNameFunc = RealNameFunc(extra, owner, activity)
        AssetsHelper.queryAssetsOverview(activity).observe(owner, QuickPayPaymentPassUseCaseStartCreatePaymentPassProgress1(activity, owner, paymentPassService, extra, needRealName, realNameFunc, authResultCallback, sourceData, userCancelCallback, loadingCallback))
    }

    internal fun paymentPassAction(activity: ComponentActivity, owner: LifecycleOwner,
                                  paymentPassService: PaymentPassService, extra: QuickPaySubscriptionExtra?, resource: Resource<PassAndFingerStatusResponse>,
                                  sourceData: OpenQuickPaySourceData?, safeParam: String,
                                  authResultCallback: (PwdAuthResult, Boolean?, String?, String?) -> Unit, userCancelCallback: (String?, String?) -> Unit,
                                  loadingCallback: ((LoadingDialogType) -> Unit)?, needRealName: Boolean, needCreatePass: Boolean,
                                  needFrozenCallback: Boolean) {
        // Only these four statuses are handled. Null data or any other pwdStatus matches no
        // branch, so nothing further runs and no callback fires.
        when {
            resource.data?.pwdStatus == PassStatus.VALID.type -> {
                PayLogUtil.logInfoWithTag("QuickPayPaymentUseCase", "startAuthPaymentPassProgress start no needVerifyRealName")
                // VALID skips real-name verification, so the needVerifyRealName argument is false.
                startAuthPaymentPassProgress(owner, activity, paymentPassService, sourceData, extra, safeParam, false, needRealName, authResultCallback, userCancelCallback, loadingCallback)
            }
            resource.data?.pwdStatus == PassStatus.DEVICE_INVALID.type -> {
                PayLogUtil.logInfoWithTag("QuickPayPaymentUseCase", "startAuthPaymentPassProgress start needVerifyRealName")
                // DEVICE_INVALID uses the same auth flow but passes true, so real-name
                // verification is required first.
                startAuthPaymentPassProgress(owner, activity, paymentPassService, sourceData, extra, safeParam, true, needRealName, authResultCallback, userCancelCallback, loadingCallback)
            }
            resource.data?.pwdStatus == PassStatus.NONE.type -> {
                PayLogUtil.logInfoWithTag("QuickPayPaymentUseCase", "startCreatePaymentPassProgress start: needCreatePass:$needCreatePass")
                // With no password and creation not requested, the flow stops silently. Neither
                // authResultCallback nor userCancelCallback is invoked.
                if (!needCreatePass) {
                    return
                }
                startCreatePaymentPassProgress(activity, owner, paymentPassService, sourceData, extra, needRealName, authResultCallback, userCancelCallback, loadingCallback)
            }
            resource.data?.pwdStatus == PassStatus.FROZEN.type -> {
                // Dismissed before the error dialog so the two dialogs never overlap.
                loadingCallback?.invoke(LoadingDialogType.DISMISS)
                // A missing frozenMinutes is shown as 0.
                DialogView.showPasswordError(activity, 0, resource.data?.frozenMinutes
                        ?: 0, PaymentPassAction(needFrozenCallback, userCancelCallback, resource, loadingCallback))

            }
        }
    }
}
