/*
 * Runs the quick-pay settings actions: closing quick pay, turning on fingerprint pay, and changing
 * or resetting the payment password. Close and modify first call
 * QuickPayPaymentPassUseCase.authPaymentPass. Its success callback then either sends a close
 * request through SubscriptionUseCase.closeQuickPay or starts a new-password setup through the
 * PaymentPassService. Reset has no password check; it loads the assets overview through
 * AssetsHelper and, on success, starts the reset. Every result arrives as LiveData of Resource
 * observed against the caller's LifecycleOwner, and the private handler classes turn each status
 * into loading-dialog changes, result tracking, toasts and, for reset, a local broadcast.
 */
package com.oplus.pay.subscription.usecase

import android.content.Intent
import androidx.activity.ComponentActivity
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import mo.FingerprintAuthService
import mo.PaymentPassService
import com.oplus.pay.R
import com.oplus.pay.basic.AppContext
import com.oplus.pay.basic.PayLogUtil
import com.oplus.pay.basic.Resource
import com.oplus.pay.basic.Status
import com.oplus.pay.basic.util.device.DeviceInfoHelper
import com.oplus.pay.basic.util.ui.ToastUtil
import com.oplus.pay.safe.SafeCodeChecker
import com.oplus.pay.safe.model.request.SafeParam
import com.oplus.pay.safe.model.response.FingerResultResponse
import com.oplus.pay.safe.model.response.SceneType
import com.oplus.pay.subscription.AssetsHelper
import com.oplus.pay.subscription.model.QuickPaySubscriptionExtra
import com.oplus.pay.subscription.model.request.AuthInfo
import com.oplus.pay.subscription.model.request.CloseQuickParams
import json.GsonHolder
import app.widget.ErrorMessageHelper
import account.AccountUserInfo
import payment.PayErrorCodes
import pay.realname.RealNameTicketResponse

internal object SettingQuickPayUseCase {

    private const val TAG = "SettingQuickPayUseCase"

    /**
     * Handles the assets-overview result in the reset flow. It holds everything
     * launchPaymentPassUpdate needs, so the observer at the end of startResetPaymentPass only has
     * to pass the emitted resource.
     */
    private class ResetPaymentPassResultHandler(
        private val activity: ComponentActivity,
        private val owner: LifecycleOwner,
        private val subscriptionExtra: QuickPaySubscriptionExtra,
        private val paymentPassHandler: PaymentPassService?,
        private val realNameFunc: Function0<MutableLiveData<Resource<RealNameTicketResponse>>>,
        private val loadingDialogFunc: Function1<LoadingDialogType, Unit>?,
    ) {
        operator fun invoke(resource: Resource<AccountUserInfo>?) {
            // A null emission is ignored, and so are LOADING and any other status.
            if (resource == null) return
            when (resource.status) {
                Status.SUCCESS -> {
                    PayLogUtil.logInfoWithTag(TAG, "startResetPaymentPass#randomId SUCCESS")
                    launchPaymentPassUpdate(
                        activity,
                        owner,
                        subscriptionExtra,
                        paymentPassHandler,
                        realNameFunc,
                        resource,
                        loadingDialogFunc
                    )
                }

                // Only logs. The reset flow has not shown the loading dialog at this point, so
                // there is nothing to dismiss.
                Status.ERROR -> {
                    PayLogUtil.logInfoWithTag(TAG, "startResetPaymentPass#randomId ERROR")
                }

                else -> {}
            }
        }
    }

