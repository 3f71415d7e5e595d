package com.oplus.pay.marketing.model.request

import androidx.annotation.Keep
import com.oplus.pay.biz.model.BaseBizParam
import com.oplus.pay.biz.model.BizExt

/**
 * @description 营销文案 param参数
 */
@Keep
class MarketingTextParam(val appPackage: String,
                         val appSubPackage: String?,
                         val platform: String,
                         val renewal: String,
                         val renewProductCode: String?,
                         val partnerCode: String,
                         val price: Int,
                         bizExt: BizExt) :
    BaseBizParam(bizExt)
