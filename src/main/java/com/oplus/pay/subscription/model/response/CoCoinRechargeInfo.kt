package com.oplus.pay.subscription.model.response

import androidx.annotation.Keep
import java.io.Serializable

/**
 *  Description :CoCoin充值分组详情
 */
@Keep
class CoCoinRechargeInfo(val month: String?, val detailList: MutableList<CoCoinRechargeDetail>?) :
    Serializable
