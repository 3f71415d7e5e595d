/*
 * Request model for starting pass setting, which passes itself to sign when constructed.
 */
package com.oplus.pay.safe.model.request

import androidx.annotation.Keep
import signing.annotation.Unsigned
import signing.SignedRequest

@Keep
data class PassSettingStartRequest(
    val entryScene: String?,
    val token: String?,
    @field:Unsigned
    val realnameParam: RealNameParam?,
    @field:Unsigned
    val deviceInfo: DeviceInfoParam? = null,
    val action: String? = null,
    var keyId: String? = null,
    var fingerprintTicket: String? = null,
    var captchaTicket: String? = null
) : SignedRequest<PassSettingStartRequest>() {
    /**
     * Runs once every constructor property is set, so sign sees those values, and copy() runs it
     * again on the new instance.
     */
    init {
        sign(this)
    }
}
