/*
 * Request value whose two tickets start as null and can be set after construction.
 */
package app.pay.param

import com.oplus.pay.safe.model.request.DeviceInfoParam

data class FingerStartRegParam(
        val token: String?,
        val countryCode: String,
        val devices: String?,
        val entryScene: String?,
        val deviceInfo: DeviceInfoParam?,
) {
    /**
     * These are body properties, so equals, hashCode, toString and copy leave out both tickets.
     */
    var ticket: String? = null

    var sessionTicket: String? = null
}
