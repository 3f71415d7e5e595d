/*
 * Declares the marketing queries: each takes a request parameter object and returns LiveData of
 * Resource wrapping the response, so callers observe results instead of receiving them directly.
 * MarketingRepositoryImpl backs each method with one MarketingApi query.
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

/**
 *
 * 营销接口
 *
 */
interface MarketingRepository {
    /**
     * Shares MarketingBitParam with getMarketingBits but yields the payload as a single String
     * instead of a parsed list.
     */
    fun getOutcomes(outcomesRequest: MarketingBitParam): LiveData<Resource<String>>

    fun getMarketingResource(marketingResourceParam: MarketingResourceParam): LiveData<Resource<MarketingResource>>

    fun getRechargePopupInfo(rechargePopupInfoParam: RechargePopupInfoParam): LiveData<Resource<RechargePopupInfoResponse>>

    fun getMarketingAction(marketingActionParam: MarketingActionParam): LiveData<Resource<MarketingActionResponse>>

    /**
     * Same parameter type as getPayTypeMarketing; the two differ only in the response they return.
     */
    fun getMarketingText(marketingMessageParam: MarketingMessageParam): LiveData<Resource<MarketingTextResponse>>

    fun getPayTypeMarketing(marketingMessageParam: MarketingMessageParam): LiveData<Resource<PayTypeMarketingResponse>>

    fun getCoinBanner(coinBannerParam: CoinBannerParam): LiveData<Resource<CoinBannerResponse>>

    /**
     * The response type is MarketingInfo itself, with no wrapper beyond Resource.
     */
    fun getMarketingInfo(marketingInfoParam: MarketingInfoParam): LiveData<Resource<MarketingInfo>>

    /**
     * Takes the generic MarketingRequestParam rather than a dedicated parameter type.
     */
    fun getMarketingPayResult(param: MarketingRequestParam): LiveData<Resource<MarketingPayResult>>

    fun getCashierMarketing(cashierMarketingParam: CashierMarketingParam): LiveData<Resource<CashierMarketingResponse>>

    /**
     * Returns the bits for the request as a List of MarketingBitResponse, the structured
     * counterpart of getOutcomes.
     */
    fun getMarketingBits(outcomesRequest: MarketingBitParam): LiveData<Resource<List<MarketingBitResponse>>>
}
