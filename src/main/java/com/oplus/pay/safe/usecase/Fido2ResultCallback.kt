package com.oplus.pay.safe.usecase

import com.normelia.fido2sdk.Fido2Response
import fido2.api.ResultCallback

/** The SDK's answer to one passkey request: releases the one-request guard, then reports as executePasskey does. */
class Fido2ResultCallback(
    puc: PasskeyUseCase,
    onFidoSuccess: ((String?, String?) -> Unit)?,
    onFidoFailed: ((errorCode: String, errorMsg: String) -> Unit)?
) : ResultCallback<Fido2Response> {
    private val result = puc.executePasskey(onFidoSuccess, onFidoFailed)

    override fun onSuccess(response: Fido2Response) {
        PasskeyUseCase.hasStartedPasskey.set(false)
        result.onSuccess(response)
    }

    override fun onFailure(code: Int, message: String?) {
        PasskeyUseCase.hasStartedPasskey.set(false)
        result.onFailure(code, message)
    }
}
