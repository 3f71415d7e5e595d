/*
 * Prefetches payment password and fingerprint status for one payment request and caches
 * per-payment-code verification setup data in an activity-scoped PaySafeViewModel, sending a
 * monitoring event at each step. A caller runs initQuickPayConfig, which observes the
 * password-status query. On success it fills a FingerAndPassStatusResult. If quick pay is valid,
 * it starts fingerprint setup through passkeyHandler and password setup through paymentPassHandler
 * for every "paymentCode#bindId" entry built from the activity intent. onCreate registers a local
 * broadcast receiver and watches two view-model signals that clear cached results and rerun
 * initQuickPayConfig. onDestroy dismisses any timeout dialog and unregisters that receiver.
 */
package com.oplus.pay.trade.observer

import android.app.Activity
import android.content.DialogInterface
import android.content.IntentFilter
import androidx.activity.ComponentActivity
import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ViewModelProvider
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.oplus.pay.R
import com.oplus.pay.basic.AppContext
import com.oplus.pay.basic.PayLogUtil
import com.oplus.pay.basic.Resource
import com.oplus.pay.basic.Status
import com.oplus.pay.biz.BizResultType
import com.oplus.pay.biz.FingerPrintStatus
import com.oplus.pay.biz.PassStatus
import com.oplus.pay.biz.PaymentType
import com.oplus.pay.biz.QuickPayStatus
import com.oplus.pay.channel.model.response.V2PayTypesAggregate
import com.oplus.pay.safe.SafeCodeChecker
import com.oplus.pay.safe.model.response.PassAndFingerStatusResponse
import com.oplus.pay.trade.model.PayRequest
import com.oplus.pay.trade.viewmodel.PaySafeViewModel
import app.dialog2.PayDialogs
import java.lang.ref.SoftReference
import json.GsonHolder
import pay.router.FingerAndPassStatusResult

/**
 * Holds the activity only through a SoftReference. Every helper below resolves lazily to null when
 * the referent is gone or is not a ComponentActivity. The safe calls then turn the work that
 * depends on that helper into a no-op.
 */
