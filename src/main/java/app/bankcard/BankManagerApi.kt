/*
 * Retrofit service declaration. Each method POSTs its request object as the body to a fixed path
 * and sends the caller's country code in a countryCode header, which Retrofit leaves out when the
 * value is null. Every result is LiveData wrapping ApiResponse and SuccessResponse, so the
 * Retrofit instance building this interface needs a call adapter that yields LiveData.
 */
package app.bankcard

import androidx.lifecycle.LiveData
import com.oplus.pay.bank.model.request.ListBankCardRequest
import com.oplus.pay.bank.model.request.QueryBankCardBinRequest
import com.oplus.pay.bank.model.request.SendPayValidateSmsRequest
import com.oplus.pay.bank.model.request.UnbindBankCardRequest
import com.oplus.pay.bank.model.request.UserInfoRequest
import com.oplus.pay.bank.model.response.BankCardBinInfo
import com.oplus.pay.bank.model.response.UserBindCardInfo
import com.oplus.pay.bank.model.response.UserInfoResponse
import com.oplus.pay.net.response.ApiResponse
import com.oplus.webcontainer.net.response.SuccessResponse
import retrofit2.http.Body
import retrofit2.http.Header
import retrofit2.http.POST

/**
 * Bank card management calls of BankCardRepositoryImpl: bound cards, card BIN, unbind, pay SMS and
 * the account holder's information.
 */
interface BankManagerApi {

    /**
     * The leading slash makes each path resolve from the host root, so any path segments in the
     * base URL are dropped for every endpoint here.
     */
    @POST("/api/bank-card/v1/list-bind-cards")
    fun listBankCards(
        @Body request: ListBankCardRequest,
        @Header("countryCode") countryCode: String?
    ): LiveData<ApiResponse<SuccessResponse<UserBindCardInfo>>>

    @POST("/api/bank-card/v1/query-card-bin")
    fun queryBankCardBin(
        @Body request: QueryBankCardBinRequest,
        @Header("countryCode") countryCode: String?
    ): LiveData<ApiResponse<SuccessResponse<BankCardBinInfo>>>

    @POST("/api/bank-card/v1/unbind-card")
    fun unbindBankCard(
        @Body request: UnbindBankCardRequest,
        @Header("countryCode") countryCode: String?
    ): LiveData<ApiResponse<SuccessResponse<Any>>>

    @POST("/api/bank-card/v1/send-pay-validate-sms")
    fun sendPayValidateSms(
        @Body request: SendPayValidateSmsRequest,
        @Header("countryCode") countryCode: String?
    ): LiveData<ApiResponse<SuccessResponse<Any>>>

    /**
     * Unlike the other four paths, this one sits under the user-account-oauth prefix rather than
     * bank-card.
     */
    @POST("/api/user-account-oauth/v1/query-user-info")
    fun queryUserInfo(
        @Body request: UserInfoRequest,
        @Header("countryCode") countryCode: String?
    ): LiveData<ApiResponse<SuccessResponse<UserInfoResponse>>>
}
