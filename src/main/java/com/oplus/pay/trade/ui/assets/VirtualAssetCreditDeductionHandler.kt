/*
 * Wires up a credit deduction panel with three options: no deduction, the largest usable
 * deduction, or a custom amount the user types. setupCreditDeduction reads the DeductionViewModel
 * values once to work out the usable cap and restores the option chosen earlier. It then installs
 * click, focus and text listeners that write the chosen amount back to coinDeductionTextObservable
 * and couponEnabledObservable. updateCreditState keeps the three check marks and the confirm
 * button in step, and AmountInputWatcher cleans typed input before passing it on as a Float. The
 * confirm click checks the stored amount against the balance and the cap before calling onConfirm.
 */
package com.oplus.pay.trade.ui.assets

import android.content.Context
import android.graphics.Color
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.CheckedTextView
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import app.widget.DebouncedClickListener
import com.coui.appcompat.button.COUIButton
import com.coui.appcompat.edittext.COUICardSingleInputView
import com.coui.appcompat.edittext.COUIEditText
import com.coui.appcompat.input.COUIInputListSelectedItemLayout
import com.oplus.pay.R
import com.oplus.pay.basic.PayLogUtil
import com.oplus.pay.basic.util.ui.DisplayUtil
import com.oplus.pay.trade.viewmodel.DeductionViewModel
import java.math.BigDecimal
import button.ButtonHelper

/**
 * Holds no state of its own; each call to setupCreditDeduction binds listeners to the given root
 * view and keeps the values it derived in their closures.
 */
object VirtualAssetCreditDeductionHandler {

