package com.oplus.pay.assets.model.request

import androidx.annotation.Keep
import signing.SignedRequest

/**
 * 获取processToken接口
 * @param token 用户安全令牌
 * @param appId 应用id
 * @param appPackage 应用包名
 * @param partnerCode 商户编码
 * @param platform 平台
 * @param country 国家码
 * @param currencyCode 货币码
 */
@Keep
data class ProcessTokenRequest(
    val token: String?,
    val appId: String,
    val appPackage: String,
    val partnerCode: String,
    val platform: String,
    val country: String,
    val currencyCode: String,
    val prePayToken: String?
) : SignedRequest<ProcessTokenRequest>() {
    /**
     * A data class copy() calls the primary constructor, so each copy runs this block and signs
     * again.
     */
    init {
        sign(this)
    }
}
