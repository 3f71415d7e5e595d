/*
 * Immutable value of token, country code and device info; only countryCode cannot be null.
 */
package app.pay.param

import com.oplus.pay.safe.model.request.DeviceInfoParam

data class FingerDeleteParam(
        val token: String?,
        val countryCode: String,
        val deviceInfo: DeviceInfoParam?
)
