/*
 * Turns password-dialog events for one scene into LiveData updates: a finished entry becomes
 * PaymentPassSetData, while reset, dismiss and fingerprint-switch requests become error resources
 * on resultLiveData. The sceneType fixed at construction decides whether entry data is built here
 * or handed to the observer's paymentPassSetView.
 */
package com.oplus.pay.safe.observer

import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import com.oplus.pay.basic.Resource
import com.oplus.pay.safe.model.PaymentPassSceneStatus
import com.oplus.pay.safe.model.response.PassStartSettingResponse
import com.oplus.pay.safe.ui.PaymentPassCallback
import pay.model.PassInfo
import pay.model.PaymentPassSetData

/**
 * The in-projection lets callers pass a mediator of a wider type, since this class only writes to
 * it.
 */
class PaymentPassAuthCallback(
    private val sceneType: String,
    private val observer: PaymentPassObserver,
    private val paymentPassSetData: MutableLiveData<Resource<PaymentPassSetData>>?,
    private val passStartSettingResponse: MutableLiveData<Resource<PassStartSettingResponse>>?,
    private val resultLiveData: MediatorLiveData<in Resource<Nothing>>
) : PaymentPassCallback {
    /**
     * 支付密码输入完毕，返回支付密码值
     * @param passInfo 支付密码
     */
    override fun onResult(passInfo: PassInfo) {
        if (sceneType != PaymentPassSceneStatus.AUTH_PASS_TYPE.value) {
            observer.paymentPassSetView(
                passInfo,
                sceneType,
                paymentPassSetData,
                passStartSettingResponse
            )
        } else {
            // In the auth-pass scene, fields come from the stored start-setting response: missing
            // pwdTicket and token become empty strings, and the rest stay null. Nothing is written
            // if paymentPassSetData is null.
            paymentPassSetData?.value = Resource.success(
                PaymentPassSetData(
                    ciphertext = passInfo.value,
                    pTicket = passStartSettingResponse?.value?.data?.pwdTicket ?: "",
                    token = passStartSettingResponse?.value?.data?.token ?: "",
                    countryCode = passStartSettingResponse?.value?.data?.countryCode,
                    publicKey = passStartSettingResponse?.value?.data?.publicKey,
                    challenge = passStartSettingResponse?.value?.data?.challenge
                )
            )
        }
    }

    override fun onResetPass() {
        // Reset requests leave paymentPassSetData untouched.
        resultLiveData.value = Resource.errorWithCode(
            code = "code_reset_pass_pay_scene",
            msg = ""
        )
    }

    /**
     * 密码框dismiss
     */
    override fun onDismiss() {
        // Only the reset scene gets its own dismiss code; every other scene reports -1001.
        if (sceneType == PaymentPassSceneStatus.RESET_PASS_TYPE.value) {
            resultLiveData.value = Resource.errorWithCode(
                code = "error_code_reset_pass_pay_dismiss",
                msg = ""
            )
        } else {
            resultLiveData.value = Resource.errorWithCode(
                code = "-1001",
                msg = ""
            )
        }
    }

    /**
     * 切换到指纹支付
     */
    override fun onSwitchFingerPay() {
        resultLiveData.value = Resource.errorWithCode(
            code = "error_code_safe_center_switch_finger_pay",
            msg = ""
        )
    }
}
