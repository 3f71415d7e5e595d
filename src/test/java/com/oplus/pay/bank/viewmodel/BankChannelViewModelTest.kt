/*
 * Calls BankChannelViewModel's card info checks directly. Each check takes the text, a map of
 * errors and a row index, and returns whether the value passes; on failure it puts the error
 * message under that index.
 */
package com.oplus.pay.bank.viewmodel

import com.oplus.pay.R
import com.oplus.pay.test.PayTestRunner
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RuntimeEnvironment

/** The card info checks of the add-card step (ID number, phone, expiry date, security code). */
@RunWith(PayTestRunner::class)
class BankChannelViewModelTest {

    @Test
    fun cardInfoChecks() {
        val app = RuntimeEnvironment.getApplication()
        val vm = BankChannelViewModel()
        val errors = mutableMapOf<Int, String>()
        // The ID number's last character may be a lowercase x.
        assertTrue(vm.checkIdCard("11010519491231002x", errors, 1))
        // The same digits with 1 as the last character fail.
        assertFalse(vm.checkIdCard("110105194912310021", errors, 1))
        // A birth date with month 13 fails.
        assertFalse(vm.checkIdCard("11010519491331002X", errors, 2))
        assertEquals(app.getString(R.string.check_identify), errors[1])
        // Spaces in the phone are ignored; eleven digits pass and ten fail.
        assertTrue(vm.checkPhone("138 1234 5678", errors, 3))
        assertFalse(vm.checkPhone("138 1234 567", errors, 3))
        assertEquals(app.getString(R.string.check_tele), errors[3])
        // The expiry typed as MM/YY is kept in validDate as YYMM, so "12/25" becomes "2512".
        assertTrue(vm.checkValidDate("12/25", errors, 4))
        assertEquals("2512", vm.validDate.value)
        // Month 00 fails and clears validDate to "".
        assertFalse(vm.checkValidDate("00/25", errors, 4))
        assertEquals("", vm.validDate.value)
        assertTrue(vm.checkCvv2("123", errors, 5))
        assertFalse(vm.checkCvv2("12", errors, 5))
    }
}
