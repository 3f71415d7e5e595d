/*
 * Runs a full-screen screen for turning off quick pay: it inflates the layout, reads its settings
 * extra from navigation arguments, and wires the toolbar back arrow, the continue button and
 * system back to navigate up. The confirm button records a tracking event and opens a
 * non-cancelable alert; its positive button calls the lifecycle-registered observer's
 * closeQuickPay with the token, country code, a QuickPaySubscriptionExtra and a JSON SafeParam. A
 * successful callback broadcasts the unbind action locally, sets RESULT_OK and finishes the host
 * activity; a failure shows an error toast. The extra is captured in onViewCreated before the
 * buttons are bound, and the observer is created lazily from the host activity.
 */
package com.oplus.pay.subscription.ui.setting

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.OnBackPressedCallback
import androidx.core.content.ContextCompat
import androidx.fragment.app.viewModels
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.navigation.fragment.findNavController
import com.coui.appcompat.button.COUIButton
import com.coui.appcompat.dialog.COUIAlertDialogBuilder
import com.coui.appcompat.toolbar.COUIToolbar
import com.oplus.pay.R
import com.oplus.pay.basic.PayLogUtil
import com.oplus.pay.basic.util.device.DeviceInfoHelper
import com.oplus.pay.safe.model.request.SafeParam
import com.oplus.pay.safe.model.response.SceneType
import com.oplus.pay.subscription.model.QuickPaySettingSubscriptionExtra
import com.oplus.pay.subscription.model.QuickPaySubscriptionExtra
import com.oplus.pay.subscription.ui.setting.observer.SettingQuickPayObserver
import com.oplus.pay.subscription.usecase.PayTypeListViewUseCase
import com.oplus.pay.subscription.viewmodel.SettingQuickPayViewModel
import com.oplus.pay.ui.util.UiHelper
import com.platform.usercenter.trace.rumtime.AutoTrace
import app.analytics.PayEventParams
import json.GsonHolder as JsonSerializer
import payment.PayErrorCodes
import app.widget.DebouncedClickListener
import app.widget.ErrorMessageHelper
import button.ButtonHelper
import java.lang.ref.SoftReference

/**
 * @Desc 快连关闭界面
 */
class QuickPayCloseDialogFragment : QuickPayFullScreenDialogFragment() {

    companion object {
        private const val TAG = "QuickPayCloseDialogFragment"
    }

    /**
     * Obtained through the viewModels delegate, so it is scoped to this fragment and shared with
     * the observer built below.
     */
    private val viewModel by viewModels<SettingQuickPayViewModel>()
    /**
     * Lazy runs its block once, so if the activity is detached on first access the cached value
     * stays null and every observer?. call below does nothing.
     */
    private val observer by lazy {
        activity?.let {
            SettingQuickPayObserver(
                SoftReference(it),
                viewModel
            )
        }
    }

    /**
     * Filled in onViewCreated from the navigation arguments; stays null when the fragment has no
     * arguments, which makes the confirm button skip the dialog.
     */
    private var subscriptionExtra: QuickPaySettingSubscriptionExtra? = null

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Adding the observer to this fragment's lifecycle lets it follow the fragment's lifecycle
        // events alongside the view model it wraps.
        observer?.let {
            lifecycle.addObserver(it)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // The window animation is set on the dialog window before the view is inflated; with no
        // dialog or window this step is skipped.
        dialog?.window?.let {
            it.setWindowAnimations(R.style.opay_ft_pay_subscription_dialog_animation)
        }
        return inflater.inflate(
            R.layout.opay_ft_pay_subscription_activity_close_quick_pay,
            container,
            false
        )
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Reads the generated navigation args class; only the extraQuickPaySettingParams field is
        // kept.
        arguments?.let {
            subscriptionExtra =
                QuickPayCloseDialogFragmentArgs.fromBundle(it).extraQuickPaySettingParams
        }

        initViews(view)
        // The extra is passed in rather than read later, so the click handler uses the value
        // captured here.
        bindConfirmButton(subscriptionExtra, view)
    }

    private fun initViews(view: View?) {
        view?.apply {
            val continuePayButton = findViewById<COUIButton>(R.id.opay_paysub_continue_use)
            ButtonHelper(continuePayButton, 6)

            val toolbar = findViewById<COUIToolbar>(R.id.opay_libui_toolbar)
            // Title and menu are cleared and a back arrow set, so the toolbar only offers
            // navigation up.
            toolbar?.let {
                toolbar.title = ""
                toolbar.isTitleCenterStyle = false
                toolbar.menu.clear()
                val icon = ContextCompat.getDrawable(toolbar.context, R.drawable.coui_back_arrow)
                toolbar.navigationIcon = icon
                toolbar.setNavigationOnClickListener(
                    DebouncedClickListener(
                        debouncePeriod = 500L,
                        doClick = {
                            findNavController().navigateUp()
                        }
                    )
                )
            }

            continuePayButton?.setOnClickListener(
                DebouncedClickListener(
                    debouncePeriod = 500L,
                    doClick = {
                        findNavController().navigateUp()
                    }
                )
            )
        }

        // Registered with this fragment as lifecycle owner, so the callback is active only while
        // the fragment is started and is dropped when it is destroyed; enabled from the start, it
        // routes every back press to navigateUp.
        requireActivity().onBackPressedDispatcher.addCallback(
            this,
            object : OnBackPressedCallback(true) {
                override fun handleOnBackPressed() {
                    findNavController().navigateUp()
                }
            }
        )
    }

