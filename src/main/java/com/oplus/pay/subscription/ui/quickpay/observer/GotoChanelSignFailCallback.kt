/*
 * Runs the optional fail callback, then the result callback; a null callback is skipped, so the
 * other one still runs.
 */
package com.oplus.pay.subscription.ui.quickpay.observer

import account.StartSignSourceData

/**
 * Description: 跳转第三方渠道签约取消或失败的回调
 */
internal class GotoChanelSignFailCallback(
    private val startSignSourceData: StartSignSourceData) : Function0<Unit> {
    override fun invoke() {
        startSignSourceData.signFailCallbackFun?.invoke()
        startSignSourceData.signResultCallbackFun?.invoke()
    }
}
