/*
 * Declares the bank-card payment operations callers can request. Each takes a request object and
 * returns LiveData of Resource wrapping the response model, so results reach observers of that
 * LiveData rather than being returned directly.
 */
package pay.bank.repo

import androidx.lifecycle.LiveData
import app.request.AuthCodeRequest
import app.request.BindRequest
import app.request.CardPayRequest
import app.request.CountryTokenRequest
import com.oplus.pay.bank.model.request.SendPayValidateSmsParam
import com.oplus.pay.bank.model.response.BankCardBinInfo
import com.oplus.pay.bank.model.response.UserBindCardInfo
import com.oplus.pay.bank.model.response.UserInfoResponse
import com.oplus.pay.basic.Resource

/**
 * 银行卡支付仓库类.
 */
interface BankRepository {

    fun loadPaymentConfig(param: BindRequest): LiveData<Resource<Any>>

    fun queryBindCardInfo(param: CountryTokenRequest): LiveData<Resource<UserBindCardInfo>>

    fun queryCardBin(param: CardPayRequest): LiveData<Resource<BankCardBinInfo>>

    fun sendValidateSms(sendPayValidateSmsParam: SendPayValidateSmsParam): LiveData<Resource<Any>>

    fun queryUserInfo(userInfoParam: AuthCodeRequest): LiveData<Resource<UserInfoResponse>>

}
