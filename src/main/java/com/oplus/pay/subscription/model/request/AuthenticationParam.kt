/*
 * Plain holder of tokens, merchant, SDK version and default pay parameters; countryCode is its
 * only non-null field.
 */
package com.oplus.pay.subscription.model.request

import androidx.annotation.Keep

@Keep
class AuthenticationParam(
        val prePayToken: String?,
        val userToken: String?,
        val merchantNo: String?,
        val countryCode: String,
        val sdkToApkVersion: String?,
        val defaultPayReq: DefaultPayParam?,
)
