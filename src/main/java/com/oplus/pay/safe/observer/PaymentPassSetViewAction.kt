/*
 * Deferred action that packs the entered pass ciphertext into a success value on
 * paymentPassSetData. The value also carries the ticket, token, country code and public key of the
 * start-setting response.
 */
package com.oplus.pay.safe.observer

import androidx.lifecycle.MutableLiveData
import com.meituan.robust.ChangeQuickRedirect
import com.meituan.robust.PatchProxy
import com.oplus.pay.basic.Resource
import com.oplus.pay.safe.model.response.PassStartSettingResponse
import pay.model.PassInfo
import pay.model.PaymentPassSetData

internal class PaymentPassSetViewAction(
    private val paymentPassSetData: MutableLiveData<Resource<PaymentPassSetData>>?,
    private val passInfo: PassInfo?,
    private val passStartSettingResponse: MutableLiveData<Resource<PassStartSettingResponse>>?
) : () -> Unit {
    companion object {
        @JvmField
        var changeQuickRedirect: ChangeQuickRedirect? = null
    }

    override fun invoke() {
        if (PatchProxy.proxy(
                arrayOf<Any?>(),
                this,
                changeQuickRedirect,
                false,
                9899,
                arrayOf<Class<*>>(),
                Void.TYPE
            ).isSupported
        ) {
            return
        }
        // A null paymentPassSetData makes the call a no-op, and a missing passInfo gives a null
        // ciphertext. A missing response gives empty pTicket and token. Unlike the auth branch of
        // PaymentPassSetCallback, challenge is not passed here, so it takes PaymentPassSetData's
        // default.
        paymentPassSetData?.value = Resource.success(
            PaymentPassSetData(
                ciphertext = passInfo?.value,
                pTicket = passStartSettingResponse?.value?.data?.pwdTicket ?: "",
                token = passStartSettingResponse?.value?.data?.token ?: "",
                countryCode = passStartSettingResponse?.value?.data?.countryCode,
                publicKey = passStartSettingResponse?.value?.data?.publicKey
            )
        )
    }
}
