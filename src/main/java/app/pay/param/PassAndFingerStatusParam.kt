/*
 * Immutable value of token, device info and countryCode; only countryCode cannot be null.
 */
package app.pay.param

import com.oplus.pay.safe.model.request.DeviceInfoParam

data class PassAndFingerStatusParam(
        val token: String?,
        val deviceInfo: DeviceInfoParam?,
        val countryCode: String
)
