/*
 * Adds mutable pay type, position and biz id on top of the BizExt held by BaseBizParam.
 */
package com.oplus.pay.config.model.request

import androidx.annotation.Keep
import com.oplus.pay.biz.model.BaseBizParam
import com.oplus.pay.biz.model.BizExt

@Keep
class BannerParam(
    var payType: String?,
    var position: String?,
    var bizId: String?,
    bizExt: BizExt
) : BaseBizParam(bizExt)
