/*
 * Holds a nullable success flag, optional error details and untyped result data.
 */
package com.oplus.pay.subscription.model.response

import androidx.annotation.Keep

@Keep
data class UpdateDefaultPaymentCodeResponse(val success: Boolean?, val error: ErrorInfo?, val data: Any?)
