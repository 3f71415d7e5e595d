/*
 * Holds logging settings as string flags and optional lists; being Serializable, the whole config
 * can be stored or passed as one object.
 */
package com.oplus.pay.monitor.model

import androidx.annotation.Keep
import com.oplus.pay.biz.BizResultType
import com.oplus.pay.monitor.api.model.LogLevel
import java.io.Serializable

/**
 * notSupportUploadPlatform has no default, so each caller must pass it, even as null; levelReport
 * starts as ERROR and WARN.
 */
@Keep
data class LogConfig(
    val logLevel: String = LogLevel.INFO.value,
    val enable: String? = BizResultType.Y.value,
    val notSupportUploadPlatform: List<String>?,
    val devId: List<String>? = null,
    val appVer: ApkInfo? = null,
    val eventIds: List<String>? = null,
    val levelReport: List<String> = arrayListOf(LogLevel.ERROR.value, LogLevel.WARN.value)
) : Serializable
