/*
 * Describes one payment option with its code, name, light and dark icons and default pay type, all
 * nullable.
 */
package com.oplus.pay.subscription.model.response

import androidx.annotation.Keep

@Keep
data class DefaultSupportPayment(
    val paymentCode: String?,
    val paymentName: String?,
    val defaultIcon: String?,
    val darkIcon: String?,
    val defaultPayType: String?
)
