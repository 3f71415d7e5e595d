/*
 * Holds a payment channel's extension data as a serializable record that converts to and from JSON
 * through the shared Gson holder. fromJson parses a string into a new instance using
 * ChannelBizExtTypeToken and returns null instead of throwing when parsing fails. toString writes
 * the same JSON form back out. equals and hashCode both cover all 23 constructor properties in the
 * same order. Because most properties are var, changing one while an instance sits in a hash-based
 * collection changes its hash.
 */
package com.oplus.pay.biz.model

import androidx.annotation.Keep
import com.oplus.pay.basic.PayLogUtil
import json.GsonHolder
import java.io.Serializable
import java.lang.reflect.Type

/**
 * Stops code shrinking from removing or renaming this class, since Gson matches JSON keys to field
 * names by reflection.
 */
@Keep
data class ChannelBizExt(var bindInfo: String? = null,//绑定信息
                         var bindPwdInfo: String? = null,//绑定密码
                         val channel: String? = null,
                         var channelName: String? = null,
                         var channelIconUrl: String? = null,
                         var channelDarkIconUrl: String? = null,
                         val isChildClick: Boolean = false,
                         val subData: String? = null,
                         var payTypeList: String? = null,
                         var phone: String? = null,
                         var mobileNumPre: String? = null,
                         var paymentType: String? = null,
                         var autoRenew: Int = 0,
                         var customPageType: String? = null,
                         var selectAmounts: MutableList<String>? = null,
                         var bank: String? = null,
                         var freePassword: String? = null,
                         var bankLogo: String? = null,
                         var needLogin: String? = null,
                         var orderType: String? = null,
                         var isOnlyFreePassWord: Boolean? = null,
                         var channelScheme: String? = "",
                         val channelRouteInfo: String? = null) : Serializable {

    /**
     * Works as a factory on any instance: it neither reads nor changes the receiver's fields, and
     * it returns a fresh object or null.
     */
    fun fromJson(json: String): ChannelBizExt? {
        var channelBizExt: ChannelBizExt? = null
        try {
            // The anonymous TypeToken subclass carries ChannelBizExt as a reflective Type for
            // Gson.
            val type: Type = ChannelBizExtTypeToken().type
            // parse failures are logged and yield null
            channelBizExt = try {
                // Every constructor parameter has a default, so the JVM class gets a no-argument
                // constructor; JSON keys that are absent keep those defaults.
                GsonHolder.instance.gson().fromJson<ChannelBizExt>(json, type)
            } catch (e: Exception) {
                // Only the message is logged here, so the stack trace of a parse error is lost.
                PayLogUtil.logError(e.message)
                null
            }
        } catch (e: Exception) {
            // Reached only if building the type token or getting the Gson instance fails; that
            // failure is logged in full and null is returned.
            PayLogUtil.logException(e)
        }

        return channelBizExt
    }

    /**
     * Returns JSON rather than the usual data-class text, so the output is in the form that
     * fromJson reads.
     */
    override fun toString(): String {
        return GsonHolder.instance.toJson(this)
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is ChannelBizExt) return false

        if (bindInfo != other.bindInfo) return false
        if (bindPwdInfo != other.bindPwdInfo) return false
        if (channel != other.channel) return false
        if (channelName != other.channelName) return false
        if (channelIconUrl != other.channelIconUrl) return false
        if (channelDarkIconUrl != other.channelDarkIconUrl) return false
        if (isChildClick != other.isChildClick) return false
        if (subData != other.subData) return false
        if (payTypeList != other.payTypeList) return false
        if (phone != other.phone) return false
        if (mobileNumPre != other.mobileNumPre) return false
        if (paymentType != other.paymentType) return false
        if (autoRenew != other.autoRenew) return false
        if (customPageType != other.customPageType) return false
        // List equality compares contents in order, so the same amounts in a different order count
        // as unequal.
        if (selectAmounts != other.selectAmounts) return false
        if (bank != other.bank) return false
        if (freePassword != other.freePassword) return false
        if (bankLogo != other.bankLogo) return false
        if (needLogin != other.needLogin) return false
        if (orderType != other.orderType) return false
        if (isOnlyFreePassWord != other.isOnlyFreePassWord) return false
        if (channelScheme != other.channelScheme) return false
        if (channelRouteInfo != other.channelRouteInfo) return false

        return true
    }

    /**
     * Uses the multiply-by-31 scheme, with 0 for null; integer overflow simply wraps. For an
     * instance with every field null, false or 0, each step gives 31 × 0 + 0, so the result is 0.
     */
    override fun hashCode(): Int {
        var result = bindInfo?.hashCode() ?: 0
        result = 31 * result + (bindPwdInfo?.hashCode() ?: 0)
        result = 31 * result + (channel?.hashCode() ?: 0)
        result = 31 * result + (channelName?.hashCode() ?: 0)
        result = 31 * result + (channelIconUrl?.hashCode() ?: 0)
        result = 31 * result + (channelDarkIconUrl?.hashCode() ?: 0)
        // Maps false to 0 and true to 1, which still agrees with equals.
        result = 31 * result + (if (isChildClick) 1 else 0)
        result = 31 * result + (subData?.hashCode() ?: 0)
        result = 31 * result + (payTypeList?.hashCode() ?: 0)
        result = 31 * result + (phone?.hashCode() ?: 0)
        result = 31 * result + (mobileNumPre?.hashCode() ?: 0)
        result = 31 * result + (paymentType?.hashCode() ?: 0)
        // autoRenew is an Int, so its value is added directly as its own hash.
        result = 31 * result + autoRenew
        result = 31 * result + (customPageType?.hashCode() ?: 0)
        result = 31 * result + (selectAmounts?.hashCode() ?: 0)
        result = 31 * result + (bank?.hashCode() ?: 0)
        result = 31 * result + (freePassword?.hashCode() ?: 0)
        result = 31 * result + (bankLogo?.hashCode() ?: 0)
        result = 31 * result + (needLogin?.hashCode() ?: 0)
        result = 31 * result + (orderType?.hashCode() ?: 0)
        // A non-null Boolean gives its standard hash of 1231 or 1237, and null gives 0.
        result = 31 * result + (isOnlyFreePassWord?.hashCode() ?: 0)
        result = 31 * result + (channelScheme?.hashCode() ?: 0)
        result = 31 * result + (channelRouteInfo?.hashCode() ?: 0)
        return result
    }
}
