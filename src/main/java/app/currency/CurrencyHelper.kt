/*
 * Performs money arithmetic on decimal strings with BigDecimal, converting between fen and yuan by
 * a factor of 100. divideScaled and roundToTwoDecimals catch failures, log them and return null or
 * 0, and parseAmount maps that null to zero; the other methods let parsing exceptions reach the
 * caller.
 */
package app.currency

import com.oplus.pay.basic.PayLogUtil
import java.math.BigDecimal
import java.text.DecimalFormat
import java.text.DecimalFormatSymbols
import java.util.Locale

object CurrencyHelper {

    /**
     * 使用BigDecimal 进行除法运算，处理精度问题，避免出现除法运算的精度问题。
     * 默认精度为2位，并且采用向下取整（ROUND_DOWN）的舍入模式
     * @param value1 被除数
     * @param value2 除数
     * @param scale 精度
     * @param roundingMode 舍入模式
     * @return 计算结果，如果除法运算出错则返回null
     */
    @JvmStatic
    fun divideScaled(value1: String, value2: String, scale: Int = 2, roundingMode: Int = BigDecimal.ROUND_DOWN): BigDecimal? {
        return try {
            var bigDecimal1 = BigDecimal(value1)
            var bigDecimal2 = BigDecimal(value2)
            // Division by zero or an invalid string throws here and lands in the catch; e.g.
            // "10"/"3" with defaults gives 3.33, and "-10"/"3" gives -3.33 since ROUND_DOWN
            // truncates toward zero.
            bigDecimal1.divide(bigDecimal2, scale, roundingMode)
        } catch (e: java.lang.Exception) {
            PayLogUtil.logErrorWithTag("CurrencyHelper", e.message)
            null
        }
    }

    @JvmStatic
    fun parseAmount(amount: String): BigDecimal {
        // Reads a fen amount as yuan: "12345" becomes 123.45, "5" becomes 0.05; unparsable input
        // or failure yields 0.
        return divideScaled(amount, "100") ?: BigDecimal("0")
    }

    /**
     * 把一个浮点数转换为2位小数点后的浮点数
     * @param value 待处理的浮点数
     * @return 处理后的两位小数浮点数，格式化失败时返回0
     */
    @JvmStatic
    fun roundToTwoDecimals(value: Float): Float {
        // Locale.CHINA fixes '.' as the decimal separator so the formatted text parses back with
        // toFloat regardless of device locale.
        val decimalFormat = DecimalFormat("#0.00", DecimalFormatSymbols(Locale.CHINA))
        return try {
            val formattedValue = decimalFormat.format(value)
            formattedValue.toFloat()
        } catch (e: Exception) {
            PayLogUtil.logErrorWithTag("CurrencyHelper", e.message)
            0F
        }
    }

    /**
     * 减法运算，用String构造BigDecimal
     * @param value1 被减数
     * @param value2 减数
     * @return 计算结果
     */
    @JvmStatic
    fun subtract(value1: String, value2: String): BigDecimal {
        val bigDecimal1 = BigDecimal(value1)
        val bigDecimal2 = BigDecimal(value2)
        return bigDecimal1.subtract(bigDecimal2)
    }

    /**
     * 乘法运算，用String构造BigDecimal
     * @param multiplicand 被乘数
     * @param multiplier 乘数
     * @return 计算结果
     */
    @JvmStatic
    fun multiply(multiplicand: String, multiplier: String): BigDecimal {
        return BigDecimal(multiplicand).multiply(BigDecimal(multiplier))
    }

    /**
     * 使用BigDecimal构造一个小数并指定精度，默认精度为2位，并且采用向下取整（ROUND_DOWN）的舍入模式
     * @param value 被处理的小数
     * @param scale 精度
     * @param roundingMode 舍入模式
     */
    @JvmStatic
    fun scaleDecimal(value: String, scale: Int = 2, roundingMode: Int = BigDecimal.ROUND_DOWN): BigDecimal {
        return BigDecimal(value).setScale(scale, roundingMode)
    }

    /**
     * 元转分，结果保留两位小数
     */
    @JvmStatic
    fun yuanToFenRounded(yuan: String): BigDecimal {
        // E.g. "1.2345" × 100 = 123.4500, then rounds half-even to 123.45.
        return multiply(yuan, "100").setScale(2, BigDecimal.ROUND_HALF_EVEN)
    }

    /**
     * 元转分，不四舍五入，去掉小数点（ROUND_DOWN）
     */
    @JvmStatic
    fun yuanToFen(yuan: String): String {
        // Truncates toward zero: "1.239" gives "123", and toPlainString avoids exponent notation.
        return BigDecimal(yuan).multiply(BigDecimal(100)).setScale(0, BigDecimal.ROUND_DOWN).toPlainString()
    }
}
