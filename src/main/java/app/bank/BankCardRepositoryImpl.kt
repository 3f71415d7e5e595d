/*
 * Implements the bank card repository over a Retrofit service built once per instance. Each method
 * turns its app-level parameter into a request model and pairs it with a country code taken from
 * that parameter. It then wraps the resulting service call in an anonymous NoCacheBoundResource
 * whose createCall supplies that call. The LiveData handed back comes from asLiveData, so the
 * caller observes Resource updates for the request.
 */
package app.bank

import androidx.lifecycle.LiveData
import app.bankcard.BankManagerApi
import app.request.AuthCodeRequest
import app.request.BindRequest
import app.request.CardPayRequest
import app.request.CountryTokenRequest
import com.oplus.pay.bank.model.request.ListBankCardRequest
import com.oplus.pay.bank.model.request.QueryBankCardBinRequest
import com.oplus.pay.bank.model.request.SendPayValidateSmsParam
import com.oplus.pay.bank.model.request.SendPayValidateSmsRequest
import com.oplus.pay.bank.model.request.UnbindBankCardRequest
import com.oplus.pay.bank.model.request.UserInfoRequest
import com.oplus.pay.bank.model.response.BankCardBinInfo
import com.oplus.pay.bank.model.response.UserBindCardInfo
import com.oplus.pay.bank.model.response.UserInfoResponse
import com.oplus.pay.basic.Resource
import com.oplus.pay.net.repository.NoCacheBoundResource
import com.oplus.pay.net.response.ApiResponse
import com.oplus.webcontainer.net.response.SuccessResponse
import net2.NetClientFactory

class BankCardRepositoryImpl() : BankCardRepository {
    /**
     * Created at construction from the shared Retrofit client; every method of this instance
     * reuses the same service proxy.
     */
    private val api: BankManagerApi = NetClientFactory.getRetrofit().create(
        BankManagerApi::class.java
    )

    /**
     * The country code travels as a separate argument beside the request body built from the whole
     * BindRequest.
     */
    override fun unbindCard(param: BindRequest): LiveData<Resource<SuccessResponse<Any>>> {
        return object : NoCacheBoundResource<SuccessResponse<Any>>() {
            /**
             * Only createCall is overridden; the request object is built inside it, reading param
             * each time it runs.
             */
            override fun createCall(): LiveData<ApiResponse<SuccessResponse<Any>>> {
                return api.unbindBankCard(
                    UnbindBankCardRequest(param),
                    param.countryCode
                )
            }
        }.asLiveData()
    }

    override fun listBankCards(param: CountryTokenRequest): LiveData<Resource<SuccessResponse<UserBindCardInfo>>> {
        return object : NoCacheBoundResource<SuccessResponse<UserBindCardInfo>>() {
            override fun createCall(): LiveData<ApiResponse<SuccessResponse<UserBindCardInfo>>> {
                return api.listBankCards(ListBankCardRequest(param), param.countryCode)
            }
        }.asLiveData()
    }

    /**
     * Builds the BIN lookup request from the whole CardPayRequest, with its country code passed
     * alongside.
     */
    override fun queryBankCardBin(param: CardPayRequest): LiveData<Resource<SuccessResponse<BankCardBinInfo>>> {
        return object : NoCacheBoundResource<SuccessResponse<BankCardBinInfo>>() {
            override fun createCall(): LiveData<ApiResponse<SuccessResponse<BankCardBinInfo>>> {
                return api.queryBankCardBin(
                    QueryBankCardBinRequest(param),
                    param.countryCode
                )
            }
        }.asLiveData()
    }

    override fun sendPayValidateSms(sendPayValidateSmsParam: SendPayValidateSmsParam): LiveData<Resource<SuccessResponse<Any>>> {
        return object : NoCacheBoundResource<SuccessResponse<Any>>() {
            override fun createCall(): LiveData<ApiResponse<SuccessResponse<Any>>> {
                // Only payRequestId and token go into the request; the country code comes from the
                // nested bizExt, not from the top-level parameter.
                return api.sendPayValidateSms(
                    SendPayValidateSmsRequest(
                        sendPayValidateSmsParam.payRequestId,
                        sendPayValidateSmsParam.token,
                    ),
                    sendPayValidateSmsParam.bizExt.countryCode
                )
            }
        }.asLiveData()
    }

    override fun getUserInfo(userInfoParam: AuthCodeRequest): LiveData<Resource<SuccessResponse<UserInfoResponse>>> {
        return object : NoCacheBoundResource<SuccessResponse<UserInfoResponse>>() {
            override fun createCall(): LiveData<ApiResponse<SuccessResponse<UserInfoResponse>>> {
                // Passes only the auth code and app id into the request body; any other fields of
                // AuthCodeRequest are not sent.
                return api.queryUserInfo(
                    UserInfoRequest(userInfoParam.code, userInfoParam.appId),
                    userInfoParam.countryCode
                )
            }
        }.asLiveData()
    }
}
