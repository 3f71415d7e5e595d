/*
 * Shows a screen where the user types a payment password on an on-screen digit keypad, and reports
 * each entry to a callback looked up by the activity id passed in the launch intent. start packs
 * the extras and launches through a result launcher. onCreate reads the extras, wires the views,
 * keypad and view-model observers, then registers a local broadcast receiver whose three actions
 * end in the process token, so only broadcasts for this flow reach it. The view model's
 * paymentPassViewContent drives the state, title, tip, confirm button and error tip. onDestroy
 * unregisters the callback and the receiver.
 */
package com.oplus.pay.safe.ui

import android.app.Activity
import android.app.UiModeManager
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.IntentFilter
import android.os.Build
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.EditText
import android.widget.ImageButton
import android.widget.TextView

import androidx.activity.ComponentActivity
import androidx.activity.result.ActivityResultLauncher
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.localbroadcastmanager.content.LocalBroadcastManager

import com.coui.appcompat.button.COUIButton
import com.coui.appcompat.edittext.COUICodeInputView
import com.coui.appcompat.toolbar.COUIToolbar
import com.oplus.pay.basic.AppContext
import com.oplus.pay.basic.PayLogUtil
import com.oplus.pay.safe.model.PaymentPassSceneStatus
import com.oplus.pay.safe.model.PaymentPassSetStatus
import com.oplus.pay.safe.model.PaymentPassViewContent
import com.oplus.pay.safe.model.response.SceneType
import com.oplus.pay.safe.view.DialogView
import com.oplus.pay.safe.viewmodel.PreBackPaymentPassViewModel
import com.oplus.pay.ui.BaseActivity
import com.oplus.pay.R
import pay.model.PassInfo
import button.ButtonHelper
import app.widget.DebouncedClickListener
import app.dialog2.PayDialogs
import kotlin.LazyThreadSafetyMode
import kotlin.collections.mapOf

class PreBackPaymentPassActivity : BaseActivity() {
    private var titleView: TextView? = null
    private var tipView: TextView? = null
    private var toolbar: COUIToolbar? = null
    private var passInputView: COUICodeInputView? = null
    private var confirmButton: COUIButton? = null
    private var errorTipView: TextView? = null
    /**
     * Key into PaymentPassCallbackMapper; 0 is the default when no id was passed, and onDestroy
     * skips unregistering in that case.
     */
    private var activityId: Int = 0
    private var callback: PaymentPassCallback? = null
    /**
     * state, inputCode and lastValue are the three values packed into every PassInfo sent to the
     * callback; state and lastValue come from the latest view content, inputCode from the last
     * accepted code.
     */
    private var state: String? = null
    private var inputCode: String? = null
    private var lastValue: String? = null
    private var paymentPassType: String? = null
    /**
     * Guards against sending the same code twice; it is reset to null when the content moves to
     * START or CONFIRM_PAYMENT_PASS or shows a non-empty error, so the same digits can be sent
     * again after that.
     */
    private var lastInputCode: String? = null
    private var lastTitle: String? = null
    /**
     * True only when a non-empty title replaces a different non-empty one; it delays the title and
     * tip text swaps and gates all four slide animations.
     */
    private var titleChanged: Boolean = false
    /**
     * Read from the intent and used as the suffix of the receiver's actions; it stays null when
     * handleIntent is skipped for a restored instance.
     */
    private var processToken: String? = null
    private var viewDataReceiver: ViewDataReceiver? = null

    /**
     * Created on first use with no locking; every access shown here comes from lifecycle, click or
     * observer callbacks on the main thread.
     */
    private val viewModelLazy = lazy<PreBackPaymentPassViewModel?>(LazyThreadSafetyMode.NONE) {
        ViewModelProvider(this).get(PreBackPaymentPassViewModel::class.java)
    }
    /**
     * Looked up from the application context once and then cached; read through the delegated
     * property inputMethodManager.
     */
    private val inputMethodManagerLazy = lazy {
        AppContext.requiredContext.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager?
    }

