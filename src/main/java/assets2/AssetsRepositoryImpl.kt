/*
 * Implements AssetsRepository by routing two kinds of calls. Network lookups go to one shared data
 * source, each wrapped in a new CommonBoundResource whose createSource yields
 * LiveData<Resource<SuccessResponse<T>>> and whose getLiveData gives callers
 * LiveData<Resource<T>>. Account calls are forwarded to AcAccountSdkManager. isLoggedIn does its
 * own threading, and fetchAssets suspends after building an AssetRequest from the parameter
 * object.
 */
package assets2

import android.annotation.SuppressLint
import android.content.Context
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import cocoins.CoCoinsBalanceParam
import cocoins.CoCoinsConfigParam
import com.oplus.pay.subscription.model.request.RealNameRequest
import assets.param.StringRequest
import account.AccountUserInfo
import app.concurrency.AppExecutors
import assets.repository.AssetsRepository as AssetsDataSource
import assets.repository.AssetsRepositoryImpl as AssetsDataSourceImpl
import com.oplus.pay.assets.manager.AcAccountSdkManager
import com.oplus.pay.assets.model.request.AssetRequest
import com.oplus.pay.basic.AppContext
import com.oplus.pay.basic.Resource
import com.oplus.pay.net.repository.CommonBoundResource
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

class AssetsRepositoryImpl : AssetsRepository {

    /**
     * Created with the repository and kept for its lifetime, so every network method below
     * delegates to this same instance.
     */
    private val dataSource: AssetsDataSource = AssetsDataSourceImpl()

    /**
     * Each call builds a new anonymous CommonBoundResource, and nothing is cached in this class,
     * so two calls return two separate LiveData objects.
     */
    override fun getAssets(param: AssetsParam): LiveData<Resource<Assets>> =
        object : CommonBoundResource<Assets>() {
            override fun createSource(): LiveData<Resource<SuccessResponse<Assets>>> {
                return dataSource.fetchAssets(param)
            }
        }.getLiveData()

    /**
     * Passes through the LiveData from AcAccountSdkManager.refreshToken unchanged, with no mapping
     * done here.
     */
    override fun getAccountName(context: Context): LiveData<Resource<String>> =
        AcAccountSdkManager.refreshToken(context)

    /**
     * Flattens AssetsParam into AssetRequest by position, so the argument order must match
     * AssetRequest's constructor; if neighbouring fields share a type, a swap still compiles.
     * processToken, partnerCode, partnerOrder and countryCode come from bizExt, and countryCode
     * goes both inside the request and as the second argument.
     */
    override suspend fun fetchAssets(param: AssetsParam): SuccessResponse<Assets> {
        return dataSource.fetchAssetsSuspend(
            AssetRequest(
                param.bizExt.processToken,
                param.bizExt.partnerCode,
                param.orderAmount,
                param.appPackage,
                param.appSubPackage,
                param.factor,
                param.partnerAppKey,
                param.useCredit,
                param.productName,
                param.bizExt.partnerOrder,
                param.combineOrder,
                param.bizExt.countryCode,
                param.currency
            ), param.bizExt.countryCode
        )
    }

    /**
     * Same wrapping as getAssets, with fetchCnConfig supplying the string.
     */
    override fun getPromptText(): LiveData<Resource<String>> =
        object : CommonBoundResource<String>() {
            override fun createSource(): LiveData<Resource<SuccessResponse<String>>> {
                return dataSource.fetchCnConfig()
            }
        }.getLiveData()

    override fun getCoCoinsConfig(param: CoCoinsConfigParam): LiveData<Resource<CoCoinsConfig>> =
        object : CommonBoundResource<CoCoinsConfig>() {
            override fun createSource(): LiveData<Resource<SuccessResponse<CoCoinsConfig>>> {
                return dataSource.fetchCoCoinsConfig(param)
            }
        }.getLiveData()

    /**
     * Hands back the getTokenAsync LiveData as is, and the RestrictedApi lint warning is
     * suppressed for this call.
     */
    @SuppressLint("RestrictedApi")
    override fun getAccountKey(context: Context): LiveData<String> =
        AcAccountSdkManager.getTokenAsync(context)

    /**
     * Not declared in the interface, so only holders of the concrete class can call it; the
     * StringRequest is sent through completeRealName.
     */
    fun queryString(request: StringRequest): LiveData<Resource<String>> =
        object : CommonBoundResource<String>() {
            override fun createSource(): LiveData<Resource<SuccessResponse<String>>> {
                return dataSource.completeRealName(request)
            }
        }.getLiveData()

    /**
     * Also outside the interface; it applies the same bound-resource wrapping to
     * fetchRealNameStatus.
     */
    fun getRealNameStatus(request: RealNameRequest): LiveData<Resource<RealNameStatus>> =
        object : CommonBoundResource<RealNameStatus>() {
            override fun createSource(): LiveData<Resource<SuccessResponse<RealNameStatus>>> {
                return dataSource.fetchRealNameStatus(request)
            }
        }.getLiveData()

    @SuppressLint("SuspiciousIndentation")
    override fun isLoggedIn(): LiveData<Boolean> {
        // Returned empty, so observers see nothing until the background task posts a value.
        val data = MutableLiveData<Boolean>()
        AppExecutors.instance.diskExecutor.execute {
            // Uses the application context, not a caller's. Because && short-circuits,
            // isSystemLoginDefault is only asked when a token exists, so with no token, false is
            // posted without the second check.
            val isLoggedIn = AcAccountSdkManager.isTokenExist(AppContext.getAppContext())
                    && AcAccountSdkManager.isSystemLoginDefault()
            // postValue is required because this runs off the main thread; LiveData then delivers
            // the value to observers on the main thread.
            data.postValue(isLoggedIn)
        }
        return data
    }

    override fun getAssetsV2(param: PreAssetsParam): LiveData<Resource<V2Assets>> =
        object : CommonBoundResource<V2Assets>() {
            override fun createSource(): LiveData<Resource<SuccessResponse<V2Assets>>> {
                return dataSource.fetchV2Assets(param)
            }
        }.getLiveData()

    /**
     * Returns the LiveData from AcAccountSdkManager.getAccountInfo unchanged.
     */
    override fun getUserInfo(context: Context): LiveData<Resource<AccountUserInfo>> =
        AcAccountSdkManager.getAccountInfo(context)

    override fun getCoCoinsBalance(param: CoCoinsBalanceParam): LiveData<Resource<CoCoinsBalance>> =
        object : CommonBoundResource<CoCoinsBalance>() {
            override fun createSource(): LiveData<Resource<SuccessResponse<CoCoinsBalance>>> {
                return dataSource.fetchCoCoinsBalance(param)
            }
        }.getLiveData()

    /**
     * Runs getToken on the caller's thread and returns only once it yields a value, unlike
     * getAccountKey's getTokenAsync.
     */
    override fun getAccountId(context: Context): String =
        AcAccountSdkManager.getToken(context)

    /**
     * Each call invokes AcAccountSdkManager.login and passes its LiveData through as the status.
     */
    override fun getAccountStatus(context: Context): LiveData<Resource<String>> =
        AcAccountSdkManager.login(context)

    /**
     * Same bound-resource wrapping, fed by fetchReceivedVoucher.
     */
    override fun getReceivedVoucher(param: RecivedVoucherParam): LiveData<Resource<RecivedVoucher>> =
        object : CommonBoundResource<RecivedVoucher>() {
            override fun createSource(): LiveData<Resource<SuccessResponse<RecivedVoucher>>> {
                return dataSource.fetchReceivedVoucher(param)
            }
        }.getLiveData()
}
