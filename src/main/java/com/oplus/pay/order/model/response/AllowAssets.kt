package com.oplus.pay.order.model.response

import androidx.annotation.Keep

/**
 * Any value other than 1, including null, counts as not enabled.
 */
@Keep
/**
 * @property cocoinEnable 是否开通可币抵扣；1：已开通 other：未开通
 * @property voucherEnable 是否开通可用代金券；1：已开通 other：未开通
 * @property creditEnable 是否开通信用金支付，1：已开通 other：未开通
 */
data class AllowAssets(
    val cocoinEnable: String?,
    val voucherEnable: String?,
    val creditEnable: String?
)
