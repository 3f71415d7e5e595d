/*
 * Holds the account summary returned by the subscription service: balances, counts, login id and
 * pay type icons, all nullable and kept by @Keep from shrinking.
 */
package com.oplus.pay.subscription.model.response

import androidx.annotation.Keep

@Keep
class SubscriptionInfoResponse(
    val cocoinBalance: String?,
    val orderNum: String?,
    val userLoginId: String?,
    val couponNum: String?,
    val creditsBalance: String?,
    val payTypeIconList: MutableList<String>?,
    val payType: String?,
    val icon: String?,
    val darkIcon: String?,
    val payTypeDarkIconList: MutableList<String>?,
    val subscribeNum: String?
)
