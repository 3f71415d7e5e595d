/*
 * Values for setting a pass, all nullable; only challenge defaults to null.
 */
package pay.model

data class PaymentPassSetData(
    val ciphertext: String?,
    val pTicket: String?,
    val token: String?,
    val countryCode: String?,
    val publicKey: String?,
    val challenge: String? = null)
