/*
 * Pairs a style template code and a track id with the nullable recharge popup content.
 */
package com.oplus.pay.marketing.model.response

import androidx.annotation.Keep

@Keep
data class RechargePopupInfoResponse(
    /**
     * 风格模版
     */
    val styleCode: String?,
    val rechargePopupContent: RechargePopupContent?,
    val trackId: String?,
)
