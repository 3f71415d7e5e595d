/*
 * Builds a signed request from an AuthenticationParam. It copies the pre-pay token, user token,
 * merchant number, country code, version string and default pay parameters, then signs.
 */
package com.oplus.pay.assets.model.request

import androidx.annotation.Keep
import annotations.ObjectField
import com.oplus.pay.subscription.model.request.AuthenticationParam
import com.oplus.pay.subscription.model.request.DefaultPayParam
import signing.SignedRequest

@Keep
class AuthenticationRequest private constructor() : SignedRequest<AuthenticationRequest>() {

    var prePayToken: String? = ""
    var userToken: String? = ""
    var merchantNo: String? = ""
    var countryCode: String? = ""
    var sdkToApkVersion: String? = ""
    @field:ObjectField
    var defaultPayReq: DefaultPayParam? = null

    /**
     * The private no-arg constructor sets each field to an empty string or null. This body
     * replaces those values before signing, so sign never sees the defaults.
     */
    constructor(param: AuthenticationParam) : this() {
        this.prePayToken = param.prePayToken
        this.userToken = param.userToken
        this.merchantNo = param.merchantNo
        this.countryCode = param.countryCode
        this.sdkToApkVersion = param.sdkToApkVersion
        this.defaultPayReq = param.defaultPayReq
        //签名
        sign(this)
    }
}
