/*
 * Forwards subscription, asset, voucher, coin, real-name and verification requests to an
 * IAssetsProvider found through ARouter. Nearly every public method calls getProvider, passes its
 * arguments through unchanged and returns the provider's result. When the lookup yields null, it
 * returns a neutral value instead: an empty LiveData, an empty string or pair, false, null, or a
 * one-item flow. The object keeps no state of its own, and the calls have no required order;
 * initProvider only lets a caller trigger the lookup early. The VerifyCallback overload turns the
 * lambda-based verify flow into interface callbacks.
 */
package com.oplus.pay.subscription

import android.app.Activity
import android.content.Context

import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.LiveData

import com.oplus.pay.basic.PayLogUtil
import com.oplus.pay.basic.Resource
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

import account.AccountUserInfo
import cocoins.CoCoinsBalanceParam
import cocoins.CoCoinsConfigParam
import app.livedata.EmptyLiveData
import com.alibaba.android.arouter.launcher.ARouter

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow

/**
 * Stateless: each helper repeats the router lookup rather than caching the provider, so whatever
 * navigation returns at call time is what serves the call.
 */
object AssetsHelper {

    fun startPayProcess(
        activity: Activity,
        processToken: String,
        token: String,
        bizId: String?,
        nextActionFunc: (String?, String?, String?) -> Unit,
        countryCode: String,
        isBackFailed: Boolean = false,
    ) {
        // If no provider is found, the call does nothing, and nextActionFunc is never invoked, so
        // callers waiting on it get no answer.
        getProvider()?.startSecureVerify(
            activity,
            processToken,
            token,
            bizId,
            nextActionFunc,
            countryCode,
            isBackFailed
        )
    }

    fun startVerifyFlow(
        activity: Activity,
        processToken: String,
        token: String,
        bizId: String?,
        nextActionFunc: (String?, String?, String?) -> Unit,
    ) {
        getProvider()?.startClientVerify(activity, processToken, token, bizId, nextActionFunc)
    }

    /** The client check's answer (code, msg, ticket): a non-empty ticket means it passed. */
    interface VerifyCallback {
        fun onVerifySuccess(identityTicket: String?, extInfo: String?)
        fun onVerifyCancel(reason: String?)
        fun onVerifyError(code: String?, error: String?)
    }

    /**
     * Only the ticket decides the branch: for example ("0", "ok", "") goes to onVerifyError("0",
     * "ok"), while ("0", "ok", "T1") goes to onVerifySuccess("T1", "ok"). onVerifyCancel is never
     * called from here.
     */
    fun startVerifyFlow(activity: Activity, processToken: String, token: String, bizId: String?, callback: VerifyCallback) =
        startVerifyFlow(activity, processToken, token, bizId) { code, msg, ticket ->
            if (ticket.isNullOrEmpty()) callback.onVerifyError(code, msg) else callback.onVerifySuccess(ticket, msg)
        }

    @JvmStatic
    fun queryAssetsOverview(context: Context): LiveData<Resource<AccountUserInfo>> {
        // Without a provider the caller still gets a LiveData object, so observers can attach
        // safely, but no Resource is ever delivered through it.
        return getProvider()?.getBalanceDetail(context) ?: EmptyLiveData.empty(null)
    }

    @JvmStatic
    fun getAssetsValue(context: Context): String {
        // An empty string stands for "no provider", so callers cannot tell it apart from a
        // provider that returns an empty value.
        return getProvider()?.getSessionId(context) ?: ""
    }

    @JvmStatic
    fun getAssetsText(context: Context): LiveData<String> {
        return getProvider()?.getPayCode(context) ?: EmptyLiveData.empty(null)
    }

    @JvmStatic
    fun getAssetsSummary(context: Context): LiveData<Resource<String>> {
        return getProvider()?.getUserId(context) ?: EmptyLiveData.empty(null)
    }

    @JvmStatic
    fun getAssetsDetail(context: Context): LiveData<Resource<String>> {
        return getProvider()?.getAccountToken(context) ?: EmptyLiveData.empty(null)
    }

    @JvmStatic
    fun openScene(
        scene: String,
        activity: Activity,
        packageName: String?,
        callback: ResultCallback,
    ) {
        getProvider()?.launchSubscribe(scene, activity, packageName, callback)
    }

    @JvmStatic
    fun fetchAssets(assetsParam: AssetsParam): LiveData<Resource<Assets>> {
        return getProvider()?.getAssets(assetsParam) ?: EmptyLiveData.empty(null)
    }

