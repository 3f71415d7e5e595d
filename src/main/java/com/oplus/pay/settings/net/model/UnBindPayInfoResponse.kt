package com.oplus.pay.settings.net.model

import androidx.annotation.Keep

/**
 * UnBindPayInfoResponse
 *
 * @property unbindId String
 * @constructor
 */
@Keep
data class UnBindPayInfoResponse(val unbindId: String)
