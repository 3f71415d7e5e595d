/*
 * Wraps one nullable string; @Keep stops shrinkers removing or renaming it.
 */
package com.oplus.pay.marketing.model.response

import androidx.annotation.Keep

@Keep
data class Icon(
    val value: String?
)
