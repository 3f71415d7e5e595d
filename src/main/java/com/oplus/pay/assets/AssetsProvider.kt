/*
 * Implements IAssetsProvider as an ARouter service that forwards each call to an AssetsRepository,
 * to RealNameUseCase, or to the AccountVerifyHelper and AccountSdkHelper objects. Only fetchAssets
 * adds logic of its own: it wraps one repository request in a cold Flow that runs on the IO
 * dispatcher and maps the response to a Resource success or error. The other methods return what
 * their delegate returns and pass arguments and callbacks through unchanged. init sets up the
 * account SDK when it is given a non-null context.
 */
package com.oplus.pay.assets

import android.app.Activity
import android.content.Context
import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.LiveData
import account.AccountUserInfo
import cocoins.CoCoinsBalanceParam
import cocoins.CoCoinsConfigParam
import assets2.AssetsRepository
import assets2.AssetsRepositoryImpl
import com.alibaba.android.arouter.facade.annotation.Route
import com.oplus.pay.assets.usecase.RealNameUseCase
import com.oplus.pay.assets.util.AccountSdkHelper
import com.oplus.pay.assets.util.AccountVerifyHelper
import com.oplus.pay.basic.Resource
import com.oplus.pay.subscription.ResultCallback
import com.oplus.pay.subscription.model.request.AssetsParam
import com.oplus.pay.subscription.model.request.PreAssetsParam
import com.oplus.pay.subscription.model.request.RecivedVoucherParam
import com.oplus.pay.subscription.model.response.Assets
import com.oplus.pay.subscription.model.response.CoCoinsBalance
import com.oplus.pay.subscription.model.response.CoCoinsConfig
import com.oplus.pay.subscription.model.response.RealNameStatus
import com.oplus.pay.subscription.model.response.RecivedVoucher
import com.oplus.pay.subscription.model.response.V2Assets
import com.oplus.pay.subscription.provider.IAssetsProvider
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn

/**
 * ARouter uses this path string to locate the provider, so lookups by any other path will not find
 * this class.
 */
@Route(path = "/Assets/provider")
class AssetsProvider : IAssetsProvider {

    /**
     * Created once per provider instance and shared by every repository-backed method below.
     */
    private val repository: AssetsRepository = AssetsRepositoryImpl()

    /**
     * The flow is cold, so nothing is requested until it is collected. assetsParam must be
     * non-null: a null fails with NullPointerException when the flow is collected, not when this
     * method returns.
     */
    override suspend fun fetchAssets(assetsParam: AssetsParam?): Flow<Resource<Assets>> =
        flow<Resource<Assets>> {
            // 请求资产并转换为 Resource
            val response = repository.fetchAssets(assetsParam!!)
            // A null success flag is treated the same as false and takes the error branch.
            if (response.success == true) {
                emit(Resource.success(response.data))
            } else {
                // A missing error code or message falls back to an empty string rather than null.
                emit(
                    Resource.errorWithCode(
                        response.error?.code ?: "",
                        response.error?.message ?: "",
                        null
                    )
                )
            }
        }.flowOn(Dispatchers.IO)

    override fun getAssetsLiveData(): LiveData<Resource<String>> {
        return repository.getPromptText()
    }

    override fun getPayCode(context: Context): LiveData<String> {
        return repository.getAccountKey(context)
    }

    override fun getAssets(assetsParam: AssetsParam): LiveData<Resource<Assets>> {
        return repository.getAssets(assetsParam)
    }

    override fun getBalanceDetail(context: Context): LiveData<Resource<AccountUserInfo>> {
        return repository.getUserInfo(context)
    }

    override fun getUserId(context: Context): LiveData<Resource<String>> {
        return repository.getAccountStatus(context)
    }

    override fun getAccountToken(context: Context): LiveData<Resource<String>> {
        return repository.getAccountName(context)
    }

