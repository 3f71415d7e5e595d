/*
 * Shows a payment-password fragment inside a panel whose parent dialog fragment is an e_2, and
 * closes that panel again. showFragment builds a new e_2, calls t0 with this container, removes
 * any earlier fragment tagged "PaySceneFragmentContainer" and shows the new one. initView then
 * puts PayScenePaymentPassFragment into the content area, sets up the toolbar, and makes the
 * dialog window secure and non-cancelable. The toolbar's cancel and fingerprint actions call the
 * callback kept on the child fragment before they close the panel.
 */
package com.oplus.pay.safe.ui

import android.app.Activity
import android.os.Bundle
import android.view.View
import android.view.WindowManager
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentTransaction
import androidx.fragment.app.viewModels
import app.analytics.SafeCenterEventMaps
import com.coui.appcompat.panel.COUIPanelFragment
import com.coui.appcompat.panel.d_2
import com.coui.appcompat.panel.e_2
import com.oplus.pay.R
import com.oplus.pay.basic.AppContext
import com.oplus.pay.basic.PayLogUtil
import com.oplus.pay.safe.model.response.SceneType
import com.oplus.pay.safe.usecase.SafeTraceReporter
import com.oplus.pay.safe.viewmodel.PasskeyViewModel
import com.platform.usercenter.trace.rumtime.AutoTrace
import ui.util.updatePanelState

/**
 * @className: PaySceneFragmentContainer
 * @packageName: com.oplus.pay.safe.ui
 * @description: 承载 PayScenePaymentPassFragment
 */
class PaySceneFragmentContainer : COUIPanelFragment() {
    /**
     * Created on first access, so setCallback can run before initView; the same instance is later
     * placed in the panel and keeps that callback.
     */
    private val paymentPassFragment by lazy(LazyThreadSafetyMode.NONE) { PayScenePaymentPassFragment() }
    private val passkeyViewModel by viewModels<PasskeyViewModel>()

    /**
     * Read from the child on every access, so it reflects the latest setCallback and is null when
     * none was set.
     */
    private val dismissCallback: PaymentPassCallback?
        get() = paymentPassFragment.callback

    /**
     * Does nothing unless the parent is an e_2.
     */
    private fun cancelPanel() {
        (parentFragment as? e_2)?.dismiss()
    }

    /**
     * 将支付密码页面放入面板
     */
    override fun initView(rootView: View) {
        val contentResId = getContentResId()
        // replace rather than add, so running this again swaps in the same instance instead of
        // stacking it; commitAllowingStateLoss avoids throwing after state has been saved.
        childFragmentManager.beginTransaction()
            .replace(contentResId, paymentPassFragment)
            .commitAllowingStateLoss()
        hideDragView()
        initToolbar()

        (parentFragment as? e_2)?.let {
            val dialog = it.dialog
            // FLAG_SECURE keeps the password screen out of screenshots and non-secure displays.
            dialog?.window?.setFlags(
                WindowManager.LayoutParams.FLAG_SECURE,
                WindowManager.LayoutParams.FLAG_SECURE
            )
            // Touching outside or pressing back cannot close the dialog, so it closes only through
            // the toolbar actions or safeDismiss.
            dialog?.setCanceledOnTouchOutside(false)
            dialog?.setCancelable(false)
        }

        (parentFragment as? e_2)?.r0(false)
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // 从保存的状态重建时直接关闭面板
        if (savedInstanceState != null) {
            PayLogUtil.logInfoWithTag("PaySceneFragmentContainer", "#safeDismiss")
            // safeDismiss acts only when this fragment is added and its parent is an e_2.
            safeDismiss()
        }
    }

