/*
 * Holds the text for deduction voucher usage rules; it implements Serializable so it can travel
 * through Java serialization.
 */
package com.oplus.pay.config.model.response

import androidx.annotation.Keep
import java.io.Serializable

@Keep
class DeductionVouUsageRulesConfig : Serializable {
    //抵扣券文本描述
    val deductionVouUsageRulesDesc: String = ""
    //标题
    val title: String = ""
    //链接文本
    val linkText: String = ""
}
