/*
 * Holds update flags: needUpdate is a nullable Boolean, forceUpdate a nullable String.
 */
package com.oplus.pay.config.model

import androidx.annotation.Keep

@Keep
data class AutoUpdateInfo(
    var needUpdate: Boolean?,
    var forceUpdate: String?,
    var updateType: String?,
)
