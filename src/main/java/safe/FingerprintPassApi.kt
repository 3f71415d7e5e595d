/*
 * Declares Retrofit POST endpoints for fingerprint registration, authentication and deletion;
 * payment-password setup, authentication, reset and update; and a combined status query. Each call
 * posts one request body with a countryCode header and yields LiveData of an ApiResponse around a
 * SuccessResponse. Paths have no leading slash, so Retrofit appends them to the base URL's path: a
 * base ending in /gw/ gives /gw/api/fingerprint/v1/reg-start. Most flows are split into a start
 * call and a finish call. The interface keeps no state between those calls.
 */
package safe

import androidx.lifecycle.LiveData

import com.oplus.pay.net.response.ApiResponse
import com.oplus.webcontainer.net.response.SuccessResponse
import com.oplus.pay.safe.model.request.AutoDeleteFingerRequest
import com.oplus.pay.safe.model.request.FingerDeleteRequest
import com.oplus.pay.safe.model.request.FingerFinishAuthRequest
import com.oplus.pay.safe.model.request.FingerFinishRegRequest
import com.oplus.pay.safe.model.request.FingerStartAuthRequest
import com.oplus.pay.safe.model.request.FingerStartRegRequest
import com.oplus.pay.safe.model.request.PassAndFingerStatusRequest
import com.oplus.pay.safe.model.request.PassAuthStartRequest
import com.oplus.pay.safe.model.request.PassSettingStartRequest
import com.oplus.pay.safe.model.request.PaymentPassAuthFinishRequest
import com.oplus.pay.safe.model.request.PaymentPassFinishRequest
import com.oplus.pay.safe.model.request.PaymentPassResetFinishRequest
import com.oplus.pay.safe.model.request.PaymentPassUpdateFinishRequest
import com.oplus.pay.safe.model.response.AutoDeleteFingerResponse
import com.oplus.pay.safe.model.response.FingerDeleteResponse
import com.oplus.pay.safe.model.response.FingerResultResponse
import com.oplus.pay.safe.model.response.FingerStartAuthResponse
import com.oplus.pay.safe.model.response.FingerStartRegResponse
import com.oplus.pay.safe.model.response.PassAndFingerStatusResponse
import com.oplus.pay.safe.model.response.PassResultResponse
import com.oplus.pay.safe.model.response.PassStartSettingResponse
import com.oplus.pay.safe.model.response.PaymentPassResetResponse
import com.oplus.pay.safe.model.response.PaymentPassResultResponse
import com.oplus.pay.safe.model.response.PaymentPassUpdateResponse

import retrofit2.http.Body
import retrofit2.http.Header
import retrofit2.http.POST

interface FingerprintPassApi {

    /**
     * First half of fingerprint registration; finishFingerprintReg posts to the matching
     * reg-finish path.
     */
    @POST("api/fingerprint/v1/reg-start")
    fun startFingerprintReg(
        @Body fingerprintStartRegisterRequest: FingerStartRegRequest,
        @Header("countryCode") countryCode: String
    ): LiveData<ApiResponse<SuccessResponse<FingerStartRegResponse>>>

    /**
     * Shares PassStartSettingResponse with startPassSetting, so both password start paths return
     * the same response shape.
     */
    @POST("api/password/v1/auth-start")
    fun startPassAuth(@Body startAuthRequest: PassAuthStartRequest, @Header("countryCode") countryCode: String):
            LiveData<ApiResponse<SuccessResponse<PassStartSettingResponse>>>

    @POST("api/password/v1/setting-start")
    fun startPassSetting(@Body startSettingRequest: PassSettingStartRequest, @Header("countryCode") countryCode: String):
            LiveData<ApiResponse<SuccessResponse<PassStartSettingResponse>>>

    /**
     * Returns FingerResultResponse, the same type that finishFingerprintAuth returns.
     */
    @POST("api/fingerprint/v1/reg-finish")
    fun finishFingerprintReg(
        @Body finishRegRequest: FingerFinishRegRequest,
        @Header("countryCode") countryCode: String
    ): LiveData<ApiResponse<SuccessResponse<FingerResultResponse>>>

    /**
     * Completes the password auth-start/auth-finish pair and returns PaymentPassResultResponse,
     * unlike finishPassCreate, which returns PassResultResponse.
     */
    @POST("api/password/v1/auth-finish")
    fun finishPaymentPassAuth(@Body finishAuthRequest: PaymentPassAuthFinishRequest, @Header("countryCode") countryCode: String):
            LiveData<ApiResponse<SuccessResponse<PaymentPassResultResponse>>>

    /**
     * The create, reset and update finish calls each use a distinct request type and response
     * type, so their results are not interchangeable.
     */
    @POST("api/password/v1/create-finish")
    fun finishPassCreate(
        @Body finishCreateRequest: PaymentPassFinishRequest,
        @Header("countryCode") countryCode: String
    ):
            LiveData<ApiResponse<SuccessResponse<PassResultResponse>>>

    @POST("api/password/v1/reset-finish")
    fun finishPassReset(
        @Body finishSettingRequest: PaymentPassResetFinishRequest,
        @Header("countryCode") countryCode: String
    ):
            LiveData<ApiResponse<SuccessResponse<PaymentPassResetResponse>>>

    @POST("api/password/v1/update-finish")
    fun finishPassUpdate(
        @Body finishUpdateRequest: PaymentPassUpdateFinishRequest,
        @Header("countryCode") countryCode: String
    ):
            LiveData<ApiResponse<SuccessResponse<PaymentPassUpdateResponse>>>

    /**
     * The only endpoint under api/quickpay; it returns PassAndFingerStatusResponse from one call.
     */
    @POST("api/quickpay/v1/status")
    fun queryPassAndFingerStatus(
        @Body passAndFingerStatusRequest: PassAndFingerStatusRequest,
        @Header("countryCode") countryCode: String
    ): LiveData<ApiResponse<SuccessResponse<PassAndFingerStatusResponse>>>

    /**
     * Separate from deleteFingerprint, with its own path, request type and response type.
     */
    @POST("api/fingerprint/v1/auto-delete")
    fun autoDeleteFingerprint(
        @Body autoDeleteFingerRequest: AutoDeleteFingerRequest,
        @Header("countryCode") countryCode: String
    ):
            LiveData<ApiResponse<SuccessResponse<AutoDeleteFingerResponse>>>

    @POST("api/fingerprint/v1/delete")
    fun deleteFingerprint(
        @Body deleteRequest: FingerDeleteRequest,
        @Header("countryCode") countryCode: String
    ): LiveData<ApiResponse<SuccessResponse<FingerDeleteResponse>>>

    /**
     * Starts fingerprint authentication and returns FingerStartAuthResponse, while the matching
     * finish call returns FingerResultResponse.
     */
    @POST("api/fingerprint/v1/auth-start")
    fun startFingerprintAuth(
        @Body startAuthRequest: FingerStartAuthRequest,
        @Header("countryCode") countryCode: String
    ): LiveData<ApiResponse<SuccessResponse<FingerStartAuthResponse>>>

    /**
     * Shares its response type with finishFingerprintReg, so one handler can read either result.
     */
    @POST("api/fingerprint/v1/auth-finish")
    fun finishFingerprintAuth(
        @Body finishAuthRequest: FingerFinishAuthRequest,
        @Header("countryCode") countryCode: String
    ): LiveData<ApiResponse<SuccessResponse<FingerResultResponse>>>
}
