package com.oplus.pay.subscription.model.response

import androidx.annotation.Keep

/**
 *  Description : CoCoin 订单详情
 */
@Keep
class CoCoinOrderDetailResponse(
    val ssoid: String?,
    val merchantName: String?,
    val productsName: String?,
    val originAmount: String?,
    val amount: String?,
    val cocoinAmount: String?,
    val voucherAmount: String?,
    val creditAmount: String?,
    val status: String?,
    val payType: String?,
)
