/*
 * Serializable, mutable pair of a password ticket and a safe parameter, both nullable.
 */
package com.oplus.pay.subscription.model.request

import androidx.annotation.Keep
import java.io.Serializable

@Keep
class AuthInfo(var pwdTicket: String?, var safeParam: String?) : Serializable
