/*
 * Holds the result of a payment order as an immutable value that Gson maps to and from JSON. Every
 * constructor parameter has a default, so Kotlin generates a no-argument constructor. Gson uses
 * that constructor, so fields missing from the JSON keep their defaults.
 */
package com.oplus.pay.outcomes.model

import androidx.annotation.Keep
import com.google.gson.Gson
import java.io.Serializable

/**
 * Keeps field names from being shrunk or renamed, because Gson matches JSON keys to the field
 * names by reflection.
 */
@Keep
data class OutcomesPrePayResponse(
    val returnUrl: String = "",
    val merchantName: String = "",
    val signPartnerOrder: String = "",
    val partnerOrder: String = "",
    val status: String = "",
    val successTime: String = "",
    // 国家
    val country: String = "",
    // 货币
    val currency: String = "",
    // 交易原始金额
    val originalAmount: Int = 0,
    // 实际支付金额
    val payAmount: Int = 0,
    // 附加费
    val addtionalFeeAmount: String? = null,
    // 支付渠道code
    val paymentCode: String = "",
    // 渠道code
    val channelCode: String = "",
    // 订单详情
    val goodsDetail: GoodsDetail? = null,
    // 组合支付详情
    val combineDetail: GoodsDetail? = null,
    // cocoin 详情
    val cocoinDetail: CocoinDetail? = null,
    // 信用
    val creditDetail: CreditDetail? = null,
    // 代金券详情
    val voucherDetail: VoucherDetail? = null,
    // 免密支付详情
    val freePwdDetail: FreePwdDetail? = null,

    val toast: String? = null,
    // 支付渠道userId
    val channelUserLoginId: String = "",
    // 渠道折扣描述内容
    val channelPromotionText: String? = null,
    // 结果通知发送状态
    val notifyStatus: String = "",
    // 代金券抵扣金额
    val voucherAmount: Int? = 0,
    val appName: String = "",
    val detailIcon: String = "",
    // 支付渠道名称
    val paymentName: String = "",
    // 优惠金额
    val promotionDiscountAmount: Int? = 0,
    // 通道优惠
    val channelPromotionAmount: Int? = 0,
    val totalDeductAmount: Long? = 0L,
    val requestTime: String = "",
    val signOrSignPayResultDesc: String = ""
) : Serializable {

    /**
     * 将当前响应对象转换为 JSON 字符串
     */
    fun toJson(): String {
        // A default Gson instance skips null fields, so a null goodsDetail or voucherDetail is
        // left out of the output.
        return Gson().toJson(this)
    }

    companion object {
        // 解析 JSON，失败时返回 null
        fun parse(json: String): OutcomesPrePayResponse? {
            return try {
                // An empty or blank string makes Gson return null here without throwing.
                Gson().fromJson(json, OutcomesPrePayResponse::class.java)
            } catch (e: Exception) {
                // Malformed JSON or a value of the wrong type, such as text in payAmount, also
                // ends here, so callers cannot tell that case from empty input.
                null
            }
        }
    }
}
