/*
 * Groups the list parts of a marketing info response: payment texts, subscript logos, the
 * free-password versions of both, and signing free-password entries, with each list nullable.
 * Equality and hashing pass to the lists' own equals and hashCode. They therefore depend on
 * element order and on how MarketTextInfo, MarketLogoInfo and SigningFreePwd define equality.
 * PatchProxy is asked first in every override.
 */
package com.oplus.pay.marketing.model.response

import androidx.annotation.Keep

import com.meituan.robust.ChangeQuickRedirect
import com.meituan.robust.PatchProxy

@Keep
data class TradeCenterMarketingInfoResponse(
    val paymentTexts: List<MarketTextInfo>?,

    val subscriptList: List<MarketLogoInfo>?,

    val freePwdTexts: List<MarketTextInfo>?,

    val freePwdSubscriptList: List<MarketLogoInfo>?,

    val signingFreePwd: List<SigningFreePwd>?
) {
    override fun hashCode(): Int{
        val patchProxy = PatchProxy.proxy(emptyArray(), this, changeQuickRedirect, false, 5959, emptyArray(), Int::class.javaPrimitiveType)
        if (patchProxy.isSupported) {
            return patchProxy.result as Int
        }
        // Null and empty lists are told apart: null adds 0, while an empty list's hashCode is 1
        // under the List contract.
        var result = paymentTexts?.hashCode() ?: 0
        result = 31 * result + (subscriptList?.hashCode() ?: 0)
        result = 31 * result + (freePwdTexts?.hashCode() ?: 0)
        result = 31 * result + (freePwdSubscriptList?.hashCode() ?: 0)
        result = 31 * result + (signingFreePwd?.hashCode() ?: 0)
        return result
    }

    override fun equals(other: Any?): Boolean {
        val patchProxy = PatchProxy.proxy(arrayOf(other), this, changeQuickRedirect, false, 5960, arrayOf(Any::class.java), Boolean::class.javaPrimitiveType)
        if (patchProxy.isSupported) {
            return patchProxy.result as Boolean
        }
        if (this === other) return true
        if (other !is TradeCenterMarketingInfoResponse) return false

        // Lists match only when they hold equal elements in the same order, so the same items in a
        // different order make two responses unequal.
        if (paymentTexts != other.paymentTexts) return false
        if (subscriptList != other.subscriptList) return false
        if (freePwdTexts != other.freePwdTexts) return false
        if (freePwdSubscriptList != other.freePwdSubscriptList) return false
        return signingFreePwd == other.signingFreePwd
    }

    override fun toString(): String {
        val patchProxy = PatchProxy.proxy(emptyArray(), this, changeQuickRedirect, false, 5958, emptyArray(), String::class.java)
        if (patchProxy.isSupported) {
            return patchProxy.result as String
        }
        // Each list is printed through its elements' toString, so the output grows with the list
        // sizes.
        return "TradeCenterMarketingInfoResponse(paymentTexts=$paymentTexts, subscriptList=$subscriptList, freePwdTexts=$freePwdTexts, freePwdSubscriptList=$freePwdSubscriptList, signingFreePwd=$signingFreePwd)"
    }

    companion object {
        @JvmField
        var changeQuickRedirect: ChangeQuickRedirect? = null

    }
}
