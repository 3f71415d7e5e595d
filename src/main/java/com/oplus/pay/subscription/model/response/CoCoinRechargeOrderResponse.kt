package com.oplus.pay.subscription.model.response

import androidx.annotation.Keep

/**
 *  Description :CoCoin充值分组信息
 */
@Keep
class CoCoinRechargeOrderResponse(var groups: MutableList<CoCoinRechargeInfo>?)
