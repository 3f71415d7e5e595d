/*
 * Non-null merchant, country, currency and platform values for a business config lookup.
 */
package com.oplus.pay.config.model.request

import androidx.annotation.Keep

@Keep
class BizConfigParam(
    val merchantNo: String,
    val countryCode: String,
    val currencyCode: String,
    val platform: String
)
