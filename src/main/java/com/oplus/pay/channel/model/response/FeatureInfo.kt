package com.oplus.pay.channel.model.response

import androidx.annotation.Keep

/**
 * 通道支持特性
 */
@Keep
data class FeatureInfo(
    /**
     * 通道支持加购
     */
    val additionPurchaseSupported: String?,
    /**
     * 通道支持免密码设置（true：支持，false：不支持）
     */
    val supportSign: Boolean?
)
