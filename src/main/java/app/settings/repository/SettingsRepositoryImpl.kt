/*
 * Hands callers the remote source's results with the SuccessResponse layer taken off the type.
 * Each method puts the matching SettingsRemoteSource call into an anonymous CommonBoundResource,
 * whose createSource returns LiveData<Resource<SuccessResponse<T>>>, and returns getLiveData()
 * typed as LiveData<Resource<T>>. The remote source given to the constructor is the only state the
 * methods share.
 */
package app.settings.repository

import androidx.lifecycle.LiveData
import com.oplus.pay.basic.Resource
import com.oplus.pay.net.repository.CommonBoundResource
import com.oplus.webcontainer.net.response.SuccessResponse
import com.oplus.pay.settings.net.model.UnBindPayInfoResponse
import com.oplus.pay.settings.net.model.UserBindPayInfo

/**
 * @desc 设置模块实现类
 */
class SettingsRepositoryImpl : SettingsRepository {
    private val remote: SettingsRemoteSource

    constructor(remote: SettingsRemoteSource) {
        this.remote = remote
    }

    /**
     * Not declared in SettingsRepository, so a caller must hold a SettingsRepositoryImpl to reach
     * it; all three arguments pass to the remote source unchanged.
     */
    fun queryUserBindPayInfo(token: String?, country: String, payType: String?): LiveData<Resource<UserBindPayInfo>>{
        return object : CommonBoundResource<UserBindPayInfo>(){
            override fun createSource(): LiveData<Resource<SuccessResponse<UserBindPayInfo>>> {
                return remote.queryUserBindPayInfo(token, country, payType)
            }
        }.getLiveData()
    }

    /**
     * Also outside the interface; the arguments go to the remote call in the same order they
     * arrive.
     */
    fun unbindPayInfo(token: String,payType: String, unbindId: String, country: String):  LiveData<Resource<UnBindPayInfoResponse>>{
        return object : CommonBoundResource<UnBindPayInfoResponse>(){
            override fun createSource(): LiveData<Resource<SuccessResponse<UnBindPayInfoResponse>>> {
                return remote.unbindPayInfo(token, payType, unbindId, country)
            }
        }.getLiveData()
    }

    override fun queryProcessStatus(
        processToken: String,
        defaultPayType: String,
        status: String,
        country: String
    ): LiveData<Resource<Any>> =
        object : CommonBoundResource<Any>() {
            override fun createSource(): LiveData<Resource<SuccessResponse<Any>>> =
                remote.queryProcessStatus(
                    processToken,
                    defaultPayType,
                    status,
                    country
                )
        }.getLiveData()
}
