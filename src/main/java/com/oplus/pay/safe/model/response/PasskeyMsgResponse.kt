/*
 * Holds three nullable strings from a response and compares, hashes and prints them by value
 * across all three.
 */
package com.oplus.pay.safe.model.response

import androidx.annotation.Keep

@Keep
data class PasskeyMsgResponse(
    val akCode: String?,
    val clientCode: String?,
    val version: String?
) {

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is PasskeyMsgResponse) return false

        if (akCode != other.akCode) return false
        if (clientCode != other.clientCode) return false
        if (version != other.version) return false

        return true
    }

    override fun hashCode(): Int {
        // Each step multiplies by 31 and adds the next hash: akCode null, clientCode "1" (hash 49)
        // and version null give (0×31+49)×31+0 = 1519.
        var result = akCode?.hashCode() ?: 0
        result = 31 * result + (clientCode?.hashCode() ?: 0)
        result = 31 * result + (version?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "PasskeyMsgResponse(akCode=$akCode, clientCode=$clientCode, version=$version)"
    }

}
