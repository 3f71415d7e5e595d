/*
 * Carries a payment password update reply, with the expiry seconds held as a nullable string.
 */
package com.oplus.pay.safe.model.response

import androidx.annotation.Keep

@Keep
data class PaymentPassUpdateResponse(val expireSecond: String?)
