package com.oplus.pay.bank.util

import android.content.Context
import com.oplus.pay.R
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Checks a resident ID number as the bank forms do: 18 characters, 17 digits then a check character
 * (digit or X) that the ISO 7064 MOD 11-2 sum of the first 17 gives, and a birth date (characters
 * 7-14, yyyyMMdd) that is a real past date. Answers "" for a valid number, else the error text.
 */
object IdCardUtils {

    private val WEIGHTS = intArrayOf(7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2)
    private const val CHECK_CHARS = "10X98765432"

    /** @throws ParseException when the birth date part is no date */
    @Throws(ParseException::class)
    fun validate(context: Context, idCard: String?): String {
        val id = idCard?.trim()?.uppercase(Locale.ROOT) ?: return context.getString(R.string.check_identify)
        if (!id.matches(Regex("\\d{17}[\\dX]"))) return context.getString(R.string.check_identify)
        val format = SimpleDateFormat("yyyyMMdd", Locale.ROOT).apply { isLenient = false }
        val birth = format.parse(id.substring(6, 14)) ?: throw ParseException(id, 6)
        if (birth.after(Date())) return context.getString(R.string.check_identify)
        val sum = (0 until 17).sumOf { (id[it] - '0') * WEIGHTS[it] }
        return if (CHECK_CHARS[sum % 11] == id[17]) "" else context.getString(R.string.check_identify)
    }
}
