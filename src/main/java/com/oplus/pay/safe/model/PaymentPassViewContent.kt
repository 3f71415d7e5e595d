package com.oplus.pay.safe.model

import java.io.Serializable

/**
 * 支付密码view ui内容
 */
data class PaymentPassViewContent(
    val state: String? = null,
    val paymentPassType: String? = null,
    val titleStr: String? = null,
    val descStr: String? = null,
    val errorTips: String? = null,
    val confirmBtn: Boolean? =null,
    val lastValue: String? =null
) : Serializable
