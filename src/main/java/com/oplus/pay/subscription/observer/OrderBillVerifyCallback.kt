/*
 * Handles the result of the client-side identity check for the order bill menu and, when that
 * check produced a ticket, starts the server-side check. A non-empty ticket is the only sign of
 * success, and code and msg are only logged. The observer's verifyIdentityEntry then gets a
 * success action that opens the bill page and an error handler that shows a retry toast.
 */
package com.oplus.pay.subscription.observer

import androidx.fragment.app.FragmentActivity
import com.oplus.pay.basic.PayLogUtil
import com.oplus.pay.subscription.model.response.SubscribeAndOrderMenuItem

internal class OrderBillVerifyCallback(
    private val observer: SubscriptionObserver,
    private val processToken: String,
    private val menu: SubscribeAndOrderMenuItem,
    private val activity: FragmentActivity
) : (String, String, String) -> Unit {

    override fun invoke(code: String, msg: String, ticket: String) {
        // Only the first eight characters of the ticket are logged, followed by an ellipsis, and
        // an empty ticket is logged as the word empty.
        PayLogUtil.logInfoWithTag(
            "SubscriptionObserver",
            "ORDER_BILL_FUNCTION - 客户端验证回调, code: $code, msg: $msg, ticket: ${if (ticket.isNotEmpty()) ticket.take(
                8
            ) + "..." else "empty"}"
        )

        if (ticket.isNotEmpty()) {
            // 客户端验证成功，进行服务端验证
            PayLogUtil.logInfoWithTag(
                "SubscriptionObserver",
                "ORDER_BILL_FUNCTION - 客户端身份验证成功, 开始服务端验证"
            )

            // The country code becomes an empty string if the extra, its bizExt or the code itself
            // is null.
            val countryCode = observer.viewModel.subscriptionExtra.value?.bizExt?.countryCode ?: ""
            observer.verifyIdentityEntry(
                "ORDER",
                processToken,
                ticket,
                countryCode,
                OrderBillVerifySuccessAction(menu, observer, activity),
                OrderBillVerifyErrorHandler(observer)
            )

        } else {
            // 客户端验证失败
            PayLogUtil.logErrorWithTag(
                "SubscriptionObserver",
                "ORDER_BILL_FUNCTION - 客户端身份验证失败, code: $code, msg: $msg"
            )
        }
    }

}
