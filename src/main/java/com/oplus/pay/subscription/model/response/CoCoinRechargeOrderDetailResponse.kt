/*
 * Refund summary of a CoCoin recharge order: refundable and refunded amounts, status, and a
 * nullable list of refund entries.
 */
package com.oplus.pay.subscription.model.response

import androidx.annotation.Keep
import java.io.Serializable

@Keep
class CoCoinRechargeOrderDetailResponse(
    val ssoid: String?,
    val refundableAmount: String?,
    val refundedAmount: String?,
    val refundStatus: String?,
    val refundItems: List<CoCoinRechargeOrderDetail>?
) : Serializable
