/*
 * Runs the payment-password step of opening quick pay. authPaymentPass asks PaymentPassService for
 * the password status, and handlePassStatus then branches to verifying the password, creating one,
 * or showing a frozen-password dialog. Each step is chained through LiveData observers bound to
 * the caller's LifecycleOwner, so every result arrives asynchronously. The chain ends in
 * authResultCallback or userCancelCallback. The real-name check is wrapped in a lambda around
 * buildRealNameFlow and handed to the service instead of being run here. loadingCallback shows a
 * loading dialog at the start and is told to dismiss it once a pass result or the frozen dialog
 * appears.
 */
package com.oplus.pay.subscription.ui.out.usecase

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
import com.oplus.pay.subscription.usecase.LoadingDialogType
import mo.PaymentPassService
import account.OpenQuickPaySourceData
import account.PwdAuthResult
import pay.realname.RealNameTicketResponse

/**
 * description: 密码、密码创建
 */
internal object PreBackQuickPayPaymentPassUseCase {

    /**
     * Turns the pass LiveData from passVerify or startPassVerify into one callback. needVerify and
     * safeParam are passed straight through to authResultCallback. needCreatePass is not read
     * here.
     */
    private fun startPassAuthResult(
        owner: LifecycleOwner,
        activity: ComponentActivity,
        data: LiveData<Resource<PaymentPassResultResponse>>?,
        sourceData: OpenQuickPaySourceData?,
        safeParam: String,
        needVerify: Boolean,
        needCreatePass: Boolean,
        authResultCallback: (PwdAuthResult, Boolean, String, String) -> Unit,
        userCancelCallback: (String?, String?) -> Unit,
        loadingCallback: ((LoadingDialogType) -> Unit)?
    ) {
        // A null LiveData, which happens when the service is null, registers nothing, so neither
        // callback fires.
        data?.let { liveData ->
            liveData.observe(owner) { result ->
                // wait until the pass result has arrived
                val response = result.data ?: return@observe
                // Removing every observer this owner has on the LiveData ensures that only the
                // first emission with data is handled. Later emissions cannot fire the callbacks a
                // second time.
                liveData.removeObservers(owner)
                loadingCallback?.invoke(LoadingDialogType.DISMISS)
                // Only the result "1" counts as a pass. For example, result "1" with a null
                // checkValue calls authResultCallback(PASS_VALID, needVerify, safeParam, ""). Any
                // other result, including null, is passed raw to userCancelCallback together with
                // checkValue.
                if (response.result == "1") {
                    authResultCallback.invoke(
                        PwdAuthResult.PASS_VALID,
                        needVerify,
                        safeParam,
                        response.checkValue ?: ""
                    )
                } else {
                    userCancelCallback.invoke(response.result, response.checkValue)
                }
            }
        }
    }

    /**
     * Publishes the real-name outcome into realNameLiveData, which buildRealNameFlow has already
     * returned to its caller.
     */
    private fun checkRealName(
        activity: Activity,
        processToken: String,
        token: String,
        countryCode: String,
        needRealName: Boolean,
        realNameLiveData: MutableLiveData<Resource<RealNameTicketResponse>>
    ) {
        PayLogUtil.logInfoWithTag("QuickPayPaymentUseCase", "needRealName:$needRealName")
        // When no check is needed, the code posts an error resource carrying that code string.
        // This lets observers of the ticket LiveData still receive a terminal value instead of
        // waiting forever.
        if (!needRealName) {
            realNameLiveData.value =
                Resource.error(RealNameTicketResponse("error_code_safe_center_not_need_verify_real_name"))
        } else {
            // The pay process writes each of its results into realNameLiveData through this
            // callback.
            AssetsHelper.startPayProcess(
                activity,
                processToken,
                token,
                null,
                { realNameLiveData.value = it },
                countryCode,
                true
            )
        }
    }

