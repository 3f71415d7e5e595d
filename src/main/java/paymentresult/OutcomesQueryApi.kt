package paymentresult

import androidx.lifecycle.LiveData

import com.oplus.pay.net.response.ApiResponse
import com.oplus.webcontainer.net.response.SuccessResponse
import com.oplus.pay.outcomes.model.BatchQueryChannelStatusResponse
import com.oplus.pay.outcomes.model.OldFashionedSignResponse
import com.oplus.pay.outcomes.model.OutcomesPrePayResponse
import com.oplus.pay.outcomes.model.OutcomesResponse
import com.oplus.pay.outcomes.model.OutcomesSignResponse
import com.oplus.pay.outcomes.model.SignInfo
import com.oplus.pay.outcomes.model.request.BatchQueryChannelStatusRequest
import com.oplus.pay.outcomes.model.request.OutcomesOldFashionedSignRequest
import com.oplus.pay.outcomes.model.request.OutcomesPayRequest
import com.oplus.pay.outcomes.model.request.OutcomesPrePayRequest
import com.oplus.pay.outcomes.model.request.OutcomesSignRequest
import com.oplus.pay.outcomes.model.request.QuerySignRequest

import retrofit2.http.Body
import retrofit2.http.Header
import retrofit2.http.POST

/**
 *    # 交易查询类接口
 *    # 包含交易结果和验签结果查询
 */
interface OutcomesQueryApi {

    /**
     * 交易账户验签结果查询接口
     * @param outcomesSignRequest
     * @return LiveData<ApiResponse<SuccessResponse<OutcomesSignResponse>>>
     */
    @POST("/api/autorenew/v290/query-result")
    fun queryAutoRenewResult(@Body outcomesSignRequest: OutcomesSignRequest,
                             @Header("countryCode") countryCode:String): LiveData<ApiResponse<SuccessResponse<OutcomesSignResponse>>>

    /**
     * 支付结果查询接口
     *
     *  # 此接口为支付结果核验接口
     *
     * @param outcomesPayRequest
     * @return LiveData<ApiResponse<SuccessResponse<OutcomesResponse>>>
     */
    @POST("/api/pay-flow/v290/query-pay-result")
    fun queryPayResult(
        @Body outcomesPayRequest : OutcomesPayRequest,
        @Header("countryCode") countryCode: String
    ): LiveData<ApiResponse<SuccessResponse<OutcomesResponse>>>

    /**
     * 交易结果查询
     * @param outcomesPrePayRequest
     * @return LiveData<ApiResponse<SuccessResponse<OutcomesPrePayResponse>>>
     */
    @POST("/api/app/pay-flow/v2/query-trade-result")
    fun queryTradeResult(
        @Body outcomesPrePayRequest: OutcomesPrePayRequest,
        @Header("countryCode") countryCode: String
    ): LiveData<ApiResponse<SuccessResponse<OutcomesPrePayResponse>>>

    /**
     * V2_免密交易账户验签结果查询接口
     * @param querySignRequest
     * @return LiveData<ApiResponse<SuccessResponse<SignInfo>>>
     */
    @POST("/api/app/free-pwd/v2/query-sign-result")
    fun querySignInfo(@Body querySignRequest: QuerySignRequest,
                      @Header("countryCode") countryCode:String): LiveData<ApiResponse<SuccessResponse<SignInfo>>>

    /**
     * 交易和支付批量查询接口
     * @param batchQueryChannelStatusRequest
     * @return LiveData<ApiResponse<SuccessResponse<BatchQueryChannelStatusResponse>>>
     */
    @POST("/api/app/pay-flow/v2/batch-query-trade-channel-result")
    fun batchQueryChannelStatus(@Body batchQueryChannelStatusRequest: BatchQueryChannelStatusRequest,
                                @Header("countryCode") countryCode: String
    ): LiveData<ApiResponse<SuccessResponse<BatchQueryChannelStatusResponse>>>

    /**
     * 旧版自动续费签约结果查询接口
     *
     * @param oldFashionedSignRequest
     * @return LiveData<ApiResponse<SuccessResponse<OldFashionedSignResponse>>>
     */
    @POST("/api/old-fashioned-autorenew/v290/query-sign-result/")
    fun queryOldFashionedSign(@Body oldFashionedSignRequest: OutcomesOldFashionedSignRequest,
                              @Header("countryCode") countryCode:String): LiveData<ApiResponse<SuccessResponse<OldFashionedSignResponse>>>


}
