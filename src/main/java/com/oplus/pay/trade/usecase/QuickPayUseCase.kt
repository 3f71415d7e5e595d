/*
 * Builds one MediatorLiveData that chains three stages: the finger and password status query, then
 * a fingerprint or password check, then order creation through PayActionUseCase. Each stage is
 * added as a source and removed once it settles, so later emissions of a finished stage are not
 * forwarded to the caller. The loading callback is held by a SoftReference and is called only
 * while it is still reachable.
 */
package com.oplus.pay.trade.usecase

import android.app.Activity
import androidx.activity.ComponentActivity
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.ViewModelProvider
import com.oplus.pay.basic.Resource
import com.oplus.pay.basic.Status
import com.oplus.pay.biz.OrderType
import com.oplus.pay.order.model.request.OrderInfo
import com.oplus.pay.order.model.request.PayAuthInfo
import com.oplus.pay.safe.SafeCodeChecker
import com.oplus.pay.trade.viewmodel.PayCheckViewModel
import json.GsonHolder
import pay.router.FingerAndPassAuthResult
import java.lang.ref.SoftReference

/**
 * A quick (free-password) pay of a ready order. The channel observers (Ali/UnionPay/DouYin QuickPayObserver) pass
 * reStart and defaultFingerPay here and retry with defaultFingerPay = false ("switch to pass"). The server's password
 * and fingerprint status decides the check: fingerprint (PasskeyVerifyUseCase) or the pay-scene password panel
 * (PassVerifyUseCase); the order then goes out with the check's ticket. Any other answer of the status ends it with that error.
 */
class QuickPayUseCase(private val activityRef: SoftReference<Activity>) {

    fun startQuickPay(
        activity: Activity,
        orderInfo: OrderInfo,
        orderType: OrderType?,
        reStart: Boolean,
        loadingTypeFunc: SoftReference<(result: Boolean) -> Unit>,
        defaultFingerPay: Boolean
    ): LiveData<Resource<String>> {
        // Throws ClassCastException if the activity is not a ComponentActivity; the cast supplies
        // the lifecycle owner and the view model store used below.
        val host = activity as ComponentActivity
        val passHandler = SafeCodeChecker.attachLifecycleCallback(host)
        val passkeyHandler = SafeCodeChecker.createSafeCenterHelper(host)
        val biz = orderInfo.bizExt
        val result = MediatorLiveData<Resource<String>>()
        val status = QuickPayStatusUseCase.queryFingerAndPassStatus(passHandler, passkeyHandler,
            passkeyHandler?.isFingerprintSupported(host) == true, orderInfo.token, biz.countryCode, defaultFingerPay)
        // The status source is removed on its first emission, so that first value alone decides
        // the branch; a first value that is not SUCCESS ends the flow with an error.
        result.addSource(status) { st ->
            result.removeSource(status)
            val finger = st.data?.supportFinger == true
            // Fingerprint is chosen when both are supported; password support alone is enough
            // otherwise.
            if (st.status == Status.SUCCESS && (finger || st.data?.supportPass == true)) {
                val viewModel = ViewModelProvider(host)[PayCheckViewModel::class.java]
                val safeParams = GsonHolder.toJson(PaySafeParamsBuilder.buildPaySafeParams(orderInfo))
                val auth = MediatorLiveData<Resource<FingerAndPassAuthResult>>()
                val pass = { PassVerifyUseCase.paymentPassAuthAction(host, passHandler, viewModel, orderInfo.token, orderInfo.payType, biz.processToken,
                    biz.countryCode, safeParams, false, biz.currency.orEmpty(), orderInfo.amount.orEmpty(), auth, reStart, randomId = null) }
                if (finger) {
                    PasskeyVerifyUseCase.passkeyAction(host, viewModel, passkeyHandler, orderInfo.token, biz.processToken.orEmpty(),
                        biz.countryCode, orderInfo.payType, orderInfo.appPackage, null, orderInfo.productName, null, auth, reStart, null)
                    // The password panel opens only when switchState emits a pair whose first is
                    // true, and this observer is bound to the host's lifecycle.
                    viewModel.switchState.observe(host) { if (it?.first == true) pass() } // a code that switches the pay to the password
                } else pass()
                // Both checks write into auth, so one observer serves either of them; ERROR and
                // LOADING leave the source attached, so a later SUCCESS from the same check still
                // goes on to pay.
                result.addSource(auth) { checked ->
                    when (checked?.status) {
                        Status.SUCCESS -> {
                            result.removeSource(auth)
                            val ticket = checked.data?.fTicket
                            // A fingerprint result puts the ticket in PayAuthInfo's second slot
                            // and a password result puts it in the first; safeParams goes with
                            // both.
                            orderInfo.authInfo = if (checked.data?.supportFinger == true) PayAuthInfo(null, ticket, safeParams) else PayAuthInfo(ticket, null, safeParams)
                            pay(activity, orderInfo, orderType, loadingTypeFunc, result)
                        }
                        Status.ERROR -> result.value = Resource.errorWithCode(checked.code.orEmpty(), checked.message.orEmpty())
                        Status.LOADING -> result.value = Resource.loading<String>(null).apply { code = checked.code }
                        else -> {}
                    }
                }
            } else result.value = st.code?.let { Resource.errorWithCode(it, st.message.orEmpty()) } ?: Resource.error(st.message.orEmpty())
        }
        return result
    }

    private fun pay(activity: Activity, orderInfo: OrderInfo, orderType: OrderType?,
                    loadingTypeFunc: SoftReference<(result: Boolean) -> Unit>, result: MediatorLiveData<Resource<String>>) {
        // Called with true before the order starts and with false once the order reaches SUCCESS
        // or ERROR; LOADING values are passed to result unchanged.
        loadingTypeFunc.get()?.invoke(true)
        val source = PayActionUseCase.createOrderData(activity, orderInfo, orderType)
        result.addSource(source) {
            result.value = it
            if (it.status == Status.SUCCESS || it.status == Status.ERROR) {
                result.removeSource(source)
                loadingTypeFunc.get()?.invoke(false)
            }
        }
    }
}
