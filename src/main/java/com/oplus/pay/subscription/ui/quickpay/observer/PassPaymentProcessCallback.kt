/*
 * Receives a password auth result and a passkey flag, then clears quickPaySourceLiveData. It
 * builds StartSignSourceData from the ticket and the stored source data and hands it, with the
 * flag, to the observer's startChannelSign.
 */
package com.oplus.pay.subscription.ui.quickpay.observer

import account.OpenQuickPaySourceData
import account.PwdAuthResult
import account.StartSignSourceData

internal class PassPaymentProcessCallback(
    private val observer: QuickPayProcessObserver,
    private val sourceData: OpenQuickPaySourceData):
    Function4<PwdAuthResult?, Boolean?, String?, String?, Unit> {
    override fun invoke(
        pwdAuthResult: PwdAuthResult?,
        isPasskeyPay: Boolean?,
        passKeyVerifyJson: String?,
        gotoVerifyInfoListJson: String?) {
        observer.getViewModel().quickPaySourceLiveData.value = null
        // A null pwdAuthResult yields a null ticket rather than stopping the sign.
        StartSignSourceData(
            pwdAuthResult = pwdAuthResult?.pwdTicket,
            payTypeListJson = sourceData.currentPayType,
            quickPaySceneType = sourceData.quickPaySceneType,
            signResultCallbackFun = sourceData.signResultCallbackFun
        ).let { startSignSourceData ->
            observer.startChannelSign(startSignSourceData, isPasskeyPay)
        }
    }
}
