/*
 * Runs the quick-pay signing and fingerprint-enable flow for one activity, which it holds through
 * a soft reference, as a lifecycle observer. onCreate must run first: it gets the payment-pass
 * handler and starts observing payStateLiveData and authResultLiveData. startOpenQuickPay then
 * resets shared state and asks the view model to open quick pay. An installed channel app feeds
 * payStateLiveData, which starts payment-pass auth. A true auth result starts passkey
 * registration, whose outcome goes to refreshPasskeyRegisterStatus. A lazily built loading dialog
 * and the confirm-dialog reference are shared across these steps, and onDestroy dismisses them.
 */
package com.oplus.pay.subscription.ui.out.observer

import android.app.Activity
import android.content.Context
import android.content.Intent
import androidx.activity.ComponentActivity
import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.google.gson.reflect.TypeToken
import com.oplus.pay.R
import com.oplus.pay.basic.AppRuntime
import com.oplus.pay.basic.PayLogUtil
import com.oplus.pay.basic.Resource
import com.oplus.pay.basic.Status
import com.oplus.pay.basic.util.ui.ToastUtil
import com.oplus.pay.biz.BizHelper
import com.oplus.pay.channel.model.CompatAabLifeLifecycle
import com.oplus.pay.config.ConfigHelper
import com.oplus.pay.safe.SafeCodeChecker
import com.oplus.pay.safe.model.FingerPrintCode
import com.oplus.pay.safe.model.request.SignSafeParam
import com.oplus.pay.safe.model.response.BizScene
import com.oplus.pay.safe.model.response.FingerResultResponse
import mo.PaymentPassService
import com.oplus.pay.subscription.model.response.SupportPayment
import com.oplus.pay.subscription.ui.out.viewmodel.OutPayViewModel
import com.oplus.pay.subscription.viewmodel.QuickPayViewModel
import com.oplus.pay.subscription.ui.quickpay.QuickPayScene
import com.oplus.pay.subscription.ui.quickpay.view.DialogView
import com.oplus.pay.subscription.usecase.LoadingDialogType
import app.dialog2.PayDialogs
import payment.PayErrorCodes
import app.widget.ErrorMessageHelper
import json.GsonHolder
import ui.util.showProgressWithTips
import account.StartSignSourceData
import account.ChannelAppInstallResult
import account.OpenQuickPaySourceData
import java.lang.ref.SoftReference

/**
 * The activity is held softly, so every UI step re-reads activityRef and skips its work when the
 * activity is gone. The two view models carry the shared extra, flag and LiveData that link the
 * steps.
 */
