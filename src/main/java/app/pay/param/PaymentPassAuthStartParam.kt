/*
 * Groups the fields for starting payment pass authentication, where every field except countryCode
 * is nullable and none has a default.
 */
package app.pay.param

import com.oplus.pay.safe.model.request.DeviceInfoParam

 data class PaymentPassAuthStartParam(
    val token : String?,
    val safeParam : String?,
    val realNameTicket : String?,
    val appId : String?,
    val businessId : String?,
    val deviceInfo : DeviceInfoParam?,
    val countryCode: String,
)
