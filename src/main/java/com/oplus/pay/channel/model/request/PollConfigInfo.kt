package com.oplus.pay.channel.model.request

import androidx.annotation.Keep
import java.io.Serializable

/**
 * 轮询配置信息
 */
@Keep
data class PollConfigInfo(val pollConfigList: List<PollConfig>? = null) : Serializable
