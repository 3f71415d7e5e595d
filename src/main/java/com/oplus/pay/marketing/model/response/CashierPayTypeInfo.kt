package com.oplus.pay.marketing.model.response

import androidx.annotation.Keep

/**
 * 收银台支付列表文案
 *
 * @param paymentTexts 支付方式
 * @param freePwdTexts 关闭免密的支付方式
 */
@Keep
data class CashierPayTypeInfo(
    val paymentTexts: List<PaymentTextItem>?,
    val freePwdTexts: List<PaymentTextItem>?
)
