package com.oplus.pay.marketing.model.request

import androidx.annotation.Keep
import com.oplus.pay.biz.model.BizExt

/**
 * @Desp 充值弹窗参数类
 *
 */
@Keep
class RechargePopupInfoParam(val processToken: String,
                             val bizExt: BizExt) {
}
