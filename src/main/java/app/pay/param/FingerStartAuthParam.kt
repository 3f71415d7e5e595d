/*
 * Immutable request value where only countryCode is required; token, safeParam, devices,
 * transactionText and deviceInfo may be null.
 */
package app.pay.param

import com.oplus.pay.safe.model.request.DeviceInfoParam

data class FingerStartAuthParam(
        val token: String?,
        val countryCode: String,
        val safeParam: String?,
        val devices: String?,
        val transactionText: String?,
        val deviceInfo: DeviceInfoParam?
)
