/*
 * Carries fast-pay channel query values as read-only fields with no logic, and, unlike
 * FastPayTypeRequest, keeps country and goodsType non-null.
 */
package com.oplus.pay.channel.model.request

import androidx.annotation.Keep

@Keep
class FastPayTypeParam(
    val processToken: String,
    val partnerOrder: String,
    val partnerCode: String,
    val appPackage: String,
    val appSubPackage: String?,
    val factor: String?,
    val orderAmount: Int,
    val useCredit: String?,
    val productName: String?,
    val country: String,
    val currency: String?,
    val platform: String,
    val renewal: String,
    val renewProductCode: String?,
    val accountExist: String?,
    val acrossScreen: String?,
    val currencySystem: String?,
    val goodsType: String
) {
}
