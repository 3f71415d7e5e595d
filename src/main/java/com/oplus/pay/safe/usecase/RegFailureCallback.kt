package com.oplus.pay.safe.usecase

import com.oplus.pay.basic.PayLogUtil
import com.oplus.pay.basic.Resource
import com.oplus.pay.safe.model.response.FingerResultResponse

/**
 * Callback to handle registration failures.
 */
class RegFailureCallback(
    private val regResultCallbackFun: ((Resource<FingerResultResponse>) -> Unit)?
) : (String, String) -> Unit {
    /**
     * Called when the registration fails.
     *
     * @param code The error code.
     * @param msg The error message.
     */
    override fun invoke(code: String, msg: String) {
        PayLogUtil.logErrorWithTag("PasskeyUseCase", "$code  $msg")
        // The failure is always logged. Code and message are forwarded unchanged only when a
        // callback was supplied.
        regResultCallbackFun?.invoke(Resource.errorWithCode(code, msg))
    }
}
