package com.oplus.pay.trade.utils

import java.math.BigDecimal

object RateFormatUtil {
    /** The rate without trailing zeros: 1.0 gives "1", 0.10 gives "0.1". */
    fun format(rate: Float): String = BigDecimal(rate.toString()).stripTrailingZeros().toPlainString()
}
