/*
 * Serializable pair of integer credit values, both zero when not supplied.
 */
package com.oplus.pay.outcomes.model

import androidx.annotation.Keep
import java.io.Serializable

@Keep
data class CreditDetail(
    val creditCount: Int = 0,
    val creditDeductAmount: Int = 0
) : Serializable
