package com.oplus.pay.subscription.provider

import android.app.Activity
import android.content.Context
import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.LiveData
import com.alibaba.android.arouter.facade.template.IProvider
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
import account.AccountUserInfo
import cocoins.CoCoinsBalanceParam
import cocoins.CoCoinsConfigParam
import kotlin.Pair
import kotlinx.coroutines.flow.Flow

/**
 * 资产服务
 * 1. 资产查询：用于查询当前资产信息
 * 2. 客户端实名验证的能力
 * 3. 代金券
 */
interface IAssetsProvider : IProvider {
    /**
     * 客户端验证 - 外部调用
     */
    fun startClientVerify(activity: Activity, processToken: String, token: String, appId: String?, nextActionFunc: (String, String?, String?) -> Unit)
    /**
     * The callback has the same (code, msg, ticket) shape as startClientVerify. Because countryCode
     * and isCrossBorder come after it, the callback cannot be passed as a trailing lambda.
     */
    fun startSecureVerify(activity: Activity, processToken: String, token: String, verifyToken: String?, nextActionFunc: (String, String?, String?) -> Unit, countryCode: String, isCrossBorder: Boolean)
    /**
     * 获取某游戏的资产
     */
    fun getAssetsLiveData(): LiveData<Resource<String>>

    /**
     * Unlike fetchAssets, this is not suspending. Results arrive through the returned LiveData, so
     * the caller must observe it.
     */
    fun getPreAssets(param: PreAssetsParam) : LiveData<Resource<V2Assets>>
    /**
     * 判断资产SDK是否已支持实名验证
     */
    fun isSupported(region: String?): Boolean

    /**
     * 查询余额
     */
    fun getBalanceDetail(context: Context): LiveData<Resource<AccountUserInfo>>

    /**
     * 获取实名实况
     */
    fun getRealNameStatus(token: String, countryCode: String): LiveData<Resource<RealNameStatus>>

    /**
     * 查询所有对应游戏的资产
     */
    fun getAssets(param: AssetsParam): LiveData<Resource<Assets>>

    /**
     * 拉起实名认证
     *
     * @param scene
     * @param activity
     * @param verifyToken
     * @param callback
     */
    fun launchSubscribe(scene: String, activity: Activity, verifyToken: String?, callback: ResultCallback)
    /**
     * 拉起实名认证
     *
     * @param activity
     * @param token
     * @param bizk
     * @param bizs
     * @param businessId
     * @param appId
     * @param callback
     * @param mid
     */
    fun launchSubscribeFlow(
        activity: Activity,
        token: String,
        bizk: String,
        bizs: String,
        businessId: String,
        appId: String,
        callback: ResultCallback,
        mid: String?
    )
    /**
     * b is forwarded unchanged. launch is a lambda with no arguments, so any data it needs must be
     * captured by the caller.
     */
    fun createPaymentDialog(activity: Activity, b: Boolean, packageName: String, launch: () -> Unit): AlertDialog

    /**
     * 获取自己的国家以及币种
     */
    fun getCountryAndCurrency(): Pair<String, String>

    /**
     * 获取Session ID
     */
    fun getSessionId(context: Context): String

    /**
     * 获取用户ID
     */
    fun getUserId(context: Context): LiveData<Resource<String>>

    /**
     * 获取Account Token
     */
    fun getAccountToken(context: Context): LiveData<Resource<String>>

    /**
     * 获取支付码
     */
    fun getPayCode(context: Context): LiveData<String>

    ///////////////////VOUCHER2////////////
    fun getSubscribeEnabled(): LiveData<Boolean>
    fun getCoCoinsConfig(param: CoCoinsConfigParam): LiveData<Resource<CoCoinsConfig>>
    fun getCoCoinsBalance(param: CoCoinsBalanceParam): LiveData<Resource<CoCoinsBalance>>
    /**
     * The Recived spelling matches the param and response model names. Renaming one without the
     * others breaks the imports.
     */
    fun receiveVoucher(param: RecivedVoucherParam): LiveData<Resource<RecivedVoucher>>

    /**
     * 挂起函数，查询资产信息
     * @param param 资产请求参数
     * @return Resource<Assets> 的数据流
     */
    suspend fun fetchAssets(param: AssetsParam?): Flow<Resource<Assets>>
}
