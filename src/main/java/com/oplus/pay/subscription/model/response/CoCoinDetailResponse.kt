package com.oplus.pay.subscription.model.response

import androidx.annotation.Keep

/**
 *  Description :cocoin 详情返回体
 */
@Keep
class CoCoinDetailResponse(val balance: String?, val detailList: MutableList<CoCoinInfo>?)
