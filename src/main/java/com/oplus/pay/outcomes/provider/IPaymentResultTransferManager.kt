/*
 * Declares an ARouter provider that relays payment results by order number and channel, with a
 * transferring flag that is set separately.
 */
package com.oplus.pay.outcomes.provider

import com.alibaba.android.arouter.facade.template.IProvider

/**
 * 支付结果中转服务
 */
interface IPaymentResultTransferManager: IProvider {

    fun setTransferring(isTransferring:Boolean)

    fun transferResult(orderNo: String, channel: String, isFinishPay: Boolean)

    /**
     * 告知可以中转支付结果
     */
    fun notifyResultTransfer(orderNo: String, channelCode: String, isFinishPay: Boolean)
    fun canTransfer(orderNo: String, channelCode: String): Boolean
}
