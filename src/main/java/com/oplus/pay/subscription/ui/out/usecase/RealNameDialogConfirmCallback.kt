/*
 * Handles the user's choice from a confirm-or-decline dialog. On confirm it starts the real-name
 * check with the stored parameters, and the outcome lands in realNameResult; it then records an
 * "add" button trace. On decline it only records a "cancel" trace and starts no check.
 */
package com.oplus.pay.subscription.ui.out.usecase

import android.app.Activity
import androidx.lifecycle.MutableLiveData
import com.oplus.pay.basic.Resource
import pay.realname.RealNameTicketResponse

class RealNameDialogConfirmCallback(
    private val activity: Activity,
    private val processToken: String,
    private val token: String,
    private val countryCode: String,
    private val needVerifyRealName: Boolean,
    private val realNameResult: MutableLiveData<Resource<RealNameTicketResponse>>,
    private val pkgNameByBusiness: String
) : Function1<Boolean, Unit> {
    override fun invoke(isConfirm: Boolean) {
        if (isConfirm) {
            PreBackQuickPayPaymentPassUseCase.checkRealNameEntry(activity,
                processToken,
                token,
                countryCode,
                needVerifyRealName,
                realNameResult)
            PreBackOpenQuickPayUseCase.uploadButtonTrace(pkgNameByBusiness,
                token,
                "add")
        } else {
            PreBackOpenQuickPayUseCase.uploadButtonTrace(pkgNameByBusiness,
                token,
                "cancel")
        }
    }
}
