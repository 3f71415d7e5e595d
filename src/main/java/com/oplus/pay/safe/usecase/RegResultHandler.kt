package com.oplus.pay.safe.usecase

import com.oplus.pay.basic.Resource
import com.oplus.pay.basic.Status
import com.oplus.pay.safe.CheckSafeHelper
import com.oplus.pay.safe.model.response.FingerResultResponse
import com.oplus.pay.safe.model.response.FingerStartRegResponse
import app.pay.param.FingerStartRegParam

/**
 * Callback for handling the result of a fingerprint registration request.
 */
class RegResultHandler(
    private val regResultCallbackFun: ((Resource<FingerResultResponse>) -> Unit)?,
    private val puc: PasskeyUseCase,
    private val param: FingerStartRegParam
) : (Resource<FingerStartRegResponse>) -> Unit {

    /**
     * Called with the response of the fingerprint start registration request.
     *
     * Passes the response's code and message to the callback and, if the response
     * is an error with a high-risk code, runs the safety check.
     *
     * @param response The response from the fingerprint start registration request.
     */
    override fun invoke(response: Resource<FingerStartRegResponse>) {
        // Convert response to Resource and pass to callback
        regResultCallbackFun?.invoke(Resource.errorWithCode("${response?.code}", "${response?.message}"))

        // Run safety check if response is an error
        if (response?.status == Status.ERROR) {
            // safe check judge
            val isRiskRest =
                CheckSafeHelper.matchCodeOrFallback(code = response.code)
            // This runs only for ERROR responses whose code CheckSafeHelper treats as high risk.
            // It runs after the callback has already received the error. The original registration
            // param is passed, so the check concerns the same request.
            if (isRiskRest) {
                puc.reportSafeCheck(
                    param,
                    CheckSafeHelper.StaticType.ACCOUNT_HIGH_RISK_REJECT_PAY
                )
            }
        }
    }
}
