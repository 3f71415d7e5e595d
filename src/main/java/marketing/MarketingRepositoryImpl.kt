/*
 * Implements the marketing query interface by forwarding each query to a Retrofit service proxy
 * that is created once per instance from NetClientFactory. Every query method follows the same
 * path: it copies fields from a caller-supplied param object into a request body, then calls the
 * matching service endpoint with that body plus a country code. That call is wrapped in an
 * anonymous NoCacheBoundResource, and the LiveData from its asLiveData is returned to the caller.
 * The only state the methods share is the service proxy, so they may be called in any order.
 */
package marketing

import androidx.lifecycle.LiveData
import com.oplus.pay.basic.Resource
import com.oplus.pay.marketing.model.request.BuyPlaceRequest
import com.oplus.pay.marketing.model.request.CashierMarketingParam
import com.oplus.pay.marketing.model.request.CashierMarketingRequest
import com.oplus.pay.marketing.model.request.CoinBannerParam
import com.oplus.pay.marketing.model.request.CoinBannerRequest
import com.oplus.pay.marketing.model.request.MarketingActionParam
import com.oplus.pay.marketing.model.request.MarketingActionRequest
import com.oplus.pay.marketing.model.request.MarketingBitParam
import com.oplus.pay.marketing.model.request.MarketingBitRequest
import com.oplus.pay.marketing.model.request.MarketingInfoParam
import com.oplus.pay.marketing.model.request.MarketingMessageParam
import com.oplus.pay.marketing.model.request.MarketingMessageRequest
import com.oplus.pay.marketing.model.request.MarketingRequestParam
import com.oplus.pay.marketing.model.request.MarketingRequestRight
import com.oplus.pay.marketing.model.request.MarketingResourceParam
import com.oplus.pay.marketing.model.request.MarketingResourceRequest
import com.oplus.pay.marketing.model.request.RechargePopupInfoParam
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
import com.oplus.pay.net.repository.NoCacheBoundResource
import com.oplus.pay.net.response.ApiResponse
import com.oplus.webcontainer.net.response.SuccessResponse
import marketing.api.MarketingApi
import net2.NetClientFactory

/**
 * The implemented interface is marketing.MarketingApi, while the api field is the separate
 * marketing.api.MarketingApi service interface imported above. The fully qualified name here keeps
 * the two same-named types apart; without it, the explicit import would take precedence and the
 * class would implement the service interface instead.
 */
class MarketingRepositoryImpl : marketing.MarketingApi {
    /**
     * Retrofit-generated service proxy, assigned once in init and used by every createCall below.
     */
    private val api: MarketingApi

    init {
        // Each repository instance creates its own service proxy from the Retrofit instance that
        // NetClientFactory returns, so this setup runs every time the class is constructed.
        val retrofit = NetClientFactory.getRetrofit()
        api = retrofit.create(MarketingApi::class.java)
    }


    /**
     * Sends the process token, partner code, marketing id and marketing parameter, with the
     * country code taken from bizExt rather than from the param itself.
     */
    override fun queryMarketingResource(marketingResourceParam: MarketingResourceParam): LiveData<Resource<SuccessResponse<MarketingResource>>> {
        // The request is assembled inside createCall, so the param's fields are read at whatever
        // point NoCacheBoundResource invokes it.
        return object : NoCacheBoundResource<SuccessResponse<MarketingResource>>() {
            override fun createCall(): LiveData<ApiResponse<SuccessResponse<MarketingResource>>> {
                return api.marketingResource(
                    MarketingResourceRequest(
                        marketingResourceParam.processToken,
                        marketingResourceParam.partnerCode,
                        marketingResourceParam.marketingId,
                        marketingResourceParam.marketingParam), marketingResourceParam.bizExt.countryCode)
            }
        }.asLiveData()
    }

