/*
 * Same pattern for the finish-reg request, which adds a nullable authInfo marked @Unsigned like
 * deviceInfo.
 */
package com.oplus.pay.safe.model.request

import androidx.annotation.Keep
import signing.annotation.Unsigned
import signing.SignedRequest

@Keep
data class FingerFinishRegRequest(
    val token: String,
    val fgpTicket: String,
    val credentials: String,
    val serverData: String,
    @field:Unsigned
    val authInfo: AuthInfo?,
    val devices: String? = null,
    @field:Unsigned
    val deviceInfo: DeviceInfoParam? = null,
) : SignedRequest<FingerFinishRegRequest>() {
    init {
        // Signing happens in init, after authInfo and the other properties are assigned.
        sign(this@FingerFinishRegRequest)
    }
}
