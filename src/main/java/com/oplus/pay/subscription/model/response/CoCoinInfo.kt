package com.oplus.pay.subscription.model.response

import androidx.annotation.Keep

/**
 *  Description :每条CoCoin 记录信息
 */
@Keep
class CoCoinInfo(
    val productsName: String?,
    val recordTimestamp: Long?,
    val transactionTime: String?,
    val amount: String?,
    val balanceTo: String?,
    val serialNo: String?,
    val operateType: String?,
)
