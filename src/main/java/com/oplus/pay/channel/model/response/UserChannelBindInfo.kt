/*
 * Groups a channel binding's password-free details, bank card, payment type and payment code. All
 * four are optional and default to null, so UserChannelBindInfo() is valid. equals, hashCode and
 * toString call PatchProxy.proxy with the shared changeQuickRedirect first. They run their own
 * body only when the redirect is not isSupported.
 */
package com.oplus.pay.channel.model.response

import androidx.annotation.Keep
import com.meituan.robust.ChangeQuickRedirect

@Keep
data class UserChannelBindInfo (

    val freePwdInfo: FreePwdInfo? = null,
    val bankCardInfo: BindBankCardInfo? = null,
    val paymentType: String? = null,
    val paymentCode: String? = null
){
    companion object {
        @JvmField
        var changeQuickRedirect: ChangeQuickRedirect? = null
    }

    override fun equals(other: Any?): Boolean {
        val mPatchRedirect = com.meituan.robust.PatchProxy.proxy(arrayOf(other), this, com.oplus.pay.channel.model.response.UserChannelBindInfo.changeQuickRedirect, false, 4319, arrayOf(Any::class.java), Boolean::class.javaPrimitiveType);
        return if (mPatchRedirect.isSupported) mPatchRedirect.result as Boolean else {
            if (this === other) return true
            if (other !is UserChannelBindInfo) return false

            // The nested freePwdInfo and bankCardInfo are compared through their own equals.
            if (freePwdInfo != other.freePwdInfo) return false
            if (bankCardInfo != other.bankCardInfo) return false
            if (paymentType != other.paymentType) return false
            if (paymentCode != other.paymentCode) return false

            return true
        }
    }

    override fun hashCode(): Int {
        val mPatchRedirect = com.meituan.robust.PatchProxy.proxy(arrayOf(), this, com.oplus.pay.channel.model.response.UserChannelBindInfo.changeQuickRedirect, false, 4318, arrayOf(), Int::class.javaPrimitiveType);
        return if (mPatchRedirect.isSupported) mPatchRedirect.result as Int else {
            var result = freePwdInfo?.hashCode() ?: 0
            result = 31 * result + (bankCardInfo?.hashCode() ?: 0)
            // Without ?:, these calls use Kotlin's Any?.hashCode() extension, which also yields 0
            // for null. So a null paymentType or paymentCode hashes the same as the elvis form
            // above.
            result = 31 * result + paymentType.hashCode()
            result = 31 * result + paymentCode.hashCode()
            result;
        }
    }


    override fun toString(): String {
        val mPatchRedirect = com.meituan.robust.PatchProxy.proxy(arrayOf(), this, com.oplus.pay.channel.model.response.UserChannelBindInfo.changeQuickRedirect, false, 4317, arrayOf(), String::class.java);
        // The nested objects appear through their own toString, and null properties print as null.
        return if (mPatchRedirect.isSupported) mPatchRedirect.result as String else {
            "UserChannelBindInfo(freePwdInfo=" + freePwdInfo + ", bankCardInfo=" + bankCardInfo + ", paymentType=" + paymentType + ", paymentCode=" + paymentCode + ")";
        }
    }
}
