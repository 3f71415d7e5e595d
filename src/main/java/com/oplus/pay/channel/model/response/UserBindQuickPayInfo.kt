/*
 * Carries one quick-pay binding as nullable strings: bind id, pay type, display names, bind time,
 * login id, limits, an availability flag and the bank card name and icon. equals, hashCode and
 * toString each call PatchProxy.proxy with the shared changeQuickRedirect first. They run their
 * own body only when the returned redirect is not isSupported. equals and hashCode walk the same
 * eleven properties, so without an active redirect, equal objects hash alike.
 */
package com.oplus.pay.channel.model.response

import androidx.annotation.Keep
import com.meituan.robust.ChangeQuickRedirect

/**
 * availablePay is the only property with a default, BizResultType.N.value, used when a caller
 * omits it; every other argument must be passed, even if null.
 */
@Keep
data class UserBindQuickPayInfo(

    val bindId: String?,

    val payType: String?,

    val frontName: String?,

    val channelType: String?,

    val bindTime: String?,

    val userLoginId: String?,

    val limitAmount: String?,

    val limitToday: String?,

    val availablePay: String? = com.oplus.pay.biz.BizResultType.N.value,

    val bankCardFrontName: String?,

    val bankCardIcon: String?
) {
    companion object {
        @JvmField
        var changeQuickRedirect: ChangeQuickRedirect? = null
    }

    override fun equals(other: Any?): Boolean {
        val mPatchRedirect = com.meituan.robust.PatchProxy.proxy(arrayOf(other), this, com.oplus.pay.channel.model.response.UserBindQuickPayInfo.changeQuickRedirect, false, 4314, arrayOf(Any::class.java), Boolean::class.javaPrimitiveType);
        // A supported redirect's result is cast to Boolean and returned as is; otherwise the
        // property-by-property comparison below runs.
        return if (mPatchRedirect.isSupported) mPatchRedirect.result as Boolean else {
            if (this === other) return true
            if (other !is UserBindQuickPayInfo) return false

            if (bindId != other.bindId) return false
            if (payType != other.payType) return false
            if (frontName != other.frontName) return false
            if (channelType != other.channelType) return false
            if (bindTime != other.bindTime) return false
            if (userLoginId != other.userLoginId) return false
            if (limitAmount != other.limitAmount) return false
            if (limitToday != other.limitToday) return false
            if (availablePay != other.availablePay) return false
            if (bankCardFrontName != other.bankCardFrontName) return false
            if (bankCardIcon != other.bankCardIcon) return false

            return true
        }
    }

    override fun hashCode(): Int {
        val mPatchRedirect = com.meituan.robust.PatchProxy.proxy(arrayOf(), this, com.oplus.pay.channel.model.response.UserBindQuickPayInfo.changeQuickRedirect, false, 4313, arrayOf(), Int::class.javaPrimitiveType);
        return if (mPatchRedirect.isSupported) mPatchRedirect.result as Int else {
            // Each step computes 31 * result + field hash, with null as 0. With only bankCardIcon
            // set, the result equals its hash; with only bindId set, it is that hash times 31^10,
            // wrapping on Int overflow.
            var result = bindId?.hashCode() ?: 0
            result = 31 * result + (payType?.hashCode() ?: 0)
            result = 31 * result + (frontName?.hashCode() ?: 0)
            result = 31 * result + (channelType?.hashCode() ?: 0)
            result = 31 * result + (bindTime?.hashCode() ?: 0)
            result = 31 * result + (userLoginId?.hashCode() ?: 0)
            result = 31 * result + (limitAmount?.hashCode() ?: 0)
            result = 31 * result + (limitToday?.hashCode() ?: 0)
            result = 31 * result + (availablePay?.hashCode() ?: 0)
            result = 31 * result + (bankCardFrontName?.hashCode() ?: 0)
            result = 31 * result + (bankCardIcon?.hashCode() ?: 0)
            // As the last expression of the else block, this becomes the value of the
            // if-expression returned above.
            result;
        }
    }


    override fun toString(): String {
        val mPatchRedirect = com.meituan.robust.PatchProxy.proxy(arrayOf(), this, com.oplus.pay.channel.model.response.UserBindQuickPayInfo.changeQuickRedirect, false, 4312, arrayOf(), String::class.java);
        // Concatenation writes null fields as the text null, for example bindId=null.
        return if (mPatchRedirect.isSupported) mPatchRedirect.result as String else {
            "UserBindQuickPayInfo(bindId=" + bindId + ", payType=" + payType + ", frontName=" + frontName + ", channelType=" + channelType + ", bindTime=" + bindTime + ", userLoginId=" + userLoginId + ", limitAmount=" + limitAmount + ", limitToday=" + limitToday + ", availablePay=" + availablePay + ", bankCardFrontName=" + bankCardFrontName + ", bankCardIcon=" + bankCardIcon + ")";
        }
    }
}
