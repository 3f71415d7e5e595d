/*
 * Bank entry with code, name and logo URL, each nullable and null by default.
 */
package com.oplus.pay.config.model.response

import androidx.annotation.Keep

@Keep
data class AdyenSupportBankList(

    var bankCode: String? = null,

    var bankName: String? = null,

    var logoUrl: String? = null

)
