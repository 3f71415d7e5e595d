/*
 * Mutable Serializable record linking a route ID to a channel code and scene, all nullable.
 */
package com.oplus.pay.order.model.response

import androidx.annotation.Keep
import java.io.Serializable

@Keep
data class ChannelRouteInfo(
    // 支付链路ID
    var channelRouteId: String?,
    // 渠道编号
    var channelCode: String?,
    // 渠道场景
    var channelPaymentScene: String?
) : Serializable