    /**
     * The view model values are read once here and kept in local vals. Later changes to them do
     * not update the cap shown in the tips or the cap used at confirm.
     */
    fun setupCreditDeduction(
        rootView: View,
        viewModel: DeductionViewModel,
        context: Context,
        onConfirm: (String) -> Unit
    ) {
        val creditUseTips: TextView = rootView.findViewById(R.id.credit_use_tips)
        val noUseLayout: LinearLayout = rootView.findViewById(R.id.no_use_layout)
        val noUseChoice: CheckedTextView = rootView.findViewById(R.id.no_use_choice)
        val creditUseLayout: LinearLayout = rootView.findViewById(R.id.credit_use_layout)
        val creditUseChoice: CheckedTextView = rootView.findViewById(R.id.credit_use_choice)
        val customUseCreditLayout: LinearLayout = rootView.findViewById(R.id.custom_use_credit_layout)
        val customUseCreditChoice: CheckedTextView = rootView.findViewById(R.id.custom_use_credit_choice)
        val customUseCredit: COUICardSingleInputView = rootView.findViewById(R.id.custom_use_credit)
        val confirm: COUIButton = rootView.findViewById(R.id.confirm)

        ButtonHelper(confirm, 6)
        // The inner views are looked up by id and styled only if they are present; both get 16dp
        // left and right padding.
        customUseCredit.findViewById<COUIInputListSelectedItemLayout>(R.id.single_card)?.apply {
            setBackgroundColor(Color.TRANSPARENT)
            setPadding(
                DisplayUtil.dpToPx(context, 16f),
                paddingTop,
                DisplayUtil.dpToPx(context, 16f),
                paddingBottom
            )
        }
        customUseCredit.findViewById<TextView>(R.id.text_input_error)?.setPadding(
            DisplayUtil.dpToPx(context, 16f),
            0,
            DisplayUtil.dpToPx(context, 16f),
            DisplayUtil.dpToPx(context, 10f)
        )

        // Missing observable values fall back to zero, "0" or, for the credit ratio below, 1, so
        // the computation still runs before the view model is filled.
        val amount = viewModel.deductionExtraObservable.value?.mAmount ?: 0f
        val bindcoinAmount = viewModel.remainingAmountObservable.value ?: 0
        val kebiDeductionRatio = viewModel.kebiDeductionValueObservable.value ?: 0
        val totalText = viewModel.totalTextObservable.value ?: "0"
        val itemAmount = "0"
        val availableKebiAmount = viewModel.computeRemainingAmount(
            amount,
            bindcoinAmount,
            kebiDeductionRatio,
            totalText,
            itemAmount
        ).toString()
        // The cap is the available amount times the credit ratio, truncated to a whole number by
        // toInt. For example, "12.55" with a ratio of 10 gives 125.5, which becomes 125.
        val maxDeductionCredit = BigDecimal(availableKebiAmount)
            .multiply(BigDecimal((viewModel.creditDeductionValueObservable.value ?: 1).toString()))
            .toInt()
        val availableCoin = BigDecimal(maxDeductionCredit.toString())
        val currentCoinDeduction = viewModel.coinDeductionValueObservable.value?.toString() ?: "0"
        // Takes the smaller of the cap and the current coin balance. With a cap of 125, a balance
        // of 80 gives 80 and a balance of 200 gives 125. On a tie the balance branch is taken,
        // which yields the same number.
        val maxUsableCoin = if (availableCoin.compareTo(BigDecimal(currentCoinDeduction)) < 0) {
            maxDeductionCredit
        } else {
            viewModel.coinDeductionValueObservable.value ?: 0
        }
        // This string is shown in the tips and is also the upper bound checked when confirm is
        // pressed.
        val maxUsableCredit = viewModel.formatCreditAmount(
            maxUsableCoin.toString(),
            viewModel.creditDeductionValueObservable.value ?: 1
        )
        creditUseTips.text = context.resources.getQuantityString(
            R.plurals.credit_use_tips,
            maxUsableCoin!!,
            maxUsableCoin,
            maxUsableCredit
        )

        // Stores "0", turns the coupon flag off and clears the custom field, so an earlier typed
        // amount is not left in it.
        noUseLayout.setOnClickListener(DebouncedClickListener(500L) {
            viewModel.coinDeductionTextObservable.value = "0"
            viewModel.couponEnabledObservable.value = false
            updateCreditState(
                noUseChoice,
                creditUseChoice,
                customUseCreditChoice,
                confirm,
                true,
                useCredit = false,
                customUse = false,
                confirmEnabled = true,
                clearCustomInput = true
            )
        })
        // Stores the full usable amount. Setting couponEnabled to true is what lets the restore
        // logic below pick this option again instead of the custom one.
        creditUseLayout.setOnClickListener(DebouncedClickListener(500L) {
            viewModel.coinDeductionTextObservable.value = maxUsableCoin.toString()
            viewModel.couponEnabledObservable.value = true
            updateCreditState(
                noUseChoice,
                creditUseChoice,
                customUseCreditChoice,
                confirm,
                false,
                useCredit = true,
                customUse = false,
                confirmEnabled = true,
                clearCustomInput = true
            )
        })
        // Writes no amount itself. Confirm is enabled only if the field already has text, and the
        // amount is stored once the text watcher fires after the field gains focus.
        customUseCreditLayout.setOnClickListener(DebouncedClickListener(500L) {
            updateCreditState(
                noUseChoice,
                creditUseChoice,
                customUseCreditChoice,
                confirm,
                false,
                useCredit = false,
                customUse = true,
                confirmEnabled = !TextUtils.isEmpty(customUseCredit.editText.text.toString()),
                clearCustomInput = false
            )
            customUseCredit.editText.requestFocus()
            showKeyboard(customUseCredit.editText, context)
        })

        // Restores the earlier choice. Zero or less checks no deduction; exactly maxUsableCoin
        // with couponEnabled not false checks full deduction; anything else checks custom and puts
        // the amount in the field. A null text leaves all three options unchecked.
        viewModel.coinDeductionTextObservable.value?.let {
            when {
                BigDecimal(it).compareTo(BigDecimal.ZERO) < 1 -> {
                    noUseChoice.isChecked = true
                }

                BigDecimal(it).compareTo(BigDecimal(maxUsableCoin.toString())) == 0 &&
                    viewModel.couponEnabledObservable.value != false -> {
                    creditUseChoice.isChecked = true
                }

                else -> {
                    customUseCreditChoice.isChecked = true
                    // The text watcher is created and attached only later, so this setText does
                    // not write back to the view model.
                    customUseCredit.editText.setText(it)
                }
            }
        }

        customUseCredit.editText.apply {
            setFastDeletable(false)
            // Each cleaned edit stores the Float as text, so 12 becomes "12.0". It also turns the
            // coupon flag off and enables confirm only for a positive amount.
            val textWatcher = AmountInputWatcher(this) { value ->
                viewModel.coinDeductionTextObservable.value = value.toString()
                viewModel.couponEnabledObservable.value = false
                updateCreditState(
                    noUseChoice,
                    creditUseChoice,
                    customUseCreditChoice,
                    confirm,
                    false,
                    useCredit = false,
                    customUse = true,
                    confirmEnabled = value > 0F,
                    clearCustomInput = false
                )
            }
            // The watcher is attached only while the field has focus, so text changes made without
            // focus never reach the view model. The same instance is added and removed.
            setOnFocusChangeListener { _, hasFocus ->
                if (hasFocus) {
                    customUseCredit.editText.addTextChangedListener(textWatcher)
                    updateCreditState(
                        noUseChoice,
                        creditUseChoice,
                        customUseCreditChoice,
                        confirm,
                        false,
                        useCredit = false,
                        customUse = true,
                        confirmEnabled = !TextUtils.isEmpty(customUseCredit.editText.text.toString()),
                        clearCustomInput = false
                    )
                } else {
                    customUseCredit.editText.removeTextChangedListener(textWatcher)
                    hideKeyboard(customUseCredit.editText, context)
                }
            }
        }

        // Checks run in order. First, the stored amount must not exceed the coin balance. Second,
        // its converted credit must not exceed maxUsableCredit. onConfirm is called with the
        // stored text only when both checks pass.
        confirm.setOnClickListener(DebouncedClickListener(500L) {
            val coinText = viewModel.coinDeductionTextObservable.value ?: ""
            val creditText =
                viewModel.formatCreditAmount(coinText, viewModel.creditDeductionValueObservable.value ?: 1)
            when {
                BigDecimal(viewModel.coinDeductionTextObservable.value ?: "0").compareTo(
                    BigDecimal(
                        (viewModel.coinDeductionValueObservable.value ?: 0).toString()
                    )
                ) > 0 -> {
                    customUseCredit.F(
                        context.getString(R.string.opay_trade_center_credit_Insufficient_balance_tips)
                    )
                }

                BigDecimal(creditText).compareTo(BigDecimal(maxUsableCredit)) > 0 -> {
                    customUseCredit.F(
                        context.resources.getQuantityString(
                            R.plurals.opay_trade_center_credit_excess_tips,
                            maxUsableCoin,
                            maxUsableCoin,
                            maxUsableCredit
                        )
                    )
                }

                else -> {
                    onConfirm(viewModel.coinDeductionTextObservable.value ?: "0")
                }
            }
        })
    }

