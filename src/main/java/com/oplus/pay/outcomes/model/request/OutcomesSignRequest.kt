/*
 * Builds a signed request whose payRequestId, transType and contractCode all default to null, so
 * any of them may be left out.
 */
package com.oplus.pay.outcomes.model.request

import androidx.annotation.Keep
import signing.SignedRequest

@Keep
class OutcomesSignRequest(
    val payRequestId: String? = null,
    val transType: String? = null,
    val contractCode: String? = null
) : SignedRequest<OutcomesSignRequest>() {
    init {
        sign(this)
    }
}
