/*
 * Holds one bank card's details as a Serializable data value, including optional holder, expiry,
 * limit and channel fields. The generated equals compares every field, but the hash uses only
 * cardType and cardNo.
 */
package com.oplus.pay.order.model.request

import androidx.annotation.Keep
import java.io.Serializable
import java.util.Objects

@Keep
data class BankCard(
    val userType: String?,
    val bankCode: String? = null,//银行代码
    val bankName: String? = null,//银行名称
    val cardType: String, //卡类型
    val cardNo: String,//卡号
    val bankCardUserName: String? = null,//银行卡用户姓名
    val bankCardPhoneNo: String? = null,//银行卡手机号码
    val idCardNo: String? = null,//身份证号码
    val cvv2: String? = null,//卡安全码
    val validThru: String? = null,//有效期
    val supportFastPay: String? = "",//快捷标识
    val cardToken: String? = null,
    val expireMonth: String? = null,
    val expireYear: String? = null,
    val userEmail: String? = null,
    var bindId: String? = null,
    val imgPathDefault: String? = null,
    val imgPathDark: String? = null,
    val limitToday: String? = null,
    val limitMonth: String? = null,
    val bindChannelList: List<BindChannelInfo>? = null
) : Serializable {

    // 仅按卡类型和卡号计算哈希
    override fun hashCode(): Int {
        // Equal cards still hash alike. Because bindId is mutable but left out of the hash,
        // changing it after the card is stored in a hash set or map does not move its bucket.
        return Objects.hash(cardType, cardNo)
    }
}