class QuickPayConfigCacheObserver(
    private val activityRef: SoftReference<Activity>,
    private val payRequest: PayRequest?,
) : DefaultLifecycleObserver {
    /**
     * The timeout dialog currently on screen. It is kept so a new timeout replaces it instead of
     * stacking, and so onDestroy can dismiss it.
     */
    private var dialog: AlertDialog? = null
    /**
     * Scoped to the activity, so it is the same PaySafeViewModel instance that other components of
     * that activity use. A lazy property also caches null, so if the activity is unavailable on
     * first access this stays null for the observer's lifetime.
     */
    private val viewModel by lazy(LazyThreadSafetyMode.NONE) {
        val activity = activityRef.get()
        if (activity is ComponentActivity) {
            ViewModelProvider(activity).get(PaySafeViewModel::class.java)
        } else {
            null
        }
    }

    /**
     * Created on first use and then reused for every fingerprint capability query and passkey
     * initialisation.
     */
    private val passkeyHandler by lazy {
        val activity = activityRef.get()
        if (activity is ComponentActivity) {
            SafeCodeChecker.createSafeCenterHelper(activity)
        } else {
            null
        }
    }

    /**
     * Provides both the password-status LiveData queried in initQuickPayConfig and the per-code
     * password setup in initStartPaymentPassAuthData.
     */
    private val paymentPassHandler by lazy {
        val activity = activityRef.get()
        if (activity is ComponentActivity) {
            SafeCodeChecker.attachLifecycleCallback(activity)
        } else {
            null
        }
    }

    /**
     * Built only when a view model exists and bound to the request's processToken. The same token
     * also names the downgrade action that onCreate registers for.
     */
    private val receiver by lazy {
        viewModel?.let {
            FingerPayStatusReceiver(
                it,
                payRequest?.processToken
            )
        }
    }

    /**
     * Walks the pay-type aggregate passed in the intent extra, aggregate by aggregate and pay type
     * by pay type. It keeps only free-password entries whose bindId is non-empty and encodes each
     * as "paymentCode#bindId", so code "A" with bindId "42" becomes "A#42". A missing extra or
     * missing lists give an empty list rather than null.
     */
    private fun getPaymentCodes(activity: Activity?): List<String> {
        val payTypesAggregate = activity?.intent?.getParcelableExtra<V2PayTypesAggregate>(
            "pre_param_pay_type_list"
        )
        val payList = ArrayList<String>()
        payTypesAggregate?.let {
            it.paymentAggregateList?.let { aggregateList ->
                for (aggregateItem in aggregateList) {
                    aggregateItem.payTypeList?.let { payTypeList ->
                        for (payTypeItem in payTypeList) {
                            // Entries with a null or empty bindId are skipped even when the type
                            // is free-password.
                            payTypeItem.freePwdInfo?.bindId?.let {
                                if (it.isNotEmpty()) {
                                    if (payTypeItem.paymentType ==
                                        PaymentType.FREEPWD_PAY.type
                                    ) {
                                        payList.add(
                                            "${payTypeItem.paymentCode}#${payTypeItem.freePwdInfo?.bindId}"
                                        )
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        return payList
    }

    /**
     * devices and transactionText reach only the passkey initialisation. The observers in onCreate
     * call this without them, so a reset always passes null for both.
     */
    fun initQuickPayConfig(
        activity: ComponentActivity,
        payRequest: PayRequest?,
        devices: String? = null,
        transactionText: String? = null
    ) {
        // Null when payRequest is null, but an empty list when the intent has no eligible entries.
        // The reports below serialise null as "" and an empty list as Gson's "[]", while the
        // isNullOrEmpty checks downstream treat both the same.
        val paymentCodes = payRequest?.let { getPaymentCodes(activity) }
        // A fresh object per call and shared with the closures below. The fingerprint callback in
        // initPasskeyAuthData sets supportFinger on this same instance. If that callback runs
        // after the value is posted at the end of the success branch, observers see the change
        // only through the shared object, with no new emission.
        val statusResult = FingerAndPassStatusResult()
        // With no handler nothing is queried and no status is posted. Each call adds another
        // observer on the returned LiveData, bound to the activity's lifecycle.
        paymentPassHandler?.queryPassStatus(
            payRequest?.mToken,
            payRequest?.mCountryCode ?: ""
        )?.let { liveData ->
            liveData.observe(activity) { result ->
                when (result?.status) {
                    // Fields are copied only when the response carries data. A success without
                    // data posts nothing.
                    Status.SUCCESS -> {
                        result.data?.let {
                            statusResult.paymentPassValidateStatus = it.pwdStatus
                            statusResult.pwdStatus = it.pwdStatus
                            // Password counts as supported for VALID and also DEVICE_INVALID.
                            // initStartPaymentPassAuthData is stricter and accepts only VALID.
                            statusResult.supportPass = (
                                PassStatus.VALID.type == it.pwdStatus ||
                                    PassStatus.DEVICE_INVALID.type
                                == it.pwdStatus
                                )
                            statusResult.fingerprintStatus = it.fingerprintStatus
                            // The fingerprint and password prefetches, and the success cache
                            // report, run only when quick pay is valid. The status object is
                            // posted either way.
                            if (it.quickPayStatus == QuickPayStatus.VALID.value) {
                                initPasskeyAuthData(
                                    activity,
                                    paymentCodes,
                                    payRequest?.processToken,
                                    result,
                                    payRequest?.mToken ?: "",
                                    payRequest?.mCountryCode ?: "",
                                    devices,
                                    transactionText,
                                    statusResult
                                )

                                initStartPaymentPassAuthData(
                                    result,
                                    paymentCodes,
                                    payRequest?.processToken,
                                    activity,
                                    payRequest?.mToken ?: "",
                                    payRequest?.mCountryCode ?: ""
                                )
                                // Reports the whole list of eligible codes as JSON, so a list
                                // ["A#42"] is sent as the string ["A#42"] in Gson form.
                                viewModel?.reportQuickPayConfigCache(
                                    payRequest,
                                    paymentCodes?.let { list ->
                                        GsonHolder.toJson(list)
                                    }
                                        ?: "",
                                    com.oplus.pay.monitor.api.model.BizNode.TRANSACTION_CONFIRMATION.value,
                                    com.oplus.pay.monitor.api.model.TransactionConfirmationStatusCodes.CODE_02_001_0018.statusCode,
                                    com.oplus.pay.monitor.api.model.BizResult.SUCCESS.value,
                                    ""
                                )
                            }
                            // Posts after both prefetches have been started, not after their
                            // callbacks complete.
                            viewModel?.statusResult?.value = Resource.success(statusResult)
                        }
                    }
                    // Reports a WARN carrying "code-message", such as "500-timeout", then posts an
                    // error resource built from the same two values. Other statuses fall through
                    // to the empty branch and are ignored.
                    Status.ERROR -> {
                        viewModel?.reportQuickPayConfigCache(
                            payRequest,
                            paymentCodes?.let { list ->
                                GsonHolder.toJson(list)
                            }
                                ?: "",
                            com.oplus.pay.monitor.api.model.BizNode.TRANSACTION_CONFIRMATION.value,
                            com.oplus.pay.monitor.api.model.TransactionConfirmationStatusCodes.CODE_02_001_0018.statusCode,
                            com.oplus.pay.monitor.api.model.BizResult.WARN.value,
                            "${result.code}-${result.message}"
                        )
                        viewModel?.statusResult?.value = Resource.errorWithCode(
                            result.code.toString(),
                            result.message.toString()
                        )
                    }
                    else -> {
                    }
                }
            }
        }
    }

    /**
     * Registers one receiver for three actions. The downgrade action name appends the
     * processToken, so token "T1" gives "action_downgrade_quick_pay_T1"; a null token is
     * concatenated as the text "null".
     */
    override fun onCreate(owner: LifecycleOwner) {
        super.onCreate(owner)
        receiver?.let {
            LocalBroadcastManager.getInstance(AppContext.getRequiredContext())
                .registerReceiver(it, IntentFilter().apply {
                    addAction(
                        "param_finger_status"
                    )
                    addAction(
                        "reset_pwd_status"
                    )
                    addAction("action_downgrade_quick_pay_" + payRequest?.processToken)
                })
        }
        // Only a true value triggers a reset. The null written back below is also delivered here
        // and is ignored by this check.
        viewModel?.safeEvent?.apply {
            observe(owner) {
                if (it != true) {
                    return@observe
                }
                PayLogUtil.logInfoWithTag(TAG, "resetQuickPayConfig")
                // Cleared before doing the work, so a later re-subscription does not redeliver the
                // old true and reset the config a second time.
                viewModel?.safeEvent?.value = null
                activityRef.get().let { activity ->
                    if (activity is ComponentActivity) {
                        // Drops cached per-code results from the previous run before querying
                        // again, so results for stale codes do not survive.
                        viewModel?.clearResults()
                        initQuickPayConfig(activity, payRequest)
                        viewModel?.reportQuickPayConfigUpdate(
                            payRequest,
                            com.oplus.pay.monitor.api.model.BizNode.TRANSACTION_CONFIRMATION.value,
                            com.oplus.pay.monitor.api.model.TransactionConfirmationStatusCodes.CODE_02_001_0021.statusCode,
                            com.oplus.pay.monitor.api.model.BizResult.SUCCESS.value,
                            "",
                            ""
                        )
                    }
                }
            }
        }
        // Acts only when the first element is true. An empty second element means a silent reset.
        // Otherwise the user sees the timeout dialog, a timeout event is reported, and the config
        // is reset.
        viewModel?.downGradleInfoResult?.apply {
            observe(owner) {
                if (it?.first == true) {
                    activityRef.get().let { activity ->
                        if (activity is ComponentActivity) {
                            PayLogUtil.logInfoWithTag(TAG, "resetQuickPayStatus:$it")
                            viewModel?.clearResults()
                            if (it.second.isNullOrEmpty()) {
                                // Cleared only in this silent path. In the dialog path the value
                                // stays set until the user confirms.
                                viewModel?.downGradleInfoResult?.value = null
                                initQuickPayConfig(activity, payRequest)
                                viewModel?.reportQuickPayConfigUpdate(
                                    payRequest,
                                    com.oplus.pay.monitor.api.model.BizNode.TRANSACTION_CONFIRMATION.value,
                                    com.oplus.pay.monitor.api.model.TransactionConfirmationStatusCodes.CODE_02_001_0021.statusCode,
                                    com.oplus.pay.monitor.api.model.BizResult.SUCCESS.value,
                                    "",
                                    ""
                                )
                                return@observe
                            }

                            // Dismisses any earlier timeout dialog first, so at most one is shown.
                            val mDialog = dialog
                            if (mDialog != null && mDialog.isShowing) {
                                mDialog.dismiss()
                                dialog = null
                            }
                            // The confirm button clears downGradleInfoResult. The value therefore
                            // stays true until the user acknowledges the timeout.
                            dialog = showTimeoutDialog(
                                activity,
                                AppContext.getRequiredContext().getString(
                                    R.string.opay_trade_center_pay_time_out
                                ),
                                AppContext.getRequiredContext().getString(
                                    R.string.opay_trade_center_pay_again
                                ),
                                AppContext.getRequiredContext().getString(
                                    R.string.dialog_button_confirm
                                )
                            ) {
                                viewModel?.downGradleInfoResult?.value = null
                            }
                            // When third is null, the safe call yields null and toString()
                            // produces the text "null" for both paymentCode and verifyType.
                            viewModel?.reportQuickPayConfigTimeout(
                                payRequest,
                                it.third?.paymentCode.toString(),
                                com.oplus.pay.monitor.api.model.BizNode.TRANSACTION_CONFIRMATION.value,
                                com.oplus.pay.monitor.api.model.TransactionConfirmationStatusCodes.CODE_02_001_0020.statusCode,
                                com.oplus.pay.monitor.api.model.BizResult.SUCCESS.value,
                                "",
                                it.third?.verifyType.toString()
                            )
                            // The re-query starts right away, while the dialog is still on screen,
                            // rather than waiting for confirmation.
                            initQuickPayConfig(activity, payRequest)
                            viewModel?.reportQuickPayConfigUpdate(
                                payRequest,
                                com.oplus.pay.monitor.api.model.BizNode.TRANSACTION_CONFIRMATION.value,
                                com.oplus.pay.monitor.api.model.TransactionConfirmationStatusCodes.CODE_02_001_0021.statusCode,
                                com.oplus.pay.monitor.api.model.BizResult.SUCCESS.value,
                                "",
                                it.third?.verifyType.toString()
                            )
                        }
                    }
                }
            }
        }
    }

    /**
     * Dismissing the dialog here keeps it from outliving the activity window. The receiver is the
     * same lazy instance that onCreate registered.
     */
    override fun onDestroy(owner: LifecycleOwner) {
        super.onDestroy(owner)
        val mDialog = dialog
        if (mDialog != null && mDialog.isShowing) {
            mDialog.dismiss()
            dialog = null
        }
        receiver?.let {
            LocalBroadcastManager.getInstance(AppContext.getRequiredContext()).unregisterReceiver(it)
        }
    }

    /**
     * Fingerprint is offered only when four checks pass: the server reports device support as Y,
     * the server reports fingerprint status as VALID, the handler reports local support, and the
     * asynchronous capability query returns support. For each non-empty code it serialises that
     * code's safety params, or passes null when there are none. It starts passkey initialisation
     * and stores the result in the view model under the full "paymentCode#bindId" string.
     */
    private fun initPasskeyAuthData(
        activity: ComponentActivity,
        paymentCodes: List<String>?,
        processToken: String?,
        it: Resource<PassAndFingerStatusResponse>,
        token: String,
        countryCode: String,
        devices: String?,
        transactionText: String?,
        statusResult: FingerAndPassStatusResult
    ) {
        // A missing handler counts as no enrolled fingerprint.
        val isFingerprintEnrolled = passkeyHandler?.let {
            it.isFingerprintSupported(AppContext.getRequiredContext())
        } ?: false
        // 手机是否支持指纹
        val supportFingerprint = it.data?.supportFingerprint == BizResultType.Y.value
        val fingerprintStatus = it.data?.fingerprintStatus == FingerPrintStatus.VALID.type
        // 是否支持指纹支付
        val supportFinger =
            supportFingerprint && fingerprintStatus &&
                isFingerprintEnrolled
        PayLogUtil.logInfoWithTag(
            TAG,
            "supportFinger: $supportFinger"
        )
        passkeyHandler?.queryFingerprintStatus(
            AppContext.getRequiredContext()
        ) { support, errCode, errResult, accessToken ->
            PayLogUtil.logInfoWithTag(TAG, "checkCapacity#support:$support")
            // Both the callback's support flag and the local combination must be true. Either
            // being false goes to the WARN report below.
            if (support && supportFinger) {
                statusResult.supportFinger = true
                paymentCodes?.forEach { paymentCode ->
                    if (paymentCode.isNotEmpty()) {
                        val paySafeParams =
                            viewModel?.getPaySafeParams(
                                processToken,
                                paymentCode
                            )
                        passkeyHandler?.initPasskeyAuthData(
                            activity,
                            token,
                            countryCode,
                            if (paySafeParams != null) GsonHolder.toJson(
                                paySafeParams
                            ) else null,
                            devices,
                            transactionText
                        ) { dataFingerStart ->
                            viewModel?.putFingerAuthResult(
                                paymentCode,
                                dataFingerStart
                            )
                            // Sent once per code whose initialisation completes, with that code as
                            // the subject.
                            viewModel?.reportQuickPayConfigCacheResult(
                                payRequest,
                                paymentCode,
                                com.oplus.pay.monitor.api.model.BizNode.TRANSACTION_CONFIRMATION.value,
                                com.oplus.pay.monitor.api.model.TransactionConfirmationStatusCodes.CODE_02_001_0019.statusCode,
                                com.oplus.pay.monitor.api.model.BizResult.SUCCESS.value,
                                "",
                                VerifyType.PAYMENT_FINGERPRINT.value
                            )
                        }
                    }
                }
                // Only a null or empty list reaches this report. A list of empty strings skips
                // both the loop body and this report.
                if (paymentCodes.isNullOrEmpty()) {
                    viewModel?.reportQuickPayConfigCacheResult(
                        payRequest,
                        "",
                        com.oplus.pay.monitor.api.model.BizNode.TRANSACTION_CONFIRMATION.value,
                        com.oplus.pay.monitor.api.model.TransactionConfirmationStatusCodes.CODE_02_001_0019.statusCode,
                        com.oplus.pay.monitor.api.model.BizResult.WARN.value,
                        "paymentCodes isNullOrEmpty",
                        VerifyType.PAYMENT_FINGERPRINT.value
                    )
                }
            } else {
                // The reason string lists every flag, for example
                // "support:true-supportFingerprint:true-fingerprintStatus:false-isFingerprintEnrolled:true".
                viewModel?.reportQuickPayConfigCacheResult(
                    payRequest,
                    paymentCodes?.let { list -> GsonHolder.toJson(list) } ?: "",
                    com.oplus.pay.monitor.api.model.BizNode.TRANSACTION_CONFIRMATION.value,
                    com.oplus.pay.monitor.api.model.TransactionConfirmationStatusCodes.CODE_02_001_0019.statusCode,
                    com.oplus.pay.monitor.api.model.BizResult.WARN.value,
                    "support:$support" + "-supportFingerprint:$supportFingerprint" +
                        "-fingerprintStatus:$fingerprintStatus" +
                        "-isFingerprintEnrolled:$isFingerprintEnrolled",
                    VerifyType.PAYMENT_FINGERPRINT.value
                )
            }
        }
    }

    /**
     * Prefetches password setup for each eligible code once the password status is VALID. The
     * result of each setup is stored through putPassSettingResult under the same key format as
     * fingerprint results.
     */
    private fun initStartPaymentPassAuthData(
        it: Resource<PassAndFingerStatusResponse>,
        paymentCodes: List<String>?,
        processToken: String?,
        activity: ComponentActivity,
        token: String?,
        countryCode: String
    ) {
        // A DEVICE_INVALID status passes supportPass in initQuickPayConfig but fails here, so it
        // produces this WARN and no password prefetch.
        val paymentPassSettingStatus = PassStatus.VALID.type == it.data?.pwdStatus
        if (!paymentPassSettingStatus) {
            viewModel?.reportQuickPayConfigCacheResult(
                payRequest,
                "",
                com.oplus.pay.monitor.api.model.BizNode.TRANSACTION_CONFIRMATION.value,
                com.oplus.pay.monitor.api.model.TransactionConfirmationStatusCodes.CODE_02_001_0019.statusCode,
                com.oplus.pay.monitor.api.model.BizResult.WARN.value,
                "pwdStatus:${it.data?.pwdStatus}",
                VerifyType.PAYMENT_PASSWORD.value
            )
            return
        }
        // Each non-empty code gets its own startPaymentSetting call with its own serialised safety
        // params, or null when there are none.
        paymentCodes?.forEach { paymentCode ->
            if (paymentCode.isNotEmpty()) {
                val paySafeParams =
                    viewModel?.getPaySafeParams(
                        processToken,
                        paymentCode
                    )
                paymentPassHandler?.apply {
                    startPaymentSetting(
                        activity,
                        token,
                        if (paySafeParams != null) GsonHolder.toJson(
                            paySafeParams
                        ) else null,
                        countryCode
                    ) { dataPwdStart ->
                        viewModel?.putPassSettingResult(
                            paymentCode,
                            dataPwdStart
                        )
                        viewModel?.reportQuickPayConfigCacheResult(
                            payRequest,
                            paymentCode,
                            com.oplus.pay.monitor.api.model.BizNode.TRANSACTION_CONFIRMATION.value,
                            com.oplus.pay.monitor.api.model.TransactionConfirmationStatusCodes.CODE_02_001_0019.statusCode,
                            com.oplus.pay.monitor.api.model.BizResult.SUCCESS.value,
                            "",
                            VerifyType.PAYMENT_PASSWORD.value
                        )
                    }
                }
            }
        }
        // Same empty-list report as the fingerprint path, tagged with the password verify type
        // instead.
        if (paymentCodes.isNullOrEmpty()) {
            viewModel?.reportQuickPayConfigCacheResult(
                payRequest,
                "",
                com.oplus.pay.monitor.api.model.BizNode.TRANSACTION_CONFIRMATION.value,
                com.oplus.pay.monitor.api.model.TransactionConfirmationStatusCodes.CODE_02_001_0019.statusCode,
                com.oplus.pay.monitor.api.model.BizResult.WARN.value,
                "paymentCodes isNullOrEmpty",
                VerifyType.PAYMENT_PASSWORD.value
            )
        }
    }

    /**
     * 超时提示
     */
    private fun showTimeoutDialog(
        activity: Activity?,
        title: String?,
        message: String?,
        confirmText: String?,
        listener: ((Boolean) -> Unit)?
    ): AlertDialog? {
        // Returns null without an activity, so the caller's dialog field is also reset to null.
        // Only a confirm text is passed, with null for the other button, so the dialog has a
        // single action.
        return if (activity != null) {
            PayDialogs.showDialogWithTitleLines(
                activity,
                title,
                message,
                null,
                confirmText
            ) { dialog, which ->
                PayLogUtil.logDebugWithTag(TAG, "which=$which")
                // The listener runs, with false, and the dialog closes only for the positive
                // button. Other button values are just logged.
                if (which == DialogInterface.BUTTON_POSITIVE) {
                    listener?.invoke(false)
                    dialog?.dismiss()
                }
            }.apply {
                // Not cancelable, so back or an outside tap cannot close the dialog. The only way
                // out is the confirm button, which is what clears downGradleInfoResult.
                setCancelable(false)
                show()
            }
        } else {
            null
        }
    }

    /**
     * Tag shared by every log line in this observer.
     */
    companion object {
        private const val TAG = "QuickPayConfigCacheObserver"
    }
}
