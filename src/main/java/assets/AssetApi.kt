/*
 * Declares the Retrofit endpoints for asset, voucher, cocoin recharge and real-name calls. Every
 * method except fetchAssets returns a LiveData of ApiResponse wrapping SuccessResponse, so callers
 * observe the reply instead of waiting for it. fetchAssets is a suspend function that returns the
 * SuccessResponse itself. All methods except grantVoucher send the country code as a countryCode
 * header, and each method with a request object sends it as the body.
 */
package assets

import androidx.lifecycle.LiveData
import com.oplus.pay.assets.model.request.AssetRequest
import com.oplus.pay.assets.model.request.CocoinsBalanceRequest
import com.oplus.pay.assets.model.request.CocoinsRechargeConfigRequest
import com.oplus.pay.assets.model.request.CompleteRealNameRequest
import com.oplus.pay.assets.model.request.PreAssetRequest
import com.oplus.pay.assets.model.request.QueryRealNameRequest
import com.oplus.pay.assets.model.request.RecivedVoucherRequest
import com.oplus.pay.net.response.ApiResponse
import com.oplus.webcontainer.net.response.SuccessResponse
import com.oplus.pay.subscription.model.response.Assets
import com.oplus.pay.subscription.model.response.CoCoinsBalance
import com.oplus.pay.subscription.model.response.CoCoinsConfig
import com.oplus.pay.subscription.model.response.RealNameStatus
import com.oplus.pay.subscription.model.response.RecivedVoucher
import com.oplus.pay.subscription.model.response.V2Assets
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.POST

interface AssetApi {

    /**
     * The leading slash makes Retrofit resolve this path against the host root and drop any path
     * in the base URL. Paths without it, such as the asset ones below, are appended to the base
     * URL's path.
     */
    @GET("/check")
    fun checkHealth(
        @Header("countryCode") countryCode: String,
    ): LiveData<ApiResponse<SuccessResponse<String>>>


    /**
     * Same endpoint and arguments as fetchAssets, but this form delivers the reply through
     * LiveData and fetchAssets through a coroutine.
     */
    @POST("api/asset/v290/get-assets")
    fun observeAssets(
        @Body request: AssetRequest,
        @Header("countryCode") countryCode: String,
    ): LiveData<ApiResponse<SuccessResponse<Assets>>>

    /**
     * This is the only call here with no countryCode header, so the request carries just the body.
     */
    @POST("api/rta/v340/grant-voucher")
    fun grantVoucher(
        @Body request: RecivedVoucherRequest,
    ): LiveData<ApiResponse<SuccessResponse<RecivedVoucher>>>

    @POST("api/app/pay-flow/v2/get-virtual-assets")
    fun getVirtualAssets(
        @Body request: PreAssetRequest,
        @Header("countryCode") countryCode: String,
    ): LiveData<ApiResponse<SuccessResponse<V2Assets>>>

    /**
     * As a suspend function, Retrofit returns the body directly and throws on a non-2xx status or
     * a network failure instead of wrapping the error in ApiResponse.
     */
    @POST("api/asset/v290/get-assets")
    suspend fun fetchAssets(
        @Body request: AssetRequest,
        @Header("countryCode") countryCode: String,
    ): SuccessResponse<Assets>


    @POST("/api/cocoin-recharge/get-config")
    fun getCocoinsRechargeConfig(
        @Body request: CocoinsRechargeConfigRequest,
        @Header("countryCode") countryCode: String,
    ): LiveData<ApiResponse<SuccessResponse<CoCoinsConfig>>>

    @POST("/api/cocoin-recharge/get-user-balance")
    fun getCocoinsBalance(
        @Body request: CocoinsBalanceRequest,
        @Header("countryCode") countryCode: String,
    ): LiveData<ApiResponse<SuccessResponse<CoCoinsBalance>>>

    @POST("/api/user-account/v1/realname-status")
    fun queryRealNameStatus(
        @Body request: QueryRealNameRequest,
        @Header("countryCode") countryCode: String,
    ): LiveData<ApiResponse<SuccessResponse<RealNameStatus>>>

    @POST("/api/user-account/v1/post-realname")
    fun postRealName(
        @Body request: CompleteRealNameRequest,
        @Header("countryCode") countryCode: String,
    ): LiveData<ApiResponse<SuccessResponse<String>>>
}
