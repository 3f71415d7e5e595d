/*
 * Signed detail request that pages by last record timestamp and load size; the fingerprint ticket,
 * captcha ticket and interfaceName default to null, so callers may leave them out.
 */
package com.oplus.pay.subscription.model.request

import androidx.annotation.Keep
import signing.SignedRequest

@Keep
class CoCoinDetailRequest(
        val processToken: String?,
        val lastRecordTimeStamp: Long?,
        val loadSize: String?,
        val fingerprintTicket: String? = null,
        val captchaTicket: String? = null,
        val interfaceName: String? = null
) : SignedRequest<CoCoinDetailRequest>() {
    init {
        sign(this)
    }
}
