/*
 * Data holder for this request that signs itself through SignedRequest once all constructor values
 * are set.
 */
package com.oplus.pay.safe.model.request

import androidx.annotation.Keep
import signing.annotation.Unsigned
import signing.SignedRequest

@Keep
data class FingerFinishAuthRequest(
    val safeParam: String?,
    val token: String,
    val fgpTicket: String,
    val credentials: String,
    val serverData: String,
    val devices: String? = null,
    @field:Unsigned
    val deviceInfo: DeviceInfoParam? = null,
) : SignedRequest<FingerFinishAuthRequest>() {
    init {
        // Init runs on each construction, including copy(), so every instance is signed.
        sign(this@FingerFinishAuthRequest)
    }
}
