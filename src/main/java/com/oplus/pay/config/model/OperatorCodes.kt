/*
 * Holds nullable full and short names, compared by value as a data class.
 */
package com.oplus.pay.config.model

import androidx.annotation.Keep

@Keep
data class OperatorCodes(
    var fullName  : String?,
    var shortName : String?
)
