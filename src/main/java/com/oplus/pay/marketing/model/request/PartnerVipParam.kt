package com.oplus.pay.marketing.model.request

import androidx.annotation.Keep
import com.oplus.pay.biz.model.BaseBizParam
import com.oplus.pay.biz.model.BizExt

/**
 * @description vip 参数model
 */
@Keep
class PartnerVipParam(val partnerId: String, bizExt: BizExt): BaseBizParam(bizExt) {

}
