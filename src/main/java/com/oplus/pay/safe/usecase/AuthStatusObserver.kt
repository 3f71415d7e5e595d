package com.oplus.pay.safe.usecase

import android.app.Activity
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer
import com.oplus.pay.basic.PayLogUtil
import com.oplus.pay.basic.Resource
import com.oplus.pay.basic.Status
import com.oplus.pay.safe.model.response.FingerStartAuthResponse
import com.oplus.pay.safe.model.response.FinishAuthResult

/**
 * Observer for authentication status updates.
 */
class AuthStatusObserver(
    private val liveData: LiveData<Resource<FingerStartAuthResponse>>,
    private val onResult: ((Resource<FingerStartAuthResponse>?) -> Unit)?,
    private val onFailure: (String, String, String?) -> Unit,
    private val onLoading: ((Boolean) -> Unit)?,
    private val puc: PasskeyUseCase,
    private val activity: Activity,
    private val token: String,
    private val orderNo: String,
    private val bizCode: String,
    private val bizId: String,
    private val onFinish: ((FinishAuthResult) -> Unit)?
) : Observer<Any?> {
    /**
     * Called when the authentication status changes.
     *
     * This method handles the different statuses of the authentication process:
     * - SUCCESS: Starts the FIDO2 authentication.
     * - ERROR: Notifies the callback of the error.
     *
     * @param resource The resource containing the authentication status and data.
     */
    private fun onAuthResult(resource: Resource<FingerStartAuthResponse>) {
        // Only SUCCESS and ERROR detach this observer. LOADING and any other status are ignored,
        // and the observer keeps listening.
        when (resource?.status) {
            Status.SUCCESS -> {
                PayLogUtil.logInfoWithTag(
                    "PasskeyUseCase",
                    "authResult#executePasskeyForAuth#observeForever#"
                )
                // Detaching before running FIDO2 means a later emission cannot start a second
                // authentication for the same request.
                liveData.removeObserver(this)
                onResult?.invoke(resource)
                resource.data?.webAuthRequest?.let { request ->
                    onLoading?.invoke(false)
                    // On FIDO2 success, the same resource, token, orderNo, bizCode and bizId go to
                    // runFinishAuth. Its result reaches onFinish only if onFinish is non-null.
                    puc.runFido2Auth(
                        activity,
                        request,
                        object : SimpleAuthCallback() {
                            override fun onSuccess(authResult: String?) {
                                onFinish?.invoke(
                                    puc.runFinishAuth(
                                        resource,
                                        authResult,
                                        token,
                                        orderNo,
                                        bizCode,
                                        bizId,
                                        onResult,
                                        onFailure
                                    )
                                )
                            }
                        },
                        AuthFailureCallback(
                            onFailure,
                            resource
                        )
                    )
                } ?: kotlin.run {
                    // With no webAuthRequest there is nothing to authenticate. The failure uses
                    // code "-1" and still passes fgpTicket, which may be null.
                    val error = "startAuth webAuthRequest is null"
                    PayLogUtil.logErrorWithTag("PasskeyUseCase", error)
                    onFailure.invoke("-1", error, resource.data?.fgpTicket)
                }
            }

            Status.ERROR -> {
                liveData.removeObserver(this)
                // A null code or message becomes the string "null" here. onResult then receives
                // null rather than the error resource.
                onFailure.invoke("${resource.code}", "${resource.message}", null)
                onResult?.invoke(null)
            }

            else -> {}
        }
    }

    /**
     * Receives the result from the [LiveData].
     *
     * @param result The result of the authentication request.
     */
    override fun onChanged(result: Any?) {
        // Only the Resource class is checked at runtime, not its type argument. A null emission is
        // ignored.
        @Suppress("UNCHECKED_CAST")
        val resource = result as Resource<FingerStartAuthResponse>? ?: return
        onAuthResult(resource)
    }
}
