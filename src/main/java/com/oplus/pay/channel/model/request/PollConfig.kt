package com.oplus.pay.channel.model.request

import androidx.annotation.Keep
import java.io.Serializable

/** 组装单个轮询配置  */
@Keep
data class PollConfig(
	val paymentCode: String?,
	/** 轮询方式 */
	val pollType: String? = PollType.POLL_TYPE_FIXED_INTERVAL.value,
	val initialInterval: Long?,
	val step: Long?,
	val minStep: Long?,
	val maxStep: Long?,
	val maxPollCount: Int?,
	val maxInterval: Long?,

	) : Serializable
