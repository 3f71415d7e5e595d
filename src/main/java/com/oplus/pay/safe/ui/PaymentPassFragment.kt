/*
 * Shows a full-screen secure dialog that collects a numeric payment password through its own
 * on-screen digit keypad and hands each completed code to a PaymentPassCallback. A caller creates
 * the fragment, sets the callback and calls showDialogFragment, which waits 300 ms and then
 * replaces any existing instance with the same tag. Once the view exists, onActivityCreated starts
 * observing the activity-scoped PaymentPassViewModel, whose view content drives the title, tip,
 * confirm button and error text, and records state, passType and lastValue. Back key and toolbar
 * navigation both go through handleBack, and every dismissal goes through the overridden
 * dismissAllowingStateLoss, which hides the soft keyboard first.
 */
package com.oplus.pay.safe.ui

import android.app.UiModeManager
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.EditText
import android.widget.ImageButton
import android.widget.TextView
import androidx.activity.ComponentActivity
import androidx.core.content.ContextCompat
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentTransaction
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.coui.appcompat.button.COUIButton
import com.coui.appcompat.edittext.COUICodeInputView
import com.coui.appcompat.toolbar.COUIToolbar
import com.oplus.pay.R
import com.oplus.pay.basic.AppRuntime
import com.oplus.pay.basic.PayLogUtil
import com.oplus.pay.safe.model.PaymentPassSceneStatus
import com.oplus.pay.safe.model.PaymentPassSetStatus
import com.oplus.pay.safe.model.PaymentPassViewContent
import com.oplus.pay.safe.model.response.SceneType
import com.oplus.pay.safe.usecase.SafeTraceReporter
import com.oplus.pay.safe.viewmodel.PaymentPassViewModel
import app.dialog2.PayDialogs
import app.widget.DebouncedClickListener
import pay.model.PassInfo
import button.ButtonHelper
import kotlin.LazyThreadSafetyMode

class PaymentPassFragment : DialogFragment() {
    private var titleView: TextView? = null
    private var tipView: TextView? = null
    private var toolbar: COUIToolbar? = null
    private var codeInputView: COUICodeInputView? = null
    private var confirmButton: COUIButton? = null
    private var errorTipView: TextView? = null

    private var callback: PaymentPassCallback? = null
    /**
     * Copied from the latest observed view content; it is sent back in every PassInfo and decides
     * whether back needs a confirmation dialog.
     */
    private var state: String? = null
    /**
     * Last code accepted by onSuccess; the confirm button sends it, so it stays null until a code
     * has been completed.
     */
    private var passCode: String? = null

    /**
     * Copied from the latest view content and passed through unchanged in each PassInfo.
     */
    private var lastValue: String? = null

    private var passType: String? = null  //支付密码场景

    /**
     * Guards against reporting the same completed code twice in a row; it is reset to null on
     * START or CONFIRM_PAYMENT_PASS content, on a non-empty error tip and in onDestroy, so the
     * same digits can be submitted again after those events.
     */
    private var lastInput: String? = null
    /**
     * Previous non-empty title, used only to work out titleChanged for the next content update.
     */
    private var lastTitle: String? = null
    /**
     * True when the latest title differs from the previous one; it delays text updates and turns
     * on the slide animations for title and tip.
     */
    private var titleChanged = false

    /**
     * Scoped to the hosting activity, so other screens of that activity share this view model;
     * NONE mode has no locking, so first access must happen on one thread (the main thread here).
     */
    private val viewModelLazy = lazy(LazyThreadSafetyMode.NONE) {
        ViewModelProvider(requireActivity()).get(PaymentPassViewModel::class.java)
    }
    private val inputMethodManagerLazy: Lazy<InputMethodManager?> = lazy {
        AppRuntime.getAppContext().getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager?
    }
    private val inputMethodManager: InputMethodManager?
        get() = inputMethodManagerLazy.value

