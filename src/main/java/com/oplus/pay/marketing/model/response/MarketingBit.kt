/*
 * Sealed Serializable base, so a when over its subclasses can be exhaustive.
 */
package com.oplus.pay.marketing.model.response

import androidx.annotation.Keep
import java.io.Serializable

@Keep
sealed class MarketingBit: Serializable
