/*
 * Adds one mutable, nullable biz id to the BizExt carried by BaseBizParam.
 */
package com.oplus.pay.config.model.request

import androidx.annotation.Keep
import com.oplus.pay.biz.model.BaseBizParam
import com.oplus.pay.biz.model.BizExt

@Keep
class SpeakerParam(
    var bizId: String?,
    bizExt: BizExt
) : BaseBizParam(bizExt)
