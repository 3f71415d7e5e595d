/*
 * Reacts to the data value that starts a payment-password scene. A successful value first posts a
 * loading resource with the dismiss-loading code on paymentPassResult. It then dispatches the
 * scene flow with every captured argument, reusing that same result live data. An error value is
 * copied onto paymentPassResult as an error, and loading or null values change nothing.
 */
package com.oplus.pay.safe.observer

import androidx.activity.ComponentActivity
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import com.meituan.robust.ChangeQuickRedirect
import com.meituan.robust.PatchProxy
import com.oplus.pay.basic.PayLogUtil
import com.oplus.pay.basic.Resource
import com.oplus.pay.basic.Status
import kotlin.jvm.internal.Lambda

class PaymentPassObserverStartPaymentPassDataValueObserver1 internal constructor(
    internal val paymentPassResult: MediatorLiveData<Resource<*>?>,
    internal val observer: PaymentPassObserver,
    internal val activity: ComponentActivity,
    internal val scene: String?,
    internal val paymentPassType: String?,
    internal val currency: String?,
    internal val transactionText: String?,
    internal val paymentPassSetData: MutableLiveData<*>,
    internal val passStartSettingResponse: MutableLiveData<*>,
    internal val supportFingerPay: Boolean?
) : Lambda<Unit>(1), (Resource<*>?) -> Unit {
    override fun invoke(it: Resource<*>?) {
        // If the Robust patch hook handles the call, the body below is skipped.
        if (PatchProxy.proxy(arrayOf<Any?>(it), this, changeQuickRedirect, false, 9822,
                arrayOf<Class<*>>(Resource::class.java), Void.TYPE).isSupported) {
            return
        }
        when (it?.status) {
            Status.SUCCESS -> {
                PayLogUtil.logInfoWithTag("PaymentPassObserver",
                    "startPaymentPassDataValueObserver#SUCCESS")
                // Posted before the dispatch call, so it is the first value this branch puts on
                // paymentPassResult.
                paymentPassResult.value = Resource.loading(null).apply {
                    code = "error_code_payment_pass_quick_pay_dismiss_loading"
                }
                PaymentPassObserver.dispatchStartSceneFlow(observer,
                    activity,
                    scene,
                    paymentPassType,
                    currency,
                    transactionText,
                    paymentPassSetData,
                    passStartSettingResponse,
                    paymentPassResult,
                    supportFingerPay)
            }
            Status.ERROR -> {
                PayLogUtil.logInfoWithTag("PaymentPassObserver",
                    "startPaymentPassDataValueObserver#ERROR")
                // Code and message go through toString, so a null in either arrives as the text
                // "null".
                paymentPassResult.value =
                    Resource.error(it?.code.toString(), it?.message.toString()
                    )
            }
            else -> {}
        }
    }

    companion object {
        // Robust hot-patch hook
        @JvmField
        var changeQuickRedirect: ChangeQuickRedirect? = null
    }
}
