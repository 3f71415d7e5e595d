/*
 * Runs after the server-side identity check for the subscription info menu succeeds and opens the
 * menu's link in a web container.
 */
package com.oplus.pay.subscription.observer

import androidx.fragment.app.FragmentActivity
import com.oplus.pay.basic.PayLogUtil
import com.oplus.pay.config.ConfigHelper
import com.oplus.pay.subscription.model.response.SubscribeAndOrderMenuItem
import mq.WebViewContainerHelper

internal class SubscribeInfoOpenAction(
    private val menu: SubscribeAndOrderMenuItem,
    private val observer: SubscriptionObserver,
    private val activity: FragmentActivity
) : () -> Unit {
    override fun invoke() {
        PayLogUtil.logInfoWithTag(
            "SubscriptionObserver",
            "SUBSCRIBE_INFO_FUNCTION - 服务端身份验证成功，跳转到订阅页面"
        )

        // 使用通用方式打开WebView
        menu.linkUrl?.let { url ->
            PayLogUtil.logInfoWithTag(
                "SubscriptionObserver",
                "SUBSCRIBE_INFO_FUNCTION - 打开WebView: $url"
            )
            // Nothing opens when linkUrl is null. Unlike the order bill path, the container also
            // gets the current night mode setting, and the country code falls back to an empty
            // string.
            WebViewContainerHelper.openWebContainer(
                activity = activity,
                countryCode = observer.viewModel.subscriptionExtra.value?.bizExt?.countryCode
                    ?: "",
                url = url,
                titleBarTitle = null,
                isNightMode = ConfigHelper.isNightMode()
            )
        }

    }

}
