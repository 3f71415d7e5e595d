/*
 * Serializable value of a user's phone number, certificate number and type, and name, all
 * nullable.
 */
package com.oplus.pay.order.model.request

import androidx.annotation.Keep
import java.io.Serializable

@Keep
data class UserRealNameInfo(
    val phoneNo: String?,
    val certNo: String?,
    val certType: String?,
    val userName: String?
) : Serializable
