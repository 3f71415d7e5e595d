/*
 * Holds a non-null list of Voucher entries in a var, so the list can be replaced after
 * construction.
 */
package com.oplus.pay.subscription.model.response

import androidx.annotation.Keep

@Keep
data class RecivedVoucher(var grantVoucherList:List<Voucher>
)
