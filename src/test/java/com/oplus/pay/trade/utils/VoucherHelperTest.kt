/*
 * Checks two VoucherHelper functions without a test runner. canUseVoucher tells whether one
 * voucher takes at least as much off an amount as another. selectBestVoucher returns either the
 * caller's choice or the combine order's first voucher. The voucher and combine builders fix every
 * field the tests don't vary.
 */
package com.oplus.pay.trade.utils

import com.oplus.pay.marketing.model.response.CombineOrderInfo
import com.oplus.pay.subscription.model.response.V2Assets
import com.oplus.pay.subscription.model.response.Voucher
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test

/** Voucher deduction rules of the cashier: which voucher takes more off the amount. */
class VoucherHelperTest {

    /**
     * The id copies the type and usable defaults to "1", so vouchers of one type share an id and
     * are told apart by reference.
     */
    private fun voucher(
        type: String, vouCount: String = "0", discount: String = "100",
        maxConsume: String = "0", usableAmt: String = "0", usable: String = "1"
    ) = Voucher(
        id = type, type = type, minConsume = "0", maxConsume = maxConsume, vouCount = vouCount,
        discount = discount, usableAmt = usableAmt, usable = usable, usableTime = null,
        isOverStriking = "0"
    )

    private fun combine(vararg vouchers: Voucher) = CombineOrderInfo(
        combineDiscountAmount = 0, title = "", tag = "", titleDesc = "", transType = "",
        amount = 0, signNotifyUrl = null, voucherAttachInfo = null, renewTemplates = null,
        voucherInfos = vouchers.toList()
    )

    @Test
    fun discountVouchersAreCappedByTheirOwnLimit() {
        // 85% on 1000 takes 150: a fixed 150 voucher ties, 151 beats it.
        val discount = voucher("3", discount = "85", maxConsume = "500")
        // The tie counts as usable, so this returns true.
        assertTrue(VoucherHelper.canUseVoucher(1000, discount, voucher("1", vouCount = "150")))
        assertFalse(VoucherHelper.canUseVoucher(1000, discount, voucher("1", vouCount = "151")))
        // Type 3 is capped by maxConsume, type 4 by usableAmt.
        val cappedByMax = voucher("3", discount = "50", maxConsume = "100", usableAmt = "900")
        val cappedByUsable = voucher("4", discount = "50", maxConsume = "900", usableAmt = "100")
        // Half of 1000 is 500, but maxConsume caps it at 100, so a type 2 voucher of 101 takes
        // more.
        assertFalse(VoucherHelper.canUseVoucher(1000, cappedByMax, voucher("2", vouCount = "101")))
        // Here usableAmt sets the cap of 100, not the 900 maxConsume, so 101 takes more.
        assertFalse(VoucherHelper.canUseVoucher(1000, cappedByUsable, voucher("8", vouCount = "101")))
        // Both take 100, and the tie again returns true.
        assertTrue(VoucherHelper.canUseVoucher(1000, cappedByUsable, cappedByMax))
    }

    @Test
    fun unknownOrMissingOtherVoucher() {
        val fixed = voucher("1", vouCount = "10")
        assertTrue(VoucherHelper.canUseVoucher(1000, fixed, null))
        // A voucher of type 9 makes the call false although it counts only 1.
        assertFalse(VoucherHelper.canUseVoucher(1000, fixed, voucher("9", vouCount = "1")))
    }

    @Test
    fun bestVoucherChoice() {
        val combineVoucher = voucher("1", vouCount = "200")
        // Nothing chosen: the first combine voucher if it is usable.
        assertSame(combineVoucher, VoucherHelper.selectBestVoucher(1000, null, combine(combineVoucher), null))
        // A first combine voucher with usable "0" gives null.
        assertNull(
            VoucherHelper.selectBestVoucher(1000, null, combine(voucher("1", usable = "0")), null)
        )
        val chosen = voucher("2", vouCount = "300")
        // An equal but separate voucher sits in the assets, and assertSame below shows that the
        // returned object is chosen itself.
        val assets = V2Assets(mutableListOf(voucher("2", vouCount = "300")), null, null)
        // The asset voucher takes more: the caller's choice stays.
        assertSame(chosen, VoucherHelper.selectBestVoucher(1000, chosen, combine(combineVoucher), assets))
        // A tie or more: the combine voucher wins, numbered from 1.
        val bigger = voucher("1", vouCount = "300")
        // 300 against 300 ties, and the combine voucher is returned.
        assertSame(bigger, VoucherHelper.selectBestVoucher(1000, chosen, combine(bigger), assets))
        assertTrue(bigger.index == 1)
    }

    @Test
    fun noCombineVoucherGivesNoChoice() {
        // An empty voucherInfos list with no chosen voucher gives null.
        assertNull(VoucherHelper.selectBestVoucher(1000, null, combine(), null))
    }
}
