/*
 * Builds a signed request from an AuthenticationAndInitParam. The public constructor copies the
 * user token, version string and trade order info, then signs the result.
 */
package com.oplus.pay.assets.model.request

import androidx.annotation.Keep
import annotations.ObjectField
import com.oplus.pay.subscription.model.request.AuthenticationAndInitParam
import com.oplus.pay.subscription.model.request.TradeOrderInfo
import signing.SignedRequest

@Keep
class AuthenticationAndInitRequest private constructor() : SignedRequest<AuthenticationAndInitRequest>() {

    var userToken: String? = ""
    var sdkToApkVersion: String? = ""
    @field:ObjectField
    var tradeOrderInfo: TradeOrderInfo? = null

    /**
     * Delegating to the private constructor runs the field initializers first. This body then
     * overwrites those defaults before sign is called.
     */
    constructor(param: AuthenticationAndInitParam) : this() {
        this.userToken = param.userToken
        this.sdkToApkVersion = param.sdkToApkVersion
        this.tradeOrderInfo = param.tradeOrderInfo
        //签名
        sign(this)
    }
}
