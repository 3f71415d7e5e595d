package com.oplus.pay.subscription.model.response

import androidx.annotation.Keep

/**
 * Description CoCoins 余额
 */
@Keep
data class CoCoinsBalance(val balance: String?)
