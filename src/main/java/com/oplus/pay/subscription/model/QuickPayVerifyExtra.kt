/*
 * Serializable set of payment, country, currency and token values, built in one call.
 */
package com.oplus.pay.subscription.model

import androidx.annotation.Keep
import java.io.Serializable

/**
 * Every field except subProcessToken must be passed in. safeParam is the only non-null field, and
 * subProcessToken is the only var, starting as an empty string.
 */
@Keep
data class QuickPayVerifyExtra(
	val token: String?,
	val partnerCode: String?,
	val paymentCode: String?,
	val paymentName: String?,
	val countryCode: String?,
	val currencyCode: String?,
	val processToken: String?,
	val showProductDesc: String?,
	val safeParam: String,
	var subProcessToken: String? = ""
) : Serializable
