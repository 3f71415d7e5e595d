/*
 * Logs a failed server-side identity check for the order bill menu and shows a retry toast.
 */
package com.oplus.pay.subscription.observer

import com.oplus.pay.R
import com.oplus.pay.basic.PayLogUtil
import com.oplus.pay.basic.util.ui.ToastUtil

internal class OrderBillVerifyErrorHandler(
    private val observer: SubscriptionObserver
) : (String) -> Unit {
    override fun invoke(errorMsg: String) {
        PayLogUtil.logErrorWithTag(
            "SubscriptionObserver",
            "ORDER_BILL_FUNCTION - 服务端身份验证失败: $errorMsg"
        )
        // If activityRef.get() returns null, showToast is given a null string.
        ToastUtil.showToast(observer.activityRef.get()?.getString(R.string.opay_paysub_verfy_fail_try_again))

    }

}
