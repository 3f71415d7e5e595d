package com.oplus.pay.marketing.model.request

import androidx.annotation.Keep

import signing.SignedRequest

/**
 * 营销文案request
 *
 * @property appPackage 应用包名
 * @property appSubPackage 子应用包名
 * @property platform 平台
 * @property renewal 是否包含续费商品
 * @property renewProductCode renewal=Y,查询的续费商品id
 * @property partnerCode 商户号
 * @property price 价格
 * @property processToken 流程token
 */
@Keep
class MarketTextRequest(
    val appPackage: String,
    val appSubPackage: String?,
    val platform: String,
    val renewal: String,
    val renewProductCode: String?,
    val partnerCode: String,
    val price: Int,
    val processToken: String
) :
    SignedRequest<MarketTextRequest>() {

    /**
     * Constructor properties, including the Int price, are already assigned when init calls sign,
     * so the signed values are the final ones.
     */
    init {
        sign(this)
    }
}
