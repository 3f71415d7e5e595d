package com.oplus.pay.bank.util

import android.widget.EditText

/** Puts a short code (the card security code) back into its field without spaces or extra characters. */
object BankCardNumberFormatter {
    fun formatInput(text: String, length: Int, editText: EditText) {
        val code = text.take(length)
        if (editText.text.toString() != code) editText.setText(code)
    }
}
