/*
 * Shows a fast-pay recommendation after a payment result. When the lifecycle is created, it
 * registers an activity result launcher, queries the channel for a recommendation and publishes
 * whether the marketing popup should be visible. A successful response is held until the shared
 * view model reports an "OK" click type; then a dialog is shown and a bottom text state is posted.
 * The dialog buttons route to cancel and confirm handlers that branch on the response type (OPEN
 * or CLOSE), upload tracking events, and may submit a refusal status, record a cancel or launch
 * fast pay. Steps that read activityRef skip their work when it is null or has been cleared.
 */
package com.oplus.pay.outcomes.observer

import android.content.DialogInterface
import android.content.Intent
import android.text.TextUtils
import androidx.activity.ComponentActivity
import androidx.activity.result.ActivityResultLauncher
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ViewModelProvider
import app.analytics.PayTrackParams
import app.dialog2.PayDialogs
import app.zalrivia.FastChangeCancelManager
import app.log.logEvent
import app.payment.result.MarketingViewModel
import app.payment.result.OutcomesShareViewModel
import com.oplus.pay.basic.PayLogUtil
import com.oplus.pay.basic.Status
import com.oplus.pay.biz.FastPayStatus
import com.oplus.pay.channel.ChannelManager
import com.oplus.pay.channel.model.CompatAabLifeLifecycle
import com.oplus.pay.channel.model.request.FastPayRecommendationParam
import com.oplus.pay.channel.model.response.FastPayRecommendationResponse
import com.oplus.pay.monitor.api.model.BizNode
import com.oplus.pay.monitor.api.model.BizResult
import com.oplus.pay.monitor.api.model.TransactionResultStatusCodes
import com.oplus.pay.outcomes.OutcomesParam
import com.oplus.pay.subscription.PaySubscriptionManager
import com.platform.usercenter.trace.rumtime.AutoTrace
import contract.StartActivityForResultContract
import java.lang.ref.SoftReference
import kotlin.LazyThreadSafetyMode
import dravidor.DradaRelUploader
import json.GsonHolder