    /**
     * Turns the startPassSetup results of the modify flow into tracking, toasts and dialog
     * changes. This flow passes "2" as the third trackResult argument, while the reset flow passes
     * "3".
     */
    private class ModifyPaymentPassResultHandler(
        private val loadingDialogFunc: Function1<LoadingDialogType, Unit>?,
        private val subscriptionExtra: QuickPaySubscriptionExtra,
    ) {
        operator fun invoke(resource: Resource<String>?) {
            if (resource == null) return
            when (resource.status) {
                Status.SUCCESS -> {
                    loadingDialogFunc?.invoke(LoadingDialogType.DISMISS)
                    // A null token is tracked as an empty string.
                    OpenQuickPayUseCase.trackResult(
                        subscriptionExtra.bizExt.pkgNameByBusiness,
                        subscriptionExtra.token ?: "",
                        "2",
                        "success"
                    )
                    ToastUtil.showToast(
                        AppContext.getRequiredContext().getString(R.string.opay_paysub_modify_password_done)
                    )
                }

                Status.ERROR -> {
                    // A result with no code is recorded under "cancel".
                    OpenQuickPayUseCase.trackResult(
                        subscriptionExtra.bizExt.pkgNameByBusiness,
                        subscriptionExtra.token ?: "",
                        "2",
                        resource.code ?: "cancel"
                    )
                    PayLogUtil.logErrorWithTag(TAG, "code: ${resource.code} msg: ${resource.message}")
                    // Dismissing comes before the early return below, so the dialog closes even
                    // when no toast is shown.
                    loadingDialogFunc?.invoke(LoadingDialogType.DISMISS)
                    // codes handled by the safe module show no toast here
                    if (SafeCodeChecker.isQuickPayErrorCode(resource.code ?: "")) {
                        return
                    }

                    // A toast needs a non-empty message; the code and the PayErrorCodes list go to
                    // ErrorMessageHelper to build it.
                    if (!resource.message.isNullOrEmpty()) {
                        ErrorMessageHelper.showErrorToast(
                            resource.code,
                            resource.message,
                            PayErrorCodes.getCodes()
                        )
                    }
                }

                Status.LOADING -> {
                    PayLogUtil.logErrorWithTag(
                        TAG,
                        "modifyPaymentPassAction#LOADING#code: ${resource.code} msg: ${resource.message}"
                    )
                    // In this flow LOADING can only dismiss the dialog. Unlike ResetPassObserver,
                    // it never shows the dialog again.
                    if (OpenQuickPayUseCase.isDismissLoadingCode(resource.code)) {
                        loadingDialogFunc?.invoke(LoadingDialogType.DISMISS)
                    }
                }

                else -> {}
            }
        }
    }

    /**
     * Receives the startResetPaymentPass results. onChanged forwards to handleResult, so the same
     * handling can also be called directly. It mirrors the modify handler but tracks "3", shows
     * the reset-done text, broadcasts on success and may re-show the loading dialog.
     */
    private class ResetPassObserver(
        private val loadingDialogFunc: Function1<LoadingDialogType, Unit>?,
        private val subscriptionExtra: QuickPaySubscriptionExtra,
    ) : Observer<Resource<String>?> {
        override fun onChanged(t: Resource<String>?) {
            handleResult(t)
        }

        fun handleResult(t: Resource<String>?) {
            if (t == null) return
            when (t.status) {
                Status.SUCCESS -> {
                    loadingDialogFunc?.invoke(LoadingDialogType.DISMISS)
                    OpenQuickPayUseCase.trackResult(
                        subscriptionExtra.bizExt.pkgNameByBusiness,
                        subscriptionExtra.token ?: "",
                        "3",
                        "success"
                    )
                    ToastUtil.showToast(
                        AppContext.getRequiredContext().getString(R.string.opay_paysub_reset_password_done)
                    )
                    // Only in-process receivers registered for the "reset_pwd_status" action get
                    // this intent. It carries no extras; its arrival alone signals that the reset
                    // succeeded.
                    val mIntent = Intent()
                    mIntent.setAction("reset_pwd_status");
                    LocalBroadcastManager.getInstance(AppContext.getRequiredContext()).sendBroadcast(mIntent);
                }

                Status.ERROR -> {
                    // Here the dialog is dismissed before tracking. As in the modify handler, it
                    // is dismissed before the safe-code check, so no path leaves it open.
                    loadingDialogFunc?.invoke(LoadingDialogType.DISMISS)
                    OpenQuickPayUseCase.trackResult(
                        subscriptionExtra.bizExt.pkgNameByBusiness,
                        subscriptionExtra.token ?: "",
                        "3",
                        t.code ?: "cancel"
                    )
                    PayLogUtil.logErrorWithTag(TAG, "code: ${t.code} msg: ${t.message}")
                    // codes handled by the safe module show no toast here
                    if (SafeCodeChecker.isQuickPayErrorCode(t.code ?: "")) {
                        return
                    }

                    if (!t.message.isNullOrEmpty()) {
                        ErrorMessageHelper.showErrorToast(t.code, t.message, PayErrorCodes.getCodes())
                    }
                }

                Status.LOADING -> {
                    PayLogUtil.logErrorWithTag(TAG, "LOADING#code: ${t.code} msg: ${t.message}")
                    // The dismiss check is tested first, so a code that matches both checks only
                    // dismisses. A code that matches neither leaves the dialog as it is.
                    when {
                        OpenQuickPayUseCase.isDismissLoadingCode(t.code) -> {
                            loadingDialogFunc?.invoke(LoadingDialogType.DISMISS)
                        }

                        OpenQuickPayUseCase.isShowLoadingCode(t.code) -> {
                            loadingDialogFunc?.invoke(LoadingDialogType.SHOW)
                        }
                    }
                }

                else -> {}
            }
        }
    }

