/*
 * Holds a marketing template's optional title, content, left button and right button view
 * structures.
 */
package com.oplus.pay.marketing.model.response

import androidx.annotation.Keep

@Keep
data class MarketingTemplateContent(
    val rightBtn: ViewStructure?,
    val leftBtn: ViewStructure?,
    val title: ViewStructure?,
    val content: ViewStructure?
    ) {
}
