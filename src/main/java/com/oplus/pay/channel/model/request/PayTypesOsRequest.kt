/*
 * Holds optional query fields that sign themselves through SignedRequest as soon as they are
 * built.
 */
package com.oplus.pay.channel.model.request

import androidx.annotation.Keep
import signing.SignedRequest

@Keep
data class PayTypesOsRequest(
    val processToken : String ? = null,
    val partnerCode : String ? = null,
    val renewal : String ? = null,
    val country : String ? = null,
    val currency : String ? = null,
    val appPackage : String ? = null,
    val renewProductCode : String ? = null
) : SignedRequest<PayTypesOsRequest>() {
    /**
     * Runs after the constructor has assigned every property, so sign sees their final values.
     */
    init {
        sign(this)
    }
}
