/*
 * Immutable holder for quick-pay marketing display settings; unlike MarketingPayResultItem, every
 * field here is non-null, including the nested Link.
 */
package com.oplus.pay.marketing.model.response

import androidx.annotation.Keep

@Keep
data class MarketingQuickPay(
    val payType: String,
    val paymentCode: String,
    val popoverShowType: String,
    val closeButton: String,
    val trackId: String,
    val planId: String,
    val title: String,
    val openButtonLinkInfo: Link,
    val channelTag: String,
    val lightModeUrl: String,
    val darkModeUrl: String,
    val desc: String,
    val openButton: String)
