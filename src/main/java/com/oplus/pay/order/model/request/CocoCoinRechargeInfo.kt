/*
 * Holds the inputs for a coin recharge, with all four fields non-null.
 */
package com.oplus.pay.order.model.request

import androidx.annotation.Keep

@Keep
data class CocoCoinRechargeInfo(
    val userToken:String,
    val cocoinRechargeAmount:Int,
    val countryCode:String,
    val productName:String
)
