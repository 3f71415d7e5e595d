/*
 * Declares eleven marketing queries. Each takes one parameter object and returns a LiveData of
 * Resource wrapping SuccessResponse, so callers read the payload out of the SuccessResponse
 * themselves. Unlike AssetApi, no HTTP annotations appear here, so routes and transport come from
 * the implementing class.
 */
package marketing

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
import com.oplus.webcontainer.net.response.SuccessResponse

interface MarketingApi {

    /**
     * Takes the same MarketingBitParam as queryMarketingBitList but returns a single String
     * payload rather than a list.
     */
    fun queryMarketingBit(param: MarketingBitParam) : LiveData<Resource<SuccessResponse<String>>>

    fun queryMarketingResource(param: MarketingResourceParam) : LiveData<Resource<SuccessResponse<MarketingResource>>>

    fun queryRechargePopupInfo(param : RechargePopupInfoParam) : LiveData<Resource<SuccessResponse<RechargePopupInfoResponse>>>

    fun queryMarketingAction(param : MarketingActionParam) : LiveData<Resource<SuccessResponse<MarketingActionResponse>>>

    /**
     * Shares MarketingMessageParam with queryPayTypeMarketing, and the two differ only in response
     * type.
     */
    fun queryMarketingText(param : MarketingMessageParam) : LiveData<Resource<SuccessResponse<MarketingTextResponse>>>

    fun queryPayTypeMarketing(param : MarketingMessageParam) : LiveData<Resource<SuccessResponse<PayTypeMarketingResponse>>>

    fun queryCoinBanner(param : CoinBannerParam) : LiveData<Resource<SuccessResponse<CoinBannerResponse>>>

    fun queryMarketingInfo(param : MarketingInfoParam) : LiveData<Resource<SuccessResponse<MarketingInfo>>>

    /**
     * This is the only method taking MarketingRequestParam, and it yields a MarketingPayResult
     * payload.
     */
    fun queryMarketingPayResult(param : MarketingRequestParam) : LiveData<Resource<SuccessResponse<MarketingPayResult>>>

    fun queryCashierMarketing(param: CashierMarketingParam) : LiveData<Resource<SuccessResponse<CashierMarketingResponse>>>

    /**
     * The payload is a List of MarketingBitResponse, so callers iterate it instead of reading the
     * single String that queryMarketingBit returns for the same parameter type.
     */
    fun queryMarketingBitList(param: MarketingBitParam) : LiveData<Resource<SuccessResponse<List<MarketingBitResponse>>>>
}
