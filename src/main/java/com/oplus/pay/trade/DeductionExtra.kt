/*
 * Holds the details of one deduction, such as country, currency, amount, package, partner and
 * token values, in a Serializable data class. Its equals, hashCode and toString each first try the
 * Robust patch proxy. They then compare, hash and print all eleven constructor fields in the same
 * order, so equal objects give equal hash codes.
 */
package com.oplus.pay.trade

import androidx.annotation.Keep
import com.meituan.robust.ChangeQuickRedirect
import com.meituan.robust.PatchProxy
import com.meituan.robust.PatchProxyResult
import java.io.Serializable

@Keep
data class DeductionExtra(
    var mCountryCode: String? = "",
    var mCurrencyCode: String? = "",
    var mAmount: Float = 1f,
    var mPackageName: String? = "",
    val screenType: String? = "",
    var mProductName: String? = "",
    var mToken: String? = "",
    var mPartnerId: String? = "",
    var mPartnerOrder: String? = "",
    var processToken: String? = "",
    var mSource: String? = ""
) : Serializable {
    companion object {
        @JvmField
        var changeQuickRedirect: ChangeQuickRedirect? = null
    }

    /**
     * Fields are checked in declaration order, and the first mismatch returns false; a null field
     * matches only null.
     */
    override fun equals(other: Any?): Boolean {
        val proxy: PatchProxyResult = PatchProxy.proxy(arrayOf<Any?>(other), this, changeQuickRedirect, false, 15947, arrayOf<Class<*>>(Any::class.java), Boolean::class.javaPrimitiveType)
        if (proxy.isSupported) {
            return proxy.result as Boolean
        }
        if (this === other) {
            return true
        }
        if (other !is DeductionExtra) {
            return false
        }
        if (mCountryCode != other.mCountryCode) {
            return false
        }
        if (mCurrencyCode != other.mCurrencyCode) {
            return false
        }
        // Float.compare treats NaN as equal to NaN and 0.0f as different from -0.0f, which agrees
        // with the bit-based Float hashCode used below.
        if (java.lang.Float.compare(mAmount, other.mAmount) != 0) {
            return false
        }
        if (mPackageName != other.mPackageName) {
            return false
        }
        if (screenType != other.screenType) {
            return false
        }
        if (mProductName != other.mProductName) {
            return false
        }
        if (mToken != other.mToken) {
            return false
        }
        if (mPartnerId != other.mPartnerId) {
            return false
        }
        if (mPartnerOrder != other.mPartnerOrder) {
            return false
        }
        if (processToken != other.processToken) {
            return false
        }
        if (mSource != other.mSource) {
            return false
        }
        return true
    }

    override fun hashCode(): Int {
        val proxy: PatchProxyResult = PatchProxy.proxy(arrayOf<Any>(), this, changeQuickRedirect, false, 15946, arrayOf<Class<*>>(), Int::class.javaPrimitiveType)
        if (proxy.isSupported) {
            return proxy.result as Int
        }
        // Each step takes 31 times the running value plus the next field's hash, and null fields
        // add 0; for example, a null mCountryCode and a currency hash of 5 give 5 after the first
        // step.
        var result = mCountryCode?.hashCode() ?: 0
        result = 31 * (31 * (31 * (31 * (31 * (31 * (31 * (31 * (31 * (31 * result + (mCurrencyCode?.hashCode() ?: 0)) + mAmount.hashCode()) + (mPackageName?.hashCode() ?: 0)) + (screenType?.hashCode() ?: 0)) + (mProductName?.hashCode() ?: 0)) + (mToken?.hashCode() ?: 0)) + (mPartnerId?.hashCode() ?: 0)) + (mPartnerOrder?.hashCode() ?: 0)) + (processToken?.hashCode() ?: 0))
        // The line above already applied the last multiplication by 31, so adding mSource's hash
        // completes the fold.
        return result + (mSource?.hashCode() ?: 0)
    }

    override fun toString(): String {
        val proxy: PatchProxyResult = PatchProxy.proxy(arrayOf<Any>(), this, changeQuickRedirect, false, 15945, arrayOf<Class<*>>(), String::class.java)
        if (proxy.isSupported) {
            return proxy.result as String
        }
        // Prints all eleven fields in declaration order, and null fields appear as the text null.
        return "DeductionExtra(mCountryCode=" + mCountryCode + ", mCurrencyCode=" + mCurrencyCode + ", mAmount=" + mAmount + ", mPackageName=" + mPackageName + ", screenType=" + screenType + ", mProductName=" + mProductName + ", mToken=" + mToken + ", mPartnerId=" + mPartnerId + ", mPartnerOrder=" + mPartnerOrder + ", processToken=" + processToken + ", mSource=" + mSource + ")"
    }
}
