/*
 * Handles the result of starting payment-password authentication. On success it hands the response
 * to the optional update callback and stamps the captured token and country code onto it. It then
 * registers a finishing observer through the view model, starts the password input flow, and only
 * then publishes the response into a fresh live data. On error the callback gets null and the
 * failure lands on authPaymentPassResult; other statuses are ignored.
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
import com.oplus.pay.safe.model.PaymentPassSceneStatus
import com.oplus.pay.safe.model.response.PassStartSettingResponse
import com.oplus.pay.safe.model.response.PaymentPassResultResponse
import kotlin.jvm.internal.Lambda

class PaymentPassObserverStartPaymentPassAuthImpl1 internal constructor(
    internal val updateStartAuthPaymentPassFunc: ((Resource<PassStartSettingResponse>?) -> Unit)?,
    internal val observer: PaymentPassObserver,
    internal val activity: ComponentActivity,
    internal val authPaymentPassResult: MediatorLiveData<Resource<PaymentPassResultResponse>>,
    internal val safeParam: String?,
    internal val randomId: String?,
    internal val scene: String?,
    internal val currency: String?,
    internal val transactionText: String?,
    internal val supportFingerPay: Boolean?,
    internal val token: String?,
    internal val countryCode: String?
) :
    Lambda<Unit>(1), (Resource<PassStartSettingResponse>?) -> Unit {
    override fun invoke(it: Resource<PassStartSettingResponse>?) {
        // When a Robust patch reports the call as supported, the patched code has already handled
        // it and the body below is skipped.
        if (PatchProxy.proxy(arrayOf<Any?>(it), this, changeQuickRedirect, false, 9816,
                arrayOf<Class<*>>(Resource::class.java), Void.TYPE).isSupported) {
            return
        }
        when (it?.status) {
            Status.SUCCESS -> {
                PayLogUtil.logInfoWithTag("PaymentPassObserver",
                    "startPaymentPassAuth#SUCCESS")
                updateStartAuthPaymentPassFunc?.invoke(it)
                // These writes run after the update callback, so that callback receives the
                // response before token and countryCode are replaced; a null data skips both.
                it?.data?.token = token
                it?.data?.countryCode = countryCode
                // Both live data start at null; pin carries the response into the input flow, and
                // authPaymentPassLiveData is shared between the finishing observer and that flow.
                val pin = MutableLiveData<Resource<PassStartSettingResponse>?>(null)
                val authPaymentPassLiveData =
                    MutableLiveData<Resource<PassStartSettingResponse>?>(null)
                // A null safeParam is passed as an empty string; if viewModelOf gives null, no
                // finishing observer is registered but the input flow below still starts.
                PaymentPassObserver.viewModelOf(observer)?.finishAuthPaymentPassObserver(
                    activity,
                    authPaymentPassLiveData,
                    authPaymentPassResult,
                    safeParam.orEmpty(),
                    randomId, scene,
                    PaymentPassObserverStartPaymentPassAuthImpl12(
                        observer),
                    PaymentPassObserverStartPaymentPassAuthImpl13(
                        observer),
                    updateStartAuthPaymentPassFunc)
                PaymentPassObserver.invokeStartPaymentPassData(observer, activity, scene,
                    PaymentPassSceneStatus.AUTH_PASS_TYPE.value, pin, authPaymentPassLiveData,
                    authPaymentPassResult, currency, transactionText, supportFingerPay)
                // Assigned last, after both calls above have been handed their live data.
                pin.value = it
            }
            Status.ERROR -> {
                PayLogUtil.logInfoWithTag("PaymentPassObserver",
                    "startPaymentPassAuth#ERROR"
                )
                updateStartAuthPaymentPassFunc?.invoke(null)
                // A missing code or message becomes the text "null", because toString is called on
                // the nullable value.
                authPaymentPassResult.value = Resource.error(it?.code.toString(),
                    it?.message.toString())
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
