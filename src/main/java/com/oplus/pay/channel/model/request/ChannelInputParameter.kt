/*
 * Serializable holder for a phone number, a card number and a country.
 */
package com.oplus.pay.channel.model.request

import androidx.annotation.Keep
import java.io.Serializable
import json.GsonHolder

@Keep
data class ChannelInputParameter(
    val phoneNumber: String? = null,
    val cardNo: String?,
    val country: String
) : Serializable {

    /**
     * Returns the JSON form from the shared GsonHolder instance instead of the default data class
     * text.
     */
    override fun toString() = GsonHolder.instance.toJsonString(this)
}
