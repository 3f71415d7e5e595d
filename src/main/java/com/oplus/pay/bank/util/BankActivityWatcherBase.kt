/*
 * Formats a valid-thru field as the user types. afterTextChanged hides the row's error, keeps at
 * most four digits and inserts a slash after the month. It rewrites the field only when the
 * formatted text differs.
 */
package com.oplus.pay.bank.util

import android.app.Activity
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import com.oplus.pay.ui.widget.PayCOUIInputView

/**
 * The card's valid-thru field: hides the row's error while typing and writes the digits as MM/YY
 * (the form
 * BankChannelViewModel.checkValidDate reads).
 */
abstract class BankActivityWatcherBase(
    private val itemView: View,
    private val editText: EditText?,
    private val activity: Activity?
) : TextWatcher {

    override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}

    override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}

    /**
     * itemView must be a PayCOUIInputView, or this cast throws.
     */
    override fun afterTextChanged(s: Editable) {
        (itemView as PayCOUIInputView).setErrorTextVisibility(View.GONE)
        val digits = s.toString().filter { it.isDigit() }.take(4)
        // For example, 1225 becomes 12/25, 123 becomes 12/3, and 12 stays without a slash.
        val text = if (digits.length > 2) digits.substring(0, 2) + "/" + digits.substring(2) else digits
        // setText fires this watcher again when it is attached to editText; the second pass finds
        // the text already formatted and stops, which prevents endless recursion.
        if (text != s.toString()) {
            editText?.setText(text)
            editText?.setSelection(text.length)
        }
    }
}
