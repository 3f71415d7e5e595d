/*
 * Compares vouchers by how much each would deduct from an amount. calcConsumeAmount turns one
 * voucher into a deduction, and canUseVoucher checks whether one deduction is at least another's.
 * selectBestVoucher chooses between the caller's voucher and the order's first voucher.
 */
package com.oplus.pay.trade.utils

import com.oplus.pay.marketing.model.response.CombineOrderInfo
import com.oplus.pay.subscription.model.response.V2Assets
import com.oplus.pay.subscription.model.response.Voucher
import java.math.BigDecimal

object VoucherHelper {
    /**
     * Types 1, 2 and 8 deduct vouCount. Types 3 and 4 deduct amount minus amount × rate, capped by
     * maxConsume or usableAmt, and other types deduct 0. The rate is discount/100 rounded to two
     * places, and toInt() drops fractions. Example: amount 1000 and discount 85 give 1000 − 850 =
     * 150, then min(150, cap).
     */
    private fun calcConsumeAmount(voucher: Voucher, amount: Int): Int {
        return when (voucher.type.toInt()) {
            1, 2, 8 -> voucher.vouCount.toInt()
            3 -> {
                val discount = voucher.discount
                val currency = BigDecimal(amount)
                val rate =
                    BigDecimal(discount.toInt()).divide(BigDecimal("100.0"), 2, BigDecimal.ROUND_HALF_UP)
                val result = (rate.multiply(BigDecimal(amount))).let { currency.subtract(it) }
                minOf(result.toInt(), voucher.maxConsume.toInt())
            }
            4 -> {
                val discount = voucher.discount
                val currency = BigDecimal(amount)
                val rate =
                    BigDecimal(discount.toInt()).divide(BigDecimal("100.0"), 2, BigDecimal.ROUND_HALF_UP)
                val result = (rate.multiply(BigDecimal(amount))).let { currency.subtract(it) }
                minOf(result.toInt(), voucher.usableAmt.toInt())
            }
            else -> 0
        }
    }

    /**
     * With no other voucher the result is true, and an otherVoucher of unknown type gives false.
     */
    fun canUseVoucher(amount: Int, virtualRedVoucher: Voucher, otherVoucher: Voucher?): Boolean {

        val currConsumeAmount = calcConsumeAmount(virtualRedVoucher, amount)
        if (otherVoucher != null) {
            return when (otherVoucher.type.toInt()) {
                1, 2, 8 -> currConsumeAmount >= otherVoucher.vouCount.toInt()
                3, 4 -> {
                    currConsumeAmount >= calcConsumeAmount(otherVoucher, amount)
                }
                else -> false
            }
        }
        return true
    }

    fun selectBestVoucher(
        amount: Int,
        voucher: Voucher?,
        info: CombineOrderInfo?,
        assets: V2Assets?
    ): Voucher? {
        // Numbers the order's vouchers from 1 on info itself, before any return.
        info?.voucherInfos?.forEachIndexed { index, voucher ->
            voucher.index = index.inc()
        }
        val currVoucher = info?.voucherInfos?.firstOrNull() ?: return null
        if (voucher == null) {
            // 自动选择
            return if (currVoucher.usable == "1") currVoucher else null
        }

        val otherVoucher = assets?.voucherInfoList?.firstOrNull {
            it.usable == "1"
        }
        val currConsumeAmount = calcConsumeAmount(currVoucher, amount)
        // currVoucher is returned when it deducts at least as much as the first usable asset
        // voucher. The caller's voucher is returned when it deducts less, when no usable asset
        // voucher exists, or when its type is unknown.
        val isCurrCanUse = when (otherVoucher?.type?.toInt()) {
            1, 2, 8 -> currConsumeAmount < otherVoucher!!.vouCount.toInt()
            3, 4 -> {
                currConsumeAmount < calcConsumeAmount(otherVoucher!!, amount)
            }
            else -> true
        }
        return if (isCurrCanUse) voucher else currVoucher
    }
}
