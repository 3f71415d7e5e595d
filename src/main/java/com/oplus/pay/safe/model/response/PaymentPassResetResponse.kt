/*
 * Wraps one nullable expireSecond string with value-based equals, hashCode and toString; it has
 * the same field as PassResultResponse but is never equal to one.
 */
package com.oplus.pay.safe.model.response

import androidx.annotation.Keep

@Keep
data class PaymentPassResetResponse(
    val expireSecond: String?
) {

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is PaymentPassResetResponse) return false

        if (expireSecond != other.expireSecond) return false

        return true
    }

    override fun hashCode(): Int {
        // A null expireSecond hashes to 0.
        return expireSecond?.hashCode() ?: 0
    }

    override fun toString(): String {
        return "PaymentPassResetResponse(expireSecond=$expireSecond)"
    }

}