    /**
     * Sends the close request once the password check has produced a ticket. closeDoneFunc
     * receives (success, code, message): (true, null, null) on success, or false with details on
     * failure.
     */
    private fun requestCloseQuickPay(
        owner: LifecycleOwner,
        pwdTicket: String,
        token: String?,
        countryCode: String?,
        closeDoneFunc: Function3<Boolean, String?, String?, Unit>,
    ) {
        // Without device info the close request is not sent and closeDoneFunc reports a failure.
        val deviceInfoParam =
            SafeCodeChecker.getDeviceInfoParam() ?: run {
                closeDoneFunc.invoke(false, null, null)
                return
            }
        // The SafeParam is sent as a JSON string and carries the quick-pay-close scene, the device
        // id and the ouid next to the password ticket.
        val authInfo = AuthInfo(
            pwdTicket = pwdTicket,
            safeParam = GsonHolder.toJson(
                SafeParam(
                    SceneType.QUICK_PAY_CLOSE_SCENE.value,
                    DeviceInfoHelper.getDeviceId(),
                    DeviceInfoHelper.getOuid()
                )
            )
        )
        // A null countryCode is sent as an empty string, while the token is passed on unchanged
        // and may be null.
        val params = CloseQuickParams(
            token = token,
            authInfo = authInfo,
            countryCode = countryCode ?: "",
            deviceInfo = deviceInfoParam
        )
        val result = SubscriptionUseCase.closeQuickPay(params)
        // The observer stays registered for the owner's lifecycle; LOADING and any other status
        // are ignored.
        result.observe(owner) { resource ->
            when (resource.status) {
                Status.SUCCESS -> {
                    // trackQuickPayToken runs only on success, with an empty token when none was
                    // given.
                    SubscriptionUseCase.trackQuickPayToken(token ?: "")
                    PayLogUtil.logInfoWithTag(TAG, "close quick pay success")
                    closeDoneFunc.invoke(true, null, null)
                }

                Status.ERROR -> {
                    SubscriptionUseCase.trackCodeMessage(resource.code ?: "", resource.message ?: "error")
                    // toString on a null code or message gives the text "null", so the callback
                    // gets that string rather than null. trackCodeMessage above falls back to ""
                    // and "error" instead.
                    closeDoneFunc.invoke(false, resource.code.toString(), resource.message.toString())
                    PayLogUtil.logErrorWithTag(TAG, "code: ${resource.code} msg: ${resource.message}")
                }

                else -> {
                }
            }
        }
    }

    /**
     * Sets a new payment password after authPaymentPass succeeds in startModifyPaymentPass, using
     * the returned ticket and random id.
     */
    private fun modifyPaymentPassAction(
        activity: ComponentActivity,
        owner: LifecycleOwner,
        paymentPassHandler: PaymentPassService?,
        scene: String,
        subscriptionExtra: QuickPaySubscriptionExtra,
        authId: String,
        pwdTicket: String,
        needVerifyRealName: Boolean,
        processToken: String?,
        token: String?,
        countryCode: String?,
        pkgNameByBusiness: String?,
        loadingDialogFunc: Function1<LoadingDialogType, Unit>?,
    ) {
        // The dialog was already requested in startModifyPaymentPass; this asks for it again
        // before the setup screen starts.
        loadingDialogFunc?.invoke(LoadingDialogType.SHOW)
        // The setup call takes the token and country code from subscriptionExtra, while the token
        // and countryCode parameters only reach the real-name lambda. That lambda runs only if the
        // service invokes it.
        val resultLiveData = paymentPassHandler?.startPassSetup(
            activity,
            subscriptionExtra.token ?: "",
            pwdTicket,
            scene,
            authId,
            subscriptionExtra.bizExt.countryCode,
            {
                QuickPayPaymentPassUseCase.buildRealNameFun(
                    owner = owner,
                    activity = activity,
                    processToken = processToken ?: "",
                    token = token ?: "",
                    countryCode = countryCode ?: "",
                    pkgNameByBusiness = pkgNameByBusiness ?: "",
                    needRealName = needVerifyRealName,
                )
            },
        )
        // With no PaymentPassService there is no LiveData, so no handler is attached and no result
        // follows.
        if (resultLiveData != null) {
            val resultHandler = ModifyPaymentPassResultHandler(
                loadingDialogFunc = loadingDialogFunc,
                subscriptionExtra = subscriptionExtra,
            )
            resultLiveData.observe(owner) { resultHandler(it) }
        }
    }

