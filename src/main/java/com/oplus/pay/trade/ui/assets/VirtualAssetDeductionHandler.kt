/*
 * Lets the user choose how much of a virtual coin balance to deduct from a payment: none, the full
 * usable amount, or a typed custom amount. The choice is written into the shared
 * DeductionViewModel. setupViews must run once after construction. It computes the usable maximum,
 * fills the tip texts, wires debounced listeners on the three rows and the confirm button, and
 * restores any choice already held in creditDeductionTextObservable. The custom field's text
 * watcher is attached only while that field has focus. updateSelection keeps the check marks, the
 * confirm button and the field's focusability in step. Confirm validates the amount, then returns
 * it to the hosting activity as a result.
 */
package com.oplus.pay.trade.ui.assets

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.CheckedTextView
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.Fragment
import app.widget.DebouncedClickListener
import com.coui.appcompat.button.COUIButton
import com.coui.appcompat.edittext.COUICardSingleInputView
import com.coui.appcompat.input.COUIInputListSelectedItemLayout
import com.coui.appcompat.panel.COUIBottomSheetDialogFragment
import com.oplus.pay.R
import com.oplus.pay.basic.AppContext
import com.oplus.pay.basic.PayLogUtil
import com.oplus.pay.basic.util.ui.DisplayUtil
import com.oplus.pay.trade.utils.DeductType
import com.oplus.pay.trade.viewmodel.DeductionViewModel
import button.ButtonHelper
import java.io.Serializable
import java.math.BigDecimal

/**
 * 虚拟资产抵扣处理器。
 * 负责管理虚拟资产（如 COCOIN）输入交互和抵扣逻辑。
 * 
 * 职责单一：仅处理虚拟资产抵扣的 UI 和交互逻辑。
 */
