/*
 * Status query for password and fingerprint authorization; every field is optional and the request
 * signs itself once constructed.
 */
package com.oplus.pay.safe.model.request

import androidx.annotation.Keep
import signing.annotation.Unsigned
import signing.SignedRequest

/**
 * 密码、指纹授权状态查询请求
 */
@Keep
data class PassAndFingerStatusRequest(
    val token: String?= null,
    @field:Unsigned val deviceInfo: DeviceInfoParam? = null
): SignedRequest<PassAndFingerStatusRequest>(){
    init {
        sign(this)
    }
}