    /**
     * Second step of the reset flow, run by ResetPaymentPassResultHandler after the assets
     * overview succeeds.
     */
    private fun launchPaymentPassUpdate(
        activity: ComponentActivity,
        owner: LifecycleOwner,
        extra: QuickPaySubscriptionExtra,
        paymentPassHandler: PaymentPassService?,
        realNameFunc: Function0<MutableLiveData<Resource<RealNameTicketResponse>>>,
        resource: Resource<AccountUserInfo>,
        loadingDialogFunc: Function1<LoadingDialogType, Unit>?,
    ) {
        loadingDialogFunc?.invoke(LoadingDialogType.SHOW)
        // Passes the "PAY_SET" scene, null in the fourth position and the overview's userInfo, or
        // an empty string when the resource has no data.
        val resultLiveData = paymentPassHandler?.startResetPaymentPass(
            activity,
            extra.token ?: "",
            "PAY_SET",
            null,
            resource.data?.userInfo ?: "",
            extra.bizExt.countryCode,
            realNameFunc,
        )
        // Each call registers a new ResetPassObserver on the owner.
        resultLiveData?.observe(
            owner,
            ResetPassObserver(
                loadingDialogFunc = loadingDialogFunc,
                subscriptionExtra = extra,
            )
        )
    }

    /**
     * Shows the loading dialog, checks the payment password, then requests the close. A user
     * cancel dismisses the dialog. Success and failure are reported only through closeDoneFunc.
     */
    fun closeQuickPay(
        owner: LifecycleOwner,
        activity: ComponentActivity,
        paymentPassHandler: PaymentPassService?,
        token: String?,
        countryCode: String?,
        subscriptionExtra: QuickPaySubscriptionExtra,
        pkgNameByBusiness: String?,
        closeDoneFunc: Function3<Boolean, String?, String?, Unit>,
        loadingDialogFunc: Function1<LoadingDialogType, Unit>?,
    ) {
        loadingDialogFunc?.invoke(LoadingDialogType.SHOW)
        // pkgNameByBusiness is sent as the safe parameter. A null authResult still leads to a
        // close request, with an empty ticket.
        QuickPayPaymentPassUseCase.authPaymentPass(
            activity = activity,
            owner = owner,
            paymentPassService = paymentPassHandler,
            extra = subscriptionExtra,
            safeParam = pkgNameByBusiness ?: "",
            authResultCallback = { authResult, _, _, _ ->
                requestCloseQuickPay(
                    owner = owner,
                    pwdTicket = authResult?.pwdTicket ?: "",
                    token = token,
                    countryCode = countryCode,
                    closeDoneFunc = closeDoneFunc,
                )
            },
            userCancelCallback = { _, _ ->
                loadingDialogFunc?.invoke(LoadingDialogType.DISMISS)
            },
            loadingCallback = loadingDialogFunc,
            needVerifyRealName = true,
        )
    }

    /**
     * Turns on fingerprint pay by showing the loading dialog and delegating to
     * QuickPayPasskeyUseCase.registerFinger. The function parameters are wrapped in lambdas.
     */
    fun openFingerPay(
        owner: LifecycleOwner,
        activity: ComponentActivity,
        paymentPassHandler: PaymentPassService?,
        fingerprintAuthService: FingerprintAuthService?,
        processToken: String?,
        token: String?,
        subscriptionExtra: QuickPaySubscriptionExtra,
        pkgNameByBusiness: String?,
        closeDialogPagePackage: String?,
        cancelProcessFunc: Function0<Unit>,
        startLoadingCallback: Function1<LoadingDialogType, Unit>? = null,
        refreshPasskeyRegisterStatusFunc: Function1<Resource<FingerResultResponse>, Unit>,
        openFingerResultCallback: Function1<Boolean, Unit>,
        showGotoBindFingerDialogFunc: Function0<MutableLiveData<Boolean>>? = null,
        startPasskeyRegisterFun: Function0<Unit>,
        startFromSetting: Boolean = false,
    ) {
        startLoadingCallback?.invoke(LoadingDialogType.SHOW)
        // When no bind-finger dialog function is given, a new LiveData already holding true is
        // returned in its place. The country code comes from subscriptionExtra.bizExt, with "" as
        // fallback, and startFromSetting becomes needCancel.
        QuickPayPasskeyUseCase.registerFinger(
            owner = owner,
            activity = activity,
            passkeyHandler = fingerprintAuthService,
            paymentPassHandler = paymentPassHandler,
            subscriptionExtra = subscriptionExtra,
            safeParam = pkgNameByBusiness,
            processToken = processToken ?: "",
            countryCode = subscriptionExtra.bizExt.countryCode ?: "",
            token = token ?: "",
            showGotoBindFingerDialogFunc = { showGotoBindFingerDialogFunc?.invoke() ?: MutableLiveData<Boolean>().apply { value = true } },
            refreshPasskeyRegisterStatusFunc = { refreshPasskeyRegisterStatusFunc.invoke(it) },
            cancelProcessFunc = { cancelProcessFunc.invoke() },
            openFingerResultCallback = { openFingerResultCallback.invoke(it) },
            loadingDialogFunc = startLoadingCallback,
            startPasskeyRegisterFun = startPasskeyRegisterFun,
            needCancel = startFromSetting,
        )
    }

