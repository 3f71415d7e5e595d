package com.oplus.pay.order.model.request

import androidx.annotation.Keep
import java.io.Serializable

/**
 * 获取鉴权token请求的安全参数实体
 *
 * @property bizScene 业务场景 默认PAY
 * @property paymentCode 支付方式
 * @property processToken  预计算返回的processToken
 */
@Keep
data class PaySafeParams(
    var bizScene: String = "PAY",
    val paymentCode: String,
    val processToken: String?,
) : Serializable
