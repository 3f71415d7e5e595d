/*
 * Carries the inputs for closing quick pay; CloseQuickPayRequest copies token, authInfo and
 * deviceInfo from it.
 */
package com.oplus.pay.subscription.model.request

import androidx.annotation.Keep
import com.oplus.pay.safe.model.request.DeviceInfoParam
import java.io.Serializable

@Keep
class CloseQuickParams(
        token: String?, authInfo: AuthInfo?, val countryCode: String,
    deviceInfo: DeviceInfoParam): Serializable {
    /**
     * The plain constructor arguments become mutable properties, so callers can replace them
     * before building the request.
     */
    var token : String? = token
    var authInfo : AuthInfo? = authInfo
    var deviceInfo : DeviceInfoParam = deviceInfo
}
