package com.oplus.pay.marketing.model.request

import androidx.annotation.Keep
import com.oplus.pay.biz.model.BaseBizParam
import com.oplus.pay.biz.model.BizExt

/**
 * @description marketing资源参数
 */
@Keep
class MarketingResourceParam(val processToken: String?,
                             val partnerCode: String?,
                             val marketingId: String = "PAYMENT_EXIT",
                             val marketingParam: String,
                             bizExt: BizExt) :
    BaseBizParam(bizExt)
