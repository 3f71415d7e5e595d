/*
 * Drives CalculateUseCase.updateResponse into a fresh CalculateResponseLiveData and reads its
 * LiveData fields back. The second test calls it twice on one holder, so the later null arguments
 * are checked against the values the first call set.
 */
package com.oplus.pay.trade.usecase

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import com.oplus.pay.test.PayTestRunner

/** The cashier's amount rule: what the calculation card shows after a server calculation. */
@RunWith(PayTestRunner::class)
class CalculateUseCaseTest {

    @Test
    fun nothingLeftToPayIsEnoughAndDeductionsAreShown() {
        val result = CalculateUseCase.CalculateResponseLiveData()
        // By the asserts, the first two arguments fill voucherUseAmount and kebiAmount and the
        // last string fills actualAmount.
        CalculateUseCase().updateResponse(result, 100, 500, 0, 0, 0, "0")
        assertEquals(100, result.voucherUseAmount.value)
        assertEquals(500, result.kebiAmount.value)
        assertEquals("0", result.actualAmount.value)
        assertTrue(result.isEnough.value!!)
    }

    @Test
    fun anAmountLeftIsNotEnoughAndMissingFiguresKeepTheirValues() {
        val useCase = CalculateUseCase()
        val result = CalculateUseCase.CalculateResponseLiveData()
        useCase.updateResponse(result, 100, 500, 0, 0, 0, "0")
        // Nulls keep 100 and 500, while "12.50" replaces "0" and flips isEnough to false.
        useCase.updateResponse(result, null, null, null, null, null, "12.50")
        assertEquals(100, result.voucherUseAmount.value)
        assertEquals(500, result.kebiAmount.value)
        assertEquals("12.50", result.actualAmount.value)
        assertFalse(result.isEnough.value!!)
    }
}
