/*
 * Passes supportResultCallbackFunc true only when both the incoming check and supportOpenFingerPay
 * are true; a null in either counts as false.
 */
package com.oplus.pay.subscription.ui.quickpay.observer

/**
 * Description: 判断是否支持指纹的返回
 */
internal class CheckSupportFingerCallback(
    private val supportResultCallbackFunc: ((supportFingerpay: Boolean) -> Unit),
    private val supportOpenFingerPay: Boolean?): Function1<Boolean?, Unit> {
    override fun invoke(isSupportFingerPay: Boolean?) {
        // 支持指纹支付 && 支持开通手机指纹支付
        supportResultCallbackFunc(supportOpenFingerPay == true && isSupportFingerPay == true)
    }
}
