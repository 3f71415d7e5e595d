package com.oplus.pay.bank.model.response

import androidx.annotation.Keep
import java.io.Serializable

/**
 * 用户绑卡信息
 * @property bindId String 绑卡id
 * @property cardNo String 卡号
 * @property cardType String 卡类型
 * @property bankCode String 银行代码
 * @property bankName String 银行名称
 * @property imgPathDefault String 卡图片地址
 * @property imgPathDark String 卡暗黑模式图片地址
 * @property limitToday Long? 单日额度
 * @property limitMonth Long? 单月额度
 * @property channelCode String 通道代码
 */
@Keep
data class UserBindCard(
    val bindId: String,
    val cardNo: String,
    val cardType: String,
    val bankCode: String,
    val bankName: String,
    val imgPathDefault: String,
    val imgPathDark: String,
    val limitToday: Long?,
    val limitMonth: Long?,
    val channelCode: String,
) : Serializable
