/*
 * Receives the (code, msg, ticket) result of a client-side identity check and, when a ticket came
 * back, starts server-side verification of a "SUBSCRIBE" order through the observer. The
 * constructor keeps the observer, process token, menu item and activity so that the success action
 * and the error handler can be built from them. An empty ticket is treated as failure and is only
 * logged.
 */
package com.oplus.pay.subscription.observer

import androidx.fragment.app.FragmentActivity
import com.oplus.pay.basic.PayLogUtil
import com.oplus.pay.subscription.model.response.SubscribeAndOrderMenuItem

/**
 * 客户端验证回调：处理订阅的客户端身份验证结果
 * @param observer SubscriptionObserver实例
 * @param processToken 处理token
 * @param menu 菜单项
 * @param activity 目标Activity
 */
class SubscribeInfoVerifyCallback(
    private val observer: SubscriptionObserver,
    private val processToken: String,
    private val menu: SubscribeAndOrderMenuItem,
    private val activity: FragmentActivity
) : Function3<String, String, String, Unit> {
    
    /**
     * Because the class implements Function3, an instance can be passed wherever a (String,
     * String, String) -> Unit callback is expected.
     */
    override fun invoke(code: String, msg: String, ticket: String) {
        // Only the first eight characters of the ticket are logged, followed by "...". For
        // example, a 20-character ticket shows 8 characters.
        PayLogUtil.logInfoWithTag(
            SubscriptionConstants.TAG, 
            "SUBSCRIBE_INFO_FUNCTION - 客户端验证回调, code: $code, msg: $msg, ticket: ${if (ticket.isNotEmpty()) ticket.take(8) + "..." else "empty"}"
        )
        // Success is decided by the ticket being non-empty alone, and code is not checked.
        if (ticket.isNotEmpty()) {
            PayLogUtil.logInfoWithTag(
                SubscriptionConstants.TAG, 
                "SUBSCRIBE_INFO_FUNCTION - 客户端身份验证成功, 开始服务端验证"
            )
            // 调用服务端验证逻辑
            observer.verifyIdentityEntry(
                bizOrderType = "SUBSCRIBE",
                processToken = processToken,
                ticket = ticket,
                countryCode = (observer.viewModel.getSubscriptionExtra().value)?.bizExt?.countryCode ?: "",
                onOpenSuccess = SubscribeInfoOpenAction(menu, observer, activity),
                onOpenFailure = SubscribeInfoVerifyErrorHandler(observer)
            )
        } else {
            PayLogUtil.logErrorWithTag(
                SubscriptionConstants.TAG, 
                "SUBSCRIBE_INFO_FUNCTION - 客户端身份验证失败, code: $code, msg: $msg"
            )
        }
    }
}
