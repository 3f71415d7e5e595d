/*
 * Declares Retrofit POST endpoints for ordering, paying, signing and recharge. Each call sends one
 * request body plus a countryCode header, and yields LiveData of an ApiResponse wrapping a
 * SuccessResponse. Every path starts with a slash, so Retrofit resolves it against the host root
 * and drops any path in the base URL. For example, a base path of /gw/ still yields
 * /api/app/pay-flow/v2/pay. Returning LiveData needs a matching call adapter on the Retrofit
 * instance that builds this interface.
 */
package payment

import androidx.lifecycle.LiveData

import com.oplus.pay.net.response.ApiResponse
import com.oplus.webcontainer.net.response.SuccessResponse
import com.oplus.pay.order.model.request.AutoRenewPrepareSignRequest
import com.oplus.pay.order.model.request.ChannelRouteRequest
import com.oplus.pay.order.model.request.CocoCoinRechargeRequest
import com.oplus.pay.order.model.request.ConfirmPayRequestV2
import com.oplus.pay.order.model.request.FreePassPrepareSignRequest
import com.oplus.pay.order.model.request.FreePwdSignRequest
import com.oplus.pay.order.model.request.OldFashionedPayRequest
import com.oplus.pay.order.model.request.OldFashionedSignRequest
import com.oplus.pay.order.model.request.OrderRequest
import com.oplus.pay.order.model.request.PreCalculateRequestV2
import com.oplus.pay.order.model.request.PreOrderRequest
import com.oplus.pay.order.model.request.SignRequest
import com.oplus.pay.order.model.response.AutoRenewPrepareSignResponse
import com.oplus.pay.order.model.response.CalculateResponseV2
import com.oplus.pay.order.model.response.ChannelRouteInfo
import com.oplus.pay.order.model.response.CocoinRechargeResponse
import com.oplus.pay.order.model.response.ConfirmPayInfo
import com.oplus.pay.order.model.response.FreePassPrepareSignResponse
import com.oplus.pay.order.model.response.FreePwdSignInfo
import com.oplus.pay.order.model.response.OrderResponse
import com.oplus.pay.order.model.response.OrderResponseV2

import retrofit2.http.Body
import retrofit2.http.Header
import retrofit2.http.POST

interface PayFlowApi {

    /**
     * Uses the v290 path outside /api/app and returns OrderResponse, unlike preOrder, which
     * returns OrderResponseV2.
     */
    @POST("/api/pay-flow/v290/pay")
    fun payFlowPay(@Body payFlowPayRequest: OrderRequest, @Header("countryCode") countryCode: String): LiveData<ApiResponse<SuccessResponse<OrderResponse>>>

    @POST("/api/app/pay-flow/v2/confirm-pay")
    fun confirmPay(@Body confirmPayRequest: ConfirmPayRequestV2, @Header("countryCode") countryCode: String): LiveData<ApiResponse<SuccessResponse<ConfirmPayInfo>>>

    /**
     * Shares OrderResponse with payFlowPay, avoidPay and oldFashionedSignAndPay, so one result
     * handler can serve all four.
     */
    @POST("/api/autorenew/v290/sign-and-pay")
    fun autoRenewSignAndPay(@Body signRequest: SignRequest, @Header("countryCode") countryCode: String): LiveData<ApiResponse<SuccessResponse<OrderResponse>>>

    /**
     * The body type is OldFashionedPayRequest, even though the parameter is named
     * confirmPayRequest.
     */
    @POST("/api/old-fashioned-autorenew/v290/avoid-pay")
    fun avoidPay(@Body confirmPayRequest: OldFashionedPayRequest, @Header("countryCode") countryCode: String): LiveData<ApiResponse<SuccessResponse<OrderResponse>>>

    /**
     * Takes PreCalculateRequestV2 and returns CalculateResponseV2; countryCode goes in a header,
     * not in the body.
     */
    @POST("/api/app/pay-flow/v2/calculate-trade-amount-pro")
    fun calculateTradeAmount(@Body payCalculateTradeAmountRequest: PreCalculateRequestV2, @Header("countryCode") countryCode: String): LiveData<ApiResponse<SuccessResponse<CalculateResponseV2>>>

    /**
     * Recharge trade call, and the only endpoint under /api/cocoin-recharge.
     */
    @POST("/api/cocoin-recharge/trade")
    fun cocoinRecharge(@Body payCocoinRechargeTradeRequest: CocoCoinRechargeRequest, @Header("countryCode") countryCode: String): LiveData<ApiResponse<SuccessResponse<CocoinRechargeResponse>>>

    /**
     * Uses the same request and response types as periodicSign, so only the path tells the two
     * calls apart.
     */
    @POST("/api/app/pay-flow/v2/pay")
    fun preOrder(@Body payRequest: PreOrderRequest, @Header("countryCode") countryCode: String): LiveData<ApiResponse<SuccessResponse<OrderResponseV2>>>

    @POST("/api/app/pay-flow/v2/periodic/sign")
    fun periodicSign(@Body payRequest: PreOrderRequest, @Header("countryCode") countryCode: String): LiveData<ApiResponse<SuccessResponse<OrderResponseV2>>>

    /**
     * Both prepare-sign calls (this one and freePassPrepareSign) use v370 paths, and each returns
     * its own prepare response type.
     */
    @POST("/api/autorenew/v370/prepare-sign")
    fun autoRenewPrepareSign(@Body autoRenewPrepareSignRequest: AutoRenewPrepareSignRequest, @Header("countryCode") countryCode: String): LiveData<ApiResponse<SuccessResponse<AutoRenewPrepareSignResponse>>>

    /**
     * Returns FreePwdSignInfo. Its path is under /api/app/free-pwd, separate from the
     * /api/free-password-sign path used by freePassPrepareSign.
     */
    @POST("/api/app/free-pwd/v2/sign")
    fun freePwdSign(@Body freePwdSignRequest: FreePwdSignRequest, @Header("countryCode") countryCode: String): LiveData<ApiResponse<SuccessResponse<FreePwdSignInfo>>>

    @POST("/api/free-password-sign/v370/prepare-sign")
    fun freePassPrepareSign(@Body freePassPrepareSignRequest: FreePassPrepareSignRequest, @Header("countryCode") countryCode: String): LiveData<ApiResponse<SuccessResponse<FreePassPrepareSignResponse>>>

    /**
     * Takes OldFashionedSignRequest rather than the SignRequest used by autoRenewSignAndPay,
     * though both calls return OrderResponse.
     */
    @POST("/api/old-fashioned-autorenew/v290/sign-and-pay")
    fun oldFashionedSignAndPay(@Body signRequest: OldFashionedSignRequest, @Header("countryCode") countryCode: String): LiveData<ApiResponse<SuccessResponse<OrderResponse>>>

    /**
     * Returns ChannelRouteInfo. It shares the /api/app/pay-flow/v2 prefix with confirmPay,
     * calculateTradeAmount, preOrder and periodicSign.
     */
    @POST("/api/app/pay-flow/v2/init-channel-route")
    fun initChannelRoute(@Body initChannelRouteRequest: ChannelRouteRequest, @Header("countryCode") countryCode: String): LiveData<ApiResponse<SuccessResponse<ChannelRouteInfo>>>
}
