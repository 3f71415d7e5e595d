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
    private val onFailure: (String, String, String) -> Unit,
    private val onLoading: ((Boolean) -> Unit)?,
    private val puc: PasskeyUseCase,
    private val activity: Activity,
    private val token: String,
    private val orderNo: String?,
    private val bizCode: String,
    private val bizId: String?,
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
                    // On FIDO2 success, the ticket, token, orderNo, bizCode and bizId go to the
                    // finish request. Its result reaches onFinish only if onFinish is non-null.
                    val ticket = resource.data?.fgpTicket ?: ""
                    puc.executeFido2SdkAuth(
                        activity,
                        request,
                        { header, signData ->
                            val finish = puc.buildAuthCodeRequest(
                                token, ticket, orderNo ?: "", header ?: "", signData ?: "", bizCode, bizId ?: ""
                            )
                            finish.observeForever(RegResultObserver(finish) { r ->
                                when (r.status) {
                                    Status.SUCCESS -> onFinish?.invoke(FinishAuthResult(ticket, r.data))
                                    Status.ERROR -> onFailure("${r.code}", "${r.message}", ticket)
                                    else -> {}
                                }
                            })
                        },
                        { code, msg -> onFailure(code, msg, ticket) }
                    )
                } ?: kotlin.run {
                    // With no webAuthRequest there is nothing to authenticate. The failure uses
                    // code "-1" and still passes fgpTicket, empty when absent.
                    val error = "startAuth webAuthRequest is null"
                    PayLogUtil.logErrorWithTag("PasskeyUseCase", error)
                    onFailure.invoke("-1", error, resource.data?.fgpTicket ?: "")
                }
            }

            Status.ERROR -> {
                liveData.removeObserver(this)
                // A null code or message becomes the string "null" here. onResult then receives
                // null rather than the error resource.
                onFailure.invoke("${resource.code}", "${resource.message}", "")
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
