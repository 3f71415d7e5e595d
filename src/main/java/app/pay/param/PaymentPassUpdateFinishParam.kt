/*
 * Holds the fields for finishing a payment pass update, which adds a required authInfo alongside a
 * nullable ciphertext and required pwdTicket.
 */
package app.pay.param

import com.oplus.pay.safe.model.request.AuthInfoParam
import com.oplus.pay.safe.model.request.DeviceInfoParam

 data class PaymentPassUpdateFinishParam(
    val token : String?,
    val ciphertext : String?,
    val authInfo : AuthInfoParam,
    val pwdTicket : String,
    val deviceInfo : DeviceInfoParam?,
    val countryCode: String,
)
