package com.oplus.pay.bank.model.response

import androidx.annotation.Keep

/**
 * 获取个人实名信息
 * @property realName String?
 * @property idNumber String?
 * @property mobile String?
 * @property countryCallingCode String?
 */
@Keep
data class UserInfoResponse(
    val realName: String?,
    val idNumber: String?,
    val mobile: String?,
    val countryCallingCode: String?,
)
