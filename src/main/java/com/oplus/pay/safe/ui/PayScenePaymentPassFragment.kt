/*
 * Shows a payment password screen: an amount with its currency, a code input filled from an
 * on-screen digit keypad, a reset link and an error line. Views are looked up in onViewCreated.
 * After that, onActivityCreated attaches two observers on the activity-scoped PaymentPassViewModel
 * that push the amount and the error tips into those views, so the lookup has to come first.
 * Keypad taps write digits into the code input's inner EditText. A completed code or a reset tap
 * is handed to callback, which the host assigns.
 */
package com.oplus.pay.safe.ui

import android.os.Bundle
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.widget.TextViewCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModelProvider
import com.coui.appcompat.edittext.COUICodeInputView
import com.oplus.pay.R
import com.oplus.pay.basic.PayLogUtil
import com.oplus.pay.basic.util.device.DeviceInfoHelper
import com.oplus.pay.basic.util.ui.DisplayUtil
import com.oplus.pay.safe.model.PaymentPassViewContent
import com.oplus.pay.safe.viewmodel.PaymentPassViewModel
import app.widget.DebouncedClickListener
import pay.model.PassInfo
import pay.model.PayScenePaymentViewContent
import kotlin.LazyThreadSafetyMode

class PayScenePaymentPassFragment : Fragment() {
    /**
     * Host-assigned receiver of the entered password and of reset requests; while it is null, both
     * events are dropped.
     */
    var callback: PaymentPassCallback? = null
    /**
     * Scoped to the activity, so this fragment shares one PaymentPassViewModel with anything else
     * in the same activity that asks for it; it is built on first access without synchronization.
     */
    private val _viewModel by lazy(LazyThreadSafetyMode.NONE) {
        ViewModelProvider(requireActivity())[PaymentPassViewModel::class.java]
    }
    /**
     * These view references stay null until onViewCreated, and every later use of them goes
     * through a null check or a safe call.
     */
    private var unitView: TextView? = null
    private var realPayView: TextView? = null
    private var codeInputView: COUICodeInputView? = null
    private var resetView: TextView? = null
    private var errorView: TextView? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(
            R.layout.opay_ft_safe_center_fragment_pay_scene_pass,
            container,
            false
        )
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        unitView = view.findViewById(R.id.tv_unit)
        realPayView = view.findViewById(R.id.tv_real_pay)
        codeInputView = view.findViewById(R.id.pass_input_view)
        resetView = view.findViewById(R.id.opay_safe_center_pass_reset)
        errorView = view.findViewById(R.id.opay_safe_center_pass_error)
        // On screens that are not large, the error line gets a 76 dp start margin; the cast
        // assumes its parent is a LinearLayout.
        if (!DeviceInfoHelper.isLargeScreen(view.getContext())) {
            if (errorView != null) {
                val lp: LinearLayout.LayoutParams = errorView!!.getLayoutParams() as LinearLayout.LayoutParams
                lp.setMarginStart(
                    DisplayUtil.dpToPx(
                        view.getContext(),
                        76f
                    )
                )
                errorView!!.setLayoutParams(lp)
            }
        }
        // The code input's inner EditText is made unfocusable, so it cannot take focus on touch,
        // and digits reach it through the keypad buttons bound below.
        val editText = view.findViewById<EditText>(R.id.code_container_edittext)
        if (editText != null) {
            editText.setFocusable(false)
            editText.setFocusableInTouchMode(false)
        }
        bindKeys(view, editText)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        passViewObserver()
        viewUpdateObserver()
    }

    private fun passViewObserver() {
        // A complete code is wrapped in PassInfo and sent to callback, while the other override
        // only logs.
        codeInputView?.setOnInputListener(object : COUICodeInputView.d_2 {
            override fun onSuccess(value: String?) {
                PayLogUtil.logInfoWithTag("PayScenePaymentPassFragment", "pass input done")
                callback?.onResult(PassInfo(value = value))
            }

            override fun a() {
                PayLogUtil.logInfoWithTag("PayScenePaymentPassFragment", "pass onInput")
            }
        })
        // Reset taps are forwarded to callback through DebouncedClickListener with a 500 ms
        // window.
        resetView?.setOnClickListener(DebouncedClickListener(500L) { callback?.onResetPass() })
    }

    private fun bindKeys(view: View, input: EditText) {
        // Maps each digit button id to the character it types; buttonX is bound separately as
        // delete.
        val buttons: Map<Int, String> = mapOf(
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
        for ((key, value) in buttons) {
            view.findViewById<Button>(key).setOnClickListener { fillEditText(input, value) }
        }
        val deleteButton: ImageButton = view.findViewById(R.id.buttonX)
        deleteButton.setOnClickListener { deleteLastChar(input) }
    }

    private fun deleteLastChar(input: EditText) {
        // Delete is dispatched only when the code input already holds characters, and a null code
        // counts as empty, so a press on an empty input does nothing; only the key-down event is
        // sent.
        val length: Int = (codeInputView?.phoneCode ?: "").length
        if (length > 0) {
            input.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL))
        }
    }

    private fun fillEditText(input: EditText, value: String) {
        // Replaces the EditText's whole text with the single digit.
        input.setText(value)
    }

    private fun viewUpdateObserver() {
        val model: PaymentPassViewModel? = _viewModel
        if (model != null) {
            val liveData: LiveData<PayScenePaymentViewContent?>? = model.getPaymentPassStatus()
            if (liveData != null) {
                // Both observers are tied to the view lifecycle, so they stop when the view is
                // destroyed and are attached again only when onActivityCreated runs again.
                liveData.observe(getViewLifecycleOwner()) { viewContent ->
                    if (viewContent != null) {
                        val unit = unitView
                        if (unit != null) {
                            TextViewCompat.setTextAppearance(unit, R.style.couiTextHeadlineM)
                            // A null currency and an empty currency both show as an empty string;
                            // any other value is shown unchanged.
                            unit.text = if (viewContent.currency == "") "" else viewContent.currency ?: ""
                        }
                        val realPay = realPayView
                        if (realPay != null) {
                            var amountText: String? = ""
                            // Null or empty transactionText leaves the amount blank; otherwise
                            // formatAmount's result is shown, and a null result is also displayed
                            // as blank.
                            if (!viewContent.transactionText.isNullOrEmpty()) {
                                amountText = _viewModel?.formatAmount(viewContent.transactionText)
                            }
                            realPay.text = amountText
                        }
                    }
                }
            }
        }
        val model2: PaymentPassViewModel? = _viewModel
        if (model2 != null) {
            val liveData2: LiveData<PaymentPassViewContent?>? = model2.getViewContent()
            if (liveData2 != null) {
                liveData2.observe(getViewLifecycleOwner()) { content ->
                    if (content != null) {
                        val errorTips = content.errorTips
                        if (errorTips != null) {
                            // Three cases are handled here. Non-empty tips are shown with a
                            // fade-in from alpha 0, and null tips clear and hide the line. An
                            // empty string falls through both branches and leaves the line as it
                            // was, so "" arriving after a shown error keeps that error visible.
                            if (errorTips.length > 0) {
                                errorView?.alpha = 0.0f
                                errorView?.visibility = View.VISIBLE
                                errorView?.text = errorTips
                                errorView?.let { ViewAnimator.fadeIn(it) }
                                codeInputView?.j()
                            }
                        } else {
                            errorView?.text = ""
                            errorView?.visibility = View.GONE
                        }
                    }
                }
            }
        }
    }

    companion object
}
