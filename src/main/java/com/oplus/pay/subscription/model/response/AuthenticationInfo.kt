/*
 * Carries what an authentication step returns: merchant, pre-pay and default payment details,
 * together with the process token and its expiry time. Every field is read-only and set once by
 * the constructor. processToken, expireTime and tradeTraceUserId are non-null, and the rest may be
 * null.
 */
package com.oplus.pay.subscription.model.response

import androidx.annotation.Keep
import com.meituan.robust.ChangeQuickRedirect
import com.oplus.pay.config.model.response.MerchantInfo
import com.oplus.pay.order.model.response.PrePayResponse

@Keep
class AuthenticationInfo {

    /**
     * 商户信息
     */
    val merchantInfo: MerchantInfo?


    /**
     * 下单信息
     */
    val prePayInfo: PrePayResponse?

    /**
     * 默认商户的支付方式选择
     */
    val defaultPayInfo: DefaultPayInfo?


    /**
     * atlas 强制走apk签约的标识
     */
    val atlasSdkForceApk: String?
    /**
     * 流程 token
     */
    val processToken: String

    /**
     * token 过期时间
     */
    val expireTime: Long

    val prePayToken: String?

    /**
     * 用户ID的MD5
     */
    val userIdMd5: String?

    /**
     * 可用可币充值档位
     */
    val cocoinRechargeQuotaList: List<String>?

    /**
     * 用户标识
     */
    val tradeTraceUserId: String

    /**
     * 用户名
     */
    val userName:String?

    constructor(
        processToken: String,
        expireTime: Long,
        userIdMd5: String?,
        atlasSdkForceApk: String?,
        merchantInfo: MerchantInfo?,
        prePayInfo: PrePayResponse?,
        defaultPayInfo: DefaultPayInfo?,
        prePayToken: String?,
        cocoinRechargeQuotaList: List<String>?,
        tradeTraceUserId: String,
        userName: String?
    ) {
        // The constructor order differs from the declaration order: merchantInfo is the fifth
        // argument though it is declared first. Positional callers must follow the parameter list,
        // not the field order.
        this.processToken = processToken
        this.expireTime = expireTime
        this.userIdMd5 = userIdMd5
        this.atlasSdkForceApk = atlasSdkForceApk
        this.prePayInfo = prePayInfo
        this.defaultPayInfo = defaultPayInfo
        this.prePayToken = prePayToken
        this.merchantInfo = merchantInfo
        this.cocoinRechargeQuotaList = cocoinRechargeQuotaList
        this.tradeTraceUserId = tradeTraceUserId
        this.userName = userName
    }

    companion object{
        @JvmField
        var changeQuickRedirect: ChangeQuickRedirect? = null
    }

}
