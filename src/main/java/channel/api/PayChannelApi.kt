/*
 * Declares the Retrofit endpoints that return pay channel data: an aggregated list of pay types
 * and fast-pay recommendation texts. Each method posts a request body, sends its second argument
 * as the countryCode header, and returns LiveData of ApiResponse, so the Retrofit instance that
 * creates it needs a call adapter for that type.
 */
package channel.api

import androidx.lifecycle.LiveData
import com.oplus.pay.channel.model.request.FastPayRecommendationRequest
import com.oplus.pay.channel.model.request.V2PayTypesAggregateRequest
import com.oplus.pay.channel.model.response.FastPayRecommendationResponse
import com.oplus.pay.channel.model.response.V2PayTypesAggregate
import com.oplus.pay.net.response.ApiResponse
import com.oplus.webcontainer.net.response.SuccessResponse
import retrofit2.http.Body
import retrofit2.http.Header
import retrofit2.http.POST

/*
 * ***************************************************************
 * Description :Interface for getting channel  info.
 *
 * ***************************************************************
 */
interface PayChannelApi {

    /**
     * The leading slash makes Retrofit resolve this path from the host root and ignore any path in
     * the base URL.
     */
    @POST("/api/app/pay-flow/v2/list-pay-types-aggregate")
    fun queryPayTypesAggregate(
        @Body request: V2PayTypesAggregateRequest,
        @Header("countryCode") aCarriers: String
    ): LiveData<ApiResponse<SuccessResponse<V2PayTypesAggregate>>>

    @POST("/api/pay-type/v410/fast-pay-recommendation-texts")
    fun queryFastPayRecommendation(
        @Body request: FastPayRecommendationRequest,
        @Header("countryCode") aCarriers: String
    ): LiveData<ApiResponse<SuccessResponse<FastPayRecommendationResponse>>>
}
