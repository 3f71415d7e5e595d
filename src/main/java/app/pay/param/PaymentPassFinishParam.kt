/*
 * Holds the fields for finishing a payment pass request, where ciphertext, pwdTicket and
 * countryCode must be non-null.
 */
package app.pay.param

import com.oplus.pay.safe.model.request.DeviceInfoParam

data class PaymentPassFinishParam(
    val token : String?,
    val ciphertext : String,
    val pwdTicket : String,
    val deviceInfo : DeviceInfoParam?,
    val countryCode: String,
)
