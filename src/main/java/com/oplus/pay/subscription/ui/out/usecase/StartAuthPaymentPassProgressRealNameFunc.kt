/*
 * Builds the real-name verification LiveData only when it is invoked. It reads the process token,
 * order token, package name and country code from the subscription extra and delegates to
 * PreBackQuickPayPaymentPassUseCase.buildRealNameFlow. Its () -> MutableLiveData shape matches the
 * realNameFunc parameter of both progress callbacks.
 */
package com.oplus.pay.subscription.ui.out.usecase

import androidx.activity.ComponentActivity
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import com.meituan.robust.ChangeQuickRedirect
import com.meituan.robust.PatchProxy
import com.oplus.pay.basic.Resource
import com.oplus.pay.subscription.model.QuickPaySubscriptionExtra
import pay.realname.RealNameTicketResponse

/*
 * 实名唤起页面
 */
@Suppress("ktlint:standard:function-naming")
class StartAuthPaymentPassProgressRealNameFunc(
    private val subscriptionExtra: QuickPaySubscriptionExtra?,
    private val owner: LifecycleOwner,
    private val activity: ComponentActivity,
    private val needVerifyRealName: Boolean
) : () -> MutableLiveData<Resource<RealNameTicketResponse>> {
    companion object {
        @JvmField
        var changeQuickRedirect: ChangeQuickRedirect? = null
    }
    override fun invoke(): MutableLiveData<Resource<RealNameTicketResponse>> {
        val proxy =
            PatchProxy.proxy(arrayOf<Any>(), this, changeQuickRedirect,
                false, 13543,
                arrayOf<Class<*>>(), MutableLiveData::class.java)
        // A replacement's result is cast to the LiveData type without a check and returned in
        // place of the normal flow.
        if (proxy.isSupported) {
            return proxy.result as MutableLiveData<Resource<RealNameTicketResponse>>
        }
        // Each value defaults to "", so a partly filled extra never throws. For example, a null
        // bizExt gives an empty processToken, pkgName and countryCode, while token may still be
        // set.
        val processToken = subscriptionExtra?.bizExt?.processToken ?: ""
        val token = subscriptionExtra?.token ?: ""
        val pkgName = subscriptionExtra?.bizExt?.pkgNameByBusiness ?: ""
        val countryCode = subscriptionExtra?.bizExt?.countryCode ?: ""
        // The arguments are positional and countryCode comes before pkgName here, the reverse of
        // the order they are read above. Swapping two of these strings would compile without error
        // and pass the wrong value.
        return PreBackQuickPayPaymentPassUseCase.buildRealNameFlow(
            owner,
            activity,
            processToken,
            token,
            countryCode,
            pkgName,
            needVerifyRealName
        )
    }
}
