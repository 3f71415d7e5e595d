/*
 * Turns the result of a real-name ticket request into the next step of resetting the payment
 * password. A successful result with a non-empty ticket shows loading and starts the reset using
 * the account auth business info's appId and realNameVerifyBizId. An empty ticket or an error only
 * dismisses loading, and a loading result is forwarded with its own code. All updates go through
 * resetPaymentResult.
 */
package com.oplus.pay.safe.observer

import android.text.TextUtils
import androidx.activity.ComponentActivity
import androidx.lifecycle.MediatorLiveData
import com.meituan.robust.ChangeQuickRedirect
import com.meituan.robust.PatchProxy
import com.oplus.pay.basic.PayLogUtil
import com.oplus.pay.basic.Resource
import com.oplus.pay.basic.Status
import com.oplus.pay.config.ConfigHelper
import kotlin.jvm.internal.Lambda
import pay.realname.RealNameTicketResponse

class PaymentPassObserverStartResetPaymentPass1 internal constructor(
    internal val resetPaymentResult: MediatorLiveData<Resource<String>>,
    internal val observer: PaymentPassObserver,
    internal val activity: ComponentActivity,
    internal val token: String?,
    internal val entryScene: String?,
    internal val randomId: String?,
    internal val countryCode: String?
) :
    Lambda<Unit>(1), (Resource<RealNameTicketResponse>?) -> Unit {
    override fun invoke(it: Resource<RealNameTicketResponse>?) {
        // If the Robust patch hook handles the call, the body below is skipped.
        if (PatchProxy.proxy(arrayOf<Any?>(it), this, changeQuickRedirect, false, 9824,
                arrayOf<Class<*>>(Resource::class.java), Void.TYPE).isSupported) {
            return
        }
        when (it?.status) {
            Status.SUCCESS -> {
                PayLogUtil.logInfoWithTag("PaymentPassObserver",
                    "startResetPaymentPass#realNameTicketFun#SUCCESS")
                val ticket = (it?.data)?.ticket
                // TextUtils.isEmpty treats a null ticket as empty, so both null and "" take the
                // else branch.
                if (TextUtils.isEmpty(ticket).not()) {
                    // Inside let, it is the business info rather than the resource; if
                    // getAccountAuthBusinessInfo returns null, nothing is posted and the loading
                    // state stays as it was.
                    ConfigHelper.getAccountAuthBusinessInfo()?.let {
                        resetPaymentResult.value = Resource.loading(null).apply {
                            code = "error_code_payment_pass_quick_pay_show_loading"
                        }
                        // The ticket was checked non-empty above, so orEmpty never substitutes ""
                        // here.
                        PaymentPassObserver.invokeStartResetPayment(
                            observer, activity, token,
                            ticket.orEmpty(),
                            it.appId, it.realNameVerifyBizId,
                            entryScene, randomId, countryCode,
                            resetPaymentResult
                        )
                    }
                } else {
                    PayLogUtil.logInfoWithTag("PaymentPassObserver",
                        "startResetPaymentPass#realNameTicketFun#SUCCESS ticket is null")
                    resetPaymentResult.value = Resource.loading(null).apply {
                        code = "error_code_payment_pass_quick_pay_dismiss_loading"
                    }
                }
            }
            Status.ERROR -> {
                PayLogUtil.logInfoWithTag("PaymentPassObserver",
                    "startResetPaymentPass#realNameTicketFun#ERROR")
                // The error is not passed on as an error result; observers only see loading
                // dismissed.
                resetPaymentResult.value = Resource.loading(null).apply {
                    code = "error_code_payment_pass_quick_pay_dismiss_loading"
                }
            }
            Status.LOADING -> {
                resetPaymentResult.value = Resource.loading(null).apply {
                    // Keeps the incoming code, so a loading hint from upstream reaches
                    // resetPaymentResult unchanged.
                    this.code = it?.code
                }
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
