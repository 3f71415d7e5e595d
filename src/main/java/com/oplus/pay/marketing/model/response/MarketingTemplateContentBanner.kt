/*
 * Pairs a banner URL with its link info; neither field is nullable.
 */
package com.oplus.pay.marketing.model.response

import androidx.annotation.Keep

@Keep
data class MarketingTemplateContentBanner(
    val linkInfo: Link,
    val bannerUrl: String
)
