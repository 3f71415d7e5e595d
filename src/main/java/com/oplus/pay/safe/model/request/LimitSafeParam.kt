package com.oplus.pay.safe.model.request

import androidx.annotation.Keep
import com.oplus.pay.safe.model.response.BizScene
import java.io.Serializable

/**
 * 支付限额与密码参数模型
 */
@Keep
data class LimitSafeParam(
    val bizScene: String? = BizScene.SINGLE_PAYMENT_LIMIT.value,
    val bindId: String?= null,
    val singlePaymentLimit: String?= null
): Serializable
