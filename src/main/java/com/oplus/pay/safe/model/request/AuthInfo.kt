/*
 * Holds a password ticket, with optional safe parameters kept as a raw string.
 */
package com.oplus.pay.safe.model.request

import androidx.annotation.Keep

@Keep
data class AuthInfo(
    val pwdTicket: String,
    val safeParam: String?
)
