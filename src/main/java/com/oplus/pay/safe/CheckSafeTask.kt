/*
 * Receives a device-token result and continues the safe check in callback style. It keeps the
 * config, check functions and notify callbacks, and passes them with the token to
 * `CheckSafeHelper.checkSafeObserve`. Unlike the `MediatorLiveData` variant, no result holder is
 * involved; outcomes go to the callbacks.
 */
package com.oplus.pay.safe

import android.app.Activity
import androidx.lifecycle.LiveData
import com.oplus.pay.basic.PayLogUtil
import com.oplus.pay.basic.Resource
import java.lang.ref.SoftReference
import pay.model.FingerPrint
import pay.model.SafeCenterConfig
import mo.AuthResultListener

class CheckSafeTask<ResponseType>(
    private val config: SafeCenterConfig,
    private val firstCheckActionFunction: (req: String?) -> LiveData<Resource<ResponseType>>,
    private val notifyAndStartChannelPayFunction: (request: LiveData<Resource<ResponseType>>) -> Unit,
    private val activityRef: SoftReference<Activity>,
    private val finalCheckActionFunction: (req: String?) -> LiveData<Resource<ResponseType>>,
    private val notifyOrderErrorFunction: (request: Resource<ResponseType>) -> Unit,
    private val staticFunction: (type: CheckSafeHelper.StaticType) -> Unit
) : AuthResultListener {

    override fun onAuthResult(deviceToken: FingerPrint) {
        // only whether a token arrived is logged, never the token itself
        PayLogUtil.logInfoWithTag("DeviceTokenCallbackImpl", "checkSafeAndPayCallback#deviceToken:${deviceToken != null}")
        // Nothing runs when the soft-referenced activity has been cleared, so none of the
        // callbacks are invoked for that token.
        activityRef.get()?.let {
            CheckSafeHelper.checkSafeObserve(
                config,
                firstCheckActionFunction,
                deviceToken,
                notifyAndStartChannelPayFunction,
                it,
                finalCheckActionFunction,
                notifyOrderErrorFunction,
                staticFunction
            )
        }
    }
}
