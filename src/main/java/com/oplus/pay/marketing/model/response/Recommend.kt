/*
 * Pairs a payment channel abbreviation with a red-dot flag, which is kept as a nullable string.
 */
package com.oplus.pay.marketing.model.response

import androidx.annotation.Keep

@Keep
data class Recommend(

    /**
     * 渠道缩写
     */
    val paymentCode: String?,
    /**
     * 是否展示红点
     */
    val redPoint: String?,
)
