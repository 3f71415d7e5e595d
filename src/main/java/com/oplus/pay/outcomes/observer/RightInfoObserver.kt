/*
 * Shows the payment-result VIP right panel and marketing activity page, driven by the marketing
 * result the activity-scoped view model publishes. On create it hides the right panel and
 * subscribes to two streams: the marketing result, which fills the panel and may load a web page
 * into the activity container, and the share view model's click type, where an "OK" click (unless
 * the transaction is a signing one) requests that marketing result. The panel's info icon gets a
 * click listener that shows the right's description and opens a URL from it. All view access is
 * null-tolerant; a cleared activity reference silently skips the work that needs it.
 */
package com.oplus.pay.outcomes.observer

import android.app.UiModeManager
import android.content.Context
import android.text.Html
import android.view.View
import android.widget.ImageView

import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.LifecycleOwner

import com.oplus.pay.basic.AppContext
import com.oplus.pay.basic.PayLogUtil
import com.oplus.pay.basic.Status
import com.oplus.pay.basic.util.ui.ImageLoader
import com.oplus.pay.biz.TransType
import com.oplus.pay.channel.model.CompatAabLifeLifecycle
import com.oplus.pay.marketing.model.response.PayResultRight
import com.oplus.pay.outcomes.MarketingWebHelper
import com.oplus.pay.outcomes.OutcomesParam

import app.payment.result.MarketingViewModel
import app.payment.result.OutcomesShareViewModel
import app.ui.binding.OutcomesFullActivityBinding
import theme.DarkModeHelper

import java.lang.ref.SoftReference

import kotlin.LazyThreadSafetyMode
import kotlin.collections.firstOrNull

/**
 * Shows the VIP right info and the marketing activity page on the pay result screen.
 */
