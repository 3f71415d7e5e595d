/*
 * Carries the nullable result string of confirming a free-pass signing.
 */
package com.oplus.pay.order.model.response

import androidx.annotation.Keep

@Keep
data class FreePassConfirmSignResponse(
    val signResult: String?
)
