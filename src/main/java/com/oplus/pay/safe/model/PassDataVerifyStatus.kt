package com.oplus.pay.safe.model

import java.io.Serializable

/**
 * 验证支付密码返回的密码状态
 */
data class PassDataVerifyStatus(
    val availableAttempts: Int?,
    val nextFrozenMinutes: Int?
) : Serializable
