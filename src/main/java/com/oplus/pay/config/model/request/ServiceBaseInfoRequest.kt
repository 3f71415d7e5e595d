/*
 * Service base info request signed in init; srcCurrency defaults to null, and any later assignment
 * to it happens after sign has run.
 */
package com.oplus.pay.config.model.request

import androidx.annotation.Keep
import signing.SignedRequest

@Keep
class ServiceBaseInfoRequest(
    val partnerCode: String,
    val country: String,
    val payPackage: String,
    val platform: String,
    var srcCurrency: String? = null
) : SignedRequest<ServiceBaseInfoRequest>() {
    init {
        sign(this)
    }
}
