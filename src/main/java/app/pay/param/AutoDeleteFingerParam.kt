/*
 * Immutable request value holding token, fgpTicket and device info; only countryCode cannot be
 * null.
 */
package app.pay.param

import com.oplus.pay.safe.model.request.DeviceInfoParam

data class AutoDeleteFingerParam(
        val token: String?,
        val fgpTicket: String?,
        val countryCode: String,
        val deviceInfo: DeviceInfoParam?
)
