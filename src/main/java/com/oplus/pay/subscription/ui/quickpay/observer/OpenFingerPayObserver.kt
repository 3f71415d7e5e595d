/*
 * Starts, on lifecycle creation, the flow that enables fingerprint payment and ends it by closing
 * the activity. onCreate reads the extra held by the view model and passes it, with a set of
 * callbacks, to the view model's openFingerPaySetting; with no extra it finishes at once. The view
 * model calls back to show a confirm dialog, to report a Resource result, or to close, and each
 * result is sorted by status into toasts, broadcasts, process-token dispatches and finish(). The
 * activity is held through a SoftReference, and the dialogs are dismissed in onDestroy.
 */
package com.oplus.pay.subscription.ui.quickpay.observer

import android.content.Intent
import android.os.Handler
import android.os.Looper
import androidx.activity.ComponentActivity
import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.oplus.pay.R
import com.oplus.pay.basic.AppRuntime
import com.oplus.pay.basic.PayLogUtil
import com.oplus.pay.basic.Resource
import com.oplus.pay.basic.Status
import com.oplus.pay.basic.util.device.DeviceInfoHelper
import com.oplus.pay.basic.util.ui.ToastUtil
import com.oplus.pay.biz.model.BizExt
import com.oplus.pay.channel.model.CompatAabLifeLifecycle
import com.oplus.pay.safe.SafeCodeChecker
import com.oplus.pay.safe.model.request.SafeParam
import com.oplus.pay.safe.model.response.FingerResultResponse
import com.oplus.pay.subscription.model.OpenFingerPayExtra
import com.oplus.pay.subscription.model.OpenFingerPayResult
import com.oplus.pay.subscription.model.QuickPaySubscriptionExtra
import com.oplus.pay.subscription.ui.quickpay.view.DialogView
import com.oplus.pay.subscription.viewmodel.OpenFingerPayViewModel
import app.dialog2.PayDialogs
import app.widget.ErrorMessageHelper
import mo.FingerprintAuthService
import mo.PaymentPassService
import payment.PayErrorCodes
import json.GsonHolder
import java.lang.ref.SoftReference

/**
 * The activity is reached only through the SoftReference, so code that needs it checks get() for
 * null before use.
 */
