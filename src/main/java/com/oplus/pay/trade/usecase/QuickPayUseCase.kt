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
 * A quick (free-password) pay of a ready order: the payer is checked first, by fingerprint when it is the
 * channel's default and this device has one (PasskeyVerifyUseCase), else by the payment password on the
 * pay-scene panel (PassVerifyUseCase); the order then goes out as the cashier's does, with the check's ticket.
 * A wrong password keeps the panel open (LOADING with its code); a failed check ends with its error.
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
        val host = activity as ComponentActivity
        val viewModel = ViewModelProvider(host).get(PayCheckViewModel::class.java)
        val biz = orderInfo.bizExt
        val safeParams = GsonHolder.toJson(PaySafeParamsBuilder.buildPaySafeParams(orderInfo))
        val auth = MediatorLiveData<Resource<FingerAndPassAuthResult>>()
        val passkeyHandler = SafeCodeChecker.createSafeCenterHelper(host)
        if (defaultFingerPay && passkeyHandler?.isFingerprintSupported(host) == true) {
            PasskeyVerifyUseCase.passkeyAction(host, viewModel, passkeyHandler, orderInfo.token, biz.processToken.orEmpty(), biz.countryCode,
                orderInfo.payType, orderInfo.appPackage, null, orderInfo.productName, null, auth, reStart, null)
        } else {
            PassVerifyUseCase.paymentPassAuthAction(host, SafeCodeChecker.attachLifecycleCallback(host), viewModel, orderInfo.token,
                orderInfo.payType, biz.processToken, biz.countryCode, safeParams, false, biz.currency.orEmpty(), orderInfo.amount.orEmpty(),
                auth, reStart, randomId = null)
        }
        val result = MediatorLiveData<Resource<String>>()
        result.addSource(auth) { checked ->
            when (checked?.status) {
                Status.SUCCESS -> {
                    result.removeSource(auth)
                    val ticket = checked.data?.fTicket
                    orderInfo.authInfo = if (checked.data?.supportFinger == true) PayAuthInfo(null, ticket, safeParams) else PayAuthInfo(ticket, null, safeParams)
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
                Status.ERROR -> result.value = Resource.errorWithCode(checked.code.orEmpty(), checked.message.orEmpty())
                Status.LOADING -> result.value = Resource.loading<String>(null).apply { code = checked.code }
                else -> {}
            }
        }
        return result
    }
}
