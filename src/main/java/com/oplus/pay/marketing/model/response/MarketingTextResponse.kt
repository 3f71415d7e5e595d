/*
 * Groups nullable tips text, a recommendation and a virtual asset text list; it implements
 * Serializable, so Java serialization can write whole instances.
 */
package com.oplus.pay.marketing.model.response

import androidx.annotation.Keep
import java.io.Serializable

@Keep
data class MarketingTextResponse(
    val tipsText: TipsText?,
    val recommend: Recommend?,
    val virtualAssetTexts: List<VirtualAssetTexts>?
) : Serializable
