/*
 * Collects two text inputs and an authorization checkbox, then submits them with a token and
 * country code to complete real-name verification and reports the outcome to a caller-supplied
 * ResultCallback. Callers go through start, which stores the callback in CallbackRegistry and puts
 * only its integer code in the Intent; onCreate looks the callback up by that code, and onDestroy
 * unregisters it once the activity is really finishing. Input and checkbox changes are written
 * into StatusViewModel LiveData, and a zipped view of that data enables the submit button. A
 * successful submission or a tap on the toolbar back arrow delivers a result to the callback and
 * closes the screen.
 */
package com.oplus.pay.assets.ui

import android.app.Activity
import android.app.UiModeManager
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProvider
import com.coui.appcompat.button.COUIButton
import com.coui.appcompat.checkbox.COUICheckBox
import com.coui.appcompat.edittext.COUICardSingleInputView
import com.coui.appcompat.toolbar.COUIToolbar
import app.realname.RealNameViewModel
import app.realname.StatusViewModel
import app.widget.DebouncedClickListener
import com.oplus.pay.R
import com.oplus.pay.assets.usecase.RealNameUseCase
import com.oplus.pay.assets.util.CallbackRegistry
import com.oplus.pay.assets.util.ResultCallback
import com.oplus.pay.basic.AppContext
import com.oplus.pay.basic.PayLogUtil
import com.oplus.pay.basic.Status
import com.oplus.pay.basic.util.ui.ToastUtil
import com.oplus.pay.ui.BaseActivity
import button.ButtonHelper
import verify.CompleteAndVerifyResult

class PreBackRealNameActivity : BaseActivity() {

    /**
     * Read from the Intent in onCreate; submission sends an empty string when this or countryCode
     * is null.
     */
    private var token: String? = null
    private var countryCode: String? = null
    private var lineNameInput: COUICardSingleInputView? = null
    private var lineIdInput: COUICardSingleInputView? = null
    private var authCheckBox: COUICheckBox? = null
    private var completeButton: COUIButton? = null
    private var callBackCode: Int? = null
    /**
     * Every onResult call below is null-safe, so when no callback is registered for the code, no
     * result is delivered.
     */
    private var callback: ResultCallback? = null

    /**
     * Both view models come from ViewModelProvider(this), so they survive configuration changes,
     * and they are only touched from lifecycle callbacks and UI listeners.
     */
    private val viewModel: RealNameViewModel by lazy(LazyThreadSafetyMode.NONE) { ViewModelProvider(this)[RealNameViewModel::class.java] }
    private val realNameInfoViewModel: StatusViewModel by lazy(LazyThreadSafetyMode.NONE) { ViewModelProvider(this)[StatusViewModel::class.java] }

    companion object {
        private const val TAG = "PreBackRealNameActivity"

        fun start(
            activity: Activity,
            token: String,
            countryCode: String,
            callback: ResultCallback?,
        ) {
            // The returned code is the only link to the callback that travels in the Intent; the
            // registry keeps the callback until onDestroy unregisters it.
            val callBackCode = CallbackRegistry.register(callback)
            val intent = Intent(activity, PreBackRealNameActivity::class.java).apply {
                putExtra("key_token", token)
                putExtra("key_country", countryCode)
                putExtra("key_real_name_complete_and_verify_call_back_code", callBackCode)
            }
            activity.startActivity(intent)
        }
    }

    override fun finish() {
        super.finish()
        // Passing 0 for both animations removes the exit transition.
        overridePendingTransition(0, 0)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.opay_ft_assets_center_layout_realname)
        token = intent?.getStringExtra("key_token")
        countryCode = intent?.getStringExtra("key_country")
        // Falls back to -1 when the extra is missing.
        callBackCode = intent?.getIntExtra("key_real_name_complete_and_verify_call_back_code", -1)
        callback = CallbackRegistry.getCallback(callBackCode)