internal class OpenFingerPayObserver(
    private val activityRef: SoftReference<ComponentActivity>,
    private val viewModel: OpenFingerPayViewModel
) : CompatAabLifeLifecycle() {

    /**
     * The confirm dialog last shown by showGotoBindFingerDialog; it is replaced on each call and
     * dismissed in onDestroy if still showing.
     */
    private var dialog: AlertDialog? = null

    /**
     * Built on first access and only if the activity is still alive; if it is gone then, the lazy
     * keeps null and never retries. LazyThreadSafetyMode.NONE means no locking, so access must
     * stay on one thread.
     */
    private val loadingDialog: AlertDialog? by lazy(LazyThreadSafetyMode.NONE) {
        activityRef.get()?.let {
            PayDialogs.createProgressDialog(it)
                .apply { setCanceledOnTouchOutside(false) }
        }
    }

    /**
     * Created once on first read, which happens in openFingerPay; the activity handed over may
     * already be null.
     */
    private val paymentPassHandler: PaymentPassService? by lazy(LazyThreadSafetyMode.NONE) {
        viewModel.getFingerPayConfig(activityRef.get())
    }

    private val passkeyHandler: FingerprintAuthService? by lazy(LazyThreadSafetyMode.NONE) {
        viewModel.getQuickPayConfig(activityRef.get())
    }

    /**
     * Fills result with the user's choice so the caller of showGotoBindFingerDialogFunc can react;
     * the positive button yields true, the negative yields false.
     */
    private fun showGotoBindFingerDialog(result: MutableLiveData<Boolean>, extra: OpenFingerPayExtra?) {
        activityRef.get()?.let { activity ->
            if (dialog?.isShowing == true) {
                dialog?.dismiss()
                dialog = null
            }
            viewModel.clearQuickPayState()

            // Each text comes from the extra and falls back to a string resource when the extra or
            // that field is null.
            val bindFingerprintPay = extra?.title ?: AppRuntime.getAppContext().getString(R.string.opay_paysub_whether_enable_fingerprint_pay)
            val desc = extra?.desc ?: AppRuntime.getAppContext().getString(R.string.opay_paysub_whether_enable_fingerprint_pay_desc)
            val positiveButtonDesc = extra?.positiveButtonDesc ?: AppRuntime.getAppContext().getString(R.string.opay_paysub_enable)
            val nagativeButtonDesc = extra?.nagativeButtonDesc ?: AppRuntime.getAppContext().getString(R.string.cancel)
            dialog = DialogView.showConfirmDialog(
                activity,
                bindFingerprintPay,
                desc,
                positiveButtonDesc,
                nagativeButtonDesc,
                { isLeft: Boolean ->
                    viewModel.reportClickEvent(if (isLeft) "POSITIVE" else "NEGATIVE", "2")
                    // LiveData.setValue must run on the main thread, which the dialog click
                    // callback is expected to be.
                    result.setValue(isLeft)
                    // Declining reports the result as canceled and closes the page
                    if (!isLeft) {
                        // On decline, a user-cancel result is broadcast before the page closes, so
                        // listeners learn of it even though the flow never finished.
                        sendOpenFingerPayResult(
                            OpenFingerPayResult(
                                userCancel = true,
                                processToken = viewModel.getExtraLiveData().value?.processToken
                            ))
                        // An absent process token becomes an empty string rather than skipping the
                        // dispatch.
                        val processToken = viewModel.getExtraLiveData().value?.processToken ?: ""
                        viewModel.dispatchProcessTokenStart(processToken)
                        activityRef.get()?.finish()
                    }
                }) {
                PayLogUtil.logInfoWithTag("OpenFingerPayObserver", "show GotoBindFingerDialog")
            }
        }
    }


    private fun dismissLoadingDialog() {
        loadingDialog?.takeIf { it.isShowing }?.dismiss()
    }

    /**
     * Missing fields of the extra become empty strings in BizExt, so the request is always built.
     * The guid and ouid are serialised to JSON and sent as "from". The callbacks route results
     * into handleFingerResult, close the page 150 ms after the open result, return a fresh
     * LiveData filled by the confirm dialog, and start passkey registration with the payment code
     * and type "2".
     */
    private fun openFingerPay(owner: LifecycleOwner, activity: ComponentActivity, extra: OpenFingerPayExtra?) {
        val countryCode = extra?.countryCode ?: ""
        val partnerCode = extra?.partnerCode ?: ""
        val currency = extra?.currencyCode ?: ""
        val processToken = extra?.processToken ?: ""
        val bizExt = BizExt(countryCode, partnerCode,"","", processToken, currency = currency)
        val extQuickPaySubscriptionExtra = QuickPaySubscriptionExtra(bizExt, extra?.token)
        val extRequestInfo = GsonHolder.toJson(SafeParam(guid = DeviceInfoHelper.instance.getGuid(), ouid = DeviceInfoHelper.instance.getOuid()))
        // Registers the process token with the view model before the setting flow starts.
        viewModel.dispatchProcessToken(extra?.processToken  ?: "")
        viewModel.openFingerPaySetting(owner, activity,
            paymentPassService = paymentPassHandler,
            fingerprintAuthService = passkeyHandler,
            processToken = extra?.processToken,
            payType = extra?.token,
            subscriptionExtra = extQuickPaySubscriptionExtra,
            from = extRequestInfo,
            sceneId = extra?.countryCode,
            cancelProcessFunc = { },
            loadingCallback = { },
            refreshPasskeyRegisterStatusFunc = {
                PayLogUtil.logInfoWithTag("OpenFingerPayObserver", "refreshPasskeyRegisterStatusFunc:$it")
                handleFingerResult(activity,
                    resultData = it,
                    quickPaySubscriptionExtra = extQuickPaySubscriptionExtra,
                    processToken = extra?.processToken ?: ""
                )
            },
            openFingerResultCallback = { value ->
                PayLogUtil.logInfoWithTag("OpenFingerPayObserver", "openFingerResultCallback:$value")
                val processToken = extra?.processToken ?: ""
                viewModel.dispatchProcessTokenStart(processToken)
                val handler = Handler(Looper.getMainLooper())
                handler.postDelayed({
                    // Finish a moment later instead of right away
                    activity.finish()
                },150)
            },
            showGotoBindFingerDialogFunc = {
                val result = MutableLiveData<Boolean>()
                showGotoBindFingerDialog(result, extra)
                result
            },
            startPasskeyRegisterFun = {
                val processToken = extra?.processToken ?: ""
                val paymentCode = extra?.paymentCode ?: ""
                viewModel.handleProcessTokenWithPayType(processToken, paymentCode,"2")
            })
    }

    /**
     * A null resultData or any status other than SUCCESS, ERROR or LOADING does nothing and leaves
     * the activity open.
     */
    private fun handleFingerResult(activity: ComponentActivity, resultData: Resource<FingerResultResponse>?,
                                   quickPaySubscriptionExtra: QuickPaySubscriptionExtra?, processToken: String) {
        when (resultData?.status) {
            Status.SUCCESS -> {
                PayLogUtil.logDebugWithTag("OpenFingerPayObserver", "enable fingerprint pay success")
                // Broadcasts "param_finger_status" in-process so other screens can refresh their
                // fingerprint state.
                val localBroadcastManager = LocalBroadcastManager.getInstance(AppRuntime.getAppContext().applicationContext)
                localBroadcastManager.sendBroadcast(Intent().setAction("param_finger_status"))
                ToastUtil.showToast(AppRuntime.getAppContext().getString(R.string.opay_paysub_enable_fingerprint_pay_suc))
                viewModel.dispatchProcessTokenFinish(processToken)
                activity.finish()
            }

            Status.ERROR -> {
                PayLogUtil.logErrorWithTag("OpenFingerPayObserver", "code: ${resultData.code} msg: ${resultData.message}")
                // A code that isCode509 matches is treated like success: same toast, finish
                // dispatch and close. A null code is checked as an empty string.
                if (SafeCodeChecker.isCode509(resultData.code ?: "")) {
                    ToastUtil.showToast(AppRuntime.getAppContext().getString(R.string.opay_paysub_enable_fingerprint_pay_suc))
                    viewModel.dispatchProcessTokenFinish(processToken)
                    activity.finish()
                    return
                }

                // checkSafeTip returning true means it took over the error, so nothing more is
                // done here. Its flag is "0" when the subscription token is null or empty, else
                // "1".
                if (viewModel.checkSafeTip(activity, resultData.code, resultData.message, null, if (quickPaySubscriptionExtra?.token.isNullOrEmpty()) "0" else "1", false)) {
                    return
                }

                // Quick-pay error codes restart the process token and close silently. Other errors
                // show a toast only when there is a message, then report the error with null code
                // or message sent as empty strings.
                if (SafeCodeChecker.isQuickPayErrorCode(resultData.code ?: "")) {
                    PayLogUtil.logErrorWithTag("OpenFingerPayObserver", "startBindFingerResultObserver#removeObservers")
                    viewModel.dispatchProcessTokenStart(processToken)
                    activity.finish()
                } else {
                    if (!resultData.message.isNullOrEmpty()) {
                        ErrorMessageHelper.showErrorToast(resultData.code, resultData.message, PayErrorCodes.getCodes())
                    }
                    viewModel.dispatchProcessTokenError(processToken, resultData.code ?: "", resultData.message ?: "")
                    activity.finish()
                }
            }

            // A loading result only closes the page when isQuickPaySupported accepts its code;
            // otherwise the page stays open waiting for a later result.
            Status.LOADING -> {
                PayLogUtil.logInfoWithTag("OpenFingerPayObserver", "LOADING:${resultData.code}")
                if (viewModel.isQuickPaySupported(resultData.code)) {
                    viewModel.dispatchProcessTokenStart(processToken)
                    activity.finish()
                }
            }
            else -> {}
        }
    }


    /**
     * The broadcast action is derived from the current extra through resolveProcessToken, so only
     * receivers registered for that action get the result, stored under
     * "key_open_finger_pay_result".
     */
    private fun sendOpenFingerPayResult(openFingerPayResult: OpenFingerPayResult) {
        PayLogUtil.logInfoWithTag("OpenFingerPayObserver", "sendOpenFingerPayResult")
        val app = AppRuntime.getAppContext()
        val localBroadcastManager = LocalBroadcastManager.getInstance(app)
        val viewModel = viewModel
        val intent = Intent().apply {
            action = viewModel.resolveProcessToken(extra = viewModel.getExtraLiveData().value)
            putExtra("key_open_finger_pay_result", openFingerPayResult)
        }
        localBroadcastManager.sendBroadcast(intent)
    }

    /**
     * With no extra the activity finishes instead of starting the flow; if the activity is already
     * gone, nothing happens.
     */
    override fun onCreate(owner: LifecycleOwner) {
        super.onCreate(owner)
        activityRef.get()?.let { activity ->
            viewModel.getExtraLiveData().value?.let {
                openFingerPay(owner, activity, it)
            } ?: activityRef.get()?.finish()
        }
    }

    override fun onDestroy(owner: LifecycleOwner) {
        super.onDestroy(owner)
        // Reading loadingDialog here runs its lazy initialiser if it has not run yet.
        dismissLoadingDialog()
        // Dismisses the confirm dialog only while it is showing, so a dialog closed earlier is not
        // touched.
        dialog?.takeIf { it.isShowing }?.dismiss()
    }
}
