/*
 * Immutable payment request fields; extraTypes defaults to null, while the other nullable extras
 * must be passed explicitly.
 */
package app.pay.model

class PaymentRequest (
    val processToken: String,
    val paymentProductCode: String,
    val paymentCode: String,
    val paymentType: String,
    val paymentScene: String,
    val platform: String,
    val countryCode: String,
    val extraTypes: List<String>? = null,
    val extraInfo: String?,
    val extraData: String?,
    val extraFlag: String?
) {

}
