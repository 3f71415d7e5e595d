/*
 * Holds one bound card's name, type, number, limits, channel and agreement as strings;
 * Serializable lets it pass through Java serialization.
 */
package com.oplus.pay.bank.model.response

import androidx.annotation.Keep
import java.io.Serializable

@Keep
data class BindCard(
    val bankName: String,
    val cardType: String,
    val cardNo: String,
    val ext: String,
    val icon: String,
    val limitToday: String,
    val limitMonth: String,
    val bindChannel: String,
    val agreementNo: String
) : Serializable
