/*
 * Serves as a zero-argument function that starts the real-name ticket flow for a quick-pay
 * subscription and returns its MutableLiveData. Calling it runs createRealNameLiveData. That
 * method reads the process token, country code and business package name from the extra's bizExt
 * and the token from the extra itself. It passes them, with the owner and activity, to
 * QuickPayPaymentPassUseCase.buildRealNameFun. Both methods let a Robust patch supply the result
 * first.
 */
package com.oplus.pay.subscription.usecase

import androidx.activity.ComponentActivity
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import com.meituan.robust.ChangeQuickRedirect
import com.meituan.robust.PatchProxy
import com.oplus.pay.basic.Resource
import com.oplus.pay.subscription.model.QuickPaySubscriptionExtra
import pay.realname.RealNameTicketResponse

class RealNameFunc(
    private val subscriptionExtra: QuickPaySubscriptionExtra?,
    private val owner: LifecycleOwner,
    private val activity: ComponentActivity
) : () -> MutableLiveData<Resource<RealNameTicketResponse>> {
    companion object {
        @JvmField
        var changeQuickRedirect: ChangeQuickRedirect? = null
    }

    override fun invoke(): MutableLiveData<Resource<RealNameTicketResponse>> {
        val robustPatchResult = PatchProxy.proxy(
            arrayOf<Any?>(), this, changeQuickRedirect, false, 15552,
            arrayOf<Class<*>>(), Any::class.java
        )
        if (robustPatchResult.isSupported) {
            return robustPatchResult.result as MutableLiveData<Resource<RealNameTicketResponse>>
        }
        return createRealNameLiveData()
    }

    fun createRealNameLiveData(): MutableLiveData<Resource<RealNameTicketResponse>> {
        val robustPatchResult = PatchProxy.proxy(
            arrayOf<Any?>(), this, changeQuickRedirect, false, 15551,
            arrayOf<Class<*>>(), MutableLiveData::class.java
        )
        if (robustPatchResult.isSupported) {
            return robustPatchResult.result as MutableLiveData<Resource<RealNameTicketResponse>>
        }
        // Any null along the chain, including a null subscriptionExtra, becomes an empty string
        // instead of stopping the flow, so buildRealNameFun is always called when no patch claims
        // the method.
        return QuickPayPaymentPassUseCase.buildRealNameFun(
            owner, activity,
            subscriptionExtra?.bizExt?.processToken ?: "",
            subscriptionExtra?.token ?: "",
            subscriptionExtra?.bizExt?.countryCode ?: "",
            subscriptionExtra?.bizExt?.pkgNameByBusiness ?: "",
            true,
            false
        )
    }
}
