package com.oplus.pay.trade.utils

/**
 * 凭证类型映射工具类
 * 用于优惠券类型到代码的转换
 */
object VoucherTypeMapper {

    /**
     * 获取凭证类型代码
     *
     * @param type 凭证类型字符串
     * @return 类型代码：1-消费券/消费资格，2-抵扣券，3-折扣券，4-混合券，8-红包及其他类型
     */
    fun getVoucherTypeCode(type: String): Int {
        return when (type) {
            "TYPE_CONSUME" -> 1      // 消费券/消费资格
            "TYPE_DISCOUNT" -> 3     // 折扣券
            "TYPE_CONSUMEANDDISCOUNT" -> 4  // 混合券
            "TYPE_RED_PACKET" -> 8   // 红包
            "TYPE_DEDUCTION" -> 2    // 抵扣券
            else -> 8  // 其他类型
        }
    }
}
