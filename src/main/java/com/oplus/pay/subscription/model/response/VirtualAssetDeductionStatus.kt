/*
 * Nullable flags for applying the maximum coin and credit deductions; both are null by default.
 */
package com.oplus.pay.subscription.model.response

import androidx.annotation.Keep

@Keep
data class VirtualAssetDeductionStatus(
    // 是否使用最高的金币减免
    var isUseMaxCoinDeduction: Boolean? = null,
    // 是否使用最高的信用分减免
    var isUseMaxCreditDeduction: Boolean? = null
)
