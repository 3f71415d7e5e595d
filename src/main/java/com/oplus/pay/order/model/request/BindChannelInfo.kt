package com.oplus.pay.order.model.request

import androidx.annotation.Keep
import java.io.Serializable

/**
 * 绑定渠道信息
 */
@Keep
data class BindChannelInfo(
    /**
     * 绑定id
     */
    val bindId: String?,

    /**
     * 渠道code
     */
    val channelCode: String?
) : Serializable
