package com.oplus.pay.bank.model.response

import androidx.annotation.Keep

/**
 * 用户绑卡信息
 * @property bankCardList List<UserBindCard> 绑卡列表
 */
@Keep
data class UserBindCardInfo(
    val bankCardList: List<UserBindCard>,
)
