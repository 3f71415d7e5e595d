/*
 * Immutable value pairing credentials and serverData with optional auth and device info; token,
 * fgpTicket, credentials, serverData and countryCode cannot be null.
 */
package app.pay.param

import com.oplus.pay.safe.model.request.AuthInfoParam
import com.oplus.pay.safe.model.request.DeviceInfoParam

data class FingerFinishRegParam(
        val token: String,
        val fgpTicket: String,
        val credentials: String,
        val serverData: String,
        val authInfo: AuthInfoParam?,
        val countryCode: String,
        val devices: String?,
        val deviceInfo: DeviceInfoParam?
)