class RightInfoObserver(
    private val activityRef: SoftReference<AppCompatActivity>?,
    private val binding: OutcomesFullActivityBinding?,
    private val outcomesParam: OutcomesParam?
) : CompatAabLifeLifecycle() {
    /**
     * Resolved on first access without synchronisation, so it must be used from one thread; if the
     * activity is already gone then, the null is cached and this view model stays null for this
     * observer's lifetime.
     */
    private val outComesShareViewModel by lazy(LazyThreadSafetyMode.NONE) {
        activityRef?.get()?.let {
            ViewModelProvider(it).get(
                OutcomesShareViewModel::class.java
            )
        }
    }
    /**
     * Obtained from the activity's ViewModelProvider, so it is the same instance other users of
     * that activity get; the same cached-null rule as above applies.
     */
    private val payResultMarketingViewModel by lazy(LazyThreadSafetyMode.NONE) {
        activityRef?.get()?.let {
            ViewModelProvider(it).get(
                MarketingViewModel::class.java
            )
        }
    }

    override fun onCreate(owner: LifecycleOwner) {
        super.onCreate(owner)
        // Stays hidden until a successful result carries a non-empty detail for the current theme.
        binding?.vipInfoContainer?.root?.visibility = View.GONE

        rightInfoObserver(owner)
    }

    private fun rightInfoObserver(owner: LifecycleOwner) {
        payResultMarketingViewModel?.getMarketingPayResult()?.observe(owner) { resultInfoResource ->
            PayLogUtil.logDebugWithTag(
                TAG,
                "marketingPayResultInfoResponse: $resultInfoResource"
            )
            // A null resource or any status other than SUCCESS or ERROR leaves the views
            // unchanged.
            when (resultInfoResource?.status) {
                Status.SUCCESS -> {
                    // Takes the first marketing entry whose resourceSite is the right site, then
                    // the first right in its list; if either is missing the right panel is left as
                    // it was.
                    val realRightInfo =
                        resultInfoResource.data?.marketingList?.firstOrNull { marketing -> marketing?.resourceSite == RESOURCE_SITE_PAYRESULT_RIGHT }?.rightList?.firstOrNull()

                    realRightInfo?.let { payResultRight ->
                        val themeMode = DarkModeHelper.isNightMode(AppContext.appContext)
                        // The detail follows DarkModeHelper's night check, while updateTagIcon
                        // makes its own check through UiModeManager.
                        val detail = if (themeMode) {
                            payResultRight.darkDetail
                        } else {
                            payResultRight.lightDetail
                        }
                        if (!detail.isNullOrEmpty()) {
                            updateTagIcon(
                                binding?.vipInfoContainer?.ivVipRightTagIcon, payResultRight.tagLightIcon, payResultRight.tagDarkIcon
                            )
                            binding?.vipInfoContainer?.root?.visibility = View.VISIBLE
                            // The info icon is the tap target for the description, so it is shown
                            // only when there is description text.
                            if (!payResultRight.description?.text.isNullOrEmpty()) {
                                binding?.vipInfoContainer?.ivVipRightInfoIcon?.visibility = View.VISIBLE
                            } else {
                                binding?.vipInfoContainer?.ivVipRightInfoIcon?.visibility = View.GONE
                            }
                            binding?.vipInfoContainer?.tvVipRightInfo?.text = Html.fromHtml(detail)
                            // Replaces any listener set by an earlier emission, so the click
                            // always uses the latest right.
                            rightInfoListener(payResultRight)
                        } else {
                            PayLogUtil.logWarnWithTag(TAG, "realRightInfo is empty")
                            binding?.vipInfoContainer?.root?.visibility = View.GONE
                        }
                    }

                    // Looked up independently of the right entry, so a result may drive the panel,
                    // the activity page, both or neither.
                    val activityUrl =
                        resultInfoResource.data?.marketingList?.firstOrNull { marketing -> marketing?.resourceSite == RESOURCE_SITE_PAYRESULT_ACTIVITY }?.activityUrl
                    if (!activityUrl.isNullOrEmpty()) {
                        activityRef?.get()?.let { activityRef ->
                            binding?.activityContainer?.let {
                                // The three containers are made transparent while the web page is
                                // shown; this code sets them back to 1 only when no activity URL
                                // comes, and on error only for marketingContainer.
                                binding.vipInfoContainer.root.alpha = 0F
                                binding.activityContainer.alpha = 0F
                                binding.marketingContainer.alpha = 0F
                                // Keeps the first component of the current pair and sets the
                                // second to true; with no current value the first becomes null.
                                outComesShareViewModel?.getShareStatus()?.value =
                                    Pair(outComesShareViewModel?.getShareStatus()?.value?.first, true)
                                it.visibility = View.VISIBLE
                                // A missing country code is passed as an empty string.
                                MarketingWebHelper.showMarketingWebPage(
                                    activityRef,
                                    binding.activityContainer,
                                    activityRef.supportFragmentManager,
                                    outcomesParam?.bizExt?.countryCode ?: "",
                                    activityUrl, "FRAGMENT_PAY_RESULT_ACTIVITY"
                                )
                            }
                        }
                    } else {
                        // Without an activity page the marketing and VIP panels are made fully
                        // opaque again.
                        binding?.activityContainer?.visibility = View.GONE
                        binding?.marketingContainer?.alpha = 1F
                        binding?.vipInfoContainer?.root?.alpha = 1F
                    }
                }

                Status.ERROR -> {
                    PayLogUtil.logErrorWithTag(
                        TAG,
                        "marketingPayResultInfoResponse error:${resultInfoResource.code},${resultInfoResource.message}"
                    )
                    // Only marketingContainer is restored; the VIP panel and activity container
                    // keep their current state.
                    binding?.marketingContainer?.alpha = 1F
                }

                else -> Unit
            }
        }
        // The request started here is what feeds the marketing result observed above; nothing is
        // requested when outcomesParam is null.
        outComesShareViewModel?.getClickType()?.observe(owner) { type ->
            if ("OK" == type && outcomesParam?.transType != TransType.SIGN.type) {
                outcomesParam?.let { payResultMarketingViewModel?.requestMarketingPayResult(it) }
            }
        }
    }

    /**
     * 绑定特权右侧点击事件
     */
    private fun rightInfoListener(right: PayResultRight?) {
        // A tap does nothing if the activity is gone or the right has no description; the detail
        // callback's null text is opened as an empty string.
        binding?.vipInfoContainer?.ivVipRightInfoIcon?.setOnClickListener {
            PayLogUtil.logDebugWithTag(TAG, "RightInfoObserver:setOnClickListener ")
            activityRef?.get()?.let { activity ->
                right?.description?.let {
                    payResultMarketingViewModel?.showMarketingDetail(
                        activity,
                        binding.vipInfoContainer.ivVipRightInfoIcon,
                        it
                    ) { text ->
                        payResultMarketingViewModel?.openUrl(outcomesParam, text ?: "")
                    }
                }
            }
        }
    }

    /**
     * Picks the tag icon URL by the system UI mode; if the service is not a UiModeManager, or the
     * URL for the current mode is empty, the view keeps whatever image it had.
     */
    private fun updateTagIcon(view: ImageView?, lightModeUrl: String?, darkModeUrl: String?) {
        activityRef?.get()?.let {
            val uiModeManager = it.applicationContext?.getSystemService(Context.UI_MODE_SERVICE)
            if (uiModeManager is UiModeManager) {
                // Only MODE_NIGHT_YES counts as dark; any other mode value, such as auto, loads
                // the light icon.
                if (uiModeManager.nightMode == UiModeManager.MODE_NIGHT_YES) {
                    // 暗夜模式
                    if (darkModeUrl.isNullOrEmpty()) {
                        PayLogUtil.logWarnWithTag(TAG, "darkModeUrl is empty")
                        return
                    }
                    view?.let { it1 -> ImageLoader.loadImage(it1, darkModeUrl) }
                } else {
                    if (lightModeUrl.isNullOrEmpty()) {
                        PayLogUtil.logWarnWithTag(TAG, "lightModeUrl is empty")
                        return
                    }
                    view?.let { it1 -> ImageLoader.loadImage(it1, lightModeUrl) }
                }
            }
        }
    }

    companion object {
        private const val TAG = "RightInfoObserver"
        /**
         * Matched against each marketing entry's resourceSite to find the right entry and the
         * activity entry.
         */
        private const val RESOURCE_SITE_PAYRESULT_RIGHT = "PAYRESULT_RIGHT"
        private const val RESOURCE_SITE_PAYRESULT_ACTIVITY = "PAYRESULT_ACTIVITY"
    }

}
