/*
 * Turns each PaymentPassCallback event from the pass entry UI into a value on one of the supplied
 * LiveData. A finished entry goes to the observer's paymentPassSetView for non-auth scenes. In the
 * auth scene it is packed directly into paymentPassSetData, together with the ticket, token and
 * key fields of the current start-setting response. Reset, dismiss and fingerprint-switch events
 * are posted to resultLiveData as error codes. Every handler first lets a Robust redirect take the
 * call.
 */
package com.oplus.pay.safe.observer

import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import com.meituan.robust.ChangeQuickRedirect
import com.meituan.robust.PatchProxy
import com.oplus.pay.basic.Resource
import com.oplus.pay.safe.model.PaymentPassSceneStatus
import com.oplus.pay.safe.model.response.PassStartSettingResponse
import com.oplus.pay.safe.ui.PaymentPassCallback
import pay.model.PassInfo
import pay.model.PaymentPassSetData

internal class PaymentPassSetCallback(
    private val scene: String,
    private val observer: PreBackPaymentPassObserver,
    private val paymentPassSetData: MutableLiveData<Resource<PaymentPassSetData>>,
    private val passStartSettingResponse: MutableLiveData<Resource<PassStartSettingResponse>>,
    private val resultLiveData: MediatorLiveData<in Resource<Nothing>>
) : PaymentPassCallback {

    companion object {
        @JvmField
        var changeQuickRedirect: ChangeQuickRedirect? = null
    }

    override fun onResult(passInfo: PassInfo) {
        if (PatchProxy.proxy(
                arrayOf<Any?>(passInfo),
                this,
                changeQuickRedirect,
                false,
                9903,
                arrayOf<Class<*>>(PassInfo::class.java),
                Void.TYPE
            ).isSupported
        ) {
            return
        }
        // Only the auth scene fills paymentPassSetData here; every other scene string, including
        // unknown ones, goes through the observer.
        if (scene != PaymentPassSceneStatus.AUTH_PASS_TYPE.value) {
            observer.paymentPassSetView(passInfo, scene, paymentPassSetData, passStartSettingResponse)
        } else {
            // Fields come from the latest start-setting response. Without one, pTicket and token
            // fall back to empty strings, while countryCode, publicKey and challenge stay null.
            paymentPassSetData.value = Resource.success(
                PaymentPassSetData(
                    ciphertext = passInfo.value,
                    pTicket = passStartSettingResponse.value?.data?.pwdTicket ?: "",
                    token = passStartSettingResponse.value?.data?.token ?: "",
                    countryCode = passStartSettingResponse.value?.data?.countryCode,
                    publicKey = passStartSettingResponse.value?.data?.publicKey,
                    challenge = passStartSettingResponse.value?.data?.challenge
                )
            )
        }
    }

    override fun onResetPass() {
        if (PatchProxy.proxy(
                arrayOf<Any?>(),
                this,
                changeQuickRedirect,
                false,
                9904,
                arrayOf<Class<*>>(),
                Void.TYPE
            ).isSupported
        ) {
            return
        }
        // A reset is posted as an error carrying its own code, so listeners can tell it apart from
        // a dismiss.
        resultLiveData.value = Resource.errorWithCode("code_reset_pass_pay_scene", "")
    }

    override fun onDismiss() {
        if (PatchProxy.proxy(
                arrayOf<Any?>(),
                this,
                changeQuickRedirect,
                false,
                9905,
                arrayOf<Class<*>>(),
                Void.TYPE
            ).isSupported
        ) {
            return
        }
        // A dismiss in the reset scene gets its own code; every other scene reports -1001.
        if (scene == PaymentPassSceneStatus.RESET_PASS_TYPE.value) {
            resultLiveData.value = Resource.errorWithCode("error_code_reset_pass_pay_dismiss", "")
        } else {
            resultLiveData.value = Resource.errorWithCode("-1001", "")
        }
    }

    override fun onSwitchFingerPay() {
        if (PatchProxy.proxy(
                arrayOf<Any?>(),
                this,
                changeQuickRedirect,
                false,
                9906,
                arrayOf<Class<*>>(),
                Void.TYPE
            ).isSupported
        ) {
            return
        }
        resultLiveData.value = Resource.errorWithCode("error_code_safe_center_switch_finger_pay", "")
    }
}
