/*
 * Declares the contract for asset, CoCoins, real-name and voucher requests, each taking a request
 * parameter object (or none) and handing back the server reply. Eight methods return an observable
 * LiveData of Resource-wrapped SuccessResponse values, so callers observe them from a lifecycle
 * owner; fetchAssetsSuspend is the one coroutine form and returns the SuccessResponse directly.
 */
package assets.repository

import androidx.lifecycle.LiveData
import cocoins.CoCoinsBalanceParam
import cocoins.CoCoinsConfigParam
import com.oplus.pay.subscription.model.request.RealNameRequest
import assets.param.StringRequest
import com.oplus.pay.assets.model.request.AssetRequest
import com.oplus.pay.basic.Resource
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

interface AssetsRepository {

    fun fetchAssets(
        assetsParam: AssetsParam
    ): LiveData<Resource<SuccessResponse<Assets>>>

    /**
     * Takes no parameter, so any region choice is fixed by the implementation.
     */
    fun fetchCnConfig(): LiveData<Resource<SuccessResponse<String>>>

    /**
     * Unlike fetchAssets, the caller builds the AssetRequest itself and supplies the header
     * string, and the result carries no Resource wrapper.
     */
    suspend fun fetchAssetsSuspend(assetRequest: AssetRequest, header: String): SuccessResponse<Assets>

    fun fetchCoCoinsConfig(
        assetsParam: CoCoinsConfigParam
    ): LiveData<Resource<SuccessResponse<CoCoinsConfig>>>

    fun fetchRealNameStatus(
        request: RealNameRequest
    ): LiveData<Resource<SuccessResponse<RealNameStatus>>>

    fun completeRealName(
        request: StringRequest
    ): LiveData<Resource<SuccessResponse<String>>>

    fun fetchV2Assets(
        assetsParam: PreAssetsParam
    ): LiveData<Resource<SuccessResponse<V2Assets>>>

    fun fetchCoCoinsBalance(
        param: CoCoinsBalanceParam
    ): LiveData<Resource<SuccessResponse<CoCoinsBalance>>>

    fun fetchReceivedVoucher(
        param: RecivedVoucherParam
    ): LiveData<Resource<SuccessResponse<RecivedVoucher>>>

}
