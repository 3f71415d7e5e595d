/*
 * Pairs an error code with its message; either may be null.
 */
package com.oplus.pay.subscription.model.response

import androidx.annotation.Keep

@Keep
data class ErrorInfo(val code: String?, val message: String?)
