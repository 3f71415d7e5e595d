/*
 * Carries six nullable strings from a setup response and compares, hashes and prints them by
 * value; token and countryCode are declared var, so callers can change them after parsing.
 */
package com.oplus.pay.safe.model.response

import androidx.annotation.Keep

@Keep
data class PassStartSettingResponse(
    val challenge: String?,
    val keyId: String?,
    val pwdTicket: String?,
    val publicKey: String?,
    var token: String?,
    var countryCode: String?
) {

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is PassStartSettingResponse) return false

        if (challenge != other.challenge) return false
        if (keyId != other.keyId) return false
        if (pwdTicket != other.pwdTicket) return false
        if (publicKey != other.publicKey) return false
        if (token != other.token) return false
        if (countryCode != other.countryCode) return false

        return true
    }

    override fun hashCode(): Int {
        // Null adds 0 at each step of the 31-based fold, so a response with every field null
        // hashes to 0.
        var result = challenge?.hashCode() ?: 0
        result = 31 * result + (keyId?.hashCode() ?: 0)
        result = 31 * result + (pwdTicket?.hashCode() ?: 0)
        result = 31 * result + (publicKey?.hashCode() ?: 0)
        result = 31 * result + (token?.hashCode() ?: 0)
        result = 31 * result + (countryCode?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "PassStartSettingResponse(challenge=$challenge, keyId=$keyId, pwdTicket=$pwdTicket, publicKey=$publicKey, token=$token, countryCode=$countryCode)"
    }

}
