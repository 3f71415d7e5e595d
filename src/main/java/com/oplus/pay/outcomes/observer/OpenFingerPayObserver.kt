/*
 * Watches the payment-result marketing view model and, in the China flavor only, asks
 * PaySubscriptionManager to open fingerprint pay once the paired loading and popup-visible states
 * line up. The observer is registered in onCreate and takes order and channel details from
 * OutcomesParam. It stores the user's cancel answer back into the view model's refresh value,
 * which then blocks later prompts.
 */
package com.oplus.pay.outcomes.observer

import androidx.activity.ComponentActivity
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ViewModelProvider

import com.oplus.pay.basic.PayLogUtil
import com.oplus.pay.biz.BizHelper
import com.oplus.pay.biz.ext.zipLiveData
import com.oplus.pay.channel.model.CompatAabLifeLifecycle
import com.oplus.pay.outcomes.OutcomesParam
import com.oplus.pay.subscription.PaySubscriptionManager
import com.oplus.pay.subscription.model.OpenFingerPayExtra

import app.payment.result.MarketingViewModel

import java.lang.ref.SoftReference

import kotlin.LazyThreadSafetyMode

/**
 * Holds the activity through a SoftReference, so every use re-checks get() and does nothing if the
 * activity has been collected.
 */
class OpenFingerPayObserver(
    private val activityRef: SoftReference<ComponentActivity>,
    private val outcomesParam: OutcomesParam
) : CompatAabLifeLifecycle() {
    private companion object {
        private const val TAG = "OpenFingerPayObserver"
    }

    // Resolved once; stays null if the activity was already gone at first access.
    private val payResultMarketingViewModel: MarketingViewModel? by lazy(LazyThreadSafetyMode.NONE) {
        activityRef.get()?.let { activity ->
            ViewModelProvider(activity).get(MarketingViewModel::class.java)
        }
    }

    override fun onCreate(owner: LifecycleOwner) {
        super.onCreate(owner)
        if (!BizHelper.instance.isFlavorChina()) {
            return
        }
        // Without a view model, no observer is registered at all.
        val viewModel = payResultMarketingViewModel ?: return
        viewModel.zipLiveData(
            payResultMarketingViewModel?.getMarketingLoading() ?: MutableLiveData(null),
            payResultMarketingViewModel?.getMarketingPopupVisible() ?: MutableLiveData(null),
        )?.observe(owner) { openFingPayresults ->
            PayLogUtil.logDebugWithTag(
                TAG,
                "openFingerPayStatus:$openFingPayresults openFingerPayUserCancel:${payResultMarketingViewModel?.getMarketingRefresh()?.value}"
            )
            // Fires only for the pair (true, false). For example, (true, null) or (null, false) is
            // ignored, as is any emission where either value is missing.
            if (openFingPayresults.first == true && openFingPayresults.second == false) {
                activityRef.get()?.let { activity ->
                    val openFingerPayExtra = OpenFingerPayExtra(
                        "",
                        partnerCode = outcomesParam.bizExt.partnerCode,
                        paymentCode = outcomesParam.channelId,
                        countryCode = outcomesParam.bizExt.countryCode,
                        currencyCode = outcomesParam.bizExt.currency,
                        processToken = outcomesParam.bizExt.processToken,
                        title = payResultMarketingViewModel?.getMarketingQuickPay()?.value?.title,
                        desc = payResultMarketingViewModel?.getMarketingQuickPay()?.value?.desc,
                        positiveButtonDesc = payResultMarketingViewModel?.getMarketingQuickPay()?.value?.openButton,
                        nagativeButtonDesc = payResultMarketingViewModel?.getMarketingQuickPay()?.value?.closeButton
                    )
                    // A missing refresh value counts as false, so the prompt opens unless an
                    // earlier answer recorded a cancel.
                    val openFingerPayUserCancel =
                        payResultMarketingViewModel?.getMarketingRefresh()?.value ?: false
                    // Returning here also skips the null resets below, leaving loading and
                    // popup-visible as they were.
                    if (openFingerPayUserCancel) {
                        PayLogUtil.logInfo("openFingerPayUserCancel return")
                        return@observe
                    }
                    PaySubscriptionManager.openFingerPay(activity, openFingerPayExtra)
                        ?.observe(owner) {
                            PayLogUtil.logInfo("openFingerPayUserCancel:${it?.userCancel}")
                            // A null result is stored as false, so only an explicit cancel
                            // suppresses later prompts at the check above.
                            payResultMarketingViewModel?.getMarketingRefresh()?.value = it?.userCancel ?: false
                        }
                    // Clearing both sources makes the pair stop matching (true, false) until
                    // loading is set to true again.
                    payResultMarketingViewModel?.getMarketingPopupVisible()?.value = null
                    payResultMarketingViewModel?.getMarketingLoading()?.value = null
                }
            }
        }
    }
}
