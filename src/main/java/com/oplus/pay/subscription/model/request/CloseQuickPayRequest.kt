/*
 * Builds a signed close-quick-pay request from CloseQuickParams; countryCode is not copied into
 * it.
 */
package com.oplus.pay.subscription.model.request

import androidx.annotation.Keep
import com.oplus.pay.safe.model.request.DeviceInfoParam
import signing.annotation.Unsigned
import signing.SignedRequest

@Keep
class CloseQuickPayRequest(params: CloseQuickParams) : SignedRequest<CloseQuickPayRequest>() {

    var token: String? = params.token

    /**
     * The field: target places the annotation on the Java backing field, not on the getter.
     */
    @field:Unsigned
    var authInfo: AuthInfo? = params.authInfo

    @field:Unsigned
    var deviceInfo: DeviceInfoParam = params.deviceInfo

    // signed once all fields are copied from params
    init {
        // Kotlin runs initializers in source order, so this block must stay below the fields it
        // signs.
        sign(this)
    }
}
