package com.oplus.pay.bank.util

import android.text.Editable
import android.text.TextWatcher
import android.widget.EditText
import ui.util.CardNumberFormat

/**
 * Shows a typed card or ID number in groups of four split by [CardNumberFormat.SEPARATOR], the cursor
 * at the end. Text of other characters (a fixed label) is left as it is.
 */
abstract class BankInputWatcherBase(private val editText: EditText) : TextWatcher {

    override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}

    override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}

    override fun afterTextChanged(s: Editable) {
        val raw = s.toString().replace(CardNumberFormat.SEPARATOR.toString(), "")
        if (!raw.matches(Regex("[0-9xyzXYZ]*"))) return
        val grouped = raw.chunked(4).joinToString(CardNumberFormat.SEPARATOR.toString())
        if (grouped != s.toString()) {
            editText.setText(grouped)
            editText.setSelection(grouped.length)
        }
    }
}
