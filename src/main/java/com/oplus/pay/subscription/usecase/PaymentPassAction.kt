/*
 * Deferred action that, when needCancel is set, passes the password status to the cancel callback
 * and dismisses loading. Otherwise invoking it does nothing.
 */
package com.oplus.pay.subscription.usecase

import com.oplus.pay.basic.Resource
import com.oplus.pay.safe.model.response.PassAndFingerStatusResponse

internal class PaymentPassAction(
    private val needCancel: Boolean,
    private val userCancelCallbackFunc: (statusCode: String?, errMsg: String?) -> Unit,
    private val passStatus: Resource<PassAndFingerStatusResponse?>,
    private val loadingCallbackFunc: ((loadingDialogType: LoadingDialogType) -> Unit)?,
) : () -> Unit {

    override fun invoke() {
        if (needCancel) {
            // With null data both values fall back: pwdStatus becomes null, and
            // frozenMinutes.toString() yields the text "null".
            userCancelCallbackFunc(passStatus.data?.pwdStatus, passStatus.data?.frozenMinutes.toString())
            loadingCallbackFunc?.invoke(LoadingDialogType.DISMISS)
        }
    }

}
