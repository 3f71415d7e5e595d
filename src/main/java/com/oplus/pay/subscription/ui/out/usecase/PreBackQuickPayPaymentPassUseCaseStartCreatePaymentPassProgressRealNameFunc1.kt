/*
 * A zero-argument function that, when invoked, schedules the loading dialog to be dismissed and
 * then returns whatever PreBackQuickPayPaymentPassUseCase.buildRealNameFlow produces for this
 * owner and activity. The flow's arguments come from the optional subscription extra.
 */
package com.oplus.pay.subscription.ui.out.usecase

import androidx.activity.ComponentActivity
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.g0_2

import com.meituan.robust.ChangeQuickRedirect
import com.meituan.robust.PatchProxy
import com.oplus.pay.basic.Resource
import com.oplus.pay.subscription.model.QuickPaySubscriptionExtra
import com.oplus.pay.subscription.usecase.LoadingDialogType

import pay.realname.RealNameTicketResponse

class PreBackQuickPayPaymentPassUseCaseStartCreatePaymentPassProgressRealNameFunc1(
    private val activity: ComponentActivity,
    private val subscriptionExtra: QuickPaySubscriptionExtra?,
    private val owner: LifecycleOwner,
    private val loadingCallbackFunc: ((LoadingDialogType) -> Unit)?
) : Function0<g0_2<Resource<RealNameTicketResponse>>> {

    @Suppress("UNCHECKED_CAST")
    override fun invoke(): g0_2<Resource<RealNameTicketResponse>> {
        // When a Robust redirect is installed and reports the call as supported, its result is
        // returned and the body below is skipped.
        val result = PatchProxy.proxy(arrayOf<Any?>(), this, changeQuickRedirect, false, 13549,
            arrayOf<Class<*>>(), g0_2::class.java)
        if (result.isSupported) {
            return result.result as g0_2<Resource<RealNameTicketResponse>>
        }
        // Dismiss the loading dialog after a short delay
        activity.window?.decorView?.postDelayed({ dismissLoading(loadingCallbackFunc) }, 100L)
        // The dismissal is only posted, so it runs about 100 ms after this returns. If the
        // activity has no window, it never runs. Any missing subscription field is passed as an
        // empty string.
        return PreBackQuickPayPaymentPassUseCase.buildRealNameFlow(
            owner,
            activity,
            subscriptionExtra?.bizExt?.processToken ?: "",
            subscriptionExtra?.token ?: "",
            subscriptionExtra?.bizExt?.countryCode ?: "",
            subscriptionExtra?.bizExt?.pkgNameByBusiness ?: "",
            true,
            false
        )
    }

    companion object {
        @JvmField
        var changeQuickRedirect: ChangeQuickRedirect? = null

        /**
         * Sends DISMISS to the loading callback, and does nothing when no callback was given.
         */
        private fun dismissLoading(function1: ((LoadingDialogType) -> Unit)?) {
            if (PatchProxy.proxy(arrayOf<Any?>(function1), null, changeQuickRedirect, true, 13550,
                    arrayOf<Class<*>>(Function1::class.java), Void.TYPE).isSupported) {
                return
            }
            function1?.invoke(LoadingDialogType.DISMISS)
        }
    }
}
