/*
 * Shows a full-screen dialog that collects two text fields and an authorization checkbox, then
 * submits them with a token and a country code. Callers build it with newInstance, whose bundle
 * keys onCreate reads back, and open it with showDialogFragment. Typed text and the checkbox state
 * go into a fragment-scoped StatusViewModel, and its three values are zipped so the verify button
 * stays disabled until all are set. A click submits through the activity-scoped RealNameViewModel.
 * Success posts the returned data to its verifyResult, while the toolbar arrow and the back key
 * (with no keyboard shown) post a cancel result, so activity-side observers learn how the dialog
 * ended.
 */
package com.oplus.pay.assets.ui

import android.app.UiModeManager
import android.content.Context
import android.content.DialogInterface
import android.os.Build
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import androidx.core.content.ContextCompat
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProvider
import app.realname.RealNameViewModel
import app.realname.StatusViewModel
import app.widget.DebouncedClickListener
import com.coui.appcompat.button.COUIButton
import com.coui.appcompat.checkbox.COUICheckBox
import com.coui.appcompat.edittext.COUICardSingleInputView
import com.coui.appcompat.toolbar.COUIToolbar
import com.oplus.pay.R
import com.oplus.pay.assets.usecase.RealNameUseCase
import com.oplus.pay.assets.util.KeyboardHelper
import com.oplus.pay.basic.AppContext
import com.oplus.pay.basic.PayLogUtil
import com.oplus.pay.basic.Status
import com.oplus.pay.basic.util.ui.ToastUtil
import button.ButtonHelper
import verify.CompleteAndVerifyResult

class RealNameFragment : DialogFragment() {
    private var lineNameInput: COUICardSingleInputView? = null
    private var lineIdInput: COUICardSingleInputView? = null
    private var verifyButton: COUIButton? = null
    private var authCheckBox: COUICheckBox? = null

    private var token: String? = null
    private var countryCode: String? = null

    /**
     * Scoped to the activity, so verifyResult is shared with whatever else uses the same
     * activity's ViewModelProvider. NONE skips locking, which holds only while every access stays
     * on one thread; here all accesses come from lifecycle and view callbacks.
     */
    private val viewModel by lazy(LazyThreadSafetyMode.NONE) {
        ViewModelProvider(requireActivity()).get(RealNameViewModel::class.java)
    }

    /**
     * Scoped to this fragment, so the typed values and the checkbox flag are dropped when the
     * dialog fragment is destroyed.
     */
    private val realNameInfoViewModel by lazy(LazyThreadSafetyMode.NONE) {
        ViewModelProvider(this).get(StatusViewModel::class.java)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // setStyle has to run before the dialog is created, which is why it sits in onCreate
        // rather than later.
        setStyle(STYLE_NORMAL, R.style.opay_ft_assets_center_RealNameFullScreenDialog)
        // A missing argument leaves the field null, and completeAndVerifyAction later sends it as
        // an empty string.
        token = arguments?.getString("key_token")
        countryCode = arguments?.getString("key_country")
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(
            R.layout.opay_ft_assets_center_layout_realname,
            container,
            false
        )
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        lineNameInput = view.findViewById<COUICardSingleInputView>(R.id.et_line_name)
        lineIdInput = view.findViewById<COUICardSingleInputView>(R.id.et_line_id)

        verifyButton = view.findViewById(R.id.verify_complete_btn)
        ButtonHelper(verifyButton!!, 6)
        authCheckBox = view.findViewById<COUICheckBox>(R.id.cb_auth)
        // Starts disabled; only the zipped observer set up in viewListener can enable it.
        verifyButton?.isEnabled = false

        viewListener()

        // The 500 ms debounce limits repeat taps, and the call is skipped when the fragment is no
        // longer attached to an activity.
        verifyButton?.setOnClickListener(DebouncedClickListener(500L) {
            activity?.let { this@RealNameFragment.completeAndVerifyAction(it) }
        })
        this.isCancelable = true
        initToolbar(view)
        setupDialogWindow()
        // Only ACTION_UP of the back key is handled. With the keyboard open, the first press just
        // hides it and is consumed. Otherwise a cancel result is posted and the dialog dismissed,
        // and the listener still returns false, as it does for every other key and action.
        dialog?.setOnKeyListener { _: DialogInterface?, keyCode: Int, event: KeyEvent? ->
            if (keyCode == KeyEvent.KEYCODE_BACK && event?.action == KeyEvent.ACTION_UP) {
                if (KeyboardHelper.isKeyboardShown(requireActivity())) {
                    KeyboardHelper.hideKeyboard(requireActivity().window)
                    return@setOnKeyListener true
                } else {
                    viewModel.verifyResult.value = CompleteAndVerifyResult("COMPLETE_RESULT_CODE_CANCEL",
                        "", null, null)
                    dismissAllowingStateLoss()
                }
            }
            false
        }
    }


