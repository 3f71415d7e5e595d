/*
 * Turns a password auth result into a sign request. It clears the loading state, packs the ticket
 * with the source data's pay type, scene and sign result callback, and hands that, with the bind
 * flag, to the observer's channel sign step.
 */
package com.oplus.pay.subscription.ui.out.observer

import account.OpenQuickPaySourceData
import account.PwdAuthResult
import account.StartSignSourceData

internal class PassPaymentResultCallback(
    private val observer: PreBackQuickPayProcessObserver,
    private val sourceData: OpenQuickPaySourceData
) : (PwdAuthResult?, Boolean?, String?, String?) -> Unit {

    override fun invoke(
        ticket: PwdAuthResult?,
        isBind: Boolean?,
        bindId: String?,
        payType: String?
    ) {
        observer.quickPayViewModel.loadingLiveData.value = null
        // A null result gives a null password ticket, and the pay type comes from the source data,
        // not the payType argument.
        val startSignSourceData = StartSignSourceData(
            ticket?.pwdTicket,
            sourceData.currentPayType,
            sourceData.quickPaySceneType,
            sourceData.signResultCallbackFun
        )
        observer.gotoChannelSignFor(startSignSourceData, isBind)
    }
}