    /**
     * The caller's needRealName arrives here as needCreatePass, and showFrozenTip controls whether
     * the frozen dialog's callback reports the status.
     */
    private fun handlePassStatus(
        activity: ComponentActivity,
        owner: LifecycleOwner,
        paymentPassService: PaymentPassService?,
        extra: QuickPaySubscriptionExtra?,
        resource: Resource<PassAndFingerStatusResponse>,
        sourceData: OpenQuickPaySourceData?,
        safeParam: String,
        authResultCallback: (PwdAuthResult, Boolean, String, String) -> Unit,
        userCancelCallback: (String?, String?) -> Unit,
        loadingCallback: ((LoadingDialogType) -> Unit)?,
        needVerifyRealName: Boolean,
        needCreatePass: Boolean,
        showFrozenTip: Boolean
    ) {
        // VALID and DEVICE_INVALID both start verification. They differ only in needRealName:
        // false for VALID and true for DEVICE_INVALID. That flag later decides whether
        // buildRealNameFlow may start the real-name process.
        if (resource.data?.pwdStatus == PassStatus.VALID.type) {
            PayLogUtil.logInfoWithTag(
                "QuickPayPaymentUseCase",
                "startAuthPaymentPassProgress start no needVerifyRealName"
            )
            startAuthPaymentPassProgress(
                owner,
                activity,
                paymentPassService,
                sourceData,
                extra,
                safeParam,
                false,
                needVerifyRealName,
                authResultCallback,
                userCancelCallback,
                loadingCallback
            )
        } else if (resource.data?.pwdStatus == PassStatus.DEVICE_INVALID.type) {
            PayLogUtil.logInfoWithTag(
                "QuickPayPaymentUseCase",
                "startAuthPaymentPassProgress start needVerifyRealName"
            )
            startAuthPaymentPassProgress(
                owner,
                activity,
                paymentPassService,
                sourceData,
                extra,
                safeParam,
                true,
                needVerifyRealName,
                authResultCallback,
                userCancelCallback,
                loadingCallback
            )
        } else if (resource.data?.pwdStatus == PassStatus.NONE.type) {
            PayLogUtil.logInfoWithTag(
                "QuickPayPaymentUseCase",
                "startCreatePaymentPassProgress start: needCreatePass:$needCreatePass"
            )
            // With status NONE and needCreatePass false, the method returns without calling either
            // callback and without dismissing the loading dialog. The same is true for any status
            // that none of these branches matches.
            if (!needCreatePass) {
                return
            }
            startCreatePaymentPassProgress(
                activity,
                owner,
                paymentPassService,
                sourceData,
                extra,
                needVerifyRealName,
                authResultCallback,
                userCancelCallback,
                loadingCallback
            )
        } else if (resource.data?.pwdStatus == PassStatus.FROZEN.type) {
            // Dismissal happens before the dialog is shown and again in its callback, so the
            // loading dialog is gone on both paths.
            loadingCallback?.invoke(LoadingDialogType.DISMISS)
            // The dialog receives frozenMinutes, with null treated as 0.
            DialogView.showPasswordError(
                activity,
                0,
                resource.data?.frozenMinutes ?: 0
            ) { code, msg ->
                if (showFrozenTip) {
                    reportPassStatus(resource)
                }
                loadingCallback?.invoke(LoadingDialogType.DISMISS)
                userCancelCallback.invoke(code, msg)
            }
        }
    }

    /**
     * Reduces the real-name status query to one Boolean meaning "real-name verification still
     * needed".
     */
    private fun queryUserRealNameStatus(token: String, countryCode: String): LiveData<Boolean> {
        val result = MediatorLiveData<Boolean>()
        val realNameStatusResponse = AssetsHelper.getRealNameStatus(token, countryCode)
        result.addSource(realNameStatusResponse) {
            // Results without data, such as loading states, are skipped. The source is removed
            // after the first result with data, so only one answer is forwarded.
            val status = it.data ?: return@addSource
            result.removeSource(realNameStatusResponse)
            // A null facedRealName is treated as true. So true or null gives false (no check
            // needed), and only an explicit false gives true.
            result.value = !(status.facedRealName ?: true)
        }
        return result
    }

