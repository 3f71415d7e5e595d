/*
 * Wraps bind-info operations for one screen. queryBindInfo and unbindPayInfo each build a
 * repository over a remote source and return its LiveData. The other methods pass straight through
 * to BindInfoHelper. Apart from bindInfo the ViewModel holds no state, so results reach observers
 * only through the LiveData each call returns.
 */
package pay.bind

import android.app.Activity

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import app.bindinfo.BindInfoHelper

import app.settings.repository.SettingsRemoteSourceImpl
import app.settings.repository.SettingsRepositoryImpl

import com.oplus.pay.basic.Resource
import com.oplus.pay.settings.net.model.BindInfo
import com.oplus.pay.settings.net.model.UnBindPayInfoResponse
import com.oplus.pay.settings.net.model.UserBindPayInfo

/**
 * 绑定支付信息的ViewModel
 */
class BindInfoViewModel : ViewModel() {
    /**
     * Starts as null. No method in this class writes to it; because it is a public
     * MutableLiveData, it is set from outside.
     */
    val bindInfo: MutableLiveData<UserBindPayInfo?> = MutableLiveData(null)
    fun queryBindInfo(
        channelId: String?,
        country: String,
        productType: String?
    ): LiveData<Resource<UserBindPayInfo>> {
        // A new repository and remote source are built on every call, so nothing is cached between
        // queries. The caller must observe the LiveData returned here, since bindInfo is not
        // updated by this method.
        val result = SettingsRepositoryImpl(
            SettingsRemoteSourceImpl()
        )
        return result.queryUserBindPayInfo(channelId, country, productType)
    }

    fun unbindPayInfo(
        token: String,
        payType: String,
        unbindId: String,
        country: String
    ): LiveData<Resource<UnBindPayInfoResponse>> {
        // Like queryBindInfo, this builds a fresh repository for each unbind and returns the
        // repository's LiveData unchanged.
        val result = SettingsRepositoryImpl(
            SettingsRemoteSourceImpl()
        )
        return result.unbindPayInfo(token, payType, unbindId, country)
    }

    fun getBindInfoList(paymentScope: String?, res: UserBindPayInfo?): MutableList<BindInfo>? {
        // A null from the helper stays null. Otherwise toMutableList copies the result into a new
        // list, so the caller can edit it without touching the helper's list.
        return BindInfoHelper.getBindInfos(paymentScope, res)?.toMutableList()
    }

    fun getBindAccount(payType: String?, res: BindInfo?): String? {
        return BindInfoHelper.getBindAccount(payType, res)
    }

    fun getEmptyStateHint(paymentScope: String?): Pair<String, Int?> {
        return BindInfoHelper.getEmptyStateHint(paymentScope)
    }

    fun getBindHints(paymentScope: String?): Pair<String, String> {
        return BindInfoHelper.getBindHints(paymentScope)
    }

    fun getUnbindTexts(account: String?): Triple<String, String, String> {
        return BindInfoHelper.getUnbindTexts(account)
    }

    fun launchBind(activity: Activity) {
        BindInfoHelper.startUnbindBank(activity)
    }
}
