/*
 * Deferred action that shows the safety tip for a signing, using the result resource and sign info
 * captured at construction.
 */
package com.oplus.pay.trade.utils

import androidx.activity.ComponentActivity
import com.oplus.pay.basic.Resource
import com.oplus.pay.order.model.request.SignInfo

/**
 * 根据返回结果展示签约提示
 */
class SignAndPayResultAction(
    private val payHelper: PayHelper,
    private val resource: Resource<String>,
    private val signInfo: SignInfo
    ) : () -> Unit {
    override fun invoke() {
        // The last argument is "0" when the pay request token is null or empty and "1" otherwise.
        // The activity must be a ComponentActivity, or the cast throws.
        ViewHelper.checkSafeSignTip(payHelper.activity as ComponentActivity, resource.code, resource.message, signInfo, if (payHelper.payRequest.mToken.isNullOrEmpty())"0" else "1")
    }
}
