/*
 * Serializable data class in which only country is required; the tokens default to empty strings
 * and the order info defaults to null.
 */
package com.oplus.pay.subscription.model.request

import java.io.Serializable

data class AuthenticationAndInitParam(
    val userToken: String? = "",
    val sdkToApkVersion: String? = "",
    val tradeOrderInfo: TradeOrderInfo? = null,
    val country : String
): Serializable
