/*
 * Holds one nullable haveRealname string that defaults to null when omitted, and is Serializable
 * so it can be passed through Java serialization.
 */
package com.oplus.pay.subscription.model.response

import androidx.annotation.Keep
import java.io.Serializable

@Keep
data class RealNameStatus(val haveRealname: String? = null) : Serializable
