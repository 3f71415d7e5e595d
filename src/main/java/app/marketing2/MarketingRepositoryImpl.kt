/*
 * Implements MarketingRepository by pairing each method with one MarketingApi query and wrapping
 * it in a fresh anonymous CommonBoundResource whose getLiveData() result is returned. No state is
 * kept besides the shared api instance, so every call builds its own resource and nothing is
 * cached in this class. To add a query, declare it in the interface, then copy one method here,
 * keeping the same type argument in CommonBoundResource, in the SuccessResponse returned by
 * createSource and in the method's return type.
 */
package app.marketing2

import androidx.lifecycle.LiveData
import com.oplus.pay.basic.Resource
import com.oplus.pay.marketing.model.request.CashierMarketingParam
import com.oplus.pay.marketing.model.request.CoinBannerParam
import com.oplus.pay.marketing.model.request.MarketingActionParam
import com.oplus.pay.marketing.model.request.MarketingBitParam
import com.oplus.pay.marketing.model.request.MarketingInfoParam
import com.oplus.pay.marketing.model.request.MarketingMessageParam
import com.oplus.pay.marketing.model.request.MarketingRequestParam
import com.oplus.pay.marketing.model.request.MarketingResourceParam
import com.oplus.pay.marketing.model.request.RechargePopupInfoParam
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
import com.oplus.pay.net.repository.CommonBoundResource
import com.oplus.webcontainer.net.response.SuccessResponse
import marketing.MarketingApi
import marketing.MarketingRepositoryImpl as MarketingApiImpl

/**
 *
 * 营销接口
 *
 */
class MarketingRepositoryImpl : MarketingRepository {
    /**
     * The imported implementation is aliased because it shares the simple name
     * MarketingRepositoryImpl with this class; one instance is created per repository and used by
     * every method.
     */
    private val repository: MarketingApi = MarketingApiImpl()

    override fun getOutcomes(outcomesRequest: MarketingBitParam): LiveData<Resource<String>> {
        // CommonBoundResource turns the Resource<SuccessResponse<String>> from createSource into
        // the Resource<String> exposed by getLiveData(). Every method below follows this pattern with
        // its own type.
        return object : CommonBoundResource<String>() {
            override fun createSource(): LiveData<Resource<SuccessResponse<String>>> {
                return repository.queryMarketingBit(outcomesRequest)
            }
        }.getLiveData()
    }

    /**
     * The parameter is captured by the anonymous object and only reaches queryMarketingResource
     * when createSource is invoked.
     */
    override fun getMarketingResource(marketingResourceParam: MarketingResourceParam): LiveData<Resource<MarketingResource>> {
        return object : CommonBoundResource<MarketingResource>() {
            override fun createSource(): LiveData<Resource<SuccessResponse<MarketingResource>>> {
                return repository.queryMarketingResource(marketingResourceParam)
            }
        }.getLiveData()
    }

    /**
     * Recharge popup data comes from queryRechargePopupInfo, with the parameter forwarded
     * unchanged.
     */
    override fun getRechargePopupInfo(rechargePopupInfoParam: RechargePopupInfoParam): LiveData<Resource<RechargePopupInfoResponse>> {
        return object : CommonBoundResource<RechargePopupInfoResponse>() {
            override fun createSource(): LiveData<Resource<SuccessResponse<RechargePopupInfoResponse>>> {
                return repository.queryRechargePopupInfo(rechargePopupInfoParam)
            }
        }.getLiveData()
    }

    /**
     * CommonBoundResource<MarketingActionResponse> must match the SuccessResponse type
     * createSource returns, or this does not compile.
     */
    override fun getMarketingAction(marketingActionParam: MarketingActionParam): LiveData<Resource<MarketingActionResponse>> {
        return object : CommonBoundResource<MarketingActionResponse>() {
            override fun createSource(): LiveData<Resource<SuccessResponse<MarketingActionResponse>>> {
                return repository.queryMarketingAction(marketingActionParam)
            }
        }.getLiveData()
    }

    /**
     * getMarketingText and getPayTypeMarketing accept the same MarketingMessageParam but call
     * different queries, queryMarketingText and queryPayTypeMarketing.
     */
    override fun getMarketingText(marketingMessageParam: MarketingMessageParam): LiveData<Resource<MarketingTextResponse>> {
        return object : CommonBoundResource<MarketingTextResponse>() {
            override fun createSource(): LiveData<Resource<SuccessResponse<MarketingTextResponse>>> {
                return repository.queryMarketingText(marketingMessageParam)
            }
        }.getLiveData()
    }

    override fun getPayTypeMarketing(marketingMessageParam: MarketingMessageParam): LiveData<Resource<PayTypeMarketingResponse>> {
        return object : CommonBoundResource<PayTypeMarketingResponse>() {
            override fun createSource(): LiveData<Resource<SuccessResponse<PayTypeMarketingResponse>>> {
                return repository.queryPayTypeMarketing(marketingMessageParam)
            }
        }.getLiveData()
    }

    /**
     * Example: queryCoinBanner yields Resource<SuccessResponse<CoinBannerResponse>>, and the
     * caller observes Resource<CoinBannerResponse> from getLiveData().
     */
    override fun getCoinBanner(coinBannerParam: CoinBannerParam): LiveData<Resource<CoinBannerResponse>> {
        return object : CommonBoundResource<CoinBannerResponse>() {
            override fun createSource(): LiveData<Resource<SuccessResponse<CoinBannerResponse>>> {
                return repository.queryCoinBanner(coinBannerParam)
            }
        }.getLiveData()
    }

    /**
     * Backed by queryMarketingInfo; the payload type is MarketingInfo itself.
     */
    override fun getMarketingInfo(marketingInfoParam: MarketingInfoParam): LiveData<Resource<MarketingInfo>> {
        return object : CommonBoundResource<MarketingInfo>() {
            override fun createSource(): LiveData<Resource<SuccessResponse<MarketingInfo>>> {
                return repository.queryMarketingInfo(marketingInfoParam)
            }
        }.getLiveData()
    }

    /**
     * The parameter here is the generic MarketingRequestParam, forwarded to
     * queryMarketingPayResult.
     */
    override fun getMarketingPayResult(param: MarketingRequestParam): LiveData<Resource<MarketingPayResult>> {
        return object : CommonBoundResource<MarketingPayResult>() {
            override fun createSource(): LiveData<Resource<SuccessResponse<MarketingPayResult>>> {
                return repository.queryMarketingPayResult(param)
            }
        }.getLiveData()
    }

    /**
     * Cashier marketing is read through queryCashierMarketing.
     */
    override fun getCashierMarketing(cashierMarketingParam: CashierMarketingParam): LiveData<Resource<CashierMarketingResponse>> {
        return object : CommonBoundResource<CashierMarketingResponse>() {
            override fun createSource(): LiveData<Resource<SuccessResponse<CashierMarketingResponse>>> {
                return repository.queryCashierMarketing(cashierMarketingParam)
            }
        }.getLiveData()
    }

    /**
     * Same parameter type as getOutcomes, but queryMarketingBitList returns a list, so the type
     * argument here is List<MarketingBitResponse>.
     */
    override fun getMarketingBits(outcomesRequest: MarketingBitParam): LiveData<Resource<List<MarketingBitResponse>>> {
        return object : CommonBoundResource<List<MarketingBitResponse>>() {
            override fun createSource(): LiveData<Resource<SuccessResponse<List<MarketingBitResponse>>>> {
                return repository.queryMarketingBitList(outcomesRequest)
            }
        }.getLiveData()
    }
}
