/*
 * Implements BankRepository by delegating each operation to one BankCardRepository and adapting
 * its result. Every method builds an anonymous CommonBoundResource whose createSource calls a
 * source method with the caller's request. It then returns that resource's getLiveData, which
 * exposes LiveData<Resource<T>> in place of the source's LiveData<Resource<SuccessResponse<T>>>,
 * so the SuccessResponse envelope does not reach callers.
 */
package pay.bank.repo

import androidx.lifecycle.LiveData
import app.bank.BankCardRepository
import app.bank.BankCardRepositoryImpl
import app.request.AuthCodeRequest
import app.request.BindRequest
import app.request.CardPayRequest
import app.request.CountryTokenRequest
import com.oplus.pay.bank.model.request.SendPayValidateSmsParam
import com.oplus.pay.bank.model.response.BankCardBinInfo
import com.oplus.pay.bank.model.response.UserBindCardInfo
import com.oplus.pay.bank.model.response.UserInfoResponse
import com.oplus.pay.basic.Resource
import com.oplus.pay.net.repository.CommonBoundResource
import com.oplus.webcontainer.net.response.SuccessResponse

/**
 * 银行卡支付仓库实现类.
 */
class BankRepositoryImpl : BankRepository {

    /**
     * Created once per repository instance and shared by all five methods; it is the only state
     * this class holds.
     */
    private val source: BankCardRepository = BankCardRepositoryImpl()

    override fun loadPaymentConfig(param: BindRequest): LiveData<Resource<Any>> {
        // Each call creates a new resource object with its own LiveData, so separate calls never
        // share a result stream; the request parameter is captured for createSource.
        return object : CommonBoundResource<Any>() {
            override fun createSource(): LiveData<Resource<SuccessResponse<Any>>> {
                return source.unbindCard(param)
            }
        }.getLiveData()
    }

    override fun queryBindCardInfo(param: CountryTokenRequest): LiveData<Resource<UserBindCardInfo>> {
        return object : CommonBoundResource<UserBindCardInfo>() {

            override fun createSource(): LiveData<Resource<SuccessResponse<UserBindCardInfo>>> {
                return source.listBankCards(param)
            }
        }.getLiveData()
    }

    override fun queryCardBin(param: CardPayRequest): LiveData<Resource<BankCardBinInfo>> {
        return object : CommonBoundResource<BankCardBinInfo>() {

            override fun createSource(): LiveData<Resource<SuccessResponse<BankCardBinInfo>>> {
                return source.queryBankCardBin(param)
            }
        }.getLiveData()
    }

    override fun sendValidateSms(sendPayValidateSmsParam: SendPayValidateSmsParam): LiveData<Resource<Any>> {
        return object : CommonBoundResource<Any>() {
            override fun createSource(): LiveData<Resource<SuccessResponse<Any>>> {
                return source.sendPayValidateSms(sendPayValidateSmsParam)
            }
        }.getLiveData()
    }

    /**
     * Same pattern, with UserInfoResponse unwrapped from the SuccessResponse envelope.
     */
    override fun queryUserInfo(userInfoParam: AuthCodeRequest): LiveData<Resource<UserInfoResponse>> {
        return object : CommonBoundResource<UserInfoResponse>() {
            override fun createSource(): LiveData<Resource<SuccessResponse<UserInfoResponse>>> {
                return source.getUserInfo(userInfoParam)
            }
        }.getLiveData()
    }

}
