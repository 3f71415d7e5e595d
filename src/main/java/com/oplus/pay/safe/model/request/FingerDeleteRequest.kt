/*
 * Request with an optional token and device details, where deviceInfo is marked @Unsigned.
 */
package com.oplus.pay.safe.model.request

import androidx.annotation.Keep
import signing.annotation.Unsigned
import signing.SignedRequest

@Keep
data class FingerDeleteRequest(
    val token: String? = null,
    /**
     * 设备相关参数
     */
    @field:Unsigned
    val deviceInfo: DeviceInfoParam? = null,
) : SignedRequest<FingerDeleteRequest>() {

    /**
     * sign(this) runs on every construction, copy() included.
     */
    init {
        sign(this)
    }
}
