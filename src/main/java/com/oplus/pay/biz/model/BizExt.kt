/*
 * Holds a payment order's business extension fields as a serializable data class that converts to
 * and from JSON through GsonHolder. Equality and hashing cover all 32 constructor properties in
 * the same order. fromJson is an instance method that never reads the receiver's fields, so any
 * existing BizExt can parse another one. Parse failures give null instead of throwing. toString
 * returns JSON, not the data-class text.
 */
package com.oplus.pay.biz.model

import androidx.annotation.Keep
import com.oplus.pay.basic.PayLogUtil
import com.oplus.pay.biz.BizResultType
import com.oplus.pay.biz.OrderType
import java.io.Serializable
import json.GsonHolder

/**
 *
 * Desc: 业务扩展字段
 */
@Keep
data class BizExt(
    val countryCode: String,
    val partnerCode: String,
    val partnerOrder: String,
    val screenType: String,
    val processToken: String = "",
    val source: String = "",
    val actualAmount: String = "0",
    val productName: String? = "",
    val notifyUrl: String? = null,
    val contractType: OrderType = OrderType.PAYMENT,
    val prePayToken: String? = null,
    val currency: String? = null,
    var appPackage: String? = null,
    var channelData: String? = null,
    var remember: String? = null,
    val errorMsg: String? = null,
    var isFastPay: Boolean = false,
    val defaultPayType: String = "unknown",
    val payActionType: String? = null,
    val isLogin: String = "0",
    val pkgNameByBusiness: String = "",
    var mPayId: String? = "",
    var dcsUpload: String? = "",
    var channelName: String? = null,
    val appSubPackage: String? = "",
    var contractCode: String? = null,
    var bindId: String? = null,
    val userName: String? = null,
    val imgPathDefault: String? = null,
    val imgPathDark: String? = null,
    var isChannelPayTradeCenter: String = BizResultType.N.value,
    var schemePackageName: String? = null
) : Serializable {

    /**
     * 解析 json 数据，失败时返回 null
     * */
    fun fromJson(json: String): BizExt? {
        // Starts as null so that every failure path below leaves null as the return value.
        var bizExt: BizExt? = null
        try {
            // Gson needs the BizExt Type captured by the TypeToken subclass. Building it inside
            // the outer try means a failure here is logged through logException and still returns
            // null.
            val type = BizExtTypeToken().type
            // The inner catch handles parse errors and logs only the exception message. Malformed
            // JSON therefore yields null and never reaches the outer catch.
            bizExt = try {
                GsonHolder.gson().fromJson(json, type)
            } catch (e: Exception) {
                PayLogUtil.logError(e.message)
                null
            }
        } catch (e: Exception) {
            PayLogUtil.logException(e)
        }
        return bizExt
    }


    // 以 json 形式输出
    override fun toString(): String {
        // Anything that logs or concatenates a BizExt gets the JSON of every field, not the usual
        // data-class form.
        return GsonHolder.toJson(this)
    }

    /**
     * Checks properties one by one and returns at the first mismatch. The list must stay in step
     * with hashCode, or equal objects could hash differently.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is BizExt) return false

        // Non-null Strings and the OrderType enum use plain == comparison. Nullable fields count
        // two nulls as equal.
        if (countryCode != other.countryCode) return false
        if (partnerCode != other.partnerCode) return false
        if (partnerOrder != other.partnerOrder) return false
        if (screenType != other.screenType) return false
        if (processToken != other.processToken) return false
        if (source != other.source) return false
        if (actualAmount != other.actualAmount) return false
        if (productName != other.productName) return false
        if (notifyUrl != other.notifyUrl) return false
        if (contractType != other.contractType) return false
        if (prePayToken != other.prePayToken) return false
        if (currency != other.currency) return false
        if (appPackage != other.appPackage) return false
        if (channelData != other.channelData) return false
        if (remember != other.remember) return false
        if (errorMsg != other.errorMsg) return false
        if (isFastPay != other.isFastPay) return false
        if (defaultPayType != other.defaultPayType) return false
        if (payActionType != other.payActionType) return false
        if (isLogin != other.isLogin) return false
        if (pkgNameByBusiness != other.pkgNameByBusiness) return false
        if (mPayId != other.mPayId) return false
        if (dcsUpload != other.dcsUpload) return false
        if (channelName != other.channelName) return false
        if (appSubPackage != other.appSubPackage) return false
        if (contractCode != other.contractCode) return false
        if (bindId != other.bindId) return false
        if (userName != other.userName) return false
        if (imgPathDefault != other.imgPathDefault) return false
        if (imgPathDark != other.imgPathDark) return false
        if (isChannelPayTradeCenter != other.isChannelPayTradeCenter) return false
        if (schemePackageName != other.schemePackageName) return false

        return true
    }

    /**
     * Folds each property's hash with a multiplier of 31, in the same order as equals. Int
     * overflow simply wraps. For example, if countryCode is "A" (65) and partnerCode is "B" (66),
     * result is 31*65+66 = 2081 after two steps.
     */
    override fun hashCode(): Int {
        // Several properties are var and feed this hash, so changing one alters the result. An
        // object changed that way after being stored in a hash-based collection will not be found
        // under its old hash.
        var result = countryCode.hashCode()
        result = 31 * result + partnerCode.hashCode()
        result = 31 * result + partnerOrder.hashCode()
        result = 31 * result + screenType.hashCode()
        result = 31 * result + processToken.hashCode()
        result = 31 * result + source.hashCode()
        result = 31 * result + actualAmount.hashCode()
        // A null nullable property adds 0 here, so null and absent values hash the same.
        result = 31 * result + (productName?.hashCode() ?: 0)
        result = 31 * result + (notifyUrl?.hashCode() ?: 0)
        result = 31 * result + contractType.hashCode()
        result = 31 * result + (prePayToken?.hashCode() ?: 0)
        result = 31 * result + (currency?.hashCode() ?: 0)
        result = 31 * result + (appPackage?.hashCode() ?: 0)
        result = 31 * result + (channelData?.hashCode() ?: 0)
        result = 31 * result + (remember?.hashCode() ?: 0)
        result = 31 * result + (errorMsg?.hashCode() ?: 0)
        // The Boolean adds 1 for true and 0 for false, not Boolean.hashCode.
        result = 31 * result + (if (isFastPay) 1 else 0)
        result = 31 * result + defaultPayType.hashCode()
        result = 31 * result + (payActionType?.hashCode() ?: 0)
        result = 31 * result + isLogin.hashCode()
        result = 31 * result + pkgNameByBusiness.hashCode()
        result = 31 * result + (mPayId?.hashCode() ?: 0)
        result = 31 * result + (dcsUpload?.hashCode() ?: 0)
        result = 31 * result + (channelName?.hashCode() ?: 0)
        result = 31 * result + (appSubPackage?.hashCode() ?: 0)
        result = 31 * result + (contractCode?.hashCode() ?: 0)
        result = 31 * result + (bindId?.hashCode() ?: 0)
        result = 31 * result + (userName?.hashCode() ?: 0)
        result = 31 * result + (imgPathDefault?.hashCode() ?: 0)
        result = 31 * result + (imgPathDark?.hashCode() ?: 0)
        result = 31 * result + isChannelPayTradeCenter.hashCode()
        result = 31 * result + (schemePackageName?.hashCode() ?: 0)
        return result
    }
}
