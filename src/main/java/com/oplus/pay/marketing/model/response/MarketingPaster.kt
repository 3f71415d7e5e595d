/*
 * Banner image, link and popover data; popover show type and default icon stay mutable.
 */
package com.oplus.pay.marketing.model.response

import androidx.annotation.Keep

@Keep
data class MarketingPaster(
    val bannerUrlLinkInfo: Link,
    val bannerUrl: String,
    val popoverType: String,
    val trackId: String,
    var popoverShowType: String,
    var defaultIcon:Int
)