    private fun initToolbar() {
        // If there is no toolbar, neither the cancel item nor the fingerprint item is wired up.
        getToolbar()?.run {
            visibility = View.VISIBLE
            title = getString(R.string.opay_paysub_input_quick_pay_password)
            setIsTitleCenterStyle(true)
            inflateMenu(R.menu.opay_safe_center_menu_panel)
            // Order on cancel: the trace event is uploaded, then the callback's onDismiss runs,
            // and only then the panel is closed.
            menu.findItem(R.id.menu_panel_cancel).setOnMenuItemClickListener {
                eventIdPasswordPageNavigationCancel(SceneType.QUICK_PAY_SCENE.value)
                dismissCallback?.onDismiss()
                cancelPanel()
                true
            }
            // A missing argument, as when the fragment is not built through create, reads as
            // false.
            val fingerPayValidate = arguments?.getBoolean(KEY_SUPPORT_FINGER_PAY) ?: false
            // Until this result arrives, the fingerprint item keeps the state it was inflated with
            // from the menu resource.
            passkeyViewModel.fetchFingerStatus(AppContext.getAppContext()) { _, supportSwitchPassPay, _, _ ->
                val fingerPaymentMenuItem = menu.findItem(R.id.menu_panel_fingerprint_payment)
                PayLogUtil.logInfoWithTag("PaySceneFragmentContainer", "fingerPayValidate:$fingerPayValidate supportSwitchPassPay:$supportSwitchPassPay")

                // Both checks must hold. For example, fingerPayValidate true with
                // supportSwitchPassPay null leaves the item disabled with an empty title.
                fingerPaymentMenuItem.isEnabled = fingerPayValidate && supportSwitchPassPay == true
                fingerPaymentMenuItem.title =
                    if (fingerPayValidate && supportSwitchPassPay == true) AppContext.getAppContext()
                        .getString(R.string.opay_paysub_fingerprint_payment) else ""
                // onSwitchFingerPay runs first, then the panel closes 150 ms later on the decor view. With
                // no activity the panel is not closed here.
                fingerPaymentMenuItem.setOnMenuItemClickListener {
                    dismissCallback?.onSwitchFingerPay()

                    SafeTraceReporter.reportPasswordPageNavigationFingerPay(SceneType.QUICK_PAY_SCENE.value)
                    activity?.let {
                        it.window.decorView.postDelayed(
                            {
                                cancelPanel()
                            },
                            150
                        )
                    }
                    true
                }
            }
        }
    }

    // 移除已存在的同标签面板
    private fun checkIfShowRemove(activity: FragmentActivity?) {
        // Errors while removing the old fragment are logged instead of thrown.
        runCatching {
            val supportFragmentManager: FragmentManager? = activity?.supportFragmentManager
            val transaction: FragmentTransaction? = supportFragmentManager?.beginTransaction()
            // The tag matches the one used by show in showFragment, so a panel left over from an
            // earlier call is removed first.
            supportFragmentManager?.findFragmentByTag("PaySceneFragmentContainer")?.also {
                transaction?.remove(it)?.commitAllowingStateLoss()
            }
        }.exceptionOrNull()?.let {
            PayLogUtil.logErrorWithTag("PaySceneFragmentContainer", "showDialogFragment#" + it.message)
        }
    }

    private fun eventIdPasswordPageNavigationCancel(trigDomain: String) {
        AutoTrace.get().upload(SafeCenterEventMaps.passwordPageNavigationCancelEvent(trigDomain))
    }

    override fun onShow(shown: Boolean?) {
        super.onShow(shown)
        (parentFragment as? e_2)?.dialog?.let {
            // Applies only when the dialog is a d_2; requireActivity throws if the fragment is
            // detached.
            if (it is d_2) {
                it.Z2(ContextCompat.getColor(requireActivity(), R.color.coui_color_background_elevatedWithCard))
            }
        }
    }

    /**
     * Clears FLAG_SECURE before dismissing, and dismisses allowing state loss so it also works
     * after state has been saved.
     */
    fun safeDismiss() {
        if (isAdded) {
            (parentFragment as? e_2)?.let {
                it.dialog?.window?.clearFlags(WindowManager.LayoutParams.FLAG_SECURE)
                it.dismissAllowingStateLoss()
            }
        }
    }

    fun setCallback(callback: PaymentPassCallback?) {
        paymentPassFragment.callback = callback
    }

    /**
     * 显示当前Fragment界面
     */
    fun showFragment(activity: Activity) {
        // Builds a new e_2 on each call; the old one is removed through checkIfShowRemove.
        e_2().apply {
            t0(this@PaySceneFragmentContainer)
            s0(false)
            updatePanelState()
            // For any Activity that is not a FragmentActivity, nothing is shown and nothing is
            // logged.
            if (activity is FragmentActivity) {
                checkIfShowRemove(activity)
                // Showing after the state is saved or the manager is destroyed is not allowed, so
                // the failure is logged and reported, and the activity is finished instead.
                if (!activity.supportFragmentManager.isStateSaved && !activity.supportFragmentManager.isDestroyed) {
                    show(activity.supportFragmentManager, "PaySceneFragmentContainer")
                } else {
                    PayLogUtil.logErrorWithTag("PaySceneFragmentContainer", "isStateSaved  or isDestroyed")
                    SafeTraceReporter.reportPassPaySceneException()
                    activity.finish()
                }
            }
        }
    }

    companion object {
        private const val KEY_SUPPORT_FINGER_PAY = "key_support_finger_pay"

        fun create(supportFingerPay: Boolean?): PaySceneFragmentContainer {
            val paySceneFragmentContainer = PaySceneFragmentContainer()
            paySceneFragmentContainer.arguments = Bundle().apply {
                // A null value is stored as false.
                putBoolean(KEY_SUPPORT_FINGER_PAY, supportFingerPay ?: false)
            }
            return paySceneFragmentContainer
        }
    }
}