    private val viewModel: PaymentPassViewModel
        get() = viewModelLazy.value

    /**
     * Only a CONFIRM_PAYMENT_PASS state in the SET_PASS_TYPE scene asks the user before leaving;
     * positive reports "POSITIVE", notifies onDismiss and closes, while negative reports
     * "NEGATIVE" and leaves the dialog open. Every other state closes at once after onDismiss.
     */
    private fun handleBack() {
        if (state == PaymentPassSetStatus.CONFIRM_PAYMENT_PASS.state && passType == PaymentPassSceneStatus.SET_PASS_TYPE.value) {
            activity?.let { act ->
                val title = AppRuntime.getAppContext().getString(R.string.opay_paysub_exit_quick_pay_enable)
                val desc = AppRuntime.getAppContext().getString(R.string.opay_paysub_exit_quick_pay_enable_desc)

                val confirmButton = AppRuntime.getAppContext().getString(R.string.sure_quit)
                val cancelButton = AppRuntime.getAppContext().getString(R.string.cancel)
                showConfirmDialog(act, title, desc, confirmButton, cancelButton, { isPositive ->
                    if (isPositive) {
                        viewModel?.confirmPaymentPass("POSITIVE")
                        callback?.onDismiss()
                        dismissAllowingStateLoss()
                    } else {
                        viewModel?.confirmPaymentPass("NEGATIVE")
                    }
                })
            }
        } else {
            callback?.onDismiss()
            dismissAllowingStateLoss()
        }
    }

    /**
     * A fragment rebuilt from saved state is dismissed straight away, so a restored instance never
     * shows without its callback or view model flow.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NORMAL, R.style.opay_ft_safe_center_FullScreenDialog)
        if (null != savedInstanceState) {
            PayLogUtil.logInfoWithTag(TAG, "")
            dismissAllowingStateLoss()
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        dialog?.window?.apply {
            setWindowAnimations(R.style.opay_ft_pay_subscription_dialog_animation)
        }
        // FLAG_SECURE keeps the window contents out of screenshots and non-secure displays while
        // the password is on screen.
        dialog?.window?.setFlags(
            WindowManager.LayoutParams.FLAG_SECURE,
            WindowManager.LayoutParams.FLAG_SECURE
        )
        return inflater.inflate(R.layout.opay_ft_safe_center_fragment_set_pay_scene_pass, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        titleView = view.findViewById(R.id.opay_safe_center_pass_title)
        tipView = view.findViewById(R.id.opay_safe_center_pass_tip)

        codeInputView = view.findViewById(R.id.pass_input_view)
        // The hidden EditText inside the code view cannot take focus, so the system keyboard never
        // opens for it and digits arrive only through bindKeypad.
        val editText = view.findViewById<EditText>(R.id.code_container_edittext)
        editText?.apply {
            isFocusable = false
            isFocusableInTouchMode = false
        }
        confirmButton = view.findViewById(R.id.opay_safe_center_pass_confirm)
        errorTipView = view.findViewById(R.id.opay_safe_center_pass_error_tip)

        confirmButton?.let { ButtonHelper(it, 6) }
        // The 500 ms debounce stops repeated taps from sending several results; each tap cancels
        // the view model flow and then reports the current state, passCode and lastValue.
        confirmButton?.setOnClickListener(DebouncedClickListener(500L) {
            viewModel?.cancelPaymentPassFlow()
            callback?.onResult(PassInfo(state, passCode, lastValue))
        })
        isCancelable = true
        initToolbar(view)
        bindKeypad(view, editText)
        setupWindow()
        // Acts only on ACTION_UP of the back key and returns true to consume it, so the dialog's
        // default cancel does not also run; payment pass data is cleared before handleBack decides
        // whether to ask first.
        dialog?.setOnKeyListener { _, keyCode, event ->
            if (keyCode == KeyEvent.KEYCODE_BACK && event?.action == KeyEvent.ACTION_UP) {
                viewModel?.clearPaymentPassData()
                handleBack()
                true
            } else {
                false
            }
        }
        // Sent through the application context each time the view is created, after the keypad,
        // toolbar and window are set up.
        val intent = Intent()
        intent.action = "action_execute_transition_animation"
        LocalBroadcastManager.getInstance(AppRuntime.getAppContext()).sendBroadcast(intent)
    }

    fun clearInput() {
        codeInputView?.j()
    }

    /**
     * The show is posted 300 ms later on the activity's decor view; runCatching covers only
     * building the transaction and posting, so an exception inside the delayed showFragmentSafely
     * is not caught here. With a null activity nothing happens.
     */
    fun showDialogFragment(activity: FragmentActivity?) {
        runCatching {
            val fragmentManager = activity?.supportFragmentManager
            val transaction = fragmentManager?.beginTransaction()
            if (activity != null && fragmentManager != null && transaction != null) {
                activity.window?.decorView?.postDelayed({
                    showFragmentSafely(fragmentManager, transaction, this@PaymentPassFragment, activity)
                }, 300)
            }
        }.onFailure { e ->
            PayLogUtil.logErrorWithTag(TAG, "showDialogFragment#${e.message}")
        }
    }

