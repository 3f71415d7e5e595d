/*
 * Bundles the top-level switch, upload strategy and nested static and log configs into one
 * Serializable object.
 */
package com.oplus.pay.monitor.model

import androidx.annotation.Keep
import com.oplus.pay.biz.BizResultType
import com.oplus.pay.monitor.api.model.UploadStrategy
import java.io.Serializable

/**
 * A plain class, not a data class, so equality compares references.
 */
@Keep
class MonitorConfig(
    val allSwitch: String? = BizResultType.Y.value,
    val uploadType: String? = UploadStrategy.OFFLINE.value,
    val staticConfig: StaticConfig? = null,
    val logConfig: LogConfig? = null
)  : Serializable
