/*
 * Describes one supported payment method and its icons, serializable so it can be stored or passed
 * as a whole.
 */
package com.oplus.pay.subscription.model.response

import androidx.annotation.Keep

import java.io.Serializable

@Keep
data class SupportPayment(
    var paymentCode: String?,
    var paymentName: String?,
    var imgPathDefault: String?,
    var imgPathDark: String?,
    var channelAppPackage: String?,
    var country: String?,
    var showType: Int
) : Serializable {
    /**
     * Builds an entry with every text field empty and only showType set.
     */
    constructor(showType: Int) : this("", "", "", "", "", "", showType)
}
