/*
 * Carries a payment password check reply; every field is nullable, so absent JSON keys stay null.
 */
package com.oplus.pay.safe.model.response

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

/**
 * Gson fills nextFrozenMinutes from the JSON key nextFrozeMinutes, not from the property name.
 */
@Keep
data class PaymentPassResultResponse(
    val passed: Boolean?,
    val availableAttempts: Int?,
    @SerializedName("nextFrozeMinutes")
    val nextFrozenMinutes: Int?,
    val pwdTicket: String?
)
