/*
 * A serializable holder for optional app version entries and business code strings.
 */
package com.oplus.pay.monitor.model

import androidx.annotation.Keep
import java.io.Serializable

@Keep
data class ApkInfo(
    val appVer: List<AppVerInfo>? = null,
    val bizCodes: List<String>? = null,
) : Serializable
