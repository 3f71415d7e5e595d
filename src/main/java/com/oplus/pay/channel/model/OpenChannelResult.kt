package com.oplus.pay.channel.model

import java.io.Serializable

/**
 * 打开指定渠道的支付数据类
 */
data class OpenChannelResult(
    /**支付渠道 ID */
    val channelId: String,
    /**支付订单号*/
    val payOrder: String,
    /** 是否需要显示支付结果 */
    val needShowResult: Boolean = true,
    /**补充信息*/
    val replenishInfo: String? = null,
    /**合约码*/
    val contractCode: String? = null,
    /**是否显示加载*/
    val showLoading: Boolean = true
) : Serializable
