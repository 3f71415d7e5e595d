/*
 * Holds static settings as string flags and optional lists, mirroring several log config fields.
 */
package com.oplus.pay.monitor.model

import androidx.annotation.Keep
import com.oplus.pay.biz.BizResultType
import java.io.Serializable

/**
 * enable defaults to the Y value and uploadNow to N; notSupportUploadPlatform has no default.
 */
@Keep
data class StaticConfig(
    val enable: String? = BizResultType.Y.value,
    val notSupportUploadPlatform: List<String>?,
    val devId: List<String>? = null,
    val appVer: ApkInfo? = null,
    val eventIds: List<String>? = null,
    val uploadNow: String = BizResultType.N.value
)  : Serializable
