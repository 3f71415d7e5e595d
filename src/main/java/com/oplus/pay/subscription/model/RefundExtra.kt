/*
 * Carries a refund's business extension with an optional token and partner code; Java
 * serialization succeeds only if BizExt is serializable too.
 */
package com.oplus.pay.subscription.model

import androidx.annotation.Keep
import com.oplus.pay.biz.model.BizExt
import java.io.Serializable

@Keep
data class RefundExtra(
    val bizExt: BizExt?,
    var token: String? = "",
    var kbPartnerCode: String? = null,
) : Serializable
