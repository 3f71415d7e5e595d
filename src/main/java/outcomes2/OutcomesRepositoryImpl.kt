/*
 * Implements the payment-result repository by wrapping each query in an anonymous
 * NoCacheBoundResource whose createCall makes one call on a shared OutcomesQueryApi. Each method
 * builds a request body from fields of its parameter object and passes a country code as a second
 * argument. It then returns the resource's asLiveData(), so callers observe Resource-wrapped
 * SuccessResponse values rather than the raw ApiResponse. Besides the api instance, the class
 * holds no state, and no method depends on another having been called first.
 */
package outcomes2

import androidx.lifecycle.LiveData
import com.oplus.pay.basic.Resource
import com.oplus.pay.net.repository.NoCacheBoundResource
import com.oplus.pay.net.response.ApiResponse
import com.oplus.webcontainer.net.response.SuccessResponse
import com.oplus.pay.outcomes.BatchQueryChannelStatusParam
import com.oplus.pay.outcomes.OldFashionedParam
import com.oplus.pay.outcomes.OutcomesParam
import com.oplus.pay.outcomes.QuerySignResultParam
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
import net2.NetClientFactory
import paymentresult.OutcomesQueryApi

class OutcomesRepositoryImpl : OutcomesRepository {

    /**
     * Created once per repository instance: Retrofit's create builds a proxy that implements
     * OutcomesQueryApi, and every method below shares it.
     */
    private var api: OutcomesQueryApi = NetClientFactory.getRetrofit()
        .create(OutcomesQueryApi::class.java)


    override fun fetchPrePay(resultParam: OutcomesParam): LiveData<Resource<SuccessResponse<OutcomesPrePayResponse>>> {
        // The anonymous object captures resultParam, so the request fields are read when
        // createCall runs, not when fetchPrePay returns.
        return object : NoCacheBoundResource<SuccessResponse<OutcomesPrePayResponse>>() {
            override fun createCall(): LiveData<ApiResponse<SuccessResponse<OutcomesPrePayResponse>>> {
                // A null prePayToken is sent as an empty string, while contractCode and payOrder
                // are passed through unchanged.
                return api.queryTradeResult(
                    OutcomesPrePayRequest(
                        resultParam.bizExt.prePayToken ?: "",
                        resultParam.bizExt.contractCode,
                        resultParam.payOrder
                    ),
                    resultParam.bizExt.countryCode)
            }
        }.asLiveData()
    }

    override fun queryBatchChannelStatus(resultParam: BatchQueryChannelStatusParam): LiveData<Resource<SuccessResponse<BatchQueryChannelStatusResponse>>> {
        return object : NoCacheBoundResource<SuccessResponse<BatchQueryChannelStatusResponse>>() {
            override fun createCall(): LiveData<ApiResponse<SuccessResponse<BatchQueryChannelStatusResponse>>> {
                // Unlike the other methods, this one reads countryCode from the parameter itself
                // rather than from bizExt, and the body carries only the query items list.
                return api.batchQueryChannelStatus(
                    BatchQueryChannelStatusRequest(
                        resultParam.queryReqItems
                    ),
                    resultParam.countryCode
                )
            }
        }.asLiveData()
    }

    override fun fetchPayResult(resultParam: OutcomesParam): LiveData<Resource<SuccessResponse<OutcomesResponse>>> {
        return object : NoCacheBoundResource<SuccessResponse<OutcomesResponse>>() {
            override fun createCall(): LiveData<ApiResponse<SuccessResponse<OutcomesResponse>>> {
                // Only the pay order goes into the body. The country code still comes from bizExt.
                return api.queryPayResult(
                    OutcomesPayRequest(resultParam.payOrder),
                    resultParam.bizExt.countryCode)
            }
        }.asLiveData()
    }

    override fun fetchSign(resultParam: OutcomesParam): LiveData<Resource<SuccessResponse<OutcomesSignResponse>>> {
        return object : NoCacheBoundResource<SuccessResponse<OutcomesSignResponse>>() {
            override fun createCall(): LiveData<ApiResponse<SuccessResponse<OutcomesSignResponse>>> {
                // The body combines the top-level payOrder and transType with bizExt's
                // contractCode.
                return api.queryAutoRenewResult(
                    OutcomesSignRequest(resultParam.payOrder, resultParam.transType,resultParam.bizExt.contractCode),
                    resultParam.bizExt.countryCode)
            }
        }.asLiveData()
    }

    override fun fetchOldFashionedSign(resultParam: OldFashionedParam): LiveData<Resource<SuccessResponse<OldFashionedSignResponse>>> {
        return object : NoCacheBoundResource<SuccessResponse<OldFashionedSignResponse>>() {
            override fun createCall(): LiveData<ApiResponse<SuccessResponse<OldFashionedSignResponse>>> {
                // The request mixes bizExt fields (processToken, partnerCode) with the top-level
                // appPackage and channelId, in that constructor order.
                return api.queryOldFashionedSign(OutcomesOldFashionedSignRequest(
                    resultParam.bizExt.processToken, resultParam.bizExt.partnerCode, resultParam.appPackage, resultParam.channelId),
                    resultParam.bizExt.countryCode)
            }
        }.asLiveData()
    }

    override fun querySignResult(resultParam: QuerySignResultParam): LiveData<Resource<SuccessResponse<SignInfo>>> {
        return object : NoCacheBoundResource<SuccessResponse<SignInfo>>() {
            override fun createCall(): LiveData<ApiResponse<SuccessResponse<SignInfo>>> {
                // processToken, contractCode and operateType come from the top level of the
                // parameter, while the country code comes from bizExt.
                return api.querySignInfo(
                    QuerySignRequest(resultParam.processToken, resultParam.contractCode, resultParam.operateType),
                    resultParam.bizExt.countryCode)
            }
        }.asLiveData()
    }
}
