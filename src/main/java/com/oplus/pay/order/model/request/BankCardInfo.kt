/*
 * Carries bank card details for an order request as a Serializable data value, with userType
 * defaulting to UserType.NEW_USER. Its hand-written hash combines all eleven constructor fields.
 */
package com.oplus.pay.order.model.request

import androidx.annotation.Keep
import com.oplus.pay.biz.UserType
import java.io.Serializable
import signing.annotation.Unsigned

@Keep
data class BankCardInfo(
    val bankCode: String? = null,//银行代码
    val bankName: String? = null,//银行名称
    val cardType: String, //卡类型
    val cardNo: String,
    val userName: String? = null,//姓名
    val phoneNo: String? = null,//手机号码
    val cvv2: String? = null,//卡安全码
    val validThru: String? = null,//有效期
    @Unsigned
    val userType: String? = UserType.NEW_USER.value,
    val expireMonth: String? = null,
    val expireYear: String? = null
) : Serializable {

    override fun hashCode(): Int {
        // Each step multiplies the running value by 31 and adds the next field's hash, with null
        // counting as 0. For example, a null bankCode and a bankName hashing to 5 give 31*0+5=5
        // after two steps.
        var result = bankCode?.hashCode() ?: 0
        result = 31 * result + (bankName?.hashCode() ?: 0)
        result = 31 * result + cardType.hashCode()
        result = 31 * result + cardNo.hashCode()
        result = 31 * result + (userName?.hashCode() ?: 0)
        result = 31 * result + (phoneNo?.hashCode() ?: 0)
        result = 31 * result + (cvv2?.hashCode() ?: 0)
        result = 31 * result + (validThru?.hashCode() ?: 0)
        result = 31 * result + (userType?.hashCode() ?: 0)
        result = 31 * result + (expireMonth?.hashCode() ?: 0)
        result = 31 * result + (expireYear?.hashCode() ?: 0)
        return result
    }


}
