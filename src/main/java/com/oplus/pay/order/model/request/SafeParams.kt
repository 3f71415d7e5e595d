/*
 * Serializable holder of a nullable business scene and payment code, both reassignable.
 */
package com.oplus.pay.order.model.request

import androidx.annotation.Keep
import java.io.Serializable

@Keep
class SafeParams(
    var bizScene: String?,
    var paymentCode: String?
) :Serializable{
}