    /**
     * Callers pass noUse by position. In every call here exactly one of noUse, useCredit and
     * customUse is true.
     */
    private fun updateCreditState(
        noUseChoice: CheckedTextView,
        creditUseChoice: CheckedTextView,
        customUseCreditChoice: CheckedTextView,
        confirmButton: COUIButton,
        noUse: Boolean,
        useCredit: Boolean,
        customUse: Boolean,
        confirmEnabled: Boolean,
        clearCustomInput: Boolean
    ) {
        noUseChoice.isChecked = noUse
        creditUseChoice.isChecked = useCredit
        customUseCreditChoice.isChecked = customUse
        confirmButton.isEnabled = confirmEnabled
        if (clearCustomInput) {
            // The custom input is found through the confirm button's root view. clearFocus must
            // run before clear: losing focus removes the text watcher, so clearing the field does
            // not report 0 and overwrite the amount the caller just stored.
            confirmButton.rootView.findViewById<COUICardSingleInputView>(R.id.custom_use_credit)
                .apply {
                    editText.clearFocus()
                    editText.text?.clear()
                }
        }
    }

    /**
     * Errors from the input method call are caught and logged instead of propagating; showKeyboard
     * has no such guard.
     */
    private fun hideKeyboard(focusView: COUIEditText, context: Context) {
        val inputMethodManager =
            context.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager
        runCatching {
            inputMethodManager?.hideSoftInputFromWindow(focusView.windowToken, 0)
        }.onFailure {
            PayLogUtil.logErrorWithTag("CreditDeductionHelper", it.message.toString())
        }
    }

    private fun showKeyboard(focusView: View, context: Context) {
        val inputMethodManager =
            context.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager
        // Does nothing when the input method service cannot be obtained.
        inputMethodManager?.showSoftInput(focusView, InputMethodManager.SHOW_IMPLICIT)
    }

    // Normalizes the typed amount: strips leading zeros, scales down values above the cap
    // and keeps at most two decimal places.
    private class AmountInputWatcher(
        private val editText: EditText,
        private val onChange: (Float) -> Unit
    ) : TextWatcher {
        /**
         * This upper bound is checked in onTextChanged, where larger values are divided by ten.
         * For example, "2500000" becomes "250000.0".
         */
        private val maxAmount: Float = 2000000f

        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) = Unit

        /**
         * Each editText.setText call here re-enters this watcher with the corrected text, which in
         * the cases below passes the checks unchanged; afterTextChanged then reports the final
         * value.
         */
        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            var input = s.toString().trim()
            var shouldReset = false
            // Leading zeros are stripped only when the next character is not a dot. So "0.5" stays
            // as it is, "012" becomes "12" and "00.5" becomes ".5".
            if (input.startsWith("0") && input.length > 1 && input[1] != '.') {
                while (input.startsWith("0")) {
                    input = input.substring(1)
                }
                shouldReset = true
            }

            // Text that cannot be parsed, such as a lone ".", counts as 0.
            val amount = try {
                if (input.isNotEmpty()) input.toFloat() else 0f
            } catch (_: Exception) {
                0f
            }

            if (amount > maxAmount) {
                input = (amount / 10).toString()
                shouldReset = true
            }

            if (input.contains(".")) {
                if (input == ".") {
                    input = "0."
                    editText.setText("0.")
                } else if (input.length - input.indexOf(".") - 1 > 2) {
                    // Keeps two digits after the dot by cutting, not rounding, so "1.239" becomes
                    // "1.23".
                    input = input.substring(0, input.indexOf(".") + 3)
                    editText.setText(input)
                }
            }

            if (shouldReset) {
                editText.setText(input)
            }
        }

        /**
         * Reports 0 for empty or unparsable text, so after the field is cleared the caller sees 0
         * and disables confirm.
         */
        override fun afterTextChanged(s: Editable?) {
            val amount = try {
                if (s != null && s.isNotEmpty()) s.toString().trim().toFloat() else 0f
            } catch (_: Exception) {
                0f
            }
            onChange(amount)
        }
    }
}
