/*
 * Turns a fen integer string into a two-decimal display string and checks whether an amount string
 * is non-zero. On unparsable input both methods log and fall back to a value instead of throwing.
 * Both first offer the call to the Robust patch hook.
 */
package app.util3

import com.meituan.robust.ChangeQuickRedirect
import com.meituan.robust.PatchProxy
import com.oplus.pay.basic.PayLogUtil
import java.util.Locale

object AmountFormatter {
    @JvmField var changeQuickRedirect: ChangeQuickRedirect?

    fun formatFenToYuan(fen: String): String {
        val patch = this.changeQuickRedirect
        if (patch != null) {
            val result =
                PatchProxy.proxy(arrayOf(fen), this, patch, false, 15716, arrayOf(
                    String::class.java), String::class.java)
            if (result.isSupported) {
                return result.result as String
            }
        }
        var result = ""
        return try {
            // Parsing uses Int, so text with a decimal point or beyond Int range fails. The
            // division is floating point, e.g. "12345" gives 123.45 and prints "123.45", though
            // the default locale may print a comma as the separator.
            val yuan = fen.toInt() / 100.0
            String.format(Locale.getDefault(), "%.2f", yuan)
        } catch (e: NumberFormatException) {
            PayLogUtil.e("Invalid fen value: $fen", e)
            // On a parse failure the empty string is returned, so callers get blank text rather
            // than an exception.
            result
        }
    }

    fun isNonZeroAmount(amountYuan: String): Boolean {
        val patch = this.changeQuickRedirect
        if (patch != null) {
            val result =
                PatchProxy.proxy(arrayOf(amountYuan), this, patch, false, 15717, arrayOf(
                    String::class.java), Boolean::class.java)
            if (result.isSupported) {
                return result.result as Boolean
            }
        }
        return try {
            // Any text that parses to a double other than 0.0 counts, including negatives such as
            // "-1"; "0.00" and "-0" both give false.
            if (amountYuan.toDouble() != 0.0) true else false
        } catch (e: NumberFormatException) {
            PayLogUtil.e("Invalid amount format: $amountYuan", e)
            // Unparsable text such as "abc" is treated the same as a zero amount.
            false
        }
    }

    init {
        changeQuickRedirect = null
    }
}