    private fun showFragmentSafely(
        manager: FragmentManager,
        transaction: FragmentTransaction,
        fragment: PaymentPassFragment,
        activity: FragmentActivity
    ) {
        // After onSaveInstanceState or destruction a show would not be allowed, so the attempt is
        // logged, reported and dropped.
        if (manager.isStateSaved || manager.isDestroyed) {
            PayLogUtil.logErrorWithTag(TAG, "isStateSaved  or isDestroyed")
            SafeTraceReporter.reportPassSetSceneException()
            return
        }

        // Any earlier instance under the same tag is removed with the transaction created before
        // the delay, and the show uses a fresh transaction, keeping at most one such dialog
        // attached.
        val existing = manager.findFragmentByTag("PaymentPassFragment")
        if (existing != null) {
            transaction.remove(existing).commitAllowingStateLoss()
        }

        fragment.show(manager.beginTransaction(), "PaymentPassFragment")
        val intent = Intent().apply {
            action = "action_payment_pass_fragment_show"
        }
        LocalBroadcastManager.getInstance(activity).sendBroadcast(intent)
    }


    fun setCallback(callback: PaymentPassCallback?) {
        this.callback = callback
    }

    /**
     * Observing and listening start here, after onViewCreated, because observeViewContent needs
     * viewLifecycleOwner and both need the views found there.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        observeViewContent()
        setInputListener()
    }


    override fun onDestroy() {
        super.onDestroy()
        lastTitle = null
        lastInput = null
    }

    /**
     * Does nothing when the fragment is not attached; otherwise the secure flag is cleared before
     * the dialog is dismissed.
     */
    fun safeDismiss() {
        if (isAdded) {
            dialog?.window?.clearFlags(WindowManager.LayoutParams.FLAG_SECURE)
            dismissAllowingStateLoss()
        }
    }

    private fun setInputListener() {
        codeInputView?.setOnInputListener(object : COUICodeInputView.d_2 {
            // Each new keystroke hides and empties the error tip and disables the confirm button
            // until the code is complete again.
            override fun a() {
                PayLogUtil.logInfoWithTag(TAG, "pass onInput")
                errorTipView?.apply {
                    visibility = View.GONE
                    text = ""
                }
                confirmButton?.isEnabled = false
            }

            // The button is enabled only if view content has made it visible. A completed code
            // equal to lastInput is logged and ignored; otherwise it becomes passCode and is
            // reported at once, so the callback can get a result both here and from the confirm
            // button.
            override fun onSuccess(str: String) {
                PayLogUtil.logInfoWithTag(TAG, "pass input done")
                confirmButton?.let {
                    if (it.visibility == View.VISIBLE) {
                        it.isEnabled = true
                    }
                }
                if (lastInput == str) {
                    PayLogUtil.logErrorWithTag(TAG, "pass input same return")
                    return
                }
                lastInput = str
                passCode = str
                callback?.onResult(PassInfo(state, str, lastValue))
            }
        })
    }

