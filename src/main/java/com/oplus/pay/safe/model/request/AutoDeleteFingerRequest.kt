/*
 * Request with an optional token and fgpTicket plus device details, where deviceInfo alone is
 * marked @Unsigned.
 */
package com.oplus.pay.safe.model.request

import androidx.annotation.Keep
import signing.annotation.Unsigned
import signing.SignedRequest

@Keep
data class AutoDeleteFingerRequest(
    val token: String? = null,
    val fgpTicket: String? = null,
    /**
     * 设备相关参数
     */
    @field:Unsigned
    val deviceInfo: DeviceInfoParam? = null,
) : SignedRequest<AutoDeleteFingerRequest>() {

    /**
     * sign(this) runs on every construction, copy() included, after all fields are set.
     */
    init {
        sign(this)
    }
}
