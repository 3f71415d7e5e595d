/*
 * One refund entry of a CoCoin recharge order, serializable; any field may be null.
 */
package com.oplus.pay.subscription.model.response

import androidx.annotation.Keep
import java.io.Serializable

@Keep
class CoCoinRechargeOrderDetail(
    val refundId: String?,
    val refundStatus: String?,
    val refundAmount: String?,
    val refundedTime: String?
) : Serializable
