/*
 * Builds the real-name verification step only when it is invoked. Each call forwards the
 * subscription's process token, token, country code and business package name to
 * QuickPayPaymentPassUseCase.buildRealNameFun and returns the LiveData it produces.
 */
package com.oplus.pay.subscription.usecase

import androidx.activity.ComponentActivity
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import com.oplus.pay.basic.Resource
import com.oplus.pay.subscription.model.QuickPaySubscriptionExtra
import pay.realname.RealNameTicketResponse

class QuickPayPaymentPassUseCaseStartAuthPaymentPassRealNameFunc1(
    private val subscriptionExtra: QuickPaySubscriptionExtra?,
    private val owner: LifecycleOwner,
    private val activity: ComponentActivity,
    private val needVerifyRealName: Boolean
) : () -> MutableLiveData<Resource<RealNameTicketResponse>> {
override operator fun invoke(): MutableLiveData<Resource<RealNameTicketResponse>> {
    // Each value becomes "" when it or any object on its path is null. needVerifyRealName is
    // passed through unchanged.
    return QuickPayPaymentPassUseCase.buildRealNameFun(
        owner,
        activity,
        subscriptionExtra?.bizExt?.processToken ?: "",
        subscriptionExtra?.token ?: "",
        subscriptionExtra?.bizExt?.countryCode ?: "",
        subscriptionExtra?.bizExt?.pkgNameByBusiness ?: "",
        needVerifyRealName
    )
}
}
