package com.oplus.pay.settings.net.model

import androidx.annotation.Keep
import signing.SignedRequest

/**
 * 绑定信息请求实体
 *
 * @property processToken String 凭证
 * @constructor
 */
@Keep
data class FastPaySettingsRequest(val processToken: String) :
    SignedRequest<FastPaySettingsRequest>() {
    /**
     * Runs after processToken is assigned, so sign receives the complete request.
     */
    init {
        sign(this)
    }
}
