/*
 * Checks CurrencyHelper's conversions between fen strings and yuan BigDecimals at two decimal
 * places: rounding down by default, with an optional rounding mode.
 */
package app.currency

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import com.oplus.pay.test.PayTestRunner
import java.math.BigDecimal

@RunWith(PayTestRunner::class)
class CurrencyHelperTest {

    @Before
    fun initAppContext() {
    }

    @Test
    fun fenAmountsBecomeYuanRoundedDown() {
        assertEquals(BigDecimal("12.34"), CurrencyHelper.parseAmount("1234"))
        assertEquals(BigDecimal("0.09"), CurrencyHelper.parseAmount("9"))
        // 1 divided by 3 is 0.333…, cut to 0.33; a zero divisor gives null instead of an
        // exception.
        assertEquals(BigDecimal("0.33"), CurrencyHelper.divideScaled("1", "3"))
        assertNull(CurrencyHelper.divideScaled("1", "0"))
    }

    @Test
    fun yuanToFenDropsFractionsOfAFen() {
        // 19.999 yuan is 1999.9 fen; the tenth of a fen is dropped.
        assertEquals("1999", CurrencyHelper.yuanToFen("19.999"))
        assertEquals(BigDecimal("12.30"), CurrencyHelper.scaleDecimal("12.309"))
        assertEquals(BigDecimal("12.31"), CurrencyHelper.scaleDecimal("12.301", roundingMode = BigDecimal.ROUND_UP))
    }

    @Test
    fun yuanToFenRoundedKeepsEveryFenOfALargeAmount() {
        // 200000.01 × 100 keeps its last fen and a scale of 2.
        assertEquals(BigDecimal("20000001.00"), CurrencyHelper.yuanToFenRounded("200000.01"))
    }
}
