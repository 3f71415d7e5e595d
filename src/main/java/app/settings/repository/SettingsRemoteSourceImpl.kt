/*
 * Wraps each settings request to the payment info API in an anonymous NoCacheBoundResource and
 * returns that wrapper's asLiveData(). The API proxy is created once per instance in init and is
 * shared by all three methods. Each method only builds a request object and passes it, with the
 * country, to the proxy inside createCall.
 */
package app.settings.repository

import androidx.lifecycle.LiveData
import com.oplus.pay.basic.Resource
import com.oplus.pay.net.repository.NoCacheBoundResource
import com.oplus.pay.net.response.ApiResponse
import com.oplus.webcontainer.net.response.SuccessResponse
import com.oplus.pay.settings.net.model.UnBindPayInfoRequest
import com.oplus.pay.settings.net.model.UnBindPayInfoResponse
import com.oplus.pay.settings.net.model.UpdateDefaultPayTypeRequest
import com.oplus.pay.settings.net.model.UserBindPayInfo
import com.oplus.pay.settings.net.model.UserBindPayInfoRequest
import app.paymentapi.PaymentInfoApi as ManagerApi
import net2.NetClientFactory

class SettingsRemoteSourceImpl : SettingsRemoteSource {
    /**
     * Retrofit proxy for the payment info API, assigned once in init and read by every createCall
     * below.
     */
    private val managerApi: ManagerApi
    init {
        // Retrofit's create builds the implementation of the PaymentInfoApi interface from the
        // instance that NetClientFactory returns.
        managerApi =
            NetClientFactory.getRetrofit().create(ManagerApi::class.java)
    }

    override fun queryUserBindPayInfo(token: String?, country: String, payType: String?): LiveData<Resource<SuccessResponse<UserBindPayInfo>>> {
        return object :
            NoCacheBoundResource<SuccessResponse<UserBindPayInfo>>() {
            override fun createCall(): LiveData<ApiResponse<SuccessResponse<UserBindPayInfo>>> {
                // Country is sent twice, inside UserBindPayInfoRequest and again as the separate
                // second argument; a null token or payType goes into the request unchanged.
                return managerApi.queryUserPayInfoList(UserBindPayInfoRequest(token,country,payType),country)
            }
        }.asLiveData()
    }

    override fun unbindPayInfo(token: String,payType: String, unbindId: String, country: String): LiveData<Resource<SuccessResponse<UnBindPayInfoResponse>>> {
        return object : NoCacheBoundResource<SuccessResponse<UnBindPayInfoResponse>>() {
            override fun createCall(): LiveData<ApiResponse<SuccessResponse<UnBindPayInfoResponse>>> {
                // Unlike the query above, country is not part of UnBindPayInfoRequest and is
                // passed only as the second argument.
                return managerApi.unbindPayInfo(UnBindPayInfoRequest(token, payType, unbindId), country)
            }
        }.asLiveData()
    }


    override fun queryProcessStatus(
        processToken: String,
        defaultPayType: String,
        status: String,
        country: String
    ): LiveData<Resource<SuccessResponse<Any>>> {
        return object :
            NoCacheBoundResource<SuccessResponse<Any>>() {
            override fun createCall(): LiveData<ApiResponse<SuccessResponse<Any>>> {
                // Sends processToken, defaultPayType and status as an UpdateDefaultPayTypeRequest
                // to updateDefaultPayType, with country as a separate argument; all three fields
                // are Strings, so the constructor order must be kept by hand, because a swapped
                // order would still compile.
                return managerApi.updateDefaultPayType(
                    UpdateDefaultPayTypeRequest(
                        processToken,
                        defaultPayType,
                        status
                    ), country
                )
            }
        }.asLiveData()
    }
}
