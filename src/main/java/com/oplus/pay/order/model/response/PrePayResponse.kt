/*
 * Carries a pre-payment reply's details as a plain data holder with no methods of its own; every
 * field except mType is nullable, so readers must handle missing values.
 */
package com.oplus.pay.order.model.response

import androidx.annotation.Keep

@Keep
data class PrePayResponse(
    val productName: String?,
    val productDesc: String?,
    val price: Long?,
    val tradeType: String?,
    val allowAssets: AllowAssets?,
    val countryCode: String?,
    val currencyCode: String?,
    val partnerOrder: String?,
    val merchantNo: String?,
    val subMerchantNo: String?,
    val renewProductCode: String?,
    val signPartnerOrder: String?,
    val subUserId: String?,
    val subUserName: String?,
    val thirdPartId: String?,
    val specificVoucher: String?,
    val attach: String?,
    val needsLogin: String?,
    val notifyUrl: String?,
    val signNotifyUrl: String?,
    val mType: Int
)
