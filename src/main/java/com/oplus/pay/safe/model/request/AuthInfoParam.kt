/*
 * Holds a password ticket, with optional safe parameters as a structured SafeParam object.
 */
package com.oplus.pay.safe.model.request

import androidx.annotation.Keep

@Keep
data class AuthInfoParam(
    val pwdTicket: String,
    val safeParam: SafeParam?
)
