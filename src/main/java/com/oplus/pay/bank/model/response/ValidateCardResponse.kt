package com.oplus.pay.bank.model.response

import androidx.annotation.Keep

/**
 * @property cardType String
 * @property bankCode String
 * @property channel String
 * @property bankName String
 */
@Keep
data class ValidateCardResponse(
    val cardType: String,
    val bankCode: String,
    val channel: String,
    val bankName: String,
)
