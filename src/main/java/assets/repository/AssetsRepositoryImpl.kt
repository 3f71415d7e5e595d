/*
 * Implements AssetsRepository by forwarding each call to one AssetApi client. Each LiveData method
 * copies fields from its parameter object into the matching request model and wraps the API call
 * in an anonymous NoCacheBoundResource by overriding createCall. It then returns that object's
 * asLiveData(), while the suspend method calls the API directly. Most calls also pass a country
 * code from the parameter object as a second argument.
 */
package assets.repository

import androidx.lifecycle.LiveData
import assets.AssetApi as AssetsApi
import cocoins.CoCoinsBalanceParam
import cocoins.CoCoinsConfigParam
import com.oplus.pay.subscription.model.request.RealNameRequest
import assets.param.StringRequest
import com.oplus.pay.assets.model.request.AssetRequest
import com.oplus.pay.assets.model.request.CocoinsBalanceRequest
import com.oplus.pay.assets.model.request.CocoinsRechargeConfigRequest
import com.oplus.pay.assets.model.request.CompleteRealNameRequest
import com.oplus.pay.assets.model.request.PreAssetRequest
import com.oplus.pay.assets.model.request.QueryRealNameRequest
import com.oplus.pay.assets.model.request.RecivedVoucherRequest
import com.oplus.pay.basic.Resource
import com.oplus.pay.net.repository.NoCacheBoundResource
import com.oplus.pay.net.response.ApiResponse
import com.oplus.webcontainer.net.response.SuccessResponse
import com.oplus.pay.subscription.model.request.AssetsParam
import com.oplus.pay.subscription.model.request.PreAssetsParam
import com.oplus.pay.subscription.model.request.RecivedVoucherParam
import com.oplus.pay.subscription.model.response.Assets
import com.oplus.pay.subscription.model.response.CoCoinsBalance
import com.oplus.pay.subscription.model.response.CoCoinsConfig
import com.oplus.pay.subscription.model.response.RealNameStatus
import com.oplus.pay.subscription.model.response.RecivedVoucher
import com.oplus.pay.subscription.model.response.V2Assets
import net2.NetClientFactory

class AssetsRepositoryImpl : AssetsRepository {

    /**
     * Built once when the repository is constructed, from the Retrofit instance NetClientFactory
     * supplies, and shared by every method.
     */
    private val assetsApi: AssetsApi =
        NetClientFactory.getRetrofit().create(
            AssetsApi::class.java
        )

    override fun fetchAssets(assetsParam: AssetsParam): LiveData<Resource<SuccessResponse<Assets>>> {
        return object : NoCacheBoundResource<SuccessResponse<Assets>>() {
            /**
             * Arguments are positional, so their order must match AssetRequest's constructor, or
             * same-typed fields would silently swap. bizExt's countryCode goes both into the body
             * and as the second argument.
             */
            override fun createCall(): LiveData<ApiResponse<SuccessResponse<Assets>>> =
                assetsApi.observeAssets(
                    AssetRequest(
                        assetsParam.bizExt.processToken,
                        assetsParam.bizExt.partnerCode,
                        assetsParam.orderAmount,
                        assetsParam.appPackage,
                        assetsParam.appSubPackage,
                        assetsParam.factor,
                        assetsParam.partnerAppKey,
                        assetsParam.useCredit,
                        assetsParam.productName,
                        assetsParam.bizExt.partnerOrder,
                        assetsParam.combineOrder,
                        assetsParam.bizExt.countryCode,
                        assetsParam.currency
                    ),
                    assetsParam.bizExt.countryCode
                )
        }.asLiveData()
    }

    override fun fetchV2Assets(assetsParam: PreAssetsParam): LiveData<Resource<SuccessResponse<V2Assets>>> {
        return object : NoCacheBoundResource<SuccessResponse<V2Assets>>() {
            /**
             * PreAssetRequest gets the combine-order flag, bizExt's processToken and userToken in
             * that positional order. bizExt's countryCode goes only as the second argument, not in
             * the body.
             */
            override fun createCall(): LiveData<ApiResponse<SuccessResponse<V2Assets>>> =
                assetsApi.getVirtualAssets(
                    PreAssetRequest(
                        assetsParam.hasCombineOrder,
                        assetsParam.bizExt.processToken,
                        assetsParam.userToken
                    ),
                    assetsParam.bizExt.countryCode
                )
        }.asLiveData()
    }