class FastPayObserver(
    private val activityRef: SoftReference<FragmentActivity>?,
    private val outcomesParam: OutcomesParam
) : CompatAabLifeLifecycle() {
    /**
     * Assigned only in onCreate, and only if the activity is still reachable. If it stays null,
     * confirming a CLOSE recommendation launches nothing.
     */
    private var activityResultLauncher: ActivityResultLauncher<Intent>? = null

    /**
     * Resolved once from the activity's ViewModelProvider, so it is the activity-scoped instance
     * other code also reads. LazyThreadSafetyMode.NONE assumes single-thread access. If the
     * activity is already gone on first access, null is cached and every later call returns null.
     */
    private val outcomesShareViewModel = lazy(LazyThreadSafetyMode.NONE) {
        activityRef?.get()?.let {
            ViewModelProvider(it).get(OutcomesShareViewModel::class.java)
        }
    }

    /**
     * Same lazy activity-scoped lookup as above, including caching a null result when the activity
     * was gone on first access.
     */
    private val payResultMarketingViewModel = lazy(LazyThreadSafetyMode.NONE) {
        activityRef?.get()?.let {
            ViewModelProvider(it).get(MarketingViewModel::class.java)
        }
    }

    override fun onCreate(owner: LifecycleOwner) {
        super.onCreate(owner)
        // registerForActivityResult must be called before the activity reaches STARTED, which is
        // why registration happens here and not at confirm time.
        activityRef?.get()?.let {
            activityResultLauncher = it.registerForActivityResult(
                StartActivityForResultContract()
            ) {
                // The launch result is not used here
            }
        }
        // Runs after the launcher is registered, so the launcher already exists by the time a
        // confirm can trigger a launch.
        requestFastPayRecommendation(owner)
    }

    /**
     * Builds the query from the order's business extras and channel id, then maps the resource
     * status to popup visibility. Loading leaves visibility untouched; an error or an empty
     * success forces it to false.
     */
    private fun requestFastPayRecommendation(owner: LifecycleOwner) {
        ChannelManager.queryFastPayRecommendation(
            FastPayRecommendationParam(
                processToken = outcomesParam.bizExt.processToken,
                partnerCode = outcomesParam.bizExt.partnerCode,
                partnerOrder = outcomesParam.bizExt.partnerOrder,
                payType = outcomesParam.channelId,
                bizExtra = outcomesParam.bizExt
            )
        ).observe(owner) { resource ->
            when (resource.status) {
                Status.SUCCESS -> {
                    // The response is first handed to observePaySuccess, so the dialog can be
                    // shown later from this same data.
                    resource.data?.let { data ->
                        observePaySuccess(owner, data)
                        // Visibility is true only when a popup window exists and the type equals
                        // OPEN. For example, a CLOSE response with a popup yields false here, even
                        // though showRecommendationPopup may still show its dialog.
                        if (data.popupWindow != null) {
                            getPayResultMarketingViewModel()?.getMarketingPopupVisible()?.value =
                                data.type == RecommendationType.OPEN.type
                        } else {
                            getPayResultMarketingViewModel()?.getMarketingPopupVisible()?.value = false
                        }
                    } ?: run {
                        // A success without a body is treated like an error for visibility.
                        getPayResultMarketingViewModel()?.getMarketingPopupVisible()?.value = false

                    }

                }
                Status.ERROR -> {
                    PayLogUtil.logErrorWithTag(
                        "FastPayObserver",
                        "fastPayHasData#ERROR:$resource"
                    )
                    getPayResultMarketingViewModel()?.getMarketingPopupVisible()?.value = false
                }
                else -> {

                }
            }
        }
    }

    /**
     * Waits on the shared click type instead of showing anything immediately. Each emission equal
     * to "OK" shows the dialog and posts the bottom text with textOpen false; any other value,
     * including null, is only logged.
     */
    private fun observePaySuccess(owner: LifecycleOwner, data: FastPayRecommendationResponse) {
        getOutcomesShareViewModel()?.getClickType()?.observe(owner) { payStatus ->
            PayLogUtil.logDebugWithTag("FastPayObserver", "payStatusLiveData:$payStatus")
            if ("OK" == payStatus) {
                // If the activity has been cleared, the dialog is skipped but the bottom text is
                // still posted.
                activityRef?.get()?.let { activity ->
                    showRecommendationPopup(activity, data)
                }
                showBottomText(data, false)
            }
        }
    }

    private fun showRecommendationPopup(
        activity: ComponentActivity,
        data: FastPayRecommendationResponse
    ) {
        // Without a popup window, neither the dialog nor an exposure event happens.
        data.popupWindow?.let { popUpWindow ->

            data.type?.let { type ->
                if (RecommendationType.CLOSE.type == type && FastChangeCancelManager
                        .hasCancelledToday()
                ) {
                    // A CLOSE dialog is suppressed when FastChangeCancelManager reports a cancel
                    // today. handleRecommendationClick records that cancel, so this check reads
                    // what the negative button wrote.
                    return
                }
            }

            PayDialogs.showDialogWithTitleLines(
                activity,
                popUpWindow.title,
                popUpWindow.content,
                popUpWindow.cancelButton,
                popUpWindow.confirmButton
            ) { dialog, which ->
                when (which) {
                    // Each handled button dismisses the dialog before running its handler. Button
                    // values other than negative and positive are ignored.
                    DialogInterface.BUTTON_NEGATIVE -> {
                        dialog?.dismiss()
                        handleRecommendationClick(activity, data)
                    }

                    DialogInterface.BUTTON_POSITIVE -> {
                        dialog?.dismiss()
                        handleRecommendationConfirm(activity, data)
                    }
                }
            }.apply {
                // The dialog is built in every case, but it is shown and tracked only while the
                // activity is not finishing.
                if (!activity.isFinishing) {
                    show()
                    // The exposure event depends on the type. OPEN uploads the pay type dialog
                    // event; CLOSE uploads the change dialog event, which passes channelId twice.
                    // Any other type shows the dialog without tracking.
                    data.type?.let { type ->
                        if (RecommendationType.OPEN.type == type) {
                            // The "0"/"1" flags record whether processToken and prePayToken are
                            // non-empty. TextUtils.isEmpty treats null as empty, so a null or ""
                            // token gives "0" and "abc" gives "1".
                            AutoTrace.get().upload(
                                PayTrackParams.buildPayTypeDialogEvent(
                                    outcomesParam.bizExt.processToken,
                                    outcomesParam.bizExt.partnerOrder,
                                    outcomesParam.bizExt.partnerCode,
                                    outcomesParam.bizExt.countryCode,
                                    outcomesParam.bizExt.currency ?: "",
                                    outcomesParam.bizExt.actualAmount,
                                    outcomesParam.bizExt.source,
                                    activity.packageName,
                                    outcomesParam.bizExt.productName ?: "",
                                    if (TextUtils.isEmpty(outcomesParam.bizExt.processToken)) "0" else "1",
                                    outcomesParam.bizExt.screenType,
                                    outcomesParam.bizExt.prePayToken ?: "",
                                    if (TextUtils.isEmpty(outcomesParam.bizExt.prePayToken)) "0" else "1",
                                    outcomesParam.bizExt.defaultPayType,
                                    outcomesParam.channelId
                                )
                            )
                        } else if (RecommendationType.CLOSE.type == type) {
                            AutoTrace.get().upload(
                                PayTrackParams.buildPayTypeChangeDialogEvent(
                                    outcomesParam.bizExt.processToken,
                                    outcomesParam.bizExt.partnerOrder,
                                    outcomesParam.bizExt.partnerCode,
                                    outcomesParam.bizExt.countryCode,
                                    outcomesParam.bizExt.currency ?: "",
                                    outcomesParam.bizExt.actualAmount,
                                    outcomesParam.bizExt.source,
                                    activity.packageName,
                                    outcomesParam.bizExt.productName ?: "",
                                    if (TextUtils.isEmpty(outcomesParam.bizExt.processToken)) "0" else "1",
                                    outcomesParam.bizExt.screenType,
                                    outcomesParam.bizExt.prePayToken ?: "",
                                    if (TextUtils.isEmpty(outcomesParam.bizExt.prePayToken)) "0" else "1",
                                    outcomesParam.bizExt.defaultPayType,
                                    outcomesParam.channelId,
                                    outcomesParam.channelId
                                )
                            )
                        }
                    }
                }
            }
        }
    }

    /**
     * Handles the negative button. For OPEN, it submits FastPayStatus.REFUSE through
     * updateDefaultPayType and tracks the cancel. For CLOSE, it records the cancel that
     * showRecommendationPopup checks before a later CLOSE dialog. A null or other type does
     * nothing.
     */
    private fun handleRecommendationClick(
        activity: ComponentActivity,
        data: FastPayRecommendationResponse
    ) {
        data.type?.let { type ->
            if (RecommendationType.OPEN.type == type) { // 开启
                updateDefaultPayType(activity, FastPayStatus.REFUSE)
                AutoTrace.get().upload(
                    PayTrackParams.buildPayTypeDialogCancelEvent(
                        outcomesParam.bizExt.processToken,
                        outcomesParam.bizExt.partnerOrder,
                        outcomesParam.bizExt.partnerCode,
                        outcomesParam.bizExt.countryCode,
                        outcomesParam.bizExt.currency ?: "",
                        outcomesParam.bizExt.actualAmount,
                        outcomesParam.bizExt.source,
                        activity.packageName,
                        outcomesParam.bizExt.productName ?: "",
                        if (TextUtils.isEmpty(outcomesParam.bizExt.processToken)) "0" else "1",
                        outcomesParam.bizExt.screenType,
                        outcomesParam.bizExt.prePayToken ?: "",
                        if (TextUtils.isEmpty(outcomesParam.bizExt.prePayToken)) "0" else "1",
                        outcomesParam.bizExt.defaultPayType,
                        outcomesParam.channelId
                    )
                )
            } else if (RecommendationType.CLOSE.type == type) { // 关闭
                // Must stay on the CLOSE path; the OPEN dialog never consults this record.
                FastChangeCancelManager.recordCancel()

                AutoTrace.get().upload(
                    PayTrackParams.buildPayTypeChangeDialogCancelEvent(
                        outcomesParam.bizExt.processToken,
                        outcomesParam.bizExt.partnerOrder,
                        outcomesParam.bizExt.partnerCode,
                        outcomesParam.bizExt.countryCode,
                        outcomesParam.bizExt.currency ?: "",
                        outcomesParam.bizExt.actualAmount,
                        outcomesParam.bizExt.source,
                        activity.packageName,
                        outcomesParam.bizExt.productName ?: "",
                        if (TextUtils.isEmpty(outcomesParam.bizExt.processToken)) "0" else "1",
                        outcomesParam.bizExt.screenType,
                        outcomesParam.bizExt.prePayToken ?: "",
                        if (TextUtils.isEmpty(outcomesParam.bizExt.prePayToken)) "0" else "1",
                        outcomesParam.bizExt.defaultPayType,
                        outcomesParam.channelId,
                        outcomesParam.channelId
                    )
                )
            }
        }
    }

    /**
     * Handles the positive button. OPEN re-posts the bottom text with textOpen true and tracks the
     * click. CLOSE tracks a "confirm" click, launches fast pay and uploads a transaction result
     * record. A null or other type does nothing.
     */
    private fun handleRecommendationConfirm(
        activity: ComponentActivity,
        data: FastPayRecommendationResponse
    ) {
        data.type?.let { type ->
            if (RecommendationType.OPEN.type == type) { // 开启
                // Same bottom text as posted after the "OK" click, now flagged open. Observers of
                // the share result therefore see Recommendation(text, false) replaced by
                // Recommendation(text, true).
                showBottomText(data, true)
                AutoTrace.get().upload(
                    PayTrackParams.buildPayTypeDialogButtonEvent(
                        outcomesParam.bizExt.processToken,
                        outcomesParam.bizExt.partnerOrder,
                        outcomesParam.bizExt.partnerCode,
                        outcomesParam.bizExt.countryCode,
                        outcomesParam.bizExt.currency ?: "",
                        outcomesParam.bizExt.actualAmount,
                        outcomesParam.bizExt.source,
                        activity.packageName,
                        outcomesParam.bizExt.productName ?: "",
                        if (TextUtils.isEmpty(outcomesParam.bizExt.processToken)) "0" else "1",
                        outcomesParam.bizExt.screenType,
                        outcomesParam.bizExt.prePayToken ?: "",
                        if (TextUtils.isEmpty(outcomesParam.bizExt.prePayToken)) "0" else "1",
                        outcomesParam.bizExt.defaultPayType,
                        outcomesParam.channelId
                    )
                )
            } else if (RecommendationType.CLOSE.type == type) { // 关闭
                AutoTrace.get().upload(
                    PayTrackParams.buildPayTypeChangeDialogClickEvent(
                        outcomesParam.bizExt.processToken,
                        outcomesParam.bizExt.partnerOrder,
                        outcomesParam.bizExt.partnerCode,
                        outcomesParam.bizExt.countryCode,
                        outcomesParam.bizExt.currency ?: "",
                        outcomesParam.bizExt.actualAmount,
                        outcomesParam.bizExt.source,
                        activity.packageName,
                        outcomesParam.bizExt.productName ?: "",
                        if (TextUtils.isEmpty(outcomesParam.bizExt.processToken)) "0" else "1",
                        outcomesParam.bizExt.screenType,
                        outcomesParam.bizExt.prePayToken ?: "",
                        if (TextUtils.isEmpty(outcomesParam.bizExt.prePayToken)) "0" else "1",
                        outcomesParam.bizExt.defaultPayType,
                        outcomesParam.channelId,
                        outcomesParam.channelId,
                        "confirm"
                    ),
                )

                // The launch needs both the activity and the launcher from onCreate. If either is
                // missing, only the launch is skipped; the tracking before it and the upload after
                // it still run.
                activityRef?.get()?.let {
                    activityResultLauncher?.let { launcher ->
                        PaySubscriptionManager.launchFastPay(
                            it,
                            launcher,
                            outcomesParam.bizExt,
                            "",
                            "",
                            outcomesParam.bizExt.processToken ?: "",
                            "extra_fast_pay_from",
                            "",
                            "",
                        )
                    }
                }

                // The output result is a JSON object of channelId, payOrder and transType (via
                // toString). It is recorded under the transaction result node with a WARN result
                // and status code CODE_05_000_0007.
                DradaRelUploader.let { uploader ->
                    val partsMap = uploader.buildOrderMap(
                        prePayToken = outcomesParam.bizExt.prePayToken ?: "",
                        order = outcomesParam.bizExt.partnerOrder,
                        processToken = outcomesParam.bizExt.processToken,
                        outputResult =  GsonHolder.toJson(
                            mapOf(
                                "channelId" to outcomesParam.channelId,
                                "payOrder" to outcomesParam.payOrder,
                                "transType" to outcomesParam.transType.toString()
                            )
                        ),
                        bizNode =  BizNode.TRANSACTION_RESULT.value,
                        type = outcomesParam.bizExt.contractType,
                        bizResult = BizResult.WARN.value,
                        bizCode = TransactionResultStatusCodes.CODE_05_000_0007.statusCode,
                    )
                    // The same map is logged locally and then uploaded, so the log matches what
                    // was sent.
                    PayLogUtil.logEvent(
                        "FastPayObserver",
                        partsMap
                    )
                    uploader.uploadTransactionResult(
                        partsMap
                    )
                }

            }
        }
    }

    /**
     * Nothing is posted when the response has no bottom text.
     */
    private fun showBottomText(data: FastPayRecommendationResponse, textOpen: Boolean) {
        data.bottomText?.let {
            postBottomTextState(Recommendation(it, textOpen))
        }
    }

    private fun postBottomTextState(bottomTextState: Recommendation) {
        // Written directly into the shared view model's share result. The write is dropped if that
        // view model resolved to null.
        getOutcomesShareViewModel()?.getShareResult()?.value = bottomTextState
    }

    /**
     * Submits the given status for the current process token, channel and country. Observing with
     * the activity ties the returned LiveData to that activity's lifecycle. No branch of the
     * observer acts on the result, and a null LiveData means nothing is observed.
     */
    private fun updateDefaultPayType(
        activity: ComponentActivity,
        payStatus: FastPayStatus
    ) {
        PaySubscriptionManager.submitPaymentStatus(
            outcomesParam.bizExt.processToken,
            outcomesParam.channelId,
            payStatus.type,
            outcomesParam.bizExt.countryCode
        )?.observe(activity) { resource ->
            when (resource.status) {
                Status.SUCCESS -> {

                }
                Status.ERROR -> {

                }
                else -> {

                }
            }
        }
    }

    /**
     * Returns the lazily resolved share view model, or null if the activity was unavailable when
     * it was first resolved.
     */
    private fun getOutcomesShareViewModel(): OutcomesShareViewModel? {
        return outcomesShareViewModel.value
    }

    /**
     * Returns the lazily resolved marketing view model, with the same cached-null behaviour as the
     * share view model.
     */
    private fun getPayResultMarketingViewModel(): MarketingViewModel? {
        return payResultMarketingViewModel.value
    }
}
