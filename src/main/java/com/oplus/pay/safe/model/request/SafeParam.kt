package com.oplus.pay.safe.model.request

import androidx.annotation.Keep
import com.oplus.pay.safe.model.response.BizScene
import java.io.Serializable

/**
 * @param bizScene 业务类型
 * @param guid guid
 * @param ouid ouid
 */
@Keep
data class SafeParam(
    val bizScene: String? = BizScene.FGP_REG.value,
    val guid: String? = null,
    val ouid: String? = null
) : Serializable
