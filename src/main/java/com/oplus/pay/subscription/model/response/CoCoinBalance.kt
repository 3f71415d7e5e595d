package com.oplus.pay.subscription.model.response

import androidx.annotation.Keep

/**
 *  Description :CoCoin 余额
 */
@Keep
data class CoCoinBalance(
    val balance: String
)
