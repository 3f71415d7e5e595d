package com.oplus.pay.settings.net.model

import androidx.annotation.Keep
import java.io.Serializable

/**
 * BindInfo
 *
 * @property bindId 支付绑定id
 * @property payType 支付类型
 * @property frontName 展示的名称
 * @property icon 展示的图片地址
 * @property bindTime 绑定时间
 * @property phoneNum 电话号码
 * @property userLoginId 用户信息
 * @property cardNo 银行卡卡号
 * @constructor
 */
@Keep
data class BindInfo(
    val bindId: String?,
    val payType: String?,
    val frontName: String?,
    val icon: String?,
    val bindTime: String?,
    val phoneNum: String?,
    val userLoginId: String?,
    val cardNo: String?
) : Serializable
