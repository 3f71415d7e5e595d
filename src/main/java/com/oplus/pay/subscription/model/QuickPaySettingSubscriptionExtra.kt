/*
 * Serializable extra carrying biz context plus an optional token, partner code and source value.
 */
package com.oplus.pay.subscription.model

import androidx.annotation.Keep
import com.oplus.pay.biz.model.BizExt
import java.io.Serializable

/**
 * Token defaults to an empty string and the others default to null, so only bizExt is required.
 */
@Keep
data class QuickPaySettingSubscriptionExtra(
	val bizExt: BizExt,
	var token: String? = "",
	var kbPartnerCode: String? = null,
	var from: String? = null
): Serializable
