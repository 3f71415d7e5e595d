/*
 * Acts on the real-name status posted by QueryRealNameStatusCallback. After logging and tracking
 * the value, it either does nothing, asks the user to add identity details, or goes straight to
 * QuickPayPaymentPassUseCase.completeAndVerifyAction. The dialog path wires
 * RealNameSuccessCallback and RealNameCancelCallback, so a confirmed dialog ends in the same
 * completeAndVerifyAction call.
 */
package com.oplus.pay.subscription.usecase

import android.app.Activity
import androidx.lifecycle.MutableLiveData
import com.oplus.pay.basic.PayLogUtil
import com.oplus.pay.basic.Resource
import com.oplus.pay.subscription.ui.quickpay.view.DialogView
import pay.realname.RealNameTicketResponse

internal class RealNameStatusCallback(
    private val needShowTips: Boolean,
    private val token: String,
    private val pkgNameByBusiness: String,
    private val activity: Activity,
    private val processToken: String?,
    private val countryCode: String?,
    private val needVerifyRealName: Boolean,
    private val realNameResult: MutableLiveData<Resource<RealNameTicketResponse>>
) : (Boolean?) -> Unit {

    override fun invoke(realName: Boolean?) {
        PayLogUtil.logInfoWithTag("QuickPayPaymentUseCase", "realNameStatus:$realName")
        OpenQuickPayUseCase.trackRealName(realName.toString(), needShowTips.toString(), token)
        // Branch order matters: null is checked first, so the smart cast in the next branch treats
        // realName as a plain Boolean.
        when {
            realName == null -> { // error
            }

            // Only this branch records a request before showing the dialog.
            !realName && needShowTips -> {// 没有实名
                OpenQuickPayUseCase.trackRequest(pkgNameByBusiness, token)
                DialogView.showReplenishIdentityDialog(
                    activity,
                    RealNameSuccessCallback(
                        activity,
                        processToken,
                        token,
                        countryCode,
                        needVerifyRealName,
                        realNameResult,
                        pkgNameByBusiness
                    ),
                    RealNameCancelCallback
                )
            }

            else -> {
                // This branch runs for true, and also for false when needShowTips is off. For
                // example, realName=false with needShowTips=false skips the dialog and verifies
                // directly.
                QuickPayPaymentPassUseCase.completeAndVerifyAction(
                    activity,
                    processToken,
                    token,
                    countryCode,
                    needVerifyRealName,
                    realNameResult
                )
            }
        }
    }

}
