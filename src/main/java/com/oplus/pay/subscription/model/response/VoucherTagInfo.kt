package com.oplus.pay.subscription.model.response

import androidx.annotation.Keep
import java.io.Serializable

/**
 * 优惠券标签信息
 */
@Keep
data class VoucherTagInfo(
    val tag: String? = null,
    val subject: String? = null,
    val showStyle: String? = null
) : Serializable
