/*
 * Handles the user's answer to the identity dialog. Confirming starts the same complete-and-verify
 * step used by RealNameStatusCallback and records an "add" click, while declining only records a
 * "cancel" click.
 */
package com.oplus.pay.subscription.usecase

import android.app.Activity
import androidx.lifecycle.MutableLiveData
import com.oplus.pay.basic.Resource
import pay.realname.RealNameTicketResponse

internal class RealNameSuccessCallback(
    private val activity: Activity,
    private val processToken: String?,
    private val token: String,
    private val countryCode: String?,
    private val needVerifyRealName: Boolean,
    private val realNameResult: MutableLiveData<Resource<RealNameTicketResponse>>,
    private val pkgNameByBusiness: String,
) : (Boolean) -> Unit {

    override fun invoke(confirmed: Boolean) {
        // The action runs before the click is tracked, so tracking happens after
        // completeAndVerifyAction returns.
        if (confirmed) { // 补齐
            QuickPayPaymentPassUseCase.completeAndVerifyAction(
                activity,
                processToken,
                token,
                countryCode,
                needVerifyRealName,
                realNameResult
            )
            OpenQuickPayUseCase.trackButtonClick(pkgNameByBusiness, token, "add")
        } else {
            // Declining leaves realNameResult untouched, so observers get no value from this
            // choice.
            OpenQuickPayUseCase.trackButtonClick(pkgNameByBusiness, token, "cancel")
        }
    }
}
