/*
 * Runs after the server-side identity check for the order bill menu succeeds. It opens the menu's
 * link in a web container, then reports the app package name and token through the view model.
 */
package com.oplus.pay.subscription.observer

import androidx.fragment.app.FragmentActivity
import com.oplus.pay.basic.PayLogUtil
import com.oplus.pay.basic.AppRuntime
import com.oplus.pay.subscription.model.response.SubscribeAndOrderMenuItem
import mq.WebViewContainerHelper

internal class OrderBillVerifySuccessAction(
    private val menu: SubscribeAndOrderMenuItem,
    private val observer: SubscriptionObserver,
    private val activity: FragmentActivity
) : () -> Unit {
    override fun invoke() {
        PayLogUtil.logInfoWithTag(
            "SubscriptionObserver",
            "ORDER_BILL_FUNCTION - 服务端身份验证成功，跳转到账单页面"
        )

        // 打开账单页面链接
        menu.linkUrl?.let { url ->
            PayLogUtil.logInfoWithTag(
                "SubscriptionObserver",
                "ORDER_BILL_FUNCTION - 打开WebView: $url"
            )
            // Nothing opens when linkUrl is null, and the country code falls back to an empty
            // string.
            WebViewContainerHelper.openWebContainer(
                activity = activity,
                countryCode = observer.viewModel.subscriptionExtra.value?.bizExt?.countryCode
                    ?: "",
                url = url,
                titleBarTitle = null
            )
        }

        // 上报包名和token
        observer.viewModel.subscriptionExtra.value?.let {
            // This report runs whether or not a link was opened, but only when subscriptionExtra
            // holds a value, and a null token is sent as an empty string.
            observer.viewModel.reportPayCancel(AppRuntime.getAppContext().packageName, it.token ?: "")
        }

    }

}