    @JvmStatic
    fun fetchV2Assets(assetsParam: PreAssetsParam): LiveData<Resource<V2Assets>> {
        return getProvider()?.getPreAssets(assetsParam) ?: EmptyLiveData.empty(null)
    }

    @JvmStatic
    fun receiveVoucher(recivedVoucherParam: RecivedVoucherParam): LiveData<Resource<RecivedVoucher>> {
        return getProvider()?.receiveVoucher(recivedVoucherParam) ?: EmptyLiveData.empty(null)
    }

    @JvmStatic
    fun isSubscribed(): LiveData<Boolean> {
        return getProvider()?.getSubscribeEnabled() ?: EmptyLiveData.empty(null)
    }

    fun startAccountVerify(
        activity: Activity,
        token: String,
        bizk: String,
        bizs: String,
        businessId: String,
        appId: String,
        callback: ResultCallback,
        loadingAnim: String? = null,
    ): Boolean {
        PayLogUtil.logWarnWithTag("startAccountVerify", "bizk:$bizk+ bizs:$bizs  id:$appId")
        // The return inside run leaves startAccountVerify itself with true once
        // launchSubscribeFlow is called. The elvis branch is reached only when getProvider gives
        // null, which yields false. The Boolean therefore reports whether a provider existed, not
        // whether verification succeeded.
        return getProvider()?.run {
            launchSubscribeFlow(
                activity,
                token,
                bizk,
                bizs,
                businessId,
                appId,
                callback,
                loadingAnim,
            )
            return true
        } ?: false
    }

    @JvmStatic
    suspend fun loadAssets(assetsParam: AssetsParam?): Flow<Resource<Assets>> {
        // The fallback flow emits exactly one Resource.success carrying null data and then
        // completes. Collectors must handle a success with no Assets.
        return getProvider()?.fetchAssets(assetsParam) ?: flow {
            emit(Resource.success(null))
        }
    }

    // Resolves the provider through the router; null when it cannot be found.
    private fun getProvider(): IAssetsProvider? {
        return try {
            // A result that is not an IAssetsProvider makes the cast throw. The catch turns that,
            // along with any routing exception, into a logged error and a null return.
            ARouter.getInstance().build("/Assets/provider").navigation() as IAssetsProvider?
        } catch (e: Exception) {
            PayLogUtil.logErrorWithTag("AssetsHelper", e.toString())
            null
        }
    }

    fun checkAssetsAvailable(key: String?): Boolean {
        // A null key is passed to the provider unchanged; false is returned only when the lookup
        // fails.
        return getProvider()?.isSupported(key) ?: false
    }

    /** The account SDK client id and key (the OAuth request client). */
    fun getAppIdAndKey(): Pair<String, String> = com.oplus.pay.assets.manager.AcAccountSdkManager.getAppIdAndKey()

    fun getSubscriptionPair(): Pair<String, String> {
        // With no provider, both the country and the currency come back as empty strings.
        return getProvider()?.getCountryAndCurrency() ?: Pair("", "")
    }

    fun getCoCoinsBalance(param: CoCoinsBalanceParam): LiveData<Resource<CoCoinsBalance>> {
        return getProvider()?.getCoCoinsBalance(param) ?: EmptyLiveData.empty(null)
    }

    fun getCoCoinsConfig(param: CoCoinsConfigParam): LiveData<Resource<CoCoinsConfig>> {
        return getProvider()?.getCoCoinsConfig(param) ?: EmptyLiveData.empty(null)
    }

    /**
     * Looks up the provider once so that it gets created.
     */
    fun initProvider() {
        // The result is discarded; only the lookup's side effect of creating the provider matters
        // here.
        getProvider()
    }

    fun getAssetsMessage(): LiveData<Resource<String>> {
        return getProvider()?.getAssetsLiveData() ?: EmptyLiveData.empty(null)
    }

    fun getRealNameStatus(
        token: String,
        countryCode: String,
    ): LiveData<Resource<RealNameStatus>> {
        return getProvider()?.getRealNameStatus(token, countryCode) ?: EmptyLiveData.empty(null)
    }

    fun showAccountDialog(
        activity: Activity,
        isOpened: Boolean,
        countryCode: String,
        negative: () -> Unit,
    ): AlertDialog? {
        // Returns null when no provider is found, so no dialog is created and negative is never
        // invoked.
        return getProvider()?.createPaymentDialog(activity, isOpened, countryCode, negative)
    }
}
