package com.oplus.pay.order.model.request

import androidx.annotation.Keep
import java.io.Serializable

/**
 * Pre combine order
 */
@Keep
data class PreCombineOrder (
    val transType: String?
): Serializable
