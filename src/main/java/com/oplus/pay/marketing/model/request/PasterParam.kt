package com.oplus.pay.marketing.model.request

import androidx.annotation.Keep
import com.oplus.pay.biz.model.BaseBizParam
import com.oplus.pay.biz.model.BizExt

/**
 * @description 支付结果页贴片 param参数
 */
@Keep
class PasterParam(val partnerOrder: String, val processToken: String, val screenType: String, bizExt: BizExt):BaseBizParam(bizExt){

}