    private fun bindConfirmButton(subscriptionExtra: QuickPaySettingSubscriptionExtra?, view: View?) {
        val confirmCloseQuickPayBtn = view?.findViewById<COUIButton>(R.id.confirm_close)?.also {
            ButtonHelper(it, 5)
        }
        // Uses a 1500 debounce period, three times the 500 used by the navigation buttons.
        confirmCloseQuickPayBtn?.setOnClickListener(
            DebouncedClickListener(
                debouncePeriod = 1500L,
                doClick = {
                    subscriptionExtra?.bizExt?.let {
                        // The dialog is shown only when bizExt is present, but the page_close
                        // event below is always sent, with empty strings for missing package name
                        // or token.
                        showCloseDialog(
                            subscriptionExtra,
                            QuickPaySubscriptionExtra(it, subscriptionExtra.token, subscriptionExtra.kbPartnerCode)
                        )
                    }

                    trackEvent(
                        subscriptionExtra?.bizExt?.pkgNameByBusiness ?: "",
                        subscriptionExtra?.token ?: "",
                        "page_close"
                    )
                }
            )
        )
    }

    private fun showCloseDialog(
        bankCardItem: QuickPaySettingSubscriptionExtra?,
        quickPaySubscriptionExtra: QuickPaySubscriptionExtra
    ) {
        // One listener serves both buttons and branches on which; the negative branch only
        // dismisses.
        val listener = DialogInterface.OnClickListener { dialog, which ->
            PayLogUtil.logDebugWithTag(TAG, "which=$which")
            when (which) {
                DialogInterface.BUTTON_NEGATIVE -> {
                    dialog?.dismiss()
                    PayLogUtil.logDebugWithTag(TAG, "BUTTON_NEGATIVE")
                }
                DialogInterface.BUTTON_POSITIVE -> {
                    dialog?.dismiss()
                    trackEvent(
                        bankCardItem?.bizExt?.pkgNameByBusiness ?: "",
                        bankCardItem?.token ?: "",
                        "dialog_close"
                    )
                    PayLogUtil.logDebugWithTag(TAG, "BUTTON_POSITIVE")
                    // Missing token or country code are sent as empty strings; the SafeParam
                    // carries the close-quick-pay scene value plus device id and ouid, serialized
                    // to JSON.
                    observer?.apply {
                        closeQuickPay(viewLifecycleOwner, requireActivity(), bankCardItem?.token
                            ?: "", bankCardItem?.bizExt?.countryCode
                            ?: "", quickPaySubscriptionExtra, JsonSerializer.toJson(
                            SafeParam(
                                SceneType.QUICK_PAY_CLOSE_SCENE.value,
                                DeviceInfoHelper.getDeviceId(),
                                DeviceInfoHelper.getOuid()
                            )
                        )) { isSuccess, code, msg ->
                            if (isSuccess == true) {
                                // The unbind broadcast is sent before the result is set and the
                                // activity finishes.
                                closeAfterUnbind(requireActivity())
                                requireActivity().setResult(Activity.RESULT_OK)
                                requireActivity().finish()
                            } else {
                                // A failure with an empty or null code or message shows nothing.
                                if (!code.isNullOrEmpty() && !msg.isNullOrEmpty()) {
                                    ErrorMessageHelper.showErrorToast(
                                        code,
                                        msg,
                                        PayErrorCodes.getCodes()
                                    )
                                }
                            }
                        }
                    }
                }
            }
        }

        val builder = COUIAlertDialogBuilder(
            requireContext(),
            UiHelper.getDialogStyle(
                requireContext(),
                false
            )
        )
        builder.setTitle(R.string.opay_paysub_closequick_pay)
            .setMessage(R.string.opay_paysub_closequick_pay_desc_e)
            .setNegativeButton(R.string.cancel, listener)
            .setPositiveButton(R.string.opay_paysub_close_confirm, listener)
            .setCancelable(false)
            .create()
        builder.show()
    }

    /**
     * Calls traceCancelAll, then sends the unbind action through LocalBroadcastManager on the
     * application context, so only receivers registered in this app process get it.
     */
    private fun closeAfterUnbind(context: Activity) {
        PayTypeListViewUseCase.traceCancelAll()
        val local = context.applicationContext
        LocalBroadcastManager.getInstance(local).sendBroadcast(Intent().apply {
            action = "com.oplus.pay.action.unbindBank"
        })
    }

    /**
     * Each call uploads one event built from package, token and event id; this screen uses
     * page_close for the confirm button and dialog_close for the positive dialog button.
     */
    private fun trackEvent(pkg: String, token: String, eventId: String) {
        AutoTrace.get().upload(
            PayEventParams.quickSetCloseClick(pkg, token, eventId)
        )
    }
}
