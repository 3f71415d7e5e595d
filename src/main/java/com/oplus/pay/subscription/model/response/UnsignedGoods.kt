/*
 * Holds one record of text fields about a user, payment method, merchant contract, business and
 * renewal product. Every field is a nullable String, and Serializable lets whole instances be
 * written out and read back.
 */
package com.oplus.pay.subscription.model.response

import androidx.annotation.Keep
import java.io.Serializable

/**
 * Keeps this class and its members from being stripped or renamed when code is shrunk.
 */
@Keep
data class UnsignedGoods(
    val ssoid: String?,
    val status: String?,
    val statusDesc: String?,
    val transactionTime: String?,
    val successTime: String?,
    val paymentCode: String?,
    val paymentName: String?,
    val merchantNo: String?,
    val contractCode: String?,
    val signStatusDesc: String?,
    val businessName: String?,
    val businessLogoUrl: String?,
    val renewProductCode: String?,
    val renewProductName: String?
) : Serializable