    private fun getViewModel(): PreBackPaymentPassViewModel? = viewModelLazy.value

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // A restored instance is finished at once, but onCreate still runs to the end; only
        // handleIntent is skipped below in that case.
        if (savedInstanceState != null) {
            finish()
        }
        window?.apply {
            setWindowAnimations(R.style.opay_ft_pay_subscription_dialog_animation)
            // FLAG_SECURE keeps the password screen out of screenshots and non-secure displays.
            setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE)
        }
        setContentView(R.layout.opay_ft_safe_center_fragment_set_pay_scene_pass)

        activityId = intent.getIntExtra("extra_activity_id", 0)
        PayLogUtil.logInfoWithTag(
            TAG,
            "Activity created with ID: $activityId"
        )
        // May be null when nothing is registered for this id; every later use of callback is
        // null-safe.
        callback = PaymentPassCallbackMapper.getCallback(activityId)
        PayLogUtil.logInfoWithTag(
            TAG, "Retrieved callback from mapper: ${callback != null}"
        )

        if (savedInstanceState == null) {
            handleIntent()
        }
        initViews()
        initObservers()
        setupWindow()

        // Sends a local broadcast with this action each time the screen is created.
        AppContext.requiredContext.let {
            LocalBroadcastManager.getInstance(it).sendBroadcast(Intent().apply {
                action = "action_execute_transition_animation"
            })
        }

        // The receiver gets the view model and token; LocalBroadcastManager.getInstance returns
        // one shared instance per application, so registering here and unregistering with
        // applicationContext in onDestroy reach the same manager.
        ViewDataReceiver(
            getViewModel(),
            processToken
        ).also {
            viewDataReceiver = it
            LocalBroadcastManager.getInstance(AppContext.requiredContext).registerReceiver(it, IntentFilter().apply {
                // With a null token the suffix is the literal text "null", e.g.
                // "action_pay_pass_data_view_update.null".
                addAction("action_pay_pass_data_view_error_tips.$processToken")
                addAction("action_pay_pass_data_view_update.$processToken")
                addAction("action_pay_pass_data_view_finish.$processToken")
            })
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Hidden before the callback and receiver are dropped; hideSoftKeyboard catches any
        // failure so the cleanup below still runs.
        hideSoftKeyboard()

        // The mapping is removed only when the activity is really finishing, not when it is
        // destroyed for recreation.
        if (activityId != 0 && isFinishing) {
            PaymentPassCallbackMapper.unregister(activityId)
            PayLogUtil.logInfoWithTag(
                TAG, "Unregistered callback for Activity ID: $activityId"
            )
        }

        lastTitle = null
        lastInputCode = null
        callback = null
        // Unregistered on every destroy, matching the registration made on every create.
        viewDataReceiver?.let {
            LocalBroadcastManager.getInstance(applicationContext).unregisterReceiver(it)
        }
    }

    private fun handleIntent() {
        intent?.apply {
            val sceneTypeString = getStringExtra("extra_scene_type")
            paymentPassType = getStringExtra("extra_payment_pass_type")
            val currency = getStringExtra("extra_currency")
            val purchaseDesc = getStringExtra("extra_transaction_text")
            val supportFingerPay = getBooleanExtra("extra_support_finger_pay", false)
            processToken = getStringExtra("extra_process_token")

            PayLogUtil.logInfoWithTag(
                TAG,
                "handleIntent sceneType:$sceneTypeString, paymentPassType:$paymentPassType"
            )
        }
    }

    private fun initViews() {
        titleView = findViewById<TextView>(R.id.opay_safe_center_pass_title)
        tipView = findViewById<TextView>(R.id.opay_safe_center_pass_tip)
        passInputView = findViewById<COUICodeInputView>(R.id.pass_input_view)
        // The inner edit text cannot take focus, so the system keyboard does not open; digits
        // arrive only through the keypad buttons bound in bindKeypad.
        val codeEditText = findViewById<EditText>(R.id.code_container_edittext)
        codeEditText?.apply {
            isFocusable = false
            isFocusableInTouchMode = false
        }
        confirmButton = findViewById<COUIButton>(R.id.opay_safe_center_pass_confirm)
        errorTipView = findViewById<TextView>(R.id.opay_safe_center_pass_error_tip)
        confirmButton?.let { ButtonHelper(it, 6) }

        // Clears the view model's pass cache, then sends the current state, the last accepted code
        // and lastValue; inputCode is null if no code has been accepted yet.
        confirmButton?.setOnClickListener(DebouncedClickListener(500L) {
            getViewModel()?.clearPaymentPassCache()
            callback?.onResult(PassInfo(state, inputCode, lastValue))
        })
        initToolbar()
        bindKeypad(codeEditText)
    }

    private fun initToolbar() {
        toolbar = findViewById<COUIToolbar>(R.id.opay_libui_toolbar)
        toolbar?.apply {
            setIsTitleCenterStyle(false)
            navigationIcon = ContextCompat.getDrawable(
                this@PreBackPaymentPassActivity, R.drawable.opay_ft_safe_center_iconback
            )
            // The scene is cleared before goBack runs, so it happens even when goBack shows a
            // dialog that the user then cancels.
            setNavigationOnClickListener(DebouncedClickListener(500L) {
                getViewModel()?.clearPaymentPassScene(SceneType.QUICK_PAY_SET_SCENE.value)
                goBack()
            })
        }
    }

    private fun bindKeypad(codeEditText: EditText?) {
        // Each press replaces the whole text of the inner edit text with one digit through
        // setEditText; the ten ids map to "0" to "9".
        val numKeys = mapOf(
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
        numKeys.forEach { (buttonId, digit) ->
            findViewById<Button>(buttonId).setOnClickListener { setEditText(codeEditText, digit) }
        }
        // buttonX deletes through deleteLastDigit, which sends a DEL key down only when the input
        // view already holds some text.
        findViewById<ImageButton>(R.id.buttonX).setOnClickListener { deleteLastDigit(codeEditText) }
    }

    private fun setupInputListener() {
        // The a() body hides and clears the error tip and disables confirm; onSuccess enables
        // confirm again only when the button is visible.
        passInputView?.setOnInputListener(object : COUICodeInputView.d_2 {
            override fun a() {
                PayLogUtil.logInfoWithTag(TAG, "pass onInput")
                errorTipView?.apply {
                    visibility = View.GONE
                    text = ""
                }
                confirmButton?.isEnabled = false
            }

            override fun onSuccess(result: String?) {
                PayLogUtil.logInfoWithTag(TAG, "pass input done")
                confirmButton?.apply {
                    if (visibility == View.VISIBLE) {
                        isEnabled = true
                    }
                }

                val currentCode = result
                // Example: after "123456" is sent, a second "123456" with no reset in between is
                // logged and dropped, though confirm is still enabled above.
                if (lastInputCode == currentCode) {
                    PayLogUtil.logErrorWithTag(TAG, "pass input same return")
                    return
                }
                lastInputCode = currentCode
                inputCode = currentCode
                // The callback gets the new code together with the state and lastValue taken from
                // the latest view content.
                callback?.onResult(PassInfo(state, currentCode, lastValue))
            }
        })
    }

    private fun setupWindow() {
        window?.apply {
            setBackgroundDrawableResource(R.color.opay_lib_ui_bg_window)
            // On M and above, night mode adds the light navigation bar flag and day mode the light
            // status bar flag; below M the light navigation bar flag is always used. The flags are
            // ORed in, so bits already set are kept.
            val uiMode = getSystemService(Context.UI_MODE_SERVICE)
            if (uiMode is UiModeManager) {
                val isNightMode = uiMode.nightMode == UiModeManager.MODE_NIGHT_YES

                if (getDecorView() is ViewGroup) {
                    addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        val flags =
                            if (isNightMode) View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR else View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
                        getDecorView().systemUiVisibility = getDecorView().systemUiVisibility or flags
                    } else {
                        val flags = View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR
                        getDecorView().systemUiVisibility = getDecorView().systemUiVisibility or flags
                    }
                }
            }
        }
    }

    /**
     * Any Throwable is caught and logged, so a failure here cannot stop onDestroy.
     */
    private fun hideSoftKeyboard() {
        try {
            inputMethodManager?.hideSoftInputFromWindow(passInputView?.windowToken, 0)
        } catch (e: Throwable) {
            PayLogUtil.logErrorWithTag(
                TAG, "${e.message}"
            )
        }
    }

    private val inputMethodManager: InputMethodManager? by inputMethodManagerLazy

    private fun initObservers() {
        observeViewUpdates()
        setupInputListener()

        // Each emission shows the error dialog; a null status or null field falls back to 0
        // attempts or 0 minutes.
        getViewModel()?.passDataVerifyStatus?.observe(this, Observer { passDataVerifyStatus ->
            DialogView.showErrorDialog(
                this,
                passDataVerifyStatus?.availableAttempts ?: 0,
                passDataVerifyStatus?.nextFrozenMinutes ?: 0
            )
        })

        // Only true closes the screen; false and null are ignored.
        getViewModel()?.verifyResult?.observe(this, Observer { result ->
            if (result == true) {
                hideSoftKeyboard()
                finish()
            }
        })
    }

    private fun observeViewUpdates() {
        getViewModel()?.paymentPassViewContent?.observe(this, Observer { content ->
            if (content == null) return@Observer
            // These fields are overwritten from every non-null content before the views change, so
            // later clicks and callbacks carry the newest values.
            state = content.state
            paymentPassType = content.paymentPassType
            lastValue = content.lastValue
            PayLogUtil.logInfoWithTag(TAG, "state:${content.state}")

            // Entering START or CONFIRM_PAYMENT_PASS resets the duplicate guard and calls j() on
            // the input view.
            if (state == PaymentPassSetStatus.START.state || state == PaymentPassSetStatus.CONFIRM_PAYMENT_PASS.state) {
                lastInputCode = null
                passInputView?.j()
            }

            // Example: lastTitle "A" and new "B" give true, and "B" is set after 217 ms while
            // animateTitle runs; a first title, with lastTitle null, gives false and is set at
            // once. Case counts, so "a" against "A" also gives true.
            content.titleStr?.takeIf { it.isNotEmpty() }?.let {
                titleChanged = !lastTitle.isNullOrEmpty() && !lastTitle.equals(
                    it, ignoreCase = false
                )
                lastTitle = it
                if (titleChanged) {
                    titleView?.postDelayed({ titleView?.text = content.titleStr }, 217)
                } else {
                    titleView?.text = it
                }
                animateTitle(content)
            }

            // The tip reuses titleChanged, which keeps its old value when this content has no
            // title, and it is delayed by the same 217 ms so both texts change together.
            content.descStr?.takeIf { it.isNotEmpty() }?.let {
                if (titleChanged) {
                    tipView?.postDelayed({ tipView?.text = content.descStr }, 217)
                } else {
                    tipView?.text = it
                }
                animateTip(content)
            }

            // A null confirmBtn hides the button; a value shows it with isEnabled set to that
            // value, and it fades in only in CONFIRM_PAYMENT_PASS_RESULT.
            content.confirmBtn?.let { btnValue ->
                confirmButton?.apply {
                    visibility = View.VISIBLE
                    isEnabled = btnValue
                    if (content.state == PaymentPassSetStatus.CONFIRM_PAYMENT_PASS_RESULT.state) {
                        ViewAnimator.fadeIn(this)
                    }
                }
            } ?: run {
                confirmButton?.visibility = View.GONE
            }

            // Handle error tips
            val errorTips = content.errorTips
            // Null errorTips clears and hides the tip. An empty string leaves the tip unchanged.
            // Text shows it with alpha 0 before ViewAnimator.shake runs, then resets the guard and
            // calls j() as for a new step.
            if (errorTips != null) {
                if (errorTips.isNotEmpty()) {
                    errorTipView?.apply {
                        alpha = 0f
                        visibility = View.VISIBLE
                        text = errorTips
                        ViewAnimator.shake(this)
                    }

                    lastInputCode = null
                    passInputView?.j()
                }
            } else {
                errorTipView?.apply {
                    text = ""
                    visibility = View.GONE
                }
            }
        })
    }

    /**
     * The dialog appears only on the confirm step of setting a payment pass. Positive reports
     * "POSITIVE", dismisses the callback and closes; negative reports "NEGATIVE" and stays. Any
     * other case dismisses and closes at once.
     */
    private fun goBack() {
        if (state == PaymentPassSetStatus.CONFIRM_PAYMENT_PASS.state &&  // 返回的是再次确认支付密码页面
            paymentPassType == PaymentPassSceneStatus.SET_PASS_TYPE.value // 密码类型为支付密码类型
        ) {
            showConfirmDialog(
                this,
                title = AppContext.requiredContext.getString(R.string.opay_paysub_exit_quick_pay_enable),
                tips = AppContext.requiredContext.getString(R.string.opay_paysub_exit_quick_pay_enable_desc),
                positiveBtnName = AppContext.requiredContext.getString(R.string.sure_quit),
                negativeBtnName = AppContext.requiredContext.getString(R.string.cancel),
                goBack = {
                    if (it) {
                        getViewModel()?.confirmPaymentPass("POSITIVE")
                        callback?.onDismiss()
                        finish()
                    } else {
                        getViewModel()?.confirmPaymentPass("NEGATIVE")
                    }
                },
            )
        } else {
            callback?.onDismiss()
            finish()
        }
    }

    /**
     * Does nothing when activity is null. The negative name is passed before the positive one, and
     * any button other than these two is ignored. The dialog is not cancelable, so only its
     * buttons close it.
     */
    private fun showConfirmDialog(
        activity: ComponentActivity?,
        title: String,
        tips: String,
        positiveBtnName: String,
        negativeBtnName: String,
        goBack: ((Boolean) -> Unit)? = null,
        onShow: (() -> Unit)? = null
    ) {
        if (activity != null) {
            PayDialogs.showDialogWithTitleLines(
                activity,
                title,
                tips,
                negativeBtnName,
                positiveBtnName
            ) { dialog: DialogInterface?, which: Int ->
                PayLogUtil.logDebugWithTag(
                    TAG, "which=${which}"
                )
                when (which) {
                    DialogInterface.BUTTON_NEGATIVE -> {
                        goBack?.invoke(false)
                        dialog?.dismiss()
                    }

                    DialogInterface.BUTTON_POSITIVE -> {
                        goBack?.invoke(true)
                        dialog?.dismiss()
                    }
                }
            }.apply {
                setOnShowListener {
                    PayLogUtil.logInfoWithTag(
                        TAG, "show setOnShowListener"
                    )
                    onShow?.invoke()
                }
                setCancelable(false)
                show()
            }
        }
    }

    /**
     * phoneCode read as empty, or a null edit text, means the key event is not sent.
     */
    private fun deleteLastDigit(codeEditText: EditText?) {
        val currentContent = passInputView?.phoneCode.orEmpty()
        if (currentContent.isNotEmpty() && codeEditText != null) {
            codeEditText.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL))
        }
    }

    /**
     * setText replaces the whole text with the single digit.
     */
    private fun setEditText(codeEditText: EditText?, number: String?) {
        codeEditText?.setText(number)
    }

    /**
     * Slides only when the title changed: START slides the tip right, CONFIRM_PAYMENT_PASS slides
     * it left, and any other state leaves it still.
     */
    private fun animateTip(content: PaymentPassViewContent) {
        if (content.state == PaymentPassSetStatus.START.state) {
            tipView?.takeIf { titleChanged }?.let {
                ViewAnimator.slideRight(it)
            }
        }
        if (content.state == PaymentPassSetStatus.CONFIRM_PAYMENT_PASS.state) {
            tipView?.takeIf { titleChanged }?.let {
                ViewAnimator.slideLeft(it)
            }
        }
    }

    /**
     * Same rule as animateTip, using the out animations on the title.
     */
    private fun animateTitle(content: PaymentPassViewContent) {
        if (content.state == PaymentPassSetStatus.START.state) {
            titleView?.takeIf { titleChanged }?.let {
                ViewAnimator.slideRightOut(it)
            }
        }
        if (content.state == PaymentPassSetStatus.CONFIRM_PAYMENT_PASS.state) {
            titleView?.takeIf { titleChanged }?.let {
                ViewAnimator.slideLeftOut(it)
            }
        }
    }

    companion object {
        private const val TAG = "PreBackPaymentPassActivity"

        /**
         * Nothing is launched when launcher is null. The default activityId of 0 means no callback
         * is found and none is unregistered.
         */
        fun start(
            context: Activity,
            sceneType: String?,
            paymentPassType: String?,
            processToken: String?,
            currency: String? = null,
            transactionText: String? = null,
            supportFingerPay: Boolean? = null,
            activityId: Int = 0,
            launcher: ActivityResultLauncher<Intent>?
        ) {
            val intent = Intent(context, PreBackPaymentPassActivity::class.java)
            intent.putExtra("extra_scene_type", sceneType)
            intent.putExtra("extra_payment_pass_type", paymentPassType)
            intent.putExtra("extra_currency", currency)
            intent.putExtra("extra_transaction_text", transactionText)
            intent.putExtra("extra_support_finger_pay", supportFingerPay)
            intent.putExtra("extra_activity_id", activityId)
            intent.putExtra("extra_process_token", processToken)
            launcher?.launch(intent)
        }
    }
}
