/*
 * Business parameter carrying a channel id and app package alongside the inherited BizExt.
 */
package com.oplus.pay.outcomes

import androidx.annotation.Keep

import com.oplus.pay.biz.model.BaseBizParam
import com.oplus.pay.biz.model.BizExt

@Keep
class OldFashionedParam(val channelId: String, val appPackage: String, bizExt: BizExt) :
    BaseBizParam(bizExt)
