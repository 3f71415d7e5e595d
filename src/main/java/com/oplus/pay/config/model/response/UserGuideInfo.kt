/*
 * Mutable holder for user-guide settings: every field is nullable, and the flag starts as false
 * rather than null.
 */
package com.oplus.pay.config.model.response

import androidx.annotation.Keep

@Keep
data class UserGuideInfo(
    var userGuideFlag: Boolean? = false,
    var userGuideUrl: String? = null,
    var userGuideAppId: String? = null,
    var userGuideAppKey: String? = null,
)