    private fun completeAndVerifyAction(activity: FragmentActivity) {
        // A null LiveData value becomes an empty string. The name field feeds resultCode and the
        // id field feeds resultMessage, so they reach submitRealName in that order.
        val resultCode = realNameInfoViewModel.resultCode.value ?: ""
        val resultMessage = realNameInfoViewModel.resultMessage.value ?: ""
        viewModel.submitRealName(activity, resultCode, resultMessage,
            token ?: "", countryCode ?: "")
            .observe(this@RealNameFragment) {
                it?.let {
                    // Statuses other than SUCCESS and ERROR, such as in-progress updates, are
                    // ignored, and the dialog stays open.
                    when (it.status) {
                        Status.SUCCESS -> {
                            viewModel.verifyResult.value = it.data
                            dismissAllowingStateLoss()
                        }
                        Status.ERROR -> {
                            PayLogUtil.logInfoWithTag("RealNameFragment","completeAndVerify#ERROR:$it")
                            if (!TextUtils.isEmpty(it.message)) {
                                ToastUtil.showToast(it.message)
                            }
                            // The dialog stays open for retry only when validateCode accepts the
                            // error code, with null treated as an empty string. Any other error
                            // dismisses it without posting to verifyResult.
                            if (!viewModel.validateCode(it.code ?: "")) {
                                dismissAllowingStateLoss()
                            }
                        }
                        else -> {}
                    }
                }
            }
    }

    private fun initToolbar(view: View?) {
        view?.findViewById<COUIToolbar>(R.id.toolbar)?.apply {
            title = AppContext.getAppContext().getString(R.string.pay_asset_center_real_name_verify)
            setIsTitleCenterStyle(false)
            navigationIcon = ContextCompat.getDrawable(
                context,
                R.drawable.coui_back_arrow
            )
            setNavigationOnClickListener(DebouncedClickListener(500L) {
                viewModel.verifyResult.value = CompleteAndVerifyResult("COMPLETE_RESULT_CODE_CANCEL",
                    "", null, null)
                dismissAllowingStateLoss()
            })
        }
    }

    private fun viewListener() {
        lineNameInput?.editText?.setHintTextColor(
            ContextCompat.getColor(
                AppContext.getAppContext(),
                R.color.coui_color_label_tertiary
            )
        )
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            lineNameInput?.editText?.setTextCursorDrawable(R.drawable.coui_text_cursor_default)
        }

        // Only state value 2 sets succeeded to true; any other checkbox state sets it to false.
        authCheckBox?.setOnStateChangeListener { _, state ->
            realNameInfoViewModel.succeeded.value = 2 == state
        }

        lineNameInput?.editText?.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                realNameInfoViewModel.resultCode.value = s?.toString()
            }
        })

        lineIdInput?.editText?.setHintTextColor(
            ContextCompat.getColor(
                AppContext.getAppContext(),
                R.color.coui_color_label_tertiary
            )
        )
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            lineIdInput?.editText?.setTextCursorDrawable(R.drawable.coui_text_cursor_default)
        }

        lineIdInput?.editText?.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                realNameInfoViewModel.resultMessage.value = s?.toString()
            }
        })


        // The observer gets the three values as first, second and third. For example, checkbox
        // state 2, name "A" and an empty id give true, "A" and "", so the button stays disabled
        // until the id is typed.
        with(RealNameUseCase) { realNameInfoViewModel.zipLiveData(
            realNameInfoViewModel.succeeded,
            realNameInfoViewModel.resultCode, realNameInfoViewModel.resultMessage
        ) }.observe(
            viewLifecycleOwner, {
                verifyButton?.isEnabled =
                    it.first == true && !it.second.isNullOrEmpty() && !it.third.isNullOrEmpty()
            })
    }

    /**
     * Any fragment already registered under the same tag is removed in the same transaction that
     * show commits, so only one copy stays attached. With a null activity nothing happens, and any
     * thrown error is only logged.
     */
    fun showDialogFragment(activity: FragmentActivity?) {
        try {
            val fragmentManager = activity?.supportFragmentManager
            val fragmentTransaction = fragmentManager?.beginTransaction()
            fragmentManager?.findFragmentByTag("RealNameFragment")?.let {
                fragmentTransaction?.remove(it)
            }
            fragmentTransaction?.let {
                show(it, "RealNameFragment")
            }
        } catch (t: Throwable) {
            PayLogUtil.logErrorWithTag("RealNameFragment","showDialogFragment#${t.message}")
        }
    }

    private fun setupDialogWindow() {
        // The window background is set before the UiModeManager lookup, so it still applies when
        // that service is missing and the method returns early.
        val window = dialog?.window ?: return
        window.setBackgroundDrawableResource(R.color.opay_lib_ui_bg_window)
        val uiModeManager =
            requireContext().getSystemService(Context.UI_MODE_SERVICE) as? UiModeManager ?: return
        // Reads the system night-mode setting, not this app's configuration; auto and other modes
        // count as day mode here.
        val isDarkMode = uiModeManager.nightMode == UiModeManager.MODE_NIGHT_YES
        val flags = View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR
        if (window.decorView is ViewGroup) {
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // Day mode gets a light status bar; night mode only the light navigation bar flag
                window.decorView.systemUiVisibility = (window.decorView.systemUiVisibility or
                        (if (!isDarkMode) {
                            View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
                        } else {
                            flags
                        }))
            } else {
                // Below API 23 only the light navigation bar flag is added, whatever the night
                // mode. Flags are ORed into the existing visibility, so earlier bits are kept.
                window.decorView.systemUiVisibility = (window.decorView.systemUiVisibility or flags)
            }
        }
    }

    companion object {
        /**
         * The bundle keys must match the ones read in onCreate, or both fields arrive as null.
         */
        fun newInstance(token:String, countryCode: String): RealNameFragment {
            return RealNameFragment()
                .apply {
                    arguments = Bundle().apply {
                        putString("key_token", token)
                        putString("key_country", countryCode)
                    }
                }
        }
    }
}
