/*
 * Manages the bottom confirm button and the recommendation checkbox on the outcomes screen as a
 * lifecycle observer whose onCreate wires everything up. Both view models are resolved lazily from
 * the activity held in a soft reference. If that activity is gone when one is first read, it stays
 * null and every call through it is skipped. Toggling the checkbox sends an outcome, queries the
 * settings facade, and reports success or error. A button click notifies, closes, records a click
 * and finishes the activity.
 */
package com.oplus.pay.outcomes.observer

import android.text.Html
import android.text.TextUtils
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ViewModelProvider
import app.payment.result.BtnStatusViewModel
import app.payment.result.OutcomesShareViewModel
import app.ui.binding.OutcomesFullActivityBinding
import app.widget.DebouncedClickListener
import com.oplus.pay.R
import com.oplus.pay.basic.AppContext
import com.oplus.pay.basic.PayLogUtil
import com.oplus.pay.basic.Status
import com.oplus.pay.biz.FastPayStatus
import com.oplus.pay.channel.model.CompatAabLifeLifecycle
import com.oplus.pay.outcomes.OutcomesParam
import com.oplus.pay.outcomes.model.OutcomesPrePayResponse
import com.oplus.pay.settings.PaySettingsFacade
import java.lang.ref.SoftReference
import button.ButtonHelper
import kotlin.LazyThreadSafetyMode

class BtnStatusObserver(
    private val activityRef: SoftReference<AppCompatActivity?>?,
    private val binding: OutcomesFullActivityBinding?,
    response: OutcomesPrePayResponse?,
    private val outcomesParam: OutcomesParam?,
) : CompatAabLifeLifecycle() {

    /**
     * NONE mode skips locking; every read here comes from UI callbacks. A null result (activity
     * already collected) is cached like any value and never retried.
     */
    private val viewModel: Lazy<BtnStatusViewModel?> =
        lazy(LazyThreadSafetyMode.NONE) {
            val activity: AppCompatActivity? = activityRef?.get()
            activity?.let { ViewModelProvider(it).get(BtnStatusViewModel::class.java) }
        }

    private fun applyButtonStatus(payBtnStatus: String?) {
        // Only an exact "INIT" picks the quit label; any other status, including an unexpected
        // one, shows the confirm label.
        if (payBtnStatus == "INIT") {
            binding?.btnInfoContainer?.bottomButtons?.bottomButton?.setText(R.string.sure_quit)
        } else {
            binding?.btnInfoContainer?.bottomButtons?.bottomButton?.setText(R.string.pay_result_button_confirm)
        }
    }

    private fun bindCheckedListener(owner: LifecycleOwner) {
        binding?.btnInfoContainer?.recommendCheckBox?.setOnCheckedChangeListener { _, isChecked ->
            val vm = viewModelNullable
            vm?.sendOutcomeResult(
                outcomesParam,
                isChecked,
               AppContext.appContextHolder.appContext.packageName
            )

            // A missing token, channel or country becomes an empty string, so the query still runs
            // rather than being skipped.
            val id: String = outcomesParam?.bizExt?.processToken ?: ""
            val channelId: String = outcomesParam?.channelId ?: ""
            // Checked maps to the OPEN type and unchecked to CLOSE, so the query reflects the
            // state the user just chose.
            val type: String = if (isChecked) FastPayStatus.OPEN.type else FastPayStatus.CLOSE.type
            val countryCode: String = outcomesParam?.bizExt?.countryCode ?: ""
            val result =
                PaySettingsFacade.queryResultData(id, channelId, type, countryCode)

            // Only SUCCESS and ERROR are reported; any other status is ignored.
            result.observe(owner) { resource ->
                when (resource.status) {
                    Status.SUCCESS -> {
                        viewModelNullable?.reportOutcomeWithCode(
                            outcomesParam,
                            isChecked,
                            AppContext.appContextHolder.appContext.packageName,
                            "success"
                        )
                    }
                    // The code joins the resource code and message with a dash: code 500 with
                    // message timeout gives "500-timeout".
                    Status.ERROR -> {
                        viewModelNullable?.reportOutcomeWithCode(
                            outcomesParam,
                            isChecked,
                            AppContext.appContextHolder.appContext.packageName,
                            "${resource.code}-${resource.message}"
                        )
                    }
                    else -> {
                    }
                }
            }
        }
    }

    private val shareViewModel: Lazy<OutcomesShareViewModel?> =
        lazy(LazyThreadSafetyMode.NONE) {
            val activity: AppCompatActivity? = activityRef?.get()
            activity?.let {ViewModelProvider(it).get(OutcomesShareViewModel::class.java)
            }
        }

    /**
     * Both getters force their lazy on first use and return the cached value afterwards.
     */
    private val viewModelNullable: BtnStatusViewModel? get() = viewModel.value

    private val shareViewModelNullable: OutcomesShareViewModel? get() = shareViewModel.value

    private fun setupButtons() {
        binding?.btnInfoContainer?.bottomButtons?.bottomButton?.let { btn ->
            btn.setText(R.string.pay_result_button_confirm)
            // The helper instance is not kept; only its construction on btn is used.
            ButtonHelper(btn, 6)
        }
    }

    private fun observeFastPayResult(owner: LifecycleOwner) {
        shareViewModelNullable?.getShareResult()?.observe(owner) { result: Recommendation? ->
            binding?.btnInfoContainer?.recommendCheckBox?.let {
                // Null or empty text hides the checkbox. Otherwise it is shown, and the outcome is
                // notified again for every non-empty result.
                if (TextUtils.isEmpty(result?.text)) {
                    it.visibility = View.GONE
                } else {
                    it.visibility = View.VISIBLE
                    viewModelNullable?.notifyOutcome(outcomesParam, activityRef?.get()?.packageName)
                }
            }

            // Text and checked state are set even when the box is hidden. A null result gives
            // empty text and unchecked. Changing isChecked here fires the listener from
            // bindCheckedListener, which then sends and queries.
            binding?.btnInfoContainer?.recommendCheckBox?.text =
                Html.fromHtml(result?.text ?: "")
            binding?.btnInfoContainer?.recommendCheckBox?.isChecked = result?.status ?: false
        }
    }

    private fun bindButtons(owner: LifecycleOwner) {
        binding?.btnInfoContainer?.bottomButtons?.bottomButton?.setOnClickListener(
            DebouncedClickListener(500L) {
                shareViewModelNullable?.notifyResult(
                    shareViewModelNullable?.getClickType()?.value,
                    outcomesParam
                )
                viewModelNullable?.closeOutcomes(outcomesParam)
                shareViewModelNullable?.handleClick(outcomesParam, "2")
                activityRef?.get()?.finish()
            }
        )
        // Each click-type update relabels the button. A null value leaves the label unchanged and
        // logs an error.
        shareViewModelNullable?.getClickType()?.observe(owner) { btnStatus: String? ->
            btnStatus?.let { applyButtonStatus(it) } ?: PayLogUtil.logErrorWithTag("BtnStatusObserver", "payBtnStatusLiveData is null")
        }
    }

    /**
     * setupButtons runs first so the click-type observer can replace its default label. The
     * checkbox listener is attached before observeFastPayResult, so checked changes pushed from
     * the shared result also reach it.
     */
    override fun onCreate(owner: LifecycleOwner) {
        super.onCreate(owner)
        setupButtons()
        bindButtons(owner)
        bindCheckedListener(owner)
        observeFastPayResult(owner)
    }
}
