/*
 * Lets other modules use bank-card operations without depending on the implementation. Each query
 * looks up IBankManagerProvider through ARouter, calls it and returns its LiveData. If no provider
 * is found, the query returns EmptyLiveData.create(null) instead. The receiver methods are a pair:
 * callers unregister the same receiver they registered.
 */
package bank.provider

import android.content.BroadcastReceiver
import android.content.Context
import android.content.IntentFilter
import androidx.lifecycle.LiveData
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.alibaba.android.arouter.launcher.ARouter
import app.livedata.EmptyLiveData
import app.request.AuthCodeRequest
import app.request.BindRequest
import app.request.CardPayRequest
import app.request.CountryTokenRequest
import com.oplus.pay.bank.model.request.SendPayValidateSmsParam
import com.oplus.pay.bank.model.response.BankCardBinInfo
import com.oplus.pay.bank.model.response.UserBindCardInfo
import com.oplus.pay.bank.model.response.UserInfoResponse
import com.oplus.pay.bank.provider.IBankManagerProvider
import com.oplus.pay.basic.Resource

/**
 * 该类是银行卡模块的入口，负责操作银行卡模块
 */
object BankManagerAccess {
    /**
     * The provider is looked up again on every call and never cached. Any exception from the
     * lookup becomes null, and each caller then returns its empty fallback.
     */
    private fun getProvider(): IBankManagerProvider? {
        val provider = try {
            // BankManagerProviderImpl declares this same path in its @Route annotation.
            ARouter.getInstance().build("/Bank/provider").navigation()
        } catch (e: Exception) {
            null
        }
        return provider as IBankManagerProvider?
    }

    fun getUserInfo(authCodeRequest: AuthCodeRequest):LiveData<Resource<UserInfoResponse>>{
        val provider = getProvider()
        return provider?.queryUserInfo(authCodeRequest)?: EmptyLiveData.create(null)
    }
    /**
     * 获取用户绑定卡列表
     */
    fun getUserBindCard(reqs: CountryTokenRequest): LiveData<Resource<UserBindCardInfo>> {
        val provider = getProvider()
        return provider?.queryUserBindCardInfo(reqs)?: EmptyLiveData.create(null)
    }

    /**
     * 获取银行卡的BIN信息
     */
    fun getBankCardBin(params: CardPayRequest): LiveData<Resource<BankCardBinInfo>> {
        val provider = getProvider()
        return provider?.queryBankCardBinInfo(params)?: EmptyLiveData.create(null)
    }

    /**
     * 提交支付验证码
     */
    fun sendPayValidateSms(param: SendPayValidateSmsParam): LiveData<Resource<Any>> {
        val provider = getProvider()
        return provider?.sendPayValidateSms(param)?: EmptyLiveData.create(null)
    }
    /**
     * 确认卡信息
     */
    fun queryBankCardList(bindRequest: BindRequest): LiveData<Resource<Any>> {
        val provider = getProvider()
        return provider?.confirmBankCard(bindRequest)?: EmptyLiveData.create(null)
    }

    /**
     * 注册账户解绑银行卡的广播
     */
    fun registerUnbindReceiver(context: Context, receiver: BroadcastReceiver) {
        // LocalBroadcastManager delivers only intents sent inside this process, so the unbind
        // action must also be sent through LocalBroadcastManager. An ordinary sendBroadcast would
        // not reach this receiver.
        LocalBroadcastManager.getInstance(context).registerReceiver(receiver, IntentFilter().apply {
            addAction("com.oplus.pay.action.unbindBank")
        })
    }

    /**
     * 反注册账户解绑银行卡的广播,在{@link #registerUnbindReceiver(Context, BroadcastReceiver)}中注册
     */
    fun unregisterUnbindReceiver(context: Context, receiver: BroadcastReceiver) {
        // This removes the receiver from every filter it was registered with, not only from the
        // unbind action.
        LocalBroadcastManager.getInstance(context).unregisterReceiver(receiver)
    }
}
