/*
 * Builds PaymentPassSetData from the entered password and the stored start-setting response, and
 * publishes it as a success resource when invoked.
 */
package com.oplus.pay.safe.observer

import androidx.lifecycle.MutableLiveData
import com.oplus.pay.basic.Resource
import com.oplus.pay.safe.model.response.PassStartSettingResponse
import pay.model.PassInfo
import pay.model.PaymentPassSetData

/**
 * 支付密码界面输入数据流
 */
class PaymentPassSetViewFunc(
    private val paymentPassSetData: MutableLiveData<Resource<PaymentPassSetData>>,
    private val passInfo: PassInfo?,
    private val passStartSettingResponse: MutableLiveData<Resource<PassStartSettingResponse>>,
) : () -> Unit {
    override fun invoke() {
        // The response is read at invoke time, not at construction. Missing pwdTicket or token
        // become empty strings, and unlike the auth-scene path in PaymentPassAuthCallback, no
        // challenge is set.
        paymentPassSetData.value = Resource.success(
            PaymentPassSetData(
                ciphertext = passInfo?.value,
                pTicket = passStartSettingResponse.value?.data?.pwdTicket ?: "",
                token = passStartSettingResponse.value?.data?.token ?: "",
                countryCode = passStartSettingResponse.value?.data?.countryCode,
                publicKey =  passStartSettingResponse.value?.data?.publicKey
            )
        )
    }
}
