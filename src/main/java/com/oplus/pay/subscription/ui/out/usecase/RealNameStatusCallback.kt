/*
 * Decides the next step once the real-name status is known. Every value, including null, is logged
 * and traced first. Null stops there. False with needShowTips set opens the replenish-identity
 * dialog, wired to the confirm callback and a no-op cancel. True, or false without tips, goes
 * straight to checkRealNameEntry. All real-name outcomes reach the caller through the shared
 * realNameResult LiveData.
 */
package com.oplus.pay.subscription.ui.out.usecase

import android.app.Activity
import androidx.lifecycle.MutableLiveData
import com.oplus.pay.basic.PayLogUtil
import com.oplus.pay.basic.Resource
import com.oplus.pay.subscription.ui.quickpay.view.DialogView
import pay.realname.RealNameTicketResponse

class RealNameStatusCallback(
    private val needShowTips: Boolean,
    private val token: String,
    private val pkgNameByBusiness: String,
    private val activity: Activity,
    private val processToken: String,
    private val countryCode: String,
    private val needVerifyRealName: Boolean,
    private val realNameResult: MutableLiveData<Resource<RealNameTicketResponse>>
) : Function1<Boolean?, Unit> {
    override fun invoke(realNameStatus: Boolean?) {
        PayLogUtil.logInfoWithTag("QuickPayPaymentUseCase", "realNameStatus:$realNameStatus")
        // A null status is traced as the text "null" before the null check below drops it.
        PreBackOpenQuickPayUseCase.uploadRealNameTrace(realNameStatus.toString(),
            needShowTips.toString(),
            token)
        if (realNameStatus != null) {
            // For example, false with tips set opens the dialog. True with tips set, or false with
            // tips cleared, both skip the dialog.
            if (!realNameStatus && needShowTips) {
                // The token trace is sent only when the dialog is shown.
                PreBackOpenQuickPayUseCase.uploadTokenTrace(pkgNameByBusiness, token)
                DialogView.showReplenishIdentityDialog(activity,
                    RealNameDialogConfirmCallback(activity,
                        processToken,
                        token,
                        countryCode,
                        needVerifyRealName,
                        realNameResult,
                        pkgNameByBusiness),
                    RealNameDialogCancelCallback)
            } else {
                // The check still runs when real name is already present, and needVerifyRealName
                // is passed through for checkRealNameEntry to act on.
                PreBackQuickPayPaymentPassUseCase.checkRealNameEntry(activity,
                    processToken,
                    token,
                    countryCode,
                    needVerifyRealName,
                    realNameResult)
            }
        }
    }
}
