/*
 * Banner info request whose four nullable fields are all set before init passes the object to
 * sign.
 */
package com.oplus.pay.config.model.request

import androidx.annotation.Keep
import signing.SignedRequest

@Keep
class BannerInfoRequest(
    val payType: String?,
    val position: String?,
    val bizId: String?,
    val partnerCode: String?,
) : SignedRequest<BannerInfoRequest>() {
    init {
        sign(this)
    }
}