        initViews()
        setupListeners()
        setupWindow()
    }

    private fun initViews() {
        lineNameInput = findViewById(R.id.et_line_name)
        lineIdInput = findViewById(R.id.et_line_id)
        val forbidDoubleClickTextView = findViewById<COUIButton>(R.id.verify_complete_btn)
        completeButton = forbidDoubleClickTextView
        // The !! throws if the layout has no verify_complete_btn, so that view must exist in the
        // layout.
        ButtonHelper(forbidDoubleClickTextView!!, 6)
        authCheckBox = findViewById(R.id.cb_auth)
        // Starts disabled; only the zipped LiveData observer in viewListener enables it.
        completeButton?.isEnabled = false
        initToolbar()
    }

    private fun initToolbar() {
        findViewById<COUIToolbar>(R.id.toolbar)?.apply {
            title = AppContext.appContextHolder.appContext.getString(R.string.pay_asset_center_real_name_verify)
            setIsTitleCenterStyle(false)
            setNavigationIcon(ContextCompat.getDrawable(context, R.drawable.coui_back_arrow))
            // Backing out sends a COMPLETE_RESULT_CODE_CANCEL result with an empty message and
            // null remaining fields before finishing, so the caller still hears back.
            setNavigationOnClickListener(DebouncedClickListener(500L) {
                val result = CompleteAndVerifyResult(
                    "COMPLETE_RESULT_CODE_CANCEL",
                    "",
                    null,
                    null
                )
                callback?.onResult(result)
                finish()
            })
        }
    }

    private fun initPlaceholder() {
    }

    private fun setupWindow() {
        window?.apply {
            setBackgroundDrawableResource(R.color.opay_lib_ui_bg_window)

            // If the service is not a UiModeManager, the method returns here and no system bar
            // flags are applied; the background set above stays.
            val uiModeManager = getSystemService(
                UI_MODE_SERVICE
            ) as? UiModeManager ?: return
            val isDarkMode = uiModeManager.nightMode == UiModeManager.MODE_NIGHT_YES

            if (decorView is ViewGroup) {
                addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
                // Flags are ORed into the existing visibility, so other bits are kept. On M and
                // later, dark mode adds the light navigation bar flag and light mode the light
                // status bar flag; below M the light navigation bar flag is always added.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) decorView.systemUiVisibility =
                    decorView.systemUiVisibility or if (isDarkMode) View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR else View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
                else decorView.systemUiVisibility =
                    decorView.systemUiVisibility or View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR
            }
        }
    }

    private fun setupListeners() {
        viewListener()

        completeButton?.setOnClickListener(DebouncedClickListener(500L) {
            completeAndVerifyAction()
        })
        initPlaceholder()
    }

    private fun completeAndVerifyAction() {
        // resultCode holds the line name text and resultMessage the line ID text; null values are
        // sent as empty strings.
        val data = viewModel.submitRealName(
            this,
            realNameInfoViewModel.resultCode.value ?: "",
            realNameInfoViewModel.resultMessage.value ?: "",
            token ?: "",
            countryCode ?: "",
        )
        // Each tap creates and observes a new LiveData tied to this activity's lifecycle; statuses
        // other than SUCCESS and ERROR fall into the empty branch.
        data.observe(this) {
            when (it?.status) {
                Status.SUCCESS -> {
                    callback?.onResult(it.data)
                    finish()
                }
                // Logs the result, shows its message as a toast only when it is non-empty, then
                // decides whether to close.
                Status.ERROR -> {
                    PayLogUtil.logInfoWithTag(TAG, "completeAndVerify#ERROR:$it")
                    if (!TextUtils.isEmpty(it.message)) {
                        ToastUtil.show(it.message)
                    }
                    // When validateCode accepts the error code the screen stays open for another
                    // try; otherwise it closes without calling the callback.
                    if (!viewModel.validateCode(it.code ?: "")) {
                        finish()
                    }
                }
                else -> {}

            }
        }
    }

    private fun viewListener() {
        lineNameInput?.editText?.setHintTextColor(
            ContextCompat.getColor(
                AppContext.appContextHolder.appContext,
                R.color.coui_color_label_tertiary
            )
        )
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            lineNameInput?.editText?.setTextCursorDrawable(R.drawable.coui_text_cursor_default)
        }
        // Only a state value of 2 sets succeeded to true; any other state sets it to false.
        authCheckBox?.setOnStateChangeListener { _, state ->
            realNameInfoViewModel.succeeded.value =
                (2 == state)
        }
        lineNameInput?.editText?.addTextChangedListener(
            object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

                override fun onTextChanged(
                    s: CharSequence?,
                    start: Int,
                    before: Int,
                    count: Int,
                ) {
                }

                override fun afterTextChanged(s: Editable?) {
                    // Every edit to the line name input replaces resultCode with the full current
                    // text.
                    realNameInfoViewModel.resultCode.value = s?.toString()
                }
            }
        )

        lineIdInput?.editText?.setHintTextColor(
            ContextCompat.getColor(
                AppContext.appContextHolder.appContext,
                R.color.coui_color_label_tertiary
            )
        )
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            lineIdInput?.editText?.setTextCursorDrawable(R.drawable.coui_text_cursor_default)
        }
        lineIdInput?.editText?.addTextChangedListener(
            object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

                override fun onTextChanged(
                    s: CharSequence?,
                    start: Int,
                    before: Int,
                    count: Int,
                ) {
                }

                override fun afterTextChanged(s: Editable?) {
                    // Every edit to the line ID input replaces resultMessage with the full current
                    // text.
                    realNameInfoViewModel.resultMessage.value = s?.toString()
                }
            }
        )

        // The button is enabled only when the box is checked and both fields are filled
        val multiMutableLiveData = with(RealNameUseCase) { realNameInfoViewModel.zipLiveData(
            realNameInfoViewModel.succeeded,
            realNameInfoViewModel.resultCode,
            realNameInfoViewModel.resultMessage,
        ) }
        // For example, checkbox checked, line name "abc" and empty line ID gives (true, "abc", "")
        // and keeps the button disabled; filling the line ID enables it.
        multiMutableLiveData.observe(this) {
            completeButton?.isEnabled =
                (it.first == true && !it.second.isNullOrEmpty() && !it.third.isNullOrEmpty())
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        PayLogUtil.logInfoWithTag(TAG, "isFinishing:$isFinishing")
        // During recreation for a configuration change isFinishing is false, so the registration
        // is kept for the new instance, which reads the same code from the Intent.
        if (isFinishing) {
            CallbackRegistry.unregister(callBackCode)
        }
    }
}
