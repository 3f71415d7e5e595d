/*
 * Shows a full-screen dialog with two rows: change the quick-pay password, or reset a forgotten
 * one. `onViewCreated` reads the navigation arguments into `subscriptionExtra` and only then wires
 * the views, so the click handlers see the parsed extra. Each row click hands the tokens and codes
 * to the lifecycle-bound observer to start its flow, then asks the fragment-scoped view model to
 * verify or reset the same token. Dismissing the dialog sets the loading flag on the view model
 * shared with the host activity.
 */
package com.oplus.pay.subscription.ui.setting

import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.core.content.ContextCompat
import androidx.fragment.app.createViewModelLazy
import com.coui.appcompat.toolbar.COUIToolbar
import com.oplus.pay.R
import com.oplus.pay.subscription.model.QuickPaySettingSubscriptionExtra
import com.oplus.pay.subscription.model.QuickPaySubscriptionExtra
import com.oplus.pay.subscription.ui.setting.observer.SettingQuickPayObserver
import com.oplus.pay.subscription.viewmodel.QuickPaySettingViewModel
import com.oplus.pay.subscription.viewmodel.SettingQuickPayViewModel
import app.widget.DebouncedClickListener
import java.lang.ref.SoftReference

class QuickPaySettingPassDialogFragment : QuickPayFullScreenDialogFragment() {

    /**
     * Null until `onViewCreated` parses the arguments. If there are no arguments it stays null,
     * and both row clicks then do nothing because they require `bizExt`.
     */
    private var subscriptionExtra: QuickPaySettingSubscriptionExtra? = null
    /**
     * Scoped to this fragment's own store. This is the instance handed to the observer and later
     * called for `verifyToken` and `resetToken`.
     */
    private val viewModel: Lazy<SettingQuickPayViewModel> =
        createViewModelLazy(SettingQuickPayViewModel::class, { viewModelStore })
    /**
     * Scoped to the activity, not this fragment, so the host sees the same instance and its
     * loading flag.
     */
    private val activityViewModel: Lazy<QuickPaySettingViewModel> =
        createViewModelLazy(QuickPaySettingViewModel::class, {
            requireActivity().viewModelStore
        }, factoryProducer = {
            requireActivity().defaultViewModelProviderFactory
        })

    /**
     * Built on first access and cached by `lazy`. If no activity is attached at that moment, the
     * cached value is null and every later `getObserver()` call skips its work. The activity is
     * held only through a `SoftReference`.
     */
    private val observer: Lazy<SettingQuickPayObserver?> = lazy {
        activity?.let {
            SettingQuickPayObserver(
                SoftReference(it),
                getViewModel()
            )
        }
    }

    private fun getViewModel() = viewModel.value

    private fun getActivityViewModel() = activityViewModel.value

    private fun getObserver() = observer.value

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        arguments?.let {
            subscriptionExtra =
                QuickPaySettingPassDialogFragmentArgs.fromBundle(it).extraQuickPaySettingParams
        }
        initViews(view)
    }

    /**
     * Adds the observer to the fragment's own lifecycle, not the view lifecycle. This makes it
     * receive the fragment's lifecycle events.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        getObserver()?.let {
            lifecycle.addObserver(it)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Runs before inflation, so the animation is set before the dialog window shows. When
        // there is no dialog, this is skipped.
        dialog?.window?.setWindowAnimations(R.style.opay_ft_pay_subscription_dialog_animation)
        return inflater.inflate(
            R.layout.opay_ft_pay_subscription_activity_quick_pay_password,
            container,
            false
        )
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        // Writes to the activity-scoped instance, so the change is visible to the activity and to
        // any other holder of that view model after this dialog closes.
        getActivityViewModel().loading.value = true
    }

    private fun initViews(view: View?) {
        view?.apply {
            initToolbar(this)
            val updateLayout = findViewById<LinearLayout>(R.id.update_password_layout)
            val resetLayout = findViewById<LinearLayout>(R.id.forget_password_layout)
            // Clicks within 2000 ms are ignored. Missing fields are passed as empty strings.
            // `verifyToken` runs after `startModifyPaymentPass` returns, with the same token.
            updateLayout?.setOnClickListener(DebouncedClickListener(2000L) { _ ->
                subscriptionExtra?.bizExt?.let { biz ->
                    getObserver()?.startModifyPaymentPass(
                        viewLifecycleOwner, requireActivity(),
                        subscriptionExtra?.bizExt?.processToken ?: "",
                        subscriptionExtra?.token ?: "",
                        subscriptionExtra?.bizExt?.countryCode ?: "",
                        subscriptionExtra?.bizExt?.pkgNameByBusiness ?: "",
                        QuickPaySubscriptionExtra(biz,subscriptionExtra?.token,subscriptionExtra?.kbPartnerCode)
                    )
                    getViewModel().verifyToken(subscriptionExtra?.token ?: "")
                }

            })
            // Same shape as the update row, but starts the reset flow and then calls `resetToken`,
            // again with a 2000 ms debounce.
            resetLayout?.setOnClickListener(DebouncedClickListener(2000L) { _ ->
                subscriptionExtra?.bizExt?.let { biz ->

                    getObserver()?.startResetPaymentPass(
                        viewLifecycleOwner, requireActivity(),
                        subscriptionExtra?.bizExt?.processToken ?: "",
                        subscriptionExtra?.token ?: "",
                        subscriptionExtra?.bizExt?.countryCode ?: "",
                        subscriptionExtra?.bizExt?.pkgNameByBusiness ?: "",
                        QuickPaySubscriptionExtra(biz,subscriptionExtra?.token,subscriptionExtra?.kbPartnerCode)
                    )

                    getViewModel().resetToken(subscriptionExtra?.token ?: "")
                }
            })
        }
    }


    private fun initToolbar(view: View) {
        view.findViewById<COUIToolbar>(R.id.opay_libui_toolbar)?.apply {
            title = context.getString(R.string.opay_paysub_quick_pay_password)
            setIsTitleCenterStyle(false)
            menu.clear()
            navigationIcon =
                ContextCompat.getDrawable(context, R.drawable.coui_back_arrow)
            // The back arrow dismisses with `dismissAllowingStateLoss`, so closing after state has
            // been saved does not throw. Taps within 500 ms are ignored.
            setNavigationOnClickListener(DebouncedClickListener(500L) { _ ->
                dismissAllowingStateLoss()
            })
        }
    }
}
