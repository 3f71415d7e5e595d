/*
 * Mutable request holder: five strings default to empty and payAuthInfo defaults to null.
 */
package com.oplus.pay.order.model.request

import androidx.annotation.Keep
import signing.annotation.Unsigned

@Keep
data class ValidationInfo (
    var channelAuthorizationCode: String? = "",
    var fingerPrintTicket: String? = "",
    var captchaTicket: String? = "",
    var childTicketNo: String? = "",
    var riskTicketNo: String? = "",
    @field:Unsigned
    var payAuthInfo: PayAuthInfo? = null
)
