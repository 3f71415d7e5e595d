package com.oplus.pay.channel.cn.unipay.model

import androidx.annotation.Keep
import com.oplus.pay.biz.model.BizExt
import com.oplus.pay.order.model.request.FreePwdSignParam
import com.oplus.pay.order.model.response.FreePwdSignInfo

/**
 * @param signInfo 签约参数
 * @param signResult 签约结果
 * @param needShowSignDoneTips 是否需要显示签约成功提示文案
 */
@Keep
data class ChannelDebitInfo(
    val signInfo: FreePwdSignParam?,
    val signResult: FreePwdSignInfo?,
    val bizExt: BizExt?,
    val needShowSignDoneTips: Boolean?,
)
