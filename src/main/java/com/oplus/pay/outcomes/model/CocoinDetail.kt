/*
 * Serializable pair of integer cocoin amounts, both zero when not supplied.
 */
package com.oplus.pay.outcomes.model

import androidx.annotation.Keep
import java.io.Serializable

@Keep
data class CocoinDetail(
    val cocoinAmount: Int = 0,
    val cocoinDeducAmount: Int = 0
) : Serializable