class PreBackQuickPayProcessObserver(
    private val activityRef: SoftReference<ComponentActivity>,
    private val lifecycleOwner: LifecycleOwner,
    private val quickPayShareViewModel: OutPayViewModel,
    private val quickPayViewModel: QuickPayViewModel
) : CompatAabLifeLifecycle() {

    /**
     * Stays null until onCreate assigns it, so calls made before onCreate skip the clear in
     * startOpenQuickPay and pass null to the auth and registration calls.
     */
    private var paymentPassHandler: PaymentPassService? = null

    /**
     * Only one confirm dialog is kept; showGotoBindFingerDialog replaces it and onDestroy
     * dismisses it.
     */
    private var goToBindFingerDialog: AlertDialog? = null

    // 从指纹设置引导弹窗跳转设置后，回到页面时提示
    private var fingerprintSettingEnabled: Boolean? = null

    /**
     * Built on first access from whatever activity the soft reference holds at that moment, then
     * cached for the observer's lifetime. LazyThreadSafetyMode.NONE means the initializer runs
     * without synchronization.
     */
    private val passkeyHandler by lazy(LazyThreadSafetyMode.NONE) {
        quickPayViewModel.getQuickPayConfig(activityRef.get())
    }

    /**
     * Created on first access; if the activity is already gone then, the cached value is null and
     * every later show or dismiss does nothing.
     */
    private val loadingDialog by lazy(LazyThreadSafetyMode.NONE) {
        activityRef.get()?.let { PayDialogs.showProgressDialog(it) }?.apply {
            setCanceledOnTouchOutside(false)
        }
    }

    /**
     * Reading loadingDialog runs its lazy initializer the first time, so this can build the dialog
     * even when it was never shown.
     */
    private fun dismissLoadingDialog() {
        loadingDialog?.let {
            if (it.isShowing) {
                it.dismiss()
            }
        }
    }

    /**
     * Answers false at once outside the China flavor or when isSupportFree is explicitly false.
     * Null or true defers to checkPasskeySupport, whose answer is forwarded unchanged. For
     * example, startOpenQuickPay passes null, so only the passkey check decides.
     */
    private fun checkSupportFinger(isSupportFree: Boolean?, callback: (Boolean?) -> Unit) {
        if (!BizHelper.isFlavorChina()) {
            callback.invoke(false)
            return
        }
        if (isSupportFree == false) {
            callback.invoke(false)
            return
        }

        quickPayViewModel.checkPasskeySupport(passkeyHandler,
                { isSupport ->
                    callback.invoke(isSupport)
                })
    }

    /**
     * Returns silently when the source data or its pwdTicket is null. The ticket is parsed as
     * SupportPayment JSON; a parse failure is logged and yields null, which stops the flow without
     * a callback. The outer catch covers throws raised while this method runs.
     */
    private fun gotoChanelSign(
        startSignSourceData: StartSignSourceData?,
        isSupportFree: Boolean?
    ) {
        if (startSignSourceData == null) return
        val payTicket = startSignSourceData.pwdTicket ?: return
        try {
            val supportPaymentList: SupportPayment? =
                try {
                    GsonHolder.gson.fromJson<SupportPayment>(
                        payTicket,
                        object : TypeToken<SupportPayment>() {}.type
                    )
                } catch (e: Exception) {
                    PayLogUtil.logDebug(e.message)
                    null
                }

            supportPaymentList?.also { selSupportPaymentData ->
                // 判定是否免密场景，是否需要展示签约成功的toast
                checkSupportFinger(
                    isSupportFree = isSupportFree,
                    callback = { isSupport ->
                        val needShowSignDoneTips = isSupport != true
                        PayLogUtil.logInfoWithTag(TAG, "needShowSignDoneTips:$needShowSignDoneTips")
                        gotoFreePasswordSign(
                            selSupportPaymentData,
                            startSignSourceData.payType,
                            startSignSourceData.quickPaySceneType,
                            needShowSignDoneTips,
                            { type ->
                                when (type) {
                                    // Any type other than SHOW, including DISMISS, hides the
                                    // loading dialog.
                                    LoadingDialogType.SHOW -> showLoadingDialog()
                                    else -> dismissLoadingDialog()
                                }
                            },
                            { startSignSourceData.signResultCallbackFun?.invoke() },
                            { startSignSourceData.signFailCallbackFun?.invoke() }
                        )
                    }
                )
            }
        } catch (t: Throwable) {
            PayLogUtil.logErrorWithTag(TAG, "gotoChanelSign" + t.message)
        }
    }

    // 免密签约
    private fun gotoFreePasswordSign(
        supportPayType: SupportPayment,
        extendInfo: String?,
        quickPaySceneType: String?,
        needShowSignDoneTips: Boolean?,
        loadingFunc: (LoadingDialogType) -> Unit,
        signSuccessCallbackFunc: () -> Unit,
        signFailCallbackFunc: (() -> Unit)?
    ) {
        // Refreshes the pay type and requests the channel, then shows loading and observes the
        // sign result with lifecycleOwner. SUCCESS, ERROR and LOADING are handled; any other
        // status is ignored. Missing extra fields become empty strings or nulls as each argument
        // allows.
        PayLogUtil.logInfoWithTag(TAG, "list goToFreePasswordSign")
        quickPayViewModel.refreshPayType(
            quickPayShareViewModel.extra.value?.bizExt?.pkgNameByBusiness.orEmpty(),
            supportPayType.paymentCode.orEmpty(),
            quickPayShareViewModel.extra.value?.token.orEmpty()
        )
        quickPayViewModel.requestPayChannel(
            quickPayShareViewModel.extra.value?.bizExt?.processToken.orEmpty(),
            supportPayType.paymentCode.orEmpty(),
            "",
            quickPayShareViewModel.extra.value?.bizExt?.countryCode.orEmpty()
        )
        // Loading is shown before the request so that the result branches below can dismiss it.
        loadingFunc(LoadingDialogType.SHOW)
        // 发起免密签约
        quickPayViewModel.loadPayTypeList(
            activityRef.get(),
            quickPayShareViewModel.extra.value?.bizExt?.processToken,
            supportPayType.paymentCode.orEmpty(),
            extendInfo,
            quickPayShareViewModel.extra.value?.bizExt?.countryCode.orEmpty(),
            quickPayShareViewModel.extra.value?.bizExt?.currency,
            quickPayShareViewModel.extra.value?.token,
            needShowSignDoneTips,
            quickPayShareViewModel.extra.value?.signEntrance,
            quickPayShareViewModel.extra.value?.signScene,
            quickPayShareViewModel.extra.value?.bizExt?.partnerCode
                ?: ""
        ).observe(lifecycleOwner) {
            when (it?.status) {
                Status.SUCCESS -> {
                    PayLogUtil.logInfoWithTag(TAG, "SUCCESS#")
                    // The pay type is confirmed on every success, but the follow-up runs only when
                    // isSameAutoDebit accepts this process token and the result data. When it
                    // rejects them, the loading dialog stays up and no callback fires.
                    quickPayViewModel.confirmSupportPayType(
                        supportPayType,
                        quickPayShareViewModel.extra.value
                    )
                    if (quickPayViewModel.isSameAutoDebit(
                            quickPayShareViewModel.extra
                                .value?.bizExt?.processToken,
                            it.data
                        )
                    ) {
                        quickPayViewModel.unbindBank()
                        loadingFunc(LoadingDialogType.DISMISS)
                        PayLogUtil.logInfoWithTag(TAG, "SUCCESS#refreshPayTypeList")
                        signSuccessCallbackFunc()
                    }
                }

                Status.ERROR -> {
                    PayLogUtil.logInfoWithTag(TAG, "ERROR# $it")
                    // On error the pay type is still selected before the same isSameAutoDebit
                    // check decides whether to dismiss, toast and run the scene-specific handling.
                    quickPayViewModel.selectSupportPayType(
                        supportPayType,
                        quickPayShareViewModel.extra.value
                    )
                    if (quickPayViewModel.isSameAutoDebit(
                            quickPayShareViewModel.extra.value?.bizExt?.processToken,
                            it.data
                        )
                    ) {
                        loadingFunc(LoadingDialogType.DISMISS)

                        // A toast appears only when both code and message are non-empty.
                        if (!it.code.isNullOrEmpty() && !it.message.isNullOrEmpty()) {
                            ErrorMessageHelper.showErrorToast(
                                it.code,
                                it.message,
                                PayErrorCodes.getCodes()
                            )
                        }
                        // The deeplink scene closes the activity after an error; the
                        // change-account scene instead reports failure to its caller. Other scenes
                        // only dismiss and toast.
                        if (quickPaySceneType == QuickPayScene.QUICK_PAY_DEEPLINK_SCENE.value) {
                            activityRef.get()?.finish()
                        }

                        // 更换账户场景
                        if (quickPaySceneType == QuickPayScene.QUICK_PAY_CHANGE_ACCOUNT_SCENE.value) {
                            PayLogUtil.logInfoWithTag(TAG, "signFailCallbackFunc invoke")
                            signFailCallbackFunc?.invoke()
                        }
                    }
                }

                Status.LOADING -> {
                    // Matches either the captcha-cancel code or the safe-center dismiss-loading
                    // code.
                    val checkSafeCancel =
                        it.code == FingerPrintCode.ERROR_CAPTCHA_CANCEL.type.toString() ||
                            it.code == "error_code_safe_center_risk_manager_dismiss_loading"

                    PayLogUtil.logErrorWithTag(TAG, "checkSafeCancel:$checkSafeCancel")
                    // Because && binds tighter than ||, loading is dismissed when the result
                    // matches and the channel is supported, or on a cancel code alone. For
                    // example, a cancel code with non-matching data still dismisses.
                    if (quickPayViewModel.isSameAutoDebit(
                            quickPayShareViewModel.extra.value?.bizExt?.processToken,
                            it.data
                        ) && quickPayViewModel.isChannelSupported(supportPayType.paymentCode.orEmpty()) ||
                        checkSafeCancel
                    ) {
                        loadingFunc(LoadingDialogType.DISMISS)
                    }

                    // Only a cancel in the deeplink scene finishes the activity; other LOADING
                    // results leave it open.
                    if (checkSafeCancel && quickPaySceneType == QuickPayScene.QUICK_PAY_DEEPLINK_SCENE.value) {
                        activityRef.get()?.finish()
                    }
                }

                else -> {}
            }
        }
    }

    /**
     * Registered once in onCreate. Each non-null payStateLiveData value starts authPaymentPass,
     * with a safe param JSON built from the quick-pay sign scene and the source's real channel id.
     * Null values, or a missing activity, are ignored. The auth, cancel and loading callbacks here
     * only log.
     */
    private fun startPassPaymentProcess(owner: LifecycleOwner) {
        quickPayViewModel.payStateLiveData.observe(owner) { sourceData ->
            if (sourceData != null) {
                activityRef.get()?.let { activity ->
                    PayLogUtil.logInfoWithTag(TAG, "startPassPaymentProcess")

                    quickPayViewModel.authPaymentPass(
                        activity = activity,
                        owner = owner,
                        paymentPassService = paymentPassHandler,
                        safeParam = GsonHolder.toJson(
                            SignSafeParam(
                                BizScene.QUICK_PAY_SIGN.value,
                                sourceData.realChannelId,
                                null
                            )
                        ),
                        openQuickPaySourceData = sourceData,
                        extra =
                        quickPayShareViewModel.extra.value,
                        authResultCallbackFunc = { _, _, _, _ ->
                            PayLogUtil.logInfoWithTag(TAG, "checkSafeSuccess")
                        },
                        userCancelCallbackFunc = { _, _ ->
                            PayLogUtil.logInfoWithTag(TAG, "stopFunc openQuickPaySourceData $sourceData")
                        },
                        loadingDialogFunc = {
                            PayLogUtil.logInfoWithTag(TAG, "invokeCallback openQuickPaySourceData")
                        }
                    )
                }
            }
        }
    }

    /**
     * Reacts only when the pair's first value is true; false or null does nothing. Registration
     * closes the loading dialog, shows the confirm dialog through a fresh MutableLiveData each
     * time and sends its result to refreshPasskeyRegisterStatus with a null pay code. That null
     * pay code makes tryOpenQuickPay receive "0".
     */
    private fun startBindFingerProcessObserver(owner: LifecycleOwner) {
        quickPayViewModel.authResultLiveData.observe(owner) { pair ->
            if (pair?.first == true) {
                PayLogUtil.logInfoWithTag(TAG, "startBindFingerProcess")
                activityRef.get()?.let { activity ->
                    quickPayViewModel.registerPasskey(
                        owner,
                        activity,
                        passkeyHandler,
                        paymentPassHandler,
                        quickPayShareViewModel.extra.value,
                        { dismissLoadingDialog() },
                        { MutableLiveData<Boolean>().also { result -> showGotoBindFingerDialog(result) } },
                        { resource -> refreshPasskeyRegisterStatus(null, resource) },
                        { type -> if (type == LoadingDialogType.SHOW) showLoadingDialog() else dismissLoadingDialog() },
                        {}
                    )
                }
            }
        }
    }

    /**
     * The ERROR branch checks in a fixed order, and the first match returns: code 509, then
     * tryOpenQuickPay, then quick-pay error codes, then "512", and finally a generic toast.
     * Reordering these checks changes which handler wins for a code that matches several.
     */
    private fun refreshPasskeyRegisterStatus(payCode: String?, resource: Resource<FingerResultResponse>?) {
        when (resource?.status) {
            Status.SUCCESS -> {
                ToastUtil.showToast(
                    AppRuntime.getAppContext().getString(R.string.opay_paysub_enable_fingerprint_pay_suc)
                )
                // The local broadcast goes through the application context, so it does not depend
                // on the activity staying alive.
                activityRef.get()?.applicationContext?.let { context ->
                    LocalBroadcastManager.getInstance(context).sendBroadcast(Intent().apply {
                        action = "param_finger_status"
                    })
                }
            }

            Status.ERROR -> {
                PayLogUtil.logErrorWithTag(TAG, "code: ${resource.code} msg: ${resource.message}")
                // Treated like success: the same success toast is shown and nothing else runs.
                if (SafeCodeChecker.isCode509(resource.code.orEmpty())) {
                    ToastUtil.showToast(
                        AppRuntime.getAppContext().getString(R.string.opay_paysub_enable_fingerprint_pay_suc)
                    )
                    return
                }
                val activity = activityRef.get()
                // A true return means tryOpenQuickPay handled the error, so no toast follows.
                if (activity != null && quickPayViewModel.tryOpenQuickPay(
                        activity,
                        resource.code,
                        resource.message,
                        null,
                        if (payCode.isNullOrEmpty()) "0" else "1",
                        false
                    )
                ) {
                    return
                }
                // These codes are only logged; no message is shown.
                if (SafeCodeChecker.isQuickPayErrorCode(resource.code.orEmpty())) {
                    PayLogUtil.logErrorWithTag(TAG, "startBindFingerResultObserver#removeObservers")
                    return
                }
                if (resource.code == "512") {
                    // The dialog callback sets the one-shot flag that onResume turns into a
                    // settings hint toast.
                    DialogView.showFingerprintVerifyFail(activityRef.get()) {
                        fingerprintSettingEnabled = true
                    }
                    quickPayViewModel.stopQuickPay()
                    return
                }
                if (!resource.message.isNullOrEmpty()) {
                    ErrorMessageHelper.showErrorToast(
                        resource.code,
                        resource.message,
                        PayErrorCodes.getCodes()
                    )
                }
            }

            Status.LOADING -> {
                PayLogUtil.logInfoWithTag(TAG, "LOADING:${resource.code}")
            }

            else -> {}
        }
    }

    /**
     * Does nothing if the result already holds an answer; callers pass a fresh LiveData, so it
     * starts empty. A dialog that is still showing is dismissed before the new one replaces the
     * reference.
     */
    private fun showGotoBindFingerDialog(result: MutableLiveData<Boolean>) {
        if (result.value != null) {
            return
        }
        activityRef.get()?.let {
            goToBindFingerDialog?.let { dialog ->
                if (dialog.isShowing) {
                    dialog.dismiss()
                    goToBindFingerDialog = null
                }
            }
            quickPayViewModel.startQuickPay()
            // The click is reported as "POSITIVE" or "NEGATIVE" with "4", then published through
            // result so registerPasskey can read the user's choice.
            goToBindFingerDialog = DialogView.showConfirmDialog(
                it,
                AppRuntime.getAppContext().getString(R.string.opay_paysub_whether_enable_fingerprint_pay),
                AppRuntime.getAppContext().getString(R.string.opay_paysub_whether_enable_fingerprint_pay_desc),
                AppRuntime.getAppContext().getString(R.string.opay_paysub_enable),
                AppRuntime.getAppContext().getString(R.string.cancel),
                { isEnable ->
                    quickPayViewModel.handleClick(
                        if (isEnable) {
                            "POSITIVE"
                        } else {
                            "NEGATIVE"
                        },
                        "4"
                    )
                    result.value = isEnable
                },
                {}
            )
        }
    }


    /**
     * Does nothing when the lazy dialog could not be built because the activity was already gone.
     */
    private fun showLoadingDialog() {
        loadingDialog?.also {
            it.show()
            it.showProgressWithTips()
        }
    }

    /**
     * Public entry point. It clears the shared flag, the support result, the passkey auth state
     * and the payment pass so a new attempt starts fresh. The channel package is the first package
     * name of the first configured entry whose payTypeName equals payType. For example, an entry
     * with [a, b] yields a; no match or an empty list yields null.
     */
    fun startOpenQuickPay(
        activity: Activity,
        payType: String,
        payTypeJson: String,
        quickPayScene: QuickPayScene,
        onOpenFail: (() -> Unit)? = null,
        onSignSuccess: (() -> Unit)? = null,
        onSignFail: (() -> Unit)? = null,
        onOpenStart: (() -> Unit)? = null
    ) {
        quickPayShareViewModel.flag.value = null
        quickPayViewModel.supportResultLiveData.value = null
        // Reading passkeyHandler here runs its lazy initializer on the first call.
        passkeyHandler?.clearAuthState()
        paymentPassHandler?.clearPaymentPass()
        val pkgName =
            ConfigHelper.getAppPackageNames()?.firstOrNull { it.payTypeName == payType }?.let {
                if (!it.packageNames.isNullOrEmpty()) it.packageNames?.get(0) else null
            }
        startOpenQuickPayImpl(
            activity,
            payTypeJson,
            payType,
            quickPayScene,
            pkgName,
            {
                gotoChanelSign(
                    startSignSourceData = it,
                    isSupportFree = null
                )
            },
            onOpenFail,
            onSignSuccess,
            onSignFail,
            onOpenStart
        )
    }

    /**
     * Outside the China flavor it skips the install check. It hands signSourceCallback data with
     * no ticket and returns before onOpenStart runs.
     */
    private fun startOpenQuickPayImpl(
        activity: Activity,
        payTypeJson: String,
        payType: String?,
        quickPayScene: QuickPayScene,
        channelPkgName: String?,
        signSourceCallback: (StartSignSourceData) -> Unit,
        onOpenFail: (() -> Unit)?,
        onSignSuccess: (() -> Unit)?,
        onSignFail: (() -> Unit)?,
        onOpenStart: (() -> Unit)?
    ) {
        if (!BizHelper.isFlavorChina()) {
            signSourceCallback.invoke(
                StartSignSourceData(
                    pwdTicket = null,
                    payType = payTypeJson,
                    quickPaySceneType = quickPayScene.value,
                    signResultCallbackFun = onSignSuccess,
                    signFailCallbackFun = onSignFail
                )
            )
            return
        }

        val openQuickPayCallback: (String?, Boolean?) -> Unit = { pwdTicket, isSupportFree ->
            gotoChanelSign(
                StartSignSourceData(
                    pwdTicket = pwdTicket,
                    payType = payTypeJson,
                    quickPaySceneType = quickPayScene.value,
                    signResultCallbackFun = onSignSuccess,
                    signFailCallbackFun = onSignFail
                ),
                isSupportFree
            )
        }
        // The install check answers with the app's install result: an installed channel app starts
        // the payment-pass step (startPassPaymentProcess observes payStateLiveData).
        val appInstallCallback: (ChannelAppInstallResult) -> Unit = { result ->
            if (result.installResult) {
                // LiveData.value must be set on the main thread. A result that is not installed
                // publishes nothing, so startPassPaymentProcess is never triggered.
                quickPayViewModel.payStateLiveData.value = OpenQuickPaySourceData(
                    result, payType, payType, quickPayScene.value, onSignSuccess, null
                )
            }
        }
        // The install callback is passed through a SoftReference, and null type or package values
        // become empty strings.
        quickPayViewModel.openQuickPay(
            activity,
            payType ?: "",
            channelPkgName ?: "",
            quickPayShareViewModel.extra.value?.bizExt?.processToken.orEmpty(),
            SoftReference(appInstallCallback)
        )
        // Invoked once openQuickPay returns, and only on the China-flavor path.
        onOpenStart?.invoke()
    }

    /**
     * False when the passkey handler is null or the check throws anything.
     */
    fun isSupportSELevel(context: Context): Boolean {
        try {
            return passkeyHandler?.isFingerprintSupported(context) ?: false
        } catch (e: Throwable) {
            PayLogUtil.logDebug("isSupportSELevel:$e")
        }
        return false
    }

    /**
     * A pending flag is consumed once. It is turned into authResultLiveData as (flag == true,
     * null), then cleared. For example, flag true publishes (true, null), which starts passkey
     * registration in startBindFingerProcessObserver and returns true. With no flag and no auth
     * result, it returns null.
     */
    fun isFingerprintPayEnabled(): Boolean? {
        if (!BizHelper.isFlavorChina()) {
            return false
        }
        if (quickPayShareViewModel.flag.value != null) {
            quickPayViewModel.authResultLiveData.value =
                Pair(quickPayShareViewModel.flag.value == true, null)
            quickPayShareViewModel.flag.value = null
        }
        return quickPayViewModel.authResultLiveData.value?.first
    }

    override fun onCreate(owner: LifecycleOwner) {
        super.onCreate(owner)
        // The handler must be set before the observers start, because they pass it to
        // authPaymentPass and registerPasskey.
        paymentPassHandler = quickPayViewModel.getQuickPayParams(activityRef.get())
        startPassPaymentProcess(owner)
        startBindFingerProcessObserver(owner)
    }

    override fun onDestroy(owner: LifecycleOwner) {
        super.onDestroy(owner)
        // The dialogs are only dismissed; goToBindFingerDialog keeps its reference.
        dismissLoadingDialog()
        goToBindFingerDialog?.let {
            if (it.isShowing) {
                it.dismiss()
            }
        }
    }

    override fun onResume(owner: LifecycleOwner) {
        super.onResume(owner)
        // The flag is reset after the toast so the hint appears on one resume only.
        if (fingerprintSettingEnabled == true) {
            ToastUtil.showToast(R.string.opay_paysub_enable_fingerprint_in_setting)
            fingerprintSettingEnabled = null
        }
    }
}

/**
 * File-private tag shared by every log call in the observer.
 */
private const val TAG = "PreBackQuickPayProcessObserver"
