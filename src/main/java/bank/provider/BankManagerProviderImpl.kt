/*
 * Implements the bank-card provider that BankManagerAccess reaches through ARouter. Each interface
 * method hands its request to a BankRepository and returns the repository's LiveData unchanged.
 * The repository is the only state, and init is empty, so the object works as soon as it is built.
 */
package bank.provider

import android.content.Context
import androidx.lifecycle.LiveData
import app.request.AuthCodeRequest
import app.request.BindRequest
import app.request.CardPayRequest
import app.request.CountryTokenRequest
import com.alibaba.android.arouter.facade.annotation.Route
import com.oplus.pay.bank.model.request.SendPayValidateSmsParam
import com.oplus.pay.bank.model.response.BankCardBinInfo
import com.oplus.pay.bank.model.response.UserBindCardInfo
import com.oplus.pay.bank.model.response.UserInfoResponse
import com.oplus.pay.bank.provider.IBankManagerProvider
import com.oplus.pay.basic.Resource
import pay.bank.repo.BankRepository
import pay.bank.repo.BankRepositoryImpl

/**
 * BankManagerAccess looks the provider up by this exact path. If the path changes, every lookup
 * there falls back to empty LiveData.
 */
@Route(path = "/Bank/provider")
class BankManagerProviderImpl : IBankManagerProvider{
    private val repository: BankRepository = BankRepositoryImpl()
    override fun init(context: Context?) {}

    override fun sendPayValidateSms(sendPayValidateSmsParam: SendPayValidateSmsParam): LiveData<Resource<Any>> {
        return repository.sendValidateSms(sendPayValidateSmsParam)
    }

    override fun confirmBankCard(bindRequest: BindRequest): LiveData<Resource<Any>> {
        // Card confirmation is served by the repository's loadPaymentConfig.
        return repository.loadPaymentConfig(bindRequest)
    }

    override fun queryUserBindCardInfo(countryTokenRequest: CountryTokenRequest): LiveData<Resource<UserBindCardInfo>> {
        return repository.queryBindCardInfo(countryTokenRequest)
    }

    override fun queryBankCardBinInfo(cardPayRequest: CardPayRequest): LiveData<Resource<BankCardBinInfo>> {
        return repository.queryCardBin(cardPayRequest)
    }

    override fun queryUserInfo(authCodeRequest: AuthCodeRequest): LiveData<Resource<UserInfoResponse>> {
        return repository.queryUserInfo(authCodeRequest)
    }
}
