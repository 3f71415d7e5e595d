package com.oplus.pay.order.model.response

import androidx.annotation.Keep

@Keep
/**
 * 自动续费签约确认
 *
 * @property contractCode 签约状态
 */
data class AutoRenewConfirmSignResponse(
    val contractCode: String?
)
