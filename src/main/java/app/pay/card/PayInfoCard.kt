package app.pay.card

import com.oplus.pay.subscription.model.response.V2Assets
import com.oplus.pay.subscription.model.response.Voucher

/**
 * Amounts here are Float and may be null.
 */
interface PayInfoCard {
    val discount: Float?
    val totalAmount: Float?
    val voucher: Voucher?
    val isVoucherApplied: Boolean
    val assets: V2Assets?

    fun updateVoucher(applied: Boolean, voucher: Voucher?)
    /**
     * Same shape as setAmountWithFlag; the Boolean's role differs only by name.
     */
    fun updateAmount(totalAmount: Float?, flag: Boolean)
    fun setAmountWithFlag(totalAmount: Float?, estimated: Boolean)
    fun updateSelectedVoucher(voucher: Voucher?)
}