    /**
     * Changes the payment password: first authPaymentPass, then modifyPaymentPassAction with the
     * returned random id as authId. callerPkgName is the safe parameter, while pkgNameByBusiness
     * only reaches the real-name step.
     */
    fun startModifyPaymentPass(
        owner: LifecycleOwner,
        activity: ComponentActivity,
        paymentPassHandler: PaymentPassService?,
        processToken: String?,
        token: String?,
        countryCode: String?,
        pkgNameByBusiness: String?,
        subscriptionExtra: QuickPaySubscriptionExtra,
        callerPkgName: String?,
        loadingDialogFunc: Function1<LoadingDialogType, Unit>?,
    ) {
        loadingDialogFunc?.invoke(LoadingDialogType.SHOW)
        // If authResult is null or lacks the flag, needVerifyRealName becomes false for the setup
        // step, though the check itself always asks for real-name verification.
        QuickPayPaymentPassUseCase.authPaymentPass(
            activity = activity,
            owner = owner,
            paymentPassService = paymentPassHandler,
            extra = subscriptionExtra,
            safeParam = callerPkgName ?: "",
            authResultCallback = { authResult, _, _, _ ->
                modifyPaymentPassAction(
                    activity = activity,
                    owner = owner,
                    paymentPassHandler = paymentPassHandler,
                    scene = "PAY_SET",
                    subscriptionExtra = subscriptionExtra,
                    authId = authResult?.randomId ?: "",
                    pwdTicket = authResult?.pwdTicket ?: "",
                    needVerifyRealName = authResult?.needVerifyRealName ?: false,
                    processToken = processToken,
                    token = token,
                    countryCode = countryCode,
                    pkgNameByBusiness = pkgNameByBusiness,
                    loadingDialogFunc = loadingDialogFunc,
                )
            },
            userCancelCallback = { _, _ ->
                loadingDialogFunc?.invoke(LoadingDialogType.DISMISS)
            },
            loadingCallback = loadingDialogFunc,
            needVerifyRealName = true,
        )
    }

    /**
     * Resets the payment password with no password check: it queries the assets overview, and
     * ResetPaymentPassResultHandler starts the reset from its result.
     */
    fun startResetPaymentPass(
        owner: LifecycleOwner,
        activity: ComponentActivity,
        paymentPassHandler: PaymentPassService?,
        processToken: String?,
        token: String?,
        countryCode: String?,
        pkgNameByBusiness: String?,
        subscriptionExtra: QuickPaySubscriptionExtra,
        loadingDialogFunc: Function1<LoadingDialogType, Unit>?,
    ) {
        // Built here but not called; the reset service invokes it when needed, and it always
        // requires real-name verification.
        val realNameFunc = {
            QuickPayPaymentPassUseCase.buildRealNameFun(
                owner,
                activity,
                processToken ?: "",
                token ?: "",
                countryCode ?: "",
                pkgNameByBusiness ?: "",
                true
            )
        }
        val resultHandler = ResetPaymentPassResultHandler(
            activity = activity,
            owner = owner,
            subscriptionExtra = subscriptionExtra,
            paymentPassHandler = paymentPassHandler,
            realNameFunc = realNameFunc,
            loadingDialogFunc = loadingDialogFunc,
        )
        // Every SUCCESS emission from the overview query starts another reset through the handler.
        AssetsHelper.queryAssetsOverview(activity).observe(owner) { resultHandler(it) }
    }
}
