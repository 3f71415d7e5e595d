/*
 * Serializable copy of AutoRenewUnsignRequest's fields, with a required countryCode added.
 */
package com.oplus.pay.subscription.model.request

import androidx.annotation.Keep
import java.io.Serializable

@Keep
class AutoRenewUnsign(
        val processToken: String?,
        val merchantNo: String?,
        val contractCode: String?,
        val countryCode: String,
) : Serializable
