/*
 * Hands a device-token result back into the safe-check flow. The class keeps, unchanged, the
 * callbacks and result holder it is built with. When `onAuthResult` fires, it passes them with the
 * token to `CheckSafeHelper.checkSafeWork`. That call happens only if the activity is still
 * reachable.
 */
package com.oplus.pay.safe

import android.app.Activity
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import com.oplus.pay.basic.PayLogUtil
import com.oplus.pay.basic.Resource
import java.lang.ref.SoftReference
import pay.model.FingerPrint
import pay.model.SafeCenterConfig
import mo.AuthResultListener

/**
 * Type parameters follow the callbacks: `ResponseType` is what the first and final check calls
 * return, and `ResultType` is what gets posted to `result`.
 */
class AuthenticatorCallback<ResponseType, ResultType>(
    private val config: SafeCenterConfig,
    private val firstCheckActionFunction: (req: String?) -> LiveData<Resource<ResponseType>>,
    private val result: MediatorLiveData<Resource<ResultType>>,
    private val notifyAndStartChannelPayFunction: (
        request: LiveData<Resource<ResponseType>>, result: MediatorLiveData<Resource<ResultType>>
    ) -> Unit,
    private val activityRef: SoftReference<Activity>,
    private val finalCheckActionFunction: (req: String?) -> LiveData<Resource<ResponseType>>,
    private val notifyOrderErrorFunction: (
        result: MediatorLiveData<Resource<ResultType>>,
        requestResult: Resource<ResponseType>
    ) -> Unit,
    private val staticFunction: (type: CheckSafeHelper.StaticType) -> Unit
) : AuthResultListener {

    override fun onAuthResult(deviceToken: FingerPrint) {
        // only whether a token arrived is logged, never the token itself
        PayLogUtil.logInfoWithTag("DeviceTokenLiveDataImpl", "checkSafeAndPay#deviceToken:${deviceToken != null}")
        // The activity is held through a `SoftReference`; if it has been cleared, the token is
        // dropped and nothing is posted to `result` here.
        activityRef.get()?.let {
            // Every constructor argument goes through in order, with the token inserted third and
            // the live activity sixth, so the helper's parameter order must match.
            CheckSafeHelper.checkSafeWork(
                config,
                firstCheckActionFunction,
                deviceToken,
                result,
                notifyAndStartChannelPayFunction,
                it,
                finalCheckActionFunction,
                notifyOrderErrorFunction,
                staticFunction
            )
        }
    }
}