    override fun queryRechargePopupInfo(rechargePopupInfoParam: RechargePopupInfoParam): LiveData<Resource<SuccessResponse<RechargePopupInfoResponse>>> {
        return object : NoCacheBoundResource<SuccessResponse<RechargePopupInfoResponse>>() {
            override fun createCall(): LiveData<ApiResponse<SuccessResponse<RechargePopupInfoResponse>>> {
                // Only the process token goes into the body; apart from bizExt.countryCode, no
                // other field of the param is sent.
                return api.getRechargePopup(RechargePopupInfoRequest(rechargePopupInfoParam.processToken), rechargePopupInfoParam.bizExt.countryCode)
            }
        }.asLiveData()
    }

    override fun queryMarketingAction(marketingActionParam: MarketingActionParam): LiveData<Resource<SuccessResponse<MarketingActionResponse>>> {
        return object : NoCacheBoundResource<SuccessResponse<MarketingActionResponse>>() {
            override fun createCall(): LiveData<ApiResponse<SuccessResponse<MarketingActionResponse>>> {
                // Nine fields are copied positionally into MarketingActionRequest, so this order
                // must match that constructor's parameter order. Swapping two arguments of the
                // same type would still compile and send the wrong values.
                return api.marketingAction(MarketingActionRequest(
                        marketingActionParam.processToken,
                        marketingActionParam.partnerCode,
                        marketingActionParam.partnerOrder,
                        marketingActionParam.marketingId,
                        marketingActionParam.actionType,
                        marketingActionParam.templateCode,
                        marketingActionParam.contentId,
                        marketingActionParam.content,
                        marketingActionParam.trackId), marketingActionParam.bizExt.countryCode)
            }
        }.asLiveData()
    }

    /**
     * Shares its param type and request body with queryMarketingPayType; only the endpoint and the
     * response type differ. The country code is read directly from the param, with no bizExt step.
     */
    override fun queryMarketingText(marketingMessageParam: MarketingMessageParam): LiveData<Resource<SuccessResponse<MarketingTextResponse>>> {
        return object : NoCacheBoundResource<SuccessResponse<MarketingTextResponse>>() {
            override fun createCall(): LiveData<ApiResponse<SuccessResponse<MarketingTextResponse>>> {
                return api.getMenuTips(MarketingMessageRequest(
                        marketingMessageParam.processToken,
                        marketingMessageParam.paymentProductCode,
                        marketingMessageParam.paymentScene), marketingMessageParam.countryCode)
            }
        }.asLiveData()
    }

    /**
     * Builds the same MarketingMessageRequest as queryMarketingText, so any change to how that
     * body is built should be made in both places.
     */
    override fun queryPayTypeMarketing(marketingMessageParam: MarketingMessageParam): LiveData<Resource<SuccessResponse<PayTypeMarketingResponse>>> {
        return object : NoCacheBoundResource<SuccessResponse<PayTypeMarketingResponse>>() {
            override fun createCall(): LiveData<ApiResponse<SuccessResponse<PayTypeMarketingResponse>>> {
                return api.getPayTypeMarketing(MarketingMessageRequest(
                        marketingMessageParam.processToken,
                        marketingMessageParam.paymentProductCode,
                        marketingMessageParam.paymentScene), marketingMessageParam.countryCode)
            }
        }.asLiveData()
    }

    override fun queryCoinBanner(coinBannerParam: CoinBannerParam): LiveData<Resource<SuccessResponse<CoinBannerResponse>>> {
        return object : NoCacheBoundResource<SuccessResponse<CoinBannerResponse>>() {
            override fun createCall(): LiveData<ApiResponse<SuccessResponse<CoinBannerResponse>>> {
                // countryCode is sent twice: once inside the request body and once as the separate
                // country code argument.
                return api.coinBanner(CoinBannerRequest(
                        coinBannerParam.resourceSites, coinBannerParam.userToken, coinBannerParam.countryCode), coinBannerParam.countryCode)
            }
        }.asLiveData()
    }

