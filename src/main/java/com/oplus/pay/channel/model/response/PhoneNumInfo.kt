/*
 * Holds one nullable phone number string; @Keep stops shrinkers removing it.
 */
package com.oplus.pay.channel.model.response

import androidx.annotation.Keep

@Keep
data class PhoneNumInfo(
    val phoneNum: String?
)
