/*
 * Serializable extra carrying biz context, a token, partner and deeplink payment codes, and a sign
 * entrance and scene.
 */
package com.oplus.pay.subscription.model

import androidx.annotation.Keep
import com.oplus.pay.biz.model.BizExt
import java.io.Serializable

/**
 * The sign entrance and scene are non-null and default to empty strings. Java serialization also
 * needs BizExt to be serializable.
 */
@Keep
data class QuickPaySubscriptionExtra(
	val bizExt: BizExt,
	var token: String? = "",
	var kbPartnerCode: String? = null,
	val deeplinkPaymentCode: String? = null,
	var signEntrance: String = "",
	var signScene: String = "",
): Serializable
