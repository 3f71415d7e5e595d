/*
 * Wraps a mutable voucher list; the constructor argument becomes a reassignable property.
 */
package com.oplus.pay.subscription.model.response

import androidx.annotation.Keep

@Keep
class VouListResponse(voucherList: MutableList<SubVoucher>) {

    var voucherList: MutableList<SubVoucher> = voucherList
}
