/*
 * Runs without arguments and acts only when needCancel is set. It reports a cancel with the
 * password status and frozen minutes taken from passStatus, then dismisses loading; otherwise
 * loading stays up.
 */
package com.oplus.pay.subscription.ui.out.usecase

import com.oplus.pay.basic.Resource
import com.oplus.pay.safe.model.response.PassAndFingerStatusResponse
import com.oplus.pay.subscription.usecase.LoadingDialogType

class PaymentPassActionCallback(
    private val needCancel: Boolean,
    private val userCancelCallbackFunc: (String?, String?) -> Unit,
    private val passStatus: Resource<PassAndFingerStatusResponse>,
    private val loadingCallbackFunc: ((LoadingDialogType) -> Unit)?
) : Function0<Unit> {
    override fun invoke() {
        if (needCancel) {
            userCancelCallbackFunc(
                passStatus.data?.pwdStatus,
                passStatus.data?.frozenMinutes.toString()
            )
            loadingCallbackFunc?.invoke(LoadingDialogType.DISMISS)
        }
    }
}
