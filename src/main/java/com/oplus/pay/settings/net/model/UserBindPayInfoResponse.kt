/*
 * Response wrapper holding one optional UserBindPayInfo, null by default.
 */
package com.oplus.pay.settings.net.model

import androidx.annotation.Keep

@Keep
data class UserBindPayInfoResponse(
    val userBindPayInfos: UserBindPayInfo? = null
)
