package com.oplus.pay.bank.provider

import androidx.lifecycle.LiveData
import app.request.AuthCodeRequest
import app.request.BindRequest
import app.request.CardPayRequest
import app.request.CountryTokenRequest
import com.alibaba.android.arouter.facade.template.IProvider
import com.oplus.pay.bank.model.request.SendPayValidateSmsParam
import com.oplus.pay.bank.model.response.BankCardBinInfo
import com.oplus.pay.bank.model.response.UserBindCardInfo
import com.oplus.pay.bank.model.response.UserInfoResponse
import com.oplus.pay.basic.Resource

/**
 * BankProvider
 */
interface IBankManagerProvider : IProvider {
    /**
     * 确认银行卡信息
     */
    fun confirmBankCard(
        bindRequest: BindRequest
    ): LiveData<Resource<Any>>

    /**
     * 查询用户绑卡信息
     */
    fun queryUserBindCardInfo(
        countryTokenRequest: CountryTokenRequest
    ): LiveData<Resource<UserBindCardInfo>>

    /**
     * 卡信息查询
     */
    fun queryBankCardBinInfo(
        cardPayRequest: CardPayRequest
    ): LiveData<Resource<BankCardBinInfo>>

    /**
     * 支付验证码获取
     */
    fun sendPayValidateSms(
        sendPayValidateSmsParam: SendPayValidateSmsParam
    ): LiveData<Resource<Any>>

    /**
     * 查询用户信息
     */
    fun queryUserInfo(
        authCodeRequest: AuthCodeRequest
    ): LiveData<Resource<UserInfoResponse>>
}
