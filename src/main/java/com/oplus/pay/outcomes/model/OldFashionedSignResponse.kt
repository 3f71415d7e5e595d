package com.oplus.pay.outcomes.model

import androidx.annotation.Keep

/**
 * 签约结果返回参数
 */
@Keep
data class OldFashionedSignResponse(val code: String, val message: String)
