/*
 * Reports whether the user cancelled, along with the process token, and can be serialized whole.
 */
package com.oplus.pay.subscription.model

import androidx.annotation.Keep
import java.io.Serializable

@Keep
data class OpenFingerPayResult(
        // 用户是否取消
        val userCancel: Boolean?,
        val processToken: String?
) : Serializable {

}