    override fun queryMarketingInfo(marketingInfoParam: MarketingInfoParam): LiveData<Resource<SuccessResponse<MarketingInfo>>> {
        return object : NoCacheBoundResource<SuccessResponse<MarketingInfo>>() {
            override fun createCall(): LiveData<ApiResponse<SuccessResponse<MarketingInfo>>> {
                // Mixes sources: the process token, partner code, partner order, screen type and
                // country code come from bizExt, while the amount, currency and placement fields
                // come from the param itself. Twelve positional arguments must line up with
                // BuyPlaceRequest's constructor order.
                return api.getMarketingInfo(BuyPlaceRequest(
                        marketingInfoParam.bizExt.processToken,
                        marketingInfoParam.bizExt.partnerCode,
                        marketingInfoParam.orderAmount,
                        marketingInfoParam.factor,
                        marketingInfoParam.appPackage,
                        marketingInfoParam.buyPlaceId,
                        marketingInfoParam.currencyCode,
                        marketingInfoParam.bizExt.partnerOrder,
                        marketingInfoParam.bizExt.screenType,
                        marketingInfoParam.extraInfo,
                        marketingInfoParam.platform,
                        marketingInfoParam.currencySystem
                        ), marketingInfoParam.bizExt.countryCode)
            }
        }.asLiveData()
    }


    override fun queryMarketingPayResult(param: MarketingRequestParam): LiveData<Resource<SuccessResponse<MarketingPayResult>>> {
        return object : NoCacheBoundResource<SuccessResponse<MarketingPayResult>>() {
            override fun createCall(): LiveData<ApiResponse<SuccessResponse<MarketingPayResult>>> {
                // Each nullable field falls back to an empty string, so neither the request nor
                // the country code is ever null. For example, a param with payReqId null and
                // countryCode null sends payReqId "" and country code "".
                return api.getPayResultMarketing(MarketingRequestRight(param.resourceSites?:"", param.prePayToken?:"", param.payReqId?:""),param.countryCode?:"")
            }
        }.asLiveData()
    }

    override fun queryCashierMarketing(cashierMarketingParam: CashierMarketingParam): LiveData<Resource<SuccessResponse<CashierMarketingResponse>>> {
        return object : NoCacheBoundResource<SuccessResponse<CashierMarketingResponse>>() {
            override fun createCall(): LiveData<ApiResponse<SuccessResponse<CashierMarketingResponse>>> {
                // Body construction is delegated to CashierMarketingRequest.fromParam; only the
                // country code is handled here, defaulting to an empty string when it is null.
                return api.cashierMarketing(CashierMarketingRequest.fromParam(cashierMarketingParam), cashierMarketingParam.countryCode?:"")
            }
        }.asLiveData()
    }

    /**
     * The response payload is a plain String rather than a model type. Unlike
     * queryMarketingBitList, this method sends the asset token and calls the grant endpoint.
     */
    override fun queryMarketingBit(resultParam: MarketingBitParam): LiveData<Resource<SuccessResponse<String>>> {
        return object : NoCacheBoundResource<SuccessResponse<String>>() {
            override fun createCall(): LiveData<ApiResponse<SuccessResponse<String>>> {
                return api.grantMarketingAsset(MarketingBitRequest(resultParam.processToken, resultParam.partnerOrder, resultParam.assetToken ), resultParam.bizExt.countryCode)
            }
        }.asLiveData()
    }

    /**
     * Takes the same param type as queryMarketingBit but calls the asset list endpoint and returns
     * a list of MarketingBitResponse; only the process token and partner order reach the request.
     */
    override fun queryMarketingBitList(resultParam: MarketingBitParam): LiveData<Resource<SuccessResponse<List<MarketingBitResponse>>>> {
        return object : NoCacheBoundResource<SuccessResponse<List<MarketingBitResponse>>>() {
            override fun createCall(): LiveData<ApiResponse<SuccessResponse<List<MarketingBitResponse>>>> {
                // asset token is left at its default value
                return api.getMarketingAssets(MarketingBitRequest(resultParam.processToken, resultParam.partnerOrder), resultParam.bizExt.countryCode)
            }
        }.asLiveData()
    }
}
