/*
 * Interpolates BigDecimal animation values as start + fraction × (end − start), converting
 * fraction through its string form.
 */
package com.oplus.pay.trade.utils

import android.animation.TypeEvaluator
import java.math.BigDecimal

class BigDecimalEvaluator : TypeEvaluator<BigDecimal> {

    override fun evaluate(fraction: Float, startValueBd: BigDecimal, endValueBd: BigDecimal): BigDecimal {
        return startValueBd.add(BigDecimal(fraction.toString()).multiply(endValueBd.subtract(startValueBd)))
    }
}
