/*
 * Holds status fields parsed from a JSON response, maps two properties to JSON keys with different
 * names, and compares, hashes and prints all six properties by value.
 */
package com.oplus.pay.safe.model.response

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class PassAndFingerStatusResponse(
    // 是否支持指纹支付
    val supportFingerprint: String?,
    // 指纹开通状态
    val fingerprintStatus: String? = null,
    // 密码开通的状态
    val pwdStatus: String?,
    // 小额免密开通的状态
    @SerializedName("quickpayStatus")
    val quickPayStatus: String?,
    @SerializedName("pwdFrozenMinutes")
    val frozenMinutes: Int?,
    // 是否支持小额免密
    val supportQuickPay: String? = null
) {

    /**
     * Two responses are equal only when all six properties match, and two nulls count as equal.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is PassAndFingerStatusResponse) return false

        if (supportFingerprint != other.supportFingerprint) return false
        if (fingerprintStatus != other.fingerprintStatus) return false
        if (pwdStatus != other.pwdStatus) return false
        if (quickPayStatus != other.quickPayStatus) return false
        if (frozenMinutes != other.frozenMinutes) return false
        if (supportQuickPay != other.supportQuickPay) return false

        return true
    }

    override fun hashCode(): Int {
        // Folds the properties in declaration order, treating null as 0 and multiplying by 31 at
        // each step, so an all-null response hashes to 0.
        var result = supportFingerprint?.hashCode() ?: 0
        result = 31 * result + (fingerprintStatus?.hashCode() ?: 0)
        result = 31 * result + (pwdStatus?.hashCode() ?: 0)
        result = 31 * result + (quickPayStatus?.hashCode() ?: 0)
        result = 31 * result + (frozenMinutes?.hashCode() ?: 0)
        result = 31 * result + (supportQuickPay?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "PassAndFingerStatusResponse(supportFingerprint=$supportFingerprint, fingerprintStatus=$fingerprintStatus, pwdStatus=$pwdStatus, quickPayStatus=$quickPayStatus, frozenMinutes=$frozenMinutes, supportQuickPay=$supportQuickPay)"
    }

}