    private fun startAuthPaymentPassProgress(
        owner: LifecycleOwner,
        activity: ComponentActivity,
        paymentPassService: PaymentPassService?,
        sourceData: OpenQuickPaySourceData?,
        extra: QuickPaySubscriptionExtra?,
        safeParam: String,
        needRealName: Boolean,
        needVerifyRealName: Boolean,
        authResultCallback: (PwdAuthResult, Boolean, String, String) -> Unit,
        userCancelCallback: (String?, String?) -> Unit,
        loadingCallback: ((LoadingDialogType) -> Unit)?
    ) {
        // The lambda is only built here, so no real-name query starts until the service invokes
        // it.
        val realNameFunc = {
            buildRealNameFlow(
                owner,
                activity,
                extra?.processToken ?: "",
                extra?.token ?: "",
                extra?.bizExt?.countryCode ?: "",
                activity.packageName,
                needRealName
            )
        }
        // The assets overview is used only as a trigger. Its value is ignored, and passVerify runs
        // when the overview LiveData emits.
        val liveData = AssetsHelper.queryAssetsOverview(AppContext.appContext)
        liveData.observe(owner) {
            val passResult = paymentPassService?.passVerify(
                activity,
                extra?.token ?: "",
                extra?.bizExt?.countryCode ?: "",
                safeParam,
                realNameFunc
            )
            startPassAuthResult(
                owner,
                activity,
                passResult,
                sourceData,
                safeParam,
                needRealName,
                needVerifyRealName,
                authResultCallback,
                userCancelCallback,
                loadingCallback
            )
        }
    }

    /**
     * Similar to startAuthPaymentPassProgress, but buildRealNameFlow uses its default needRealName
     * of true, and the loading dialog is dismissed as soon as the real-name lambda runs.
     */
    private fun startCreatePaymentPassProgress(
        activity: ComponentActivity,
        owner: LifecycleOwner,
        paymentPassService: PaymentPassService?,
        sourceData: OpenQuickPaySourceData?,
        extra: QuickPaySubscriptionExtra?,
        needRealName: Boolean?,
        authResultCallback: (PwdAuthResult, Boolean, String, String) -> Unit,
        userCancelCallback: (String?, String?) -> Unit,
        loadingCallback: ((LoadingDialogType) -> Unit)?
    ) {
        val realNameFunc = {
            loadingCallback?.invoke(LoadingDialogType.DISMISS)
            buildRealNameFlow(
                owner,
                activity,
                extra?.processToken ?: "",
                extra?.token ?: "",
                extra?.bizExt?.countryCode ?: "",
                activity.packageName
            )
        }
        // The overview's userInfo, or "" if it is missing, is what reaches
        // startCreatePaymentPassAction as safeParam.
        val liveData = AssetsHelper.queryAssetsOverview(activity)
        liveData.observe(owner) {
            startCreatePaymentPassAction(
                activity,
                owner,
                paymentPassService,
                extra,
                it?.data?.userInfo ?: "",
                needRealName,
                realNameFunc,
                authResultCallback,
                sourceData,
                userCancelCallback,
                loadingCallback
            )
        }
    }

    /**
     * Starts the password-creation verify under the "OPEN_QUICKPAY" scene. The resulting LiveData
     * is then handed to startPassAuthResult.
     */
    private fun startCreatePaymentPassAction(
        activity: ComponentActivity,
        owner: LifecycleOwner,
        paymentPassService: PaymentPassService?,
        extra: QuickPaySubscriptionExtra?,
        safeParam: String,
        needCreatePass: Boolean?,
        ticketAction: (() -> MutableLiveData<Resource<RealNameTicketResponse>>)?,
        authResultCallback: (PwdAuthResult, Boolean, String, String) -> Unit,
        sourceData: OpenQuickPaySourceData?,
        userCancelCallback: (String?, String?) -> Unit,
        loadingCallback: ((LoadingDialogType) -> Unit)?
    ) {
        val liveData =
            paymentPassService?.startPassVerify(
                activity,
                extra?.token ?: "",
                "OPEN_QUICKPAY",
                extra?.bizExt?.countryCode ?: "",
                safeParam,
                ticketAction
            )
        // A null service yields a null LiveData, and nothing further happens.
        if (liveData != null) {
            liveData.observe(owner) {
                // This observer detaches on the first emission. startPassAuthResult then
                // re-observes the same LiveData, and LiveData delivers the current value to the
                // new observer. If that value has no data yet, it waits for the next one.
                liveData.removeObservers(owner)
                // needVerify becomes needCreatePass, with null treated as false.
                startPassAuthResult(
                    owner,
                    activity,
                    liveData,
                    sourceData,
                    safeParam,
                    needCreatePass ?: false,
                    true,
                    authResultCallback,
                    userCancelCallback,
                    loadingCallback
                )
            }
        }
    }

