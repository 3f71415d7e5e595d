/*
 * Holds a bank card's bank name, number, type, token, holder name and email; the first three have
 * no default and must be passed, even as null.
 */
package com.oplus.pay.channel.model.response

import androidx.annotation.Keep

@Keep
data class BankCardInfoV1(
    /** 银行名 */
    val bankName: String?,
    /** 卡号 */
    val cardNo: String?,
    /** 卡类型 */
    val cardType: String?,
    /** 卡别名 */
    val cardToken: String? = null,
    /** 卡姓名 */
    val bankCardUserName: String? = null,
    /** 注册邮箱 */
    val userEmail: String? = null,
)
