/*
 * Declares the HTTP endpoints the marketing features call, for Retrofit to implement. Every method
 * is a POST that sends its request object as the body and the country code in a "countryCode"
 * header. Each result is a LiveData of ApiResponse wrapping SuccessResponse around the payload
 * type, so the Retrofit instance that creates this interface must be given a call adapter that can
 * return LiveData. Some request types serve more than one endpoint, so changing one of them
 * changes several calls.
 */
package marketing.api

import androidx.lifecycle.LiveData
import com.oplus.pay.marketing.model.request.BuyPlaceRequest
import com.oplus.pay.marketing.model.request.CashierMarketingRequest
import com.oplus.pay.marketing.model.request.CoinBannerRequest
import com.oplus.pay.marketing.model.request.MarketingActionRequest
import com.oplus.pay.marketing.model.request.MarketingBitRequest
import com.oplus.pay.marketing.model.request.MarketingMessageRequest
import com.oplus.pay.marketing.model.request.MarketingRequestRight
import com.oplus.pay.marketing.model.request.MarketingResourceRequest
import com.oplus.pay.marketing.model.request.RechargePopupInfoRequest
import com.oplus.pay.marketing.model.response.CashierMarketingResponse
import com.oplus.pay.marketing.model.response.CoinBannerResponse
import com.oplus.pay.marketing.model.response.MarketingActionResponse
import com.oplus.pay.marketing.model.response.MarketingBitResponse
import com.oplus.pay.marketing.model.response.MarketingInfo
import com.oplus.pay.marketing.model.response.MarketingPayResult
import com.oplus.pay.marketing.model.response.MarketingResource
import com.oplus.pay.marketing.model.response.MarketingTextResponse
import com.oplus.pay.marketing.model.response.PayTypeMarketingResponse
import com.oplus.pay.marketing.model.response.RechargePopupInfoResponse
import com.oplus.pay.net.response.ApiResponse
import com.oplus.webcontainer.net.response.SuccessResponse
import retrofit2.http.Body
import retrofit2.http.Header
import retrofit2.http.POST

/**
 * Each path starts with a slash, so Retrofit resolves it against the host of the base URL and
 * drops any path segment the base URL carries. Removing the slash would make the path relative to
 * that base path instead.
 */
interface MarketingApi {

    /**
     * Because countryCode is declared as a non-null String, Kotlin callers must always supply it,
     * and every request carries the header.
     */
    @POST("/api/marketing/v290/get-marketing-info")
    fun getMarketingInfo(
        @Body request: BuyPlaceRequest,
        @Header("countryCode") countryCode: String
    ): LiveData<ApiResponse<SuccessResponse<MarketingInfo>>>


    @POST("/api/marketing/resource/get")
    fun marketingResource(
        @Body request: MarketingResourceRequest,
        @Header("countryCode") countryCode: String
    ): LiveData<ApiResponse<SuccessResponse<MarketingResource>>>

    @POST("/api/marketing/v2/recharge-page/general")
    fun coinBanner(
        @Body request: CoinBannerRequest,
        @Header("countryCode") countryCode: String
    ): LiveData<ApiResponse<SuccessResponse<CoinBannerResponse>>>

    /**
     * Shares MarketingBitRequest with grantMarketingAsset below. This call reads a list of
     * MarketingBitResponse, while the grant call returns only a String, so a field added to the
     * request reaches both endpoints.
     */
    @POST("/api/pay-result-marketing/v400/get-asset")
    fun getMarketingAssets(
        @Body request: MarketingBitRequest,
        @Header("countryCode") countryCode: String
    ): LiveData<ApiResponse<SuccessResponse<List<MarketingBitResponse>>>>

    @POST("/api/pay-result-marketing/v400/grant-asset")
    fun grantMarketingAsset(
        @Body request: MarketingBitRequest,
        @Header("countryCode") countryCode: String
    ): LiveData<ApiResponse<SuccessResponse<String>>>


    @POST("/api/marketing/v2/cashier-marketing")
    fun cashierMarketing(
        @Body request: CashierMarketingRequest,
        @Header("countryCode") countryCode: String
    ): LiveData<ApiResponse<SuccessResponse<CashierMarketingResponse>>>

    @POST("/api/marketing/v2/pay-result/general")
    fun getPayResultMarketing(
        @Body request: MarketingRequestRight,
        @Header("countryCode") countryCode: String
    ): LiveData<ApiResponse<SuccessResponse<MarketingPayResult>>>


    @POST("/api/marketing/v2/recharge-popup")
    fun getRechargePopup(
        @Body request: RechargePopupInfoRequest,
        @Header("countryCode") countryCode: String
    ): LiveData<ApiResponse<SuccessResponse<RechargePopupInfoResponse>>>

    /**
     * Takes the same MarketingMessageRequest as getMenuTips. The two differ only in path and
     * response type: PayTypeMarketingResponse here and MarketingTextResponse there.
     */
    @POST("/api/marketing/v2/subscribe/pay-type")
    fun getPayTypeMarketing(
        @Body request: MarketingMessageRequest,
        @Header("countryCode") countryCode: String
    ): LiveData<ApiResponse<SuccessResponse<PayTypeMarketingResponse>>>

    @POST("/api/marketing/v2/subscribe/menu-tips")
    fun getMenuTips(
        @Body request: MarketingMessageRequest,
        @Header("countryCode") countryCode: String
    ): LiveData<ApiResponse<SuccessResponse<MarketingTextResponse>>>

    @POST("/api/marketing/action")
    fun marketingAction(
        @Body request: MarketingActionRequest,
        @Header("countryCode") countryCode: String
    ): LiveData<ApiResponse<SuccessResponse<MarketingActionResponse>>>

}