    /**
     * Entry point. Shows loading, clears any pass state held by the service, and then queries the
     * password status for the extra's token and country code.
     */
    fun authPaymentPass(
        activity: ComponentActivity,
        owner: LifecycleOwner,
        paymentPassService: PaymentPassService?,
        sourceData: OpenQuickPaySourceData? = null,
        extra: QuickPaySubscriptionExtra?,
        safeParam: String,
        authResultCallback: (PwdAuthResult, Boolean, String, String) -> Unit,
        userCancelCallback: (String?, String?) -> Unit,
        loadingCallback: ((LoadingDialogType) -> Unit)? = null,
        needRealName: Boolean = false,
        needVerifyRealName: Boolean = false
    ) {
        loadingCallback?.invoke(LoadingDialogType.SHOW)
        paymentPassService?.clearPaymentPass()
        val resultLiveData =
            paymentPassService?.queryPassStatus(extra?.token ?: "", extra?.bizExt?.countryCode ?: "")
        resultLiveData?.observe(owner) {
            // Emissions without data, such as loading states, are ignored. This observer is never
            // removed, so every later status emission with data runs handlePassStatus again.
            if (it.data == null) {
                return@observe
            }
            handlePassStatus(
                activity,
                owner,
                paymentPassService,
                extra,
                it,
                sourceData,
                safeParam,
                authResultCallback,
                userCancelCallback,
                loadingCallback,
                needVerifyRealName,
                needRealName,
                true
            )
        }
    }

    /**
     * Returns the ticket LiveData at once. It is filled only after the real-name status query
     * answers.
     */
    fun buildRealNameFlow(
        owner: LifecycleOwner,
        activity: Activity,
        processToken: String,
        token: String,
        countryCode: String,
        pkgNameByBusiness: String,
        needRealName: Boolean = true,
        needShowTips: Boolean = false
    ): MutableLiveData<Resource<RealNameTicketResponse>> {
        PayLogUtil.logInfoWithTag("QuickPayPaymentUseCase", "needShowTips:$needShowTips")
        val realNameStatusLiveData = MutableLiveData<Resource<RealNameTicketResponse>>()
        // Starting the real-name process requires both conditions. For example, needRealName true
        // with facedRealName false gives true, so startPayProcess runs. With facedRealName true,
        // the "not need verify" error is posted instead.
        queryUserRealNameStatus(token, countryCode).observe(owner) { isNeedRealName ->
            checkRealName(
                activity,
                processToken,
                token,
                countryCode,
                needRealName && isNeedRealName,
                realNameStatusLiveData
            )
        }
        return realNameStatusLiveData
    }

    /**
     * Forwards the status fields as strings. Empty strings replace null string fields, while a
     * null supportFingerprint or frozenMinutes becomes "null" through Kotlin's toString on
     * nullable values.
     */
    fun reportPassStatus(passStatus: Resource<PassAndFingerStatusResponse>) {
        PreBackOpenQuickPayUseCase.uploadQuickPayStatusTrace(
            passStatus.data?.supportFingerprint.toString(),
            passStatus.data?.fingerprintStatus ?: "",
            passStatus.data?.pwdStatus ?: "",
            passStatus.data?.quickPayStatus ?: "",
            passStatus.data?.frozenMinutes.toString()
        )
    }

}