    private fun setupWindow() {
        dialog?.window?.let { window ->
            window.setBackgroundDrawableResource(R.color.opay_lib_ui_bg_window)
            // Without a UiModeManager the function stops after setting the background and applies
            // none of the system bar flags below.
            val isNightMode = isNightMode() ?: return@let
            if (window.decorView is ViewGroup) {
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    //日间模式状态栏字体设置为深色，SYSTEM_UI_FLAG_LIGHT_STATUS_BAR 为SDK23增加
                    val flags = if (isNightMode) {
                        View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR
                    } else {
                        View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
                    }
                    // OR-ing keeps any system UI flags already set on the decor view.
                    window.decorView.systemUiVisibility = window.decorView.systemUiVisibility or flags
                } else {
                    window.decorView.systemUiVisibility = window.decorView.systemUiVisibility or View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR
                }
            }
        }
    }

    // Null when no UiModeManager is available
    private fun isNightMode(): Boolean? {
        val uiModeManager = requireContext().getSystemService(Context.UI_MODE_SERVICE)
        if (uiModeManager is UiModeManager) {
            val currentNightMode = uiModeManager.nightMode
            return currentNightMode == UiModeManager.MODE_NIGHT_YES
        }
        return null
    }

    private fun showConfirmDialog(
        activity: ComponentActivity?,
        title: String,
        msg: String,
        confirm: String,
        cancel: String,
        onResult: ((Boolean) -> Unit)?,
        onShow: (() -> Unit)? = null
    ) {
        // The cancel label goes in before the confirm label as PayDialogs expects; the dialog is
        // not cancelable, so only its two buttons close it, and with a null activity nothing is
        // shown.
        activity?.let { act ->
            PayDialogs.showDialogWithTitleLines(act, title, msg, cancel, confirm) { dialog, which ->
                onConfirmDialogClick(onResult, dialog, which)
            }.apply {
                setOnShowListener { onConfirmDialogShown(onShow, it) }
                setCancelable(false)
            }.show()
        }
    }

    /**
     * Runs ViewAnimator slide-out animations only when the title text changed: slideRightOut on
     * return to START, slideLeftOut when moving to CONFIRM_PAYMENT_PASS; other states and
     * unchanged titles leave the view still.
     */
    private fun updateTitleView(content: PaymentPassViewContent) {
        if (content.state == PaymentPassSetStatus.START.state) {
            titleView?.let {
                if (titleChanged) {
                    ViewAnimator.slideRightOut(it)
                }
            }
        }
        if (content.state == PaymentPassSetStatus.CONFIRM_PAYMENT_PASS.state) {
            titleView?.let {
                if (titleChanged) {
                    ViewAnimator.slideLeftOut(it)
                }
            }
        }
    }

    /**
     * Same rule as updateTitleView for the tip view, using slideRight for START and slideLeft for
     * CONFIRM_PAYMENT_PASS.
     */
    private fun updateTipView(content: PaymentPassViewContent) {
        if (content.state == PaymentPassSetStatus.START.state) {
            tipView?.let {
                if (titleChanged) {
                    ViewAnimator.slideRight(it)
                }
            }
        }
        if (content.state == PaymentPassSetStatus.CONFIRM_PAYMENT_PASS.state) {
            tipView?.let {
                if (titleChanged) {
                    ViewAnimator.slideLeft(it)
                }
            }
        }
    }


    private fun observeViewContent() {
        // Null content is skipped; otherwise the fragment's copies of state, passType and
        // lastValue are overwritten before any view is touched.
        viewModel?.getViewContent()?.observe(viewLifecycleOwner, Observer { content ->
            content ?: return@Observer
            state = content.state
            passType = content.paymentPassType
            lastValue = content.lastValue
            PayLogUtil.logInfoWithTag(TAG, "state:${content.state} ")
            // Entering START or CONFIRM_PAYMENT_PASS resets the dedup guard and calls j() on the
            // code view.
            if (state == PaymentPassSetStatus.START.state || state  == PaymentPassSetStatus.CONFIRM_PAYMENT_PASS.state) {
                lastInput = null
                codeInputView?.j()
            }
            content.titleStr?.takeIf { it.isNotEmpty() }?.let { title ->
                val oldTitle = lastTitle
                // For example, with lastTitle "Set password" and new title "Confirm password" the
                // old text does not contain the new one, so titleChanged is true; the first title,
                // where lastTitle is null, and a repeat of the same title both give false.
                titleChanged = !oldTitle.isNullOrEmpty() && !oldTitle.contains(title)
                lastTitle = title
                if (titleChanged) {
                    // The 217 ms delay lets the slide animation started by updateTitleView run
                    // before the new text is shown; an unchanged title is set at once.
                    titleView?.postDelayed({
                        titleView?.text = content.titleStr
                    }, 217)
                } else {
                    titleView?.text = title
                }

                updateTitleView(content)
            }

            // Desc
            content.descStr?.takeIf { it.isNotEmpty() }?.let { desc ->
                if (titleChanged) {
                    tipView?.postDelayed({
                        tipView?.text = content.descStr
                    }, 217)
                } else {
                    tipView?.text = desc
                }
                updateTipView(content)
            }

            // Confirm button
            content.confirmBtn?.let { showConfirm ->
                confirmButton?.visibility = View.VISIBLE
                confirmButton?.isEnabled = showConfirm
                if (content.state == PaymentPassSetStatus.CONFIRM_PAYMENT_PASS_RESULT.state) {
                    confirmButton?.let { ViewAnimator.fadeIn(it) }
                }
            } ?: run {
                confirmButton?.visibility = View.GONE
            }

            // Error tips
            content.errorTips?.let { errTip ->
                if (errTip.isNotEmpty()) {
                    errorTipView?.apply {
                        alpha = 0f
                        visibility = View.VISIBLE
                        text = errTip
                        ViewAnimator.shake(this)
                    }
                    lastInput = null
                    codeInputView?.j()
                }
            } ?: run {
                errorTipView?.text = ""
                errorTipView?.visibility = View.GONE
            }
        })
    }

    private fun initToolbar(view: View?) {
        toolbar = view?.findViewById(R.id.opay_libui_toolbar)
        toolbar?.let {
            handleWithCOUIToolbar(it)
        }
    }

    private fun handleWithCOUIToolbar(toolbar: COUIToolbar) {
        toolbar.run {
            setIsTitleCenterStyle(false)
            navigationIcon = ContextCompat.getDrawable(context, R.drawable.opay_ft_safe_center_iconback)
            setNavigationOnClickListener(DebouncedClickListener(500L) {
                viewModel?.clearPaymentPassScene(SceneType.QUICK_PAY_SET_SCENE.value)
                handleBack()
            })
            // Posted so the margin change runs after the toolbar has built its child views.
            post { adjustBackButtonMargin(toolbar) }
        }
    }

    /**
     * Pulls the back view up and toward the start by 15 dp; at density 3.0 that is (−15 ×
     * 3.0).toInt() = −45 px. If no such view is found or its params are not margin params, the
     * layout is left unchanged.
     */
    private fun adjustBackButtonMargin(toolbar: COUIToolbar) {
        val backViewId = toolbar.resources.getIdentifier(
            "coui_toolbar_back_view",
            "",
            toolbar.context.packageName
        )
        val backView = toolbar.findViewById<View>(backViewId) ?: return
        val layoutParams = backView.layoutParams as? ViewGroup.MarginLayoutParams ?: return
        val marginValueDp = -15
        val marginValuePx = (marginValueDp * toolbar.context.resources.displayMetrics.density).toInt()
        layoutParams.topMargin = marginValuePx
        layoutParams.marginStart = marginValuePx
        backView.layoutParams = layoutParams
    }

    /**
     * Replaces the whole EditText text with the single tapped digit rather than appending to it.
     */
    private fun setEditText(tempPassView: EditText, value: String) {
        tempPassView.setText(value)
    }

    /**
     * A delete key event is sent only when the code view's phoneCode is non-empty; with no digits
     * entered nothing is dispatched.
     */
    private fun deleteLastDigit(tempPassView: EditText) {
        val existingPassword = codeInputView?.phoneCode.orEmpty()
        if (existingPassword.isNotEmpty()) {
            tempPassView.dispatchKeyEvent(
                KeyEvent(
                    KeyEvent.ACTION_DOWN,
                    KeyEvent.KEYCODE_DEL
                )
            )
        }
    }

    /**
     * Each of the ten digit buttons writes its digit into the hidden EditText, and buttonX
     * deletes; findViewById is not null-checked, so the layout must contain every one of these
     * ids.
     */
    private fun bindKeypad(view: View, tempPassView: EditText) {
        val digitBindings = mapOf(
            R.id.button0 to "0",
            R.id.button1 to "1",
            R.id.button2 to "2",
            R.id.button3 to "3",
            R.id.button4 to "4",
            R.id.button5 to "5",
            R.id.button6 to "6",
            R.id.button7 to "7",
            R.id.button8 to "8",
            R.id.button9 to "9"
        )

        digitBindings.forEach { (id, value) ->
            val btn = view.findViewById<Button>(id)
            btn.setOnClickListener {
                onKeypadDigitClicked(tempPassView, value)
            }
        }

        view.findViewById<ImageButton>(R.id.buttonX).setOnClickListener {
            onDeleteClicked(tempPassView)
        }
    }

    /**
     * Any exception from the input method manager is logged instead of thrown, so a dismissal
     * still goes ahead.
     */
    private fun hideKeyboard() {
        runCatching {
            inputMethodManager?.hideSoftInputFromWindow(codeInputView?.windowToken, 0)
        }.onFailure { throwable ->
            PayLogUtil.logErrorWithTag(TAG, throwable.message.toString())
        }
    }

    /**
     * Every dismissal in this class, from handleBack, onCreate and safeDismiss, passes through
     * here, so the keyboard is hidden before the dialog goes.
     */
    override fun dismissAllowingStateLoss() {
        hideKeyboard()
        super.dismissAllowingStateLoss()
    }

    companion object {
        private const val TAG = "PaymentPassFragment"
    }

    /**
     * 设置输入框内容
     */
    private fun onKeypadDigitClicked(tempPassView: EditText, value: String) {
        setEditText(tempPassView, value)
    }

    /**
     * 删除输入
     */
    private fun onDeleteClicked(tempPassView: EditText) {
        deleteLastDigit(tempPassView)
    }

    /**
     * 确认弹窗点击
     */
    private fun onConfirmDialogClick(
        onResult: ((Boolean) -> Unit)?,
        dialog: DialogInterface?,
        which: Int
    ) {
        PayLogUtil.logDebugWithTag(TAG, "which=$which")
        // Button values other than positive and negative are ignored, and the dialog stays open
        // for them.
        when (which) {
            DialogInterface.BUTTON_POSITIVE -> {
                onResult?.invoke(true)
                dialog?.dismiss()
            }
            DialogInterface.BUTTON_NEGATIVE -> {
                onResult?.invoke(false)
                dialog?.dismiss()
            }
        }
    }

    /**
     * 弹窗显示
     */
    private fun onConfirmDialogShown(onShow: (() -> Unit)?, dialog: DialogInterface?) {
        PayLogUtil.logInfoWithTag(TAG, "show setOnShowListener")
        onShow?.invoke()
    }
}
