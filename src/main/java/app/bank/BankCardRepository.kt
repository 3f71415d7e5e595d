/*
 * Declares the bank card operations a caller can request: unbinding a card, listing bound cards,
 * looking up card BIN details, sending a payment validation SMS and fetching user info. Each
 * returns LiveData of a Resource wrapping a SuccessResponse, so callers observe the outcome rather
 * than receive it directly.
 */
package app.bank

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
import com.oplus.webcontainer.net.response.SuccessResponse

interface BankCardRepository {

    fun unbindCard(param: BindRequest): LiveData<Resource<SuccessResponse<Any>>>

    fun listBankCards(param: CountryTokenRequest): LiveData<Resource<SuccessResponse<UserBindCardInfo>>>

    fun queryBankCardBin(param: CardPayRequest): LiveData<Resource<SuccessResponse<BankCardBinInfo>>>

    fun sendPayValidateSms(sendPayValidateSmsParam: SendPayValidateSmsParam): LiveData<Resource<SuccessResponse<Any>>>

    fun getUserInfo(userInfoParam: AuthCodeRequest): LiveData<Resource<SuccessResponse<UserInfoResponse>>>
}
