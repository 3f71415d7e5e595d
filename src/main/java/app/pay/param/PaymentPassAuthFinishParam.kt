/*
 * Groups the fields for finishing payment pass authentication, where safeParam, pwdTicket,
 * signature and countryCode cannot be null.
 */
package app.pay.param

import com.oplus.pay.safe.model.request.DeviceInfoParam

 data class PaymentPassAuthFinishParam(
    val token : String?,
    val safeParam : String,
    val pwdTicket : String,
    val signature : String,
    val deviceInfo : DeviceInfoParam?,
    val countryCode: String,
)
