package com.oplus.pay.marketing.model.request

import androidx.annotation.Keep

import signing.SignedRequest

/**
 * 内容: 获取收银台营销参数
 *
 * @property orderAmount 订单金额
 * @property actualAmount  实际金额
 * @property cocoinDeductAmount 欧币扣除金额
 * @property voucherDeductAmount 卡券扣除金额
 * @property creditDeductAmount  转账扣除金额
 * @property combineDiscountAmount CombineDiscount 金额
 * @property combineOrderAmount 合并订单总额
 * @property goodsType 商品类型
 * @property appPackage 应用包名
 * @property factor 请求唯一值
 * @property buyPlaceId 兑换可选id
 * @property currencyCode 币种(国家码)
 * @property partnerOrder 商户订单号
 * @property screenType 屏幕类型
 * @property extraInfo 单品token
 * @property platform 平台
 * @property renewal 是否包含续费商品
 */
@Keep
class GetCashierMarketingInfoRequest(
    val processToken: String, val partnerCode: String,
    val orderAmount: String?,
    val actualAmount: String?,
    val cocoinDeductAmount: String?,
    val voucherDeductAmount: String?,
    val creditDeductAmount: String?,
    val combineDiscountAmount: String?, val combineOrderAmount: String?,
    val goodsType: String?, val appPackage: String?, val factor: String?,
    val buyPlaceId: String?,
    val currencyCode: String?, val partnerOrder: String?, val screenType: String?,
    val extraInfo: String?,
    val platform: String?, val renewal: String?
) :
    SignedRequest<GetCashierMarketingInfoRequest>() {

    /**
     * All properties are vals assigned before this init block, so what sign receives cannot change
     * later. The amounts are nullable strings with no default, so every caller must pass each one,
     * even as null.
     */
    init {
        sign(this)
    }
}
