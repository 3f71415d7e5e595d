/*
 * Groups a full name, a short name and a required payment code.
 */
package com.oplus.pay.config.model.response

import androidx.annotation.Keep

@Keep
data class ConfigOperatorCodes(
    var fullName: String? = null, var shortName: String? = null,
    val paymentCode: String?
)
