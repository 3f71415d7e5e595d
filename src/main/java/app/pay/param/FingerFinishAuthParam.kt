/*
 * Immutable request value: token, fTicket, credentials, serverData and countryCode are required,
 * while safeParam, devices and deviceInfo may be null.
 */
package app.pay.param

import com.oplus.pay.safe.model.request.DeviceInfoParam

data class FingerFinishAuthParam(
        val token: String,
        val fTicket: String,
        val safeParam: String?,
        val credentials: String,
        val serverData: String,
        val countryCode: String,
        val devices: String?,
        val deviceInfo: DeviceInfoParam?
)
