/*
 * Turns the two PayChannelApi queries into LiveData<Resource> streams for callers. Each fetch
 * method creates an anonymous NoCacheBoundResource whose createCall copies the caller's param
 * object onto a request DTO and calls the shared api proxy, then returns that resource's
 * asLiveData view. In both methods the countryCode header is read from the param's bizExt, not
 * from a request body field.
 */
package channel.repository

import androidx.lifecycle.LiveData
import channel.api.PayChannelApi
import com.oplus.pay.basic.Resource
import com.oplus.pay.channel.model.request.FastPayRecommendationParam
import com.oplus.pay.channel.model.request.FastPayRecommendationRequest
import com.oplus.pay.channel.model.request.V2PayTypesAggregateParam
import com.oplus.pay.channel.model.request.V2PayTypesAggregateRequest
import com.oplus.pay.channel.model.response.FastPayRecommendationResponse
import com.oplus.pay.channel.model.response.V2PayTypesAggregate
import com.oplus.pay.net.repository.NoCacheBoundResource
import com.oplus.pay.net.response.ApiResponse
import com.oplus.webcontainer.net.response.SuccessResponse
import net2.NetClientFactory

/**
 * 支付通道查询仓储。
 * 封装 `list-pay-types-aggregate` 通道查询与快捷支付推荐文案查询入口。
 */
class PayChannelRepository {

    /**
     * Built once for each repository instance from NetClientFactory's Retrofit, and both fetch
     * methods reuse this proxy.
     */
    private val api: PayChannelApi = NetClientFactory.getRetrofit().create(PayChannelApi::class.java)

    /**
     * 查询快捷支付推荐文案。
     */
    fun fetchFastPayRecommendation(param: FastPayRecommendationParam): LiveData<Resource<SuccessResponse<FastPayRecommendationResponse>>> {
        return object : NoCacheBoundResource<SuccessResponse<FastPayRecommendationResponse>>() {
            override fun createCall(): LiveData<ApiResponse<SuccessResponse<FastPayRecommendationResponse>>> {
                // The request is built inside createCall, so it uses the param values at the
                // moment the call starts; the contract type is sent as resultPageType.
                val request = FastPayRecommendationRequest(
                    processToken = param.processToken,
                    partnerCode = param.partnerCode,
                    partnerOrder = param.partnerOrder,
                    payType = param.payType,
                    resultPageType = param.bizExt.contractType.type,
                )
                // The header country code comes from bizExt, which is separate from every field in
                // the request body.
                return api.queryFastPayRecommendation(request, param.bizExt.countryCode)
            }
        }.asLiveData()
    }

    /**
     * 调用聚合查询通道列表接口。
     * 发起 `list-pay-types-aggregate` 请求拿到通道列表。
     */
    fun fetchPayTypesAggregate(payTypesParam: V2PayTypesAggregateParam): LiveData<Resource<SuccessResponse<V2PayTypesAggregate>>> {
        return object : NoCacheBoundResource<SuccessResponse<V2PayTypesAggregate>>() {
            override fun createCall(): LiveData<ApiResponse<SuccessResponse<V2PayTypesAggregate>>> {
                // Every field is copied unchanged, and bizExt itself is not sent. The body's
                // countryCode comes from payTypesParam.countryCode, while the header below uses
                // bizExt.countryCode, so the two differ whenever the param holds different values.
                val request = V2PayTypesAggregateRequest(
                    processToken = payTypesParam.processToken,
                    userToken = payTypesParam.userToken,
                    originalAmount = payTypesParam.originalAmount,
                    countryCode = payTypesParam.countryCode,
                    currencyCode = payTypesParam.currencyCode,
                    renewProductCode = payTypesParam.renewProductCode,
                    paymentScene = payTypesParam.paymentScene,
                    paymentProductCode = payTypesParam.paymentProductCode,
                    tradeType = payTypesParam.tradeType,
                    platform = payTypesParam.platform,
                )
                // This uses the same header source as the fast-pay query, so both calls take their
                // country from bizExt.
                return api.queryPayTypesAggregate(request, payTypesParam.bizExt.countryCode)
            }
        }.asLiveData()
    }
}