    /**
     * Unlike the neighbouring account getters, this one is synchronous and returns a plain String
     * from the repository instead of LiveData.
     */
    override fun getSessionId(context: Context): String {
        return repository.getAccountId(context)
    }

    override fun getPreAssets(assetsParam: PreAssetsParam): LiveData<Resource<V2Assets>> {
        return repository.getAssetsV2(assetsParam)
    }

    override fun getCoCoinsConfig(param: CoCoinsConfigParam): LiveData<Resource<CoCoinsConfig>> {
        return repository.getCoCoinsConfig(param)
    }

    override fun receiveVoucher(recivedVoucherParam: RecivedVoucherParam): LiveData<Resource<RecivedVoucher>> {
        return repository.getReceivedVoucher(recivedVoucherParam)
    }

    override fun getCoCoinsBalance(param: CoCoinsBalanceParam): LiveData<Resource<CoCoinsBalance>> {
        return repository.getCoCoinsBalance(param)
    }


    override fun getSubscribeEnabled(): LiveData<Boolean> {
        return repository.isLoggedIn()
    }

    override fun launchSubscribe(
        scene: String, activity: Activity, verifyToken: String?,
        callback: ResultCallback
    ) {
        AccountVerifyHelper.goToChildVerify(scene, activity, verifyToken, callback)
    }

    /**
     * Bypasses the repository and delegates to RealNameUseCase, passing the token and country code
     * unchanged.
     */
    override fun getRealNameStatus(token: String, countryCode: String): LiveData<Resource<RealNameStatus>> =
        RealNameUseCase.queryRealNameStatus(token, countryCode)


    override fun startSecureVerify(
        activity: Activity,
        processToken: String,
        token: String,
        verifyToken: String?,
        nextActionFunc: (String, String?, String?) -> Unit,
        countryCode: String,
        isCrossBorder: Boolean
    ) {
        // All seven arguments are forwarded in the same order; nextActionFunc is not called here,
        // only passed on.
        AccountVerifyHelper.completeAndVerify(
            activity, processToken, token, verifyToken, nextActionFunc, countryCode,
            isCrossBorder
        )
    }

    override fun startClientVerify(
        activity: Activity,
        processToken: String,
        token: String,
        appId: String?,
        nextActionFunc: (String, String?, String?) -> Unit
    ) {
        // appId may be null and is passed through as given.
        AccountVerifyHelper.verify(activity, processToken, token, appId, nextActionFunc)
    }

    override fun isSupported(region: String?): Boolean {
        // The result is exactly what AccountVerifyHelper.checkVerifyFail returns for the region,
        // which may be null.
        return AccountVerifyHelper.checkVerifyFail(region)
    }

    override fun launchSubscribeFlow(
        activity: Activity,
        token: String,
        bizk: String,
        bizs: String,
        businessId: String,
        appId: String,
        callback: ResultCallback,
        mid: String?
    ) {
        // Arguments are forwarded in declaration order, with the nullable mid last.
        AccountVerifyHelper.startAccountVerify(
            activity,
            token,
            bizk,
            bizs,
            businessId,
            appId,
            callback,
            mid
        )
    }

    override fun getCountryAndCurrency(): Pair<String, String> {
        // The pair comes straight from AccountSdkHelper.getEnvBizIds and is neither inspected nor
        // reordered here.
        return AccountSdkHelper.getEnvBizIds()
    }

    override fun createPaymentDialog(
        activity: Activity,
        isCrossBorder: Boolean,
        countryCode: String,
        negative: () -> Unit
    ): AlertDialog {
        // The helper builds the dialog; negative is passed on and not called here.
        return AccountSdkHelper.createCrossBorderDialog(
            activity,
            isCrossBorder,
            countryCode,
            negative
        )
    }


    override fun init(context: Context?) {
        // A null context skips the account SDK setup without any error.
        context?.let {
            AccountSdkHelper.initAccountSdk(it)
        }
    }
}
