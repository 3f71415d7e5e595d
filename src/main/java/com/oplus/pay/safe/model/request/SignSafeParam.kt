package com.oplus.pay.safe.model.request

import androidx.annotation.Keep
import com.oplus.pay.safe.model.response.BizScene
import java.io.Serializable

/**
 * @param bizScene 业务类型
 * @param paymentCode 安全法校验token,非必传
 * @param mobileEnc 手机号加密值,非必传
 */
@Keep
data class SignSafeParam(
    val bizScene: String? = BizScene.QUICK_PAY_SIGN.value,
    val paymentCode: String? = null,
    val mobileEnc: String? = null
) : Serializable
