/*
 * Currency and transaction text for a payment view, both defaulting to null.
 */
package pay.model

data class PayScenePaymentViewContent(val currency: String? = null, val transactionText: String? = null)
