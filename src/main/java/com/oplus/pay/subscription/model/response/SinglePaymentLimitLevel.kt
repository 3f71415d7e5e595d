/*
 * Pairs one paymentCode with its list of Levels; either may be null.
 */
package com.oplus.pay.subscription.model.response

import androidx.annotation.Keep
import java.io.Serializable

@Keep
data class SinglePaymentLimitLevel(
    val paymentCode: String?,
    val levels: List<Levels>?
) : Serializable
