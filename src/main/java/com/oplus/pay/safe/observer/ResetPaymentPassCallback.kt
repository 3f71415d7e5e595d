/*
 * Handles the real-name ticket result during a payment-pass reset, turning it into loading states
 * on the reset mediator. Once a ticket is available, it starts the reset itself. With a non-empty
 * ticket and risk account info present, it shows loading and calls startRestPaymentImpl. That call
 * receives the same mediator, so the reset outcome arrives there too.
 */
package com.oplus.pay.safe.observer

import android.text.TextUtils
import androidx.activity.ComponentActivity
import androidx.lifecycle.MediatorLiveData
import com.oplus.pay.basic.PayLogUtil
import com.oplus.pay.basic.Resource
import com.oplus.pay.basic.Status
import com.oplus.pay.config.ConfigHelper
import pay.realname.RealNameTicketResponse

internal class ResetPaymentPassCallback(
    private val resetPaymentResult: MediatorLiveData<Resource<String>>,
    private val observer: PreBackPaymentPassObserver,
    private val activity: ComponentActivity,
    private val token: String?,
    private val entryScene: String?,
    private val randomId: String,
    private val countryCode: String,
) : (Resource<RealNameTicketResponse>?) -> Unit {

    override fun invoke(realNameTicketResponse: Resource<RealNameTicketResponse>?) {
        when (realNameTicketResponse?.status) {
            Status.SUCCESS -> {
                PayLogUtil.logInfoWithTag("PreBackPaymentPassObserver", "startResetPaymentPass#realNameTicketFun#SUCCESS")
                val ticket = realNameTicketResponse?.data?.ticket
                // TextUtils.isEmpty is true for both null and empty, so either case takes the else
                // branch and only dismisses loading.
                if (!TextUtils.isEmpty(ticket)) {
                    // Without account auth info the callback returns silently and posts nothing,
                    // so whatever loading state was last posted stays in place.
                    val accountInfo = ConfigHelper.getRiskAccountAuthInfo() ?: return
                    resetPaymentResult.value = Resource.loading(null).apply {
                        this.code = "error_code_payment_pass_quick_pay_show_loading"
                    }
                    observer.startRestPaymentImpl(
                        activity = activity,
                        token = token,
                        ticket = ticket.orEmpty(),
                        appId = accountInfo.appId,
                        realNameVerifyBizId = accountInfo.realNameVerifyBizId,
                        entryScene = entryScene,
                        randomId = randomId,
                        countryCode = countryCode,
                        mediatorLiveData = resetPaymentResult
                    )
                } else {
                    PayLogUtil.logInfoWithTag(
                        "PreBackPaymentPassObserver",
                        "startResetPaymentPass#realNameTicketFun#SUCCESS ticket is null"
                    )
                    resetPaymentResult.value = Resource.loading(null).apply {
                        this.code = "error_code_payment_pass_quick_pay_dismiss_loading"
                    }
                }
            }
            Status.ERROR -> {
                PayLogUtil.logInfoWithTag("PreBackPaymentPassObserver", "startResetPaymentPass#realNameTicketFun#ERROR")
                // A ticket error is not passed on as an error; the mediator only gets a
                // dismiss-loading code.
                resetPaymentResult.value = Resource.loading(null).apply {
                    this.code = "error_code_payment_pass_quick_pay_dismiss_loading"
                }
            }
            Status.LOADING -> {
                // Intermediate loading states are forwarded with the incoming code kept unchanged.
                resetPaymentResult.value = Resource.loading(null).apply {
                    this.code = realNameTicketResponse.code
                }
            }
            else -> {
                // Do nothing
            }
        }
    }
}
