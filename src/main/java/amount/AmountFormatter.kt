package amount

import java.math.BigDecimal
import java.math.RoundingMode

/**
 * Amounts of a pay request are in yuan with at most two decimals.
 */
object AmountFormatter {

    /**
     * Rounds to two decimals, half up: 6.005f gives 6.01f and 0.004f gives 0.0f.
     */
    fun format(amount: Float): Float {
        return BigDecimal(amount.toString()).setScale(2, RoundingMode.HALF_UP).toFloat()
    }
}
