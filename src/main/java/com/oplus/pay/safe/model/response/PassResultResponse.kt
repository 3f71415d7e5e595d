/*
 * Wraps one nullable expireSecond string and compares, hashes and prints by that value alone.
 */
package com.oplus.pay.safe.model.response

import androidx.annotation.Keep

@Keep
data class PassResultResponse(
    val expireSecond: String?
) {

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is PassResultResponse) return false

        if (expireSecond != other.expireSecond) return false

        return true
    }

    override fun hashCode(): Int {
        // Equals the hash of expireSecond, or 0 when it is null.
        return expireSecond?.hashCode() ?: 0
    }

    override fun toString(): String {
        return "PassResultResponse(expireSecond=$expireSecond)"
    }

}
