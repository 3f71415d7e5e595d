/*
 * Defines the data contract for assets screens. It covers network lookups for assets, prompt text,
 * CoCoins settings and balance, and received vouchers, along with account token, login and
 * user-info queries. Most methods return LiveData wrapped in Resource. fetchAssets suspends
 * instead, and getAccountId returns a plain String.
 */
package assets2

import android.content.Context
import androidx.lifecycle.LiveData
import cocoins.CoCoinsBalanceParam
import cocoins.CoCoinsConfigParam
import account.AccountUserInfo
import com.oplus.pay.basic.Resource
import com.oplus.webcontainer.net.response.SuccessResponse
import com.oplus.pay.subscription.model.request.AssetsParam
import com.oplus.pay.subscription.model.request.PreAssetsParam
import com.oplus.pay.subscription.model.request.RecivedVoucherParam
import com.oplus.pay.subscription.model.response.Assets
import com.oplus.pay.subscription.model.response.CoCoinsBalance
import com.oplus.pay.subscription.model.response.CoCoinsConfig
import com.oplus.pay.subscription.model.response.RecivedVoucher
import com.oplus.pay.subscription.model.response.V2Assets

interface AssetsRepository {

    fun getAssets(param: AssetsParam): LiveData<Resource<Assets>>

    fun getAccountName(context: Context): LiveData<Resource<String>>

    /**
     * This is the coroutine counterpart of getAssets: callers await a bare SuccessResponse instead
     * of observing a Resource-wrapped value.
     */
    suspend fun fetchAssets(param: AssetsParam): SuccessResponse<Assets>

    fun getPromptText(): LiveData<Resource<String>>

    fun getCoCoinsConfig(param: CoCoinsConfigParam): LiveData<Resource<CoCoinsConfig>>

    /**
     * Unlike the account lookups around it, this result is a bare String with no Resource status.
     */
    fun getAccountKey(context: Context): LiveData<String>

    fun isLoggedIn(): LiveData<Boolean>

    fun getAssetsV2(param: PreAssetsParam): LiveData<Resource<V2Assets>>

    fun getUserInfo(context: Context): LiveData<Resource<AccountUserInfo>>

    fun getCoCoinsBalance(param: CoCoinsBalanceParam): LiveData<Resource<CoCoinsBalance>>

    /**
     * Synchronous, unlike the other account lookups.
     */
    fun getAccountId(context: Context): String

    fun getAccountStatus(context: Context): LiveData<Resource<String>>

    fun getReceivedVoucher(param: RecivedVoucherParam): LiveData<Resource<RecivedVoucher>>
}