class VirtualAssetDeductionHandler(
    private val fragment: Fragment,
    private val rootView: View,
    private val viewModel: DeductionViewModel
) {
    /**
     * Resolved from the application context on first use; the nullable cast lets the keyboard
     * calls below become no-ops when the service is absent.
     */
    private val inputMethodManager: InputMethodManager? by lazy {
        AppContext.getAppContext().getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager?
    }

    // 抵扣类型
    private var deductionType: String = ""

    // UI 元素缓存
    private val noUseLayout = rootView.findViewById<View>(R.id.no_use_layout)
    /**
     * These lookups run during construction, so rootView must already be inflated with every id
     * below.
     */
    private val cocoinUseLayout = rootView.findViewById<View>(R.id.cocoin_use_layout)
    private val customUseCocoinLayout = rootView.findViewById<View>(R.id.custom_use_cocoin_layout)
    private val noUseChoice = rootView.findViewById<CheckedTextView>(R.id.no_use_choice)
    private val cocoinUseChoice = rootView.findViewById<CheckedTextView>(R.id.cocoin_use_choice)
    private val customUseCocoinChoice = rootView.findViewById<CheckedTextView>(R.id.custom_use_cocoin_choice)
    private val customUseCocoinInput = rootView.findViewById<COUICardSingleInputView>(R.id.custom_use_cocoin)
    /**
     * Looked up inside the input view rather than rootView; when absent, the padding step in
     * setupViews is skipped.
     */
    private val textInputError: TextView? = customUseCocoinInput.findViewById<TextView>(R.id.text_input_error)
    private val discountTips = rootView.findViewById<TextView>(R.id.discount_tips)
    private val cocoinUseTips = rootView.findViewById<TextView>(R.id.cocoin_use_tips)
    private val confirmButton = rootView.findViewById<COUIButton>(R.id.confirm)

    // 金额输入监听器
    private var amountWatcher: AmountTextWatcher? = null

    /**
     * 初始化虚拟资产抵扣视图。
     * 设置输入验证、区域点击、按钮状态管理等。
     */
    fun setupViews() {
        ButtonHelper(confirmButton, 6)

        // Outside taps no longer dismiss the sheet, but only when the parent fragment is a
        // COUIBottomSheetDialogFragment.
        val dialogFragment = fragment.parentFragment as? COUIBottomSheetDialogFragment
        dialogFragment?.dialog?.setCanceledOnTouchOutside(false)

        // Makes the card background transparent and sets 16dp horizontal padding while keeping the
        // existing vertical padding.
        customUseCocoinInput.findViewById<COUIInputListSelectedItemLayout>(R.id.single_card)?.apply {
            setBackgroundColor(Color.TRANSPARENT)
            setPadding(
                DisplayUtil.dpToPx(fragment.requireContext(), 16f),
                paddingTop,
                DisplayUtil.dpToPx(fragment.requireContext(), 16f),
                paddingBottom
            )
        }

        textInputError?.setPadding(
            DisplayUtil.dpToPx(fragment.requireContext(), 16f),
            0,
            DisplayUtil.dpToPx(fragment.requireContext(), 16f),
            DisplayUtil.dpToPx(fragment.requireContext(), 10f)
        )

        // 计算柯币可抵扣金额
        var cocoinNum = fragment.resources.getQuantityString(
            R.plurals.opay_trade_center_cocoin_discount_tips,
            BigDecimal(viewModel.creditAmountTextObservable.value!!).multiply(BigDecimal.ONE).toInt(),
            viewModel.formatKebiAmount(viewModel.creditAmountTextObservable.value ?: "")
        )
        // The plural form above is chosen by the balance truncated to an integer. For example,
        // "12.50" selects the form for 12, while the displayed text uses the formatted balance.
        discountTips.text = cocoinNum

        // The view model computes the amount still coverable by coins; each missing observable
        // value falls back to zero.
        val deductionAmount = viewModel.computeRemainingAmount(
            viewModel.deductionExtraObservable.value?.mAmount ?: 0f,
            viewModel.remainingAmountObservable.value ?: 0,
            viewModel.kebiDeductionValueObservable.value ?: 0,
            "0",
            viewModel.kebiAmountTextObservable.value ?: "0"
        )

        cocoinNum = ""
        // cocoinNum becomes the smaller of the coverable amount and the balance. With coverable
        // 8.0 and balance 12.5 it is "8.0"; with coverable 20.0 it is "12.5".
        if (BigDecimal(deductionAmount.toString()).compareTo(BigDecimal(viewModel.creditAmountTextObservable.value ?: "")) < 0) {
            cocoinNum = deductionAmount.toString()
        } else if (viewModel.creditAmountTextObservable.value != null) {
            cocoinNum = viewModel.creditAmountTextObservable.value!!
        }

        // This formatted maximum is reused by the full-use row, the restore logic, the watcher and
        // the confirm checks.
        val cocoinNumStr = viewModel.formatKebiAmount(cocoinNum)
        // The plural count is the maximum in hundredths, so 8.00 gives 800. A failure here is only
        // logged and leaves the tip text unchanged.
        try {
            cocoinUseTips.text = fragment.resources.getQuantityString(
                R.plurals.opay_trade_center_cocoin_use_tips,
                BigDecimal(cocoinNum).multiply(BigDecimal(100)).toInt(),
                cocoinNumStr,
                cocoinNumStr
            )
        } catch (e: Exception) {
            PayLogUtil.logErrorWithTag("VirtualAssetDeductionHandler", "getQuantityString:$e")
        }

        // 设置点击事件监听
        noUseLayout.setOnClickListener(DebouncedClickListener(500) {
            // A deduction of "0" with payEnabled false marks "no use". Passing isHint true also
            // locks and empties the custom field.
            viewModel.creditDeductionTextObservable.value = "0"
            viewModel.payEnabledObservable.value = false
            deductionType = DeductType.NO_USE.type
            updateSelection(true, false, false, true, true)
        })

        cocoinUseLayout.setOnClickListener(DebouncedClickListener(500) {
            // payEnabled true is what finishWithResult later reports as isUseMaxCoinDeduction.
            viewModel.creditDeductionTextObservable.value = cocoinNumStr
            viewModel.payEnabledObservable.value = true
            deductionType = DeductType.USE_FULL_DEDUCTION.type
            updateSelection(false, true, false, true, true)
        })

        customUseCocoinLayout.setOnClickListener(DebouncedClickListener(500) {
            // Confirm is enabled only if the field already holds text. Requesting focus fires
            // onEditTextFocusChanged, which attaches the amount watcher.
            updateSelection(false, false, true, !TextUtils.isEmpty(customUseCocoinInput.editText.text.toString()), false)
            customUseCocoinInput.editText.requestFocus()
            showSoftInput(customUseCocoinInput.editText)
        })

        // 恢复之前的选择
        val creditDeduction = viewModel.creditDeductionTextObservable.value
        // Restores the previous choice. A value of zero or less means no use. A value equal to the
        // maximum means full use, unless payEnabled is explicitly false. Anything else is shown as
        // a custom amount.
        if (creditDeduction != null) {
            when {
                BigDecimal(creditDeduction).compareTo(BigDecimal.ZERO) < 1 -> {
                    deductionType = DeductType.NO_USE.type
                    noUseChoice.isChecked = true
                    updateSelection(true, false, false, true, true)
                }
                // A null payEnabled still counts as full use here; only an explicit false falls
                // through to the custom branch.
                BigDecimal(creditDeduction).compareTo(BigDecimal(cocoinNumStr)) == 0 &&
                    viewModel.payEnabledObservable.value != false -> {
                    deductionType = DeductType.USE_FULL_DEDUCTION.type
                    cocoinUseChoice.isChecked = true
                    updateSelection(false, true, false, true, true)
                }
                else -> {
                    deductionType = DeductType.CUSTOM_DEDUCTION.type
                    customUseCocoinChoice.isChecked = true
                    // The watcher has not been attached yet, so this setText does not write back
                    // into the view model.
                    customUseCocoinInput.editText.setText(creditDeduction)
                }
            }
        }

        customUseCocoinInput.editText.isFastDeletable = false
        // Every text change writes the amount back and sets payEnabled false. deductionType still
        // records full use when the typed value equals the maximum; BigDecimal.compareTo ignores
        // scale, so "8" matches "8.00". Confirm is enabled only for amounts above zero.
        amountWatcher = AmountTextWatcher(customUseCocoinInput.editText) { amount ->
            viewModel.creditDeductionTextObservable.value = amount.toString()
            viewModel.payEnabledObservable.value = false
            deductionType = if (BigDecimal(cocoinNumStr).compareTo(BigDecimal(amount.toString())) == 0) {
                DeductType.USE_FULL_DEDUCTION.type
            } else {
                DeductType.CUSTOM_DEDUCTION.type
            }
            updateSelection(false, false, true, amount > 0, false)
        }
        // Until the field gains focus, taps on it are routed through onEditTextClick.
        setEditTextClickListener()

        customUseCocoinInput.editText.setOnFocusChangeListener { v, hasFocus ->
            onEditTextFocusChanged(v, hasFocus)
        }

        // 确认按钮点击
        confirmButton.setOnClickListener(DebouncedClickListener(500) {
            // Tracking happens before validation, so rejected attempts are tracked as well.
            viewModel.trackKecoinDeductClick(viewModel.deductionExtraObservable.value, deductionType)
            applyCustomDeduction(cocoinNumStr)
        })
    }

    /**
     * 校验所选抵扣金额，合法时返回结果。
     */
    private fun applyCustomDeduction(cocoinNumStr: String) {
        // The balance check comes first, so an amount above both the balance and the maximum
        // reports the balance message and failure code "0". Only an amount within both limits
        // finishes.
        val newAmount = viewModel.formatKebiAmount(viewModel.creditAmountTextObservable.value ?: "")
        when {
            BigDecimal(viewModel.creditDeductionTextObservable.value!!).compareTo(BigDecimal(newAmount)) > 0 -> {
                customUseCocoinInput.F(
                    fragment.getString(R.string.opay_trade_center_cocoin_Insufficient_balance_tips)
                )
                viewModel.trackKecoinDeductFail(viewModel.deductionExtraObservable.value, "0")
            }
            BigDecimal(viewModel.creditDeductionTextObservable.value!!).compareTo(BigDecimal(cocoinNumStr)) > 0 -> {
                customUseCocoinInput.F(
                    fragment.resources.getQuantityString(
                        R.plurals.opay_trade_center_cocoin_excess_tips,
                        BigDecimal(cocoinNumStr).multiply(BigDecimal(100)).toInt(),
                        cocoinNumStr,
                        cocoinNumStr
                    )
                )
                viewModel.trackKecoinDeductFail(viewModel.deductionExtraObservable.value, "1")
            }
            else -> finishWithResult()
        }
    }

    /**
     * 完成并返回结果。
     */
    private fun finishWithResult() {
        // The result carries the deduction text and payEnabled as a possibly null Boolean. The
        // activity finishes before the sheet is dismissed; the state-loss-tolerant dismissal
        // avoids an exception if state was already saved.
        val activity = fragment.requireActivity()
        val intent = Intent()
        intent.putExtra("currentCoin", viewModel.creditDeductionTextObservable.value)
        intent.putExtra("isUseMaxCoinDeduction", viewModel.payEnabledObservable.value as Serializable?)
        activity.setResult(Activity.RESULT_OK, intent)
        fragment.requireActivity().finish()
        val dialogFragment = fragment.parentFragment as? COUIBottomSheetDialogFragment
        dialogFragment?.dismissAllowingStateLoss()
    }

    /**
     * 隐藏软键盘。
     */
    private fun hideSoftInput() {
        // A failure while hiding the keyboard is logged rather than thrown.
        runCatching {
            inputMethodManager?.hideSoftInputFromWindow(customUseCocoinInput.windowToken, 0)
        }.onFailure {
            PayLogUtil.logErrorWithTag("VirtualAssetDeductionHandler", "HideSoftInput: ${it.message}")
        }
    }

    /**
     * 设置编辑框点击监听。
     */
    private fun setEditTextClickListener() {
        customUseCocoinInput.editText.setOnClickListener { v -> onEditTextClick(v) }
    }

    /**
     * 编辑框点击事件处理。
     */
    private fun onEditTextClick(v: View) {
        // Acts only while the field is locked by an updateSelection call with isHint true. It
        // unlocks the field, and the focus request triggers onEditTextFocusChanged.
        if (customUseCocoinInput.editText.focusable == View.NOT_FOCUSABLE) {
            customUseCocoinInput.editText.isFocusable = true
            customUseCocoinInput.editText.isFocusableInTouchMode = true
            customUseCocoinInput.editText.requestFocus()
            showSoftInput(customUseCocoinInput.editText)
        }
    }

    /**
     * 更新选择UI状态。
     */
    private fun updateSelection(isNoUse: Boolean, isUseAll: Boolean, isCustom: Boolean, isLegal: Boolean, isHint: Boolean) {
        noUseChoice.isChecked = isNoUse
        cocoinUseChoice.isChecked = isUseAll
        customUseCocoinChoice.isChecked = isCustom
        // isLegal alone decides whether the confirm button is enabled.
        confirmButton.isEnabled = isLegal
        // The field is made focusable on every call and then relocked only when isHint is true.
        customUseCocoinInput.editText.isFocusable = true
        customUseCocoinInput.editText.isFocusableInTouchMode = true
        if (isHint) {
            customUseCocoinInput.editText.isFocusable = false
            customUseCocoinInput.editText.isFocusableInTouchMode = false
            // Clearing focus first fires the focus-loss path, which detaches the watcher, so the
            // text clear below does not report zero to the view model.
            customUseCocoinInput.editText.clearFocus()
            customUseCocoinInput.editText.text?.clear()
        }
    }

    /**
     * 编辑框焦点变化处理。
     */
    private fun onEditTextFocusChanged(v: View, hasFocus: Boolean) {
        if (hasFocus) {
            // Entering the field drops the click listener and attaches the watcher; leaving it
            // restores the click listener, detaches the watcher and hides the keyboard.
            customUseCocoinInput.editText.setOnClickListener(null)
            customUseCocoinInput.editText.addTextChangedListener(amountWatcher)
            updateSelection(false, false, true, !TextUtils.isEmpty(customUseCocoinInput.editText.text.toString()), false)
        } else {
            setEditTextClickListener()
            customUseCocoinInput.editText.removeTextChangedListener(amountWatcher)
            hideSoftInput()
        }
    }

    /**
     * 显示软键盘。
     */
    private fun showSoftInput(v: View?) {
        v?.let {
            // SHOW_IMPLICIT asks the input method to show without forcing it.
            inputMethodManager?.showSoftInput(it, InputMethodManager.SHOW_IMPLICIT)
        }
    }

    /**
     * 金额输入监听器。
     */
    private inner class AmountTextWatcher(
        private val editText: EditText,
        private val onChange: (Float) -> Unit
    ) : TextWatcher {
        /**
         * Amounts above this cap are rewritten in onTextChanged.
         */
        private val maxAmount: Float = 10000f

        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

        /**
         * Each setText below re-enters this method with text that needs no further change, which
         * ends the cycle.
         */
        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            var str = s.toString().trim()
            var needSet = false
            // Leading zeros are stripped unless a point follows the first zero, so "007" becomes
            // "7" while "0.5" is kept.
            if (str.startsWith("0") && str.length > 1 && str[1] != '.') {
                do {
                    str = str.substring(1)
                } while (str.startsWith("0"))
                needSet = true
            }
            val amount = str.toFloatOrNull() ?: 0f
            if (amount > maxAmount) {
                // Over the cap the value is divided by ten, so "12345" becomes "1234.5".
                str = (amount / 10).toString()
                needSet = true
            }
            if (str.contains(".")) {
                // A lone point becomes "0.".
                if (str == ".") {
                    editText.setText("0.")
                    return
                }
                // Counts the digits after the point; more than two are truncated, so "1.234"
                // becomes "1.23".
                if (str.length - str.indexOf(".") - 1 > 2) {
                    str = str.substring(0, str.indexOf(".") + 3)
                    editText.setText(str)
                    return
                }
            }
            if (needSet) {
                editText.setText(str)
            }
        }

        override fun afterTextChanged(s: Editable?) {
            // Empty or non-numeric text reports 0, which leaves confirm disabled through the
            // amount > 0 check.
            val amount = s.toString().toFloatOrNull() ?: 0f
            onChange(amount)
        }
    }
}
