/*
 * Groups free-password signing request and result, business extension data and whether to show
 * sign-completion tips.
 */
package com.oplus.pay.subscription.model

import androidx.annotation.Keep

import com.oplus.pay.biz.model.BizExt
import com.oplus.pay.order.model.request.FreePwdSignParam
import com.oplus.pay.order.model.response.FreePwdSignInfo

@Keep
data class ChannelDebitInfo(
    val signInfo: FreePwdSignParam?,
    val signResult: FreePwdSignInfo?,
    val bizExt: BizExt?,
    val needShowSignDoneTips: Boolean?
)
