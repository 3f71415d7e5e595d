/*
 * Holds one bound payment method as nullable data: pay type, icon, channel type, wallet, bank
 * card, operator details and bind id. equals, hashCode and toString are written by hand. Each
 * first calls PatchProxy.proxy with the shared static changeQuickRedirect. If the returned
 * redirect reports isSupported, its result is cast and returned; otherwise the method's own body
 * runs.
 */
package com.oplus.pay.channel.model.response

import androidx.annotation.Keep
import com.meituan.robust.ChangeQuickRedirect
import json.GsonHolder

@Keep
data class UserBindInfo(

    val payType: String?,
    val icon: String?,
    // 渠道类型
    val channelType: String?,
    val walletInfo: WalletInfo?,
    //银行卡信息
    val bankCardInfo: BankCardInfoV1?,
    // 运营商信息
    val operatorInfo: PhoneNumInfo?,
    // 绑定ID
    val bindId: String?
) {
    companion object {
        @JvmField
        var changeQuickRedirect: ChangeQuickRedirect? = null
    }

    override fun toString(): String {
        val mPatchRedirect = com.meituan.robust.PatchProxy.proxy(arrayOf(), this, com.oplus.pay.channel.model.response.UserBindInfo.changeQuickRedirect, false, 4304, arrayOf(), String::class.java)
        // The fallback returns GsonHolder.toJson(this), so the text is a serialized form of the
        // object, not the usual data-class format.
        return if (mPatchRedirect.isSupported) mPatchRedirect.result as String else GsonHolder.toJson(this)
    }

    override fun equals(other: Any?): Boolean {
        val mPatchRedirect = com.meituan.robust.PatchProxy.proxy(arrayOf(other), this, com.oplus.pay.channel.model.response.UserBindInfo.changeQuickRedirect, false, 4308, arrayOf(Any::class.java), Boolean::class.javaPrimitiveType)
        return if (mPatchRedirect.isSupported) mPatchRedirect.result as Boolean else {
            if (this === other) return true
            if (other !is UserBindInfo) return false

            // Fields are compared in the same order hashCode folds them; the nested wallet, card
            // and operator objects are compared through their own equals.
            if (payType != other.payType) return false
            if (icon != other.icon) return false
            if (channelType != other.channelType) return false
            if (walletInfo != other.walletInfo) return false
            if (bankCardInfo != other.bankCardInfo) return false
            if (operatorInfo != other.operatorInfo) return false
            if (bindId != other.bindId) return false

            return true
        }
    }

    override fun hashCode(): Int {
        val mPatchRedirect = com.meituan.robust.PatchProxy.proxy(arrayOf(), this, com.oplus.pay.channel.model.response.UserBindInfo.changeQuickRedirect, false, 4307, arrayOf(), Int::class.javaPrimitiveType)
        return if (mPatchRedirect.isSupported) mPatchRedirect.result as Int else {
            // Folds fields in declaration order as 31 * result + hash, with null counting as 0. If
            // only bindId is set, the result is just bindId.hashCode(); a value in payType alone
            // is multiplied by 31^6 and may wrap around Int.
            var result = payType?.hashCode() ?: 0
            result = 31 * result + (icon?.hashCode() ?: 0)
            result = 31 * result + (channelType?.hashCode() ?: 0)
            result = 31 * result + (walletInfo?.hashCode() ?: 0)
            result = 31 * result + (bankCardInfo?.hashCode() ?: 0)
            result = 31 * result + (operatorInfo?.hashCode() ?: 0)
            result = 31 * result + (bindId?.hashCode() ?: 0)
            return result
        }
    }
}
