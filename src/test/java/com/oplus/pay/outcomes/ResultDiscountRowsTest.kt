package com.oplus.pay.outcomes

import app.payment.result.CreditViewModel
import com.oplus.pay.test.PayTestRunner
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith

/** The result page lists only the non-zero deductions, in its fixed order, each with the pay's currency. */
@RunWith(PayTestRunner::class)
class ResultDiscountRowsTest {

    @Test
    fun zeroAndMissingDeductionsAreLeftOut() {
        val rows = CreditViewModel().queryCreditList("1.00", "0", "0.50", null, "0.00", "¥")
        assertEquals(listOf("Coins discount" to "1.00", "Coins voucher discount" to "0.50"), rows.map { it.key to it.value })
        assertEquals(listOf("¥", "¥"), rows.map { it.currencySymbol })
    }
}
