/*
 * Start-auth request whose fields all default to null, letting callers pass only what they have.
 */
package com.oplus.pay.safe.model.request

import androidx.annotation.Keep
import signing.annotation.Unsigned
import signing.SignedRequest

@Keep
data class FingerStartAuthRequest(
    val token: String? = null,
    val safeParam: String? = null,
    val devices: String? = null,
    val transactionText: String? = null,
    @field:Unsigned
    val deviceInfo: DeviceInfoParam? = null,
) : SignedRequest<FingerStartAuthRequest>() {
    init {
        // Signs even when every field is null, since init always runs.
        sign(this@FingerStartAuthRequest)
    }
}
