/*
 * Holds the fields for finishing a payment pass reset, where ciphertext may be null but pwdTicket
 * may not.
 */
package app.pay.param

import com.oplus.pay.safe.model.request.DeviceInfoParam

 data class PaymentPassResetFinishParam(
    val token : String?,
    val ciphertext : String?,
    val pwdTicket : String,
    val deviceInfo : DeviceInfoParam?,
    val countryCode: String,
)