    override fun fetchCnConfig(): LiveData<Resource<SuccessResponse<String>>> {
        return object : NoCacheBoundResource<SuccessResponse<String>>() {
            /**
             * Calls checkHealth with the fixed region "CN" whatever the caller wants, and exposes
             * its String payload.
             */
            override fun createCall(): LiveData<ApiResponse<SuccessResponse<String>>> =
                assetsApi.checkHealth("CN")
        }.asLiveData()
    }

    override fun fetchCoCoinsConfig(
        param: CoCoinsConfigParam
    ): LiveData<Resource<SuccessResponse<CoCoinsConfig>>> {
        return object : NoCacheBoundResource<SuccessResponse<CoCoinsConfig>>() {
            /**
             * countryCode is sent twice, inside the request and as the second argument, while
             * processToken goes only in the body.
             */
            override fun createCall(): LiveData<ApiResponse<SuccessResponse<CoCoinsConfig>>> =
                assetsApi.getCocoinsRechargeConfig(
                    CocoinsRechargeConfigRequest(
                        param.processToken,
                        param.countryCode
                    ),
                    param.countryCode
                )
        }.asLiveData()
    }

    override fun fetchRealNameStatus(request: RealNameRequest): LiveData<Resource<SuccessResponse<RealNameStatus>>> {
        return object : NoCacheBoundResource<SuccessResponse<RealNameStatus>>() {
            /**
             * Only the token reaches the body, and countryCode travels as the second argument.
             */
            override fun createCall(): LiveData<ApiResponse<SuccessResponse<RealNameStatus>>> =
                assetsApi.queryRealNameStatus(QueryRealNameRequest(request.token), request.countryCode)
        }.asLiveData()
    }

    override fun completeRealName(request: StringRequest): LiveData<Resource<SuccessResponse<String>>> {
        return object : NoCacheBoundResource<SuccessResponse<String>>() {
            /**
             * Carries the real name and ID card number from StringRequest into the body along with
             * processToken, and sends countryCode separately.
             */
            override fun createCall(): LiveData<ApiResponse<SuccessResponse<String>>> =
                assetsApi.postRealName(
                    CompleteRealNameRequest(request.realName, request.idCardNo, request.processToken),
                    request.countryCode
                )
        }.asLiveData()
    }

    /**
     * No Resource wrapping or error handling here, so any exception from the API call propagates
     * to the calling coroutine.
     */
    override suspend fun fetchAssetsSuspend(assetRequest: AssetRequest, header: String): SuccessResponse<Assets> {
        return assetsApi.fetchAssets(assetRequest, header)
    }

    /**
     * Expression body: the return type is inferred from asLiveData(), so it must stay compatible
     * with the interface's declared LiveData type.
     */
    override fun fetchCoCoinsBalance(param: CoCoinsBalanceParam) =
        object : NoCacheBoundResource<SuccessResponse<CoCoinsBalance>>() {
            override fun createCall(): LiveData<ApiResponse<SuccessResponse<CoCoinsBalance>>> {
                return assetsApi.getCocoinsBalance(
                    CocoinsBalanceRequest(
                        param.processToken,
                        param.countryCode
                    ),
                    param.countryCode
                )
            }
        }.asLiveData()

    override fun fetchReceivedVoucher(recivedVoucherParam: RecivedVoucherParam) =
        object : NoCacheBoundResource<SuccessResponse<RecivedVoucher>>() {
            // Unlike the other calls, grantVoucher gets a single argument, so no country code is
            // passed. The four fields are positional in RecivedVoucherRequest.
            override fun createCall(): LiveData<ApiResponse<SuccessResponse<RecivedVoucher>>> =
                assetsApi.grantVoucher(
                    RecivedVoucherRequest(
                        recivedVoucherParam.vipConfigId,
                        recivedVoucherParam.gameConfigId,
                        recivedVoucherParam.partnerCode,
                        recivedVoucherParam.processToken
                    )
                )

        }.asLiveData()

}
