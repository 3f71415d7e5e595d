package com.oplus.pay.order.model.request

import androidx.annotation.Keep
import java.io.Serializable

/**
 * 获取鉴权token请求参数
 *
 * @param safeParams JSON经过安全加密后的结果
 */
@Keep
data class PayAuthInfo(
    val pwdTicket: String?,
    val fgpTicket: String?,
    val safeParams: String?,
) : Serializable
