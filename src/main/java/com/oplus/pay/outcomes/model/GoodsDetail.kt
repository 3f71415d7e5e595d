package com.oplus.pay.outcomes.model

import androidx.annotation.Keep
import java.io.Serializable

/**
 * 商品详情
 *
 * @param goodsName 商品名称
 * @param goodsPrice 商品价格
 * @param goodsSignStatus 签约状态
 */
@Keep
data class GoodsDetail(
    val goodsName: String = "",
    val goodsPrice: Int = 0,
    val goodsSignStatus: String = "",
) : Serializable
