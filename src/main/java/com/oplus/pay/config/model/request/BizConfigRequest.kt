/*
 * Nullable form of BizConfigParam's four fields; init passes the object to sign after they are
 * assigned.
 */
package com.oplus.pay.config.model.request

import androidx.annotation.Keep
import signing.SignedRequest

@Keep
class BizConfigRequest(
    val merchantNo: String?,
    val countryCode: String?,
    val currencyCode: String?,
    val platform: String?
) : SignedRequest<BizConfigRequest>() {
    init {
        sign(this)
    }
}
