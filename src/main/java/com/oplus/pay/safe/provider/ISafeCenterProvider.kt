/*
 * Declares the safe-center entry points that other modules reach through ARouter as an IProvider,
 * covering payment-password and fingerprint checks. Handlers and observers are created from a
 * ComponentActivity, status checks are keyed by an encryptGuid that may be null, and verification
 * and type-check outcomes arrive through callbacks rather than return values.
 */
package com.oplus.pay.safe.provider

import android.app.Activity
import android.content.Context

import androidx.activity.ComponentActivity

import com.alibaba.android.arouter.facade.template.IProvider
import com.oplus.pay.safe.model.SafeType
import com.oplus.pay.safe.model.request.DeviceInfoParam

import mo.AuthResultListener
import mo.FingerprintAuthService
import mo.PassFlowCallback
import mo.PaymentPassService

/**
 * 安全中心的路由模式比较重要的方法
 */
interface ISafeCenterProvider : IProvider {
    /**
     * 获取安全中心方法
     */
    fun getSafeHandler(activity: ComponentActivity): FingerprintAuthService

    /**
     * 判断是否设置支付密码
     */
    fun isPaymentPassSet(encryptGuid: String?): Boolean

    /**
     * 判断是否设置了指纹
     */
    fun isFingerprintEnabled(encryptGuid: String?): Boolean

    /**
     * 注册生命周期监听对象
     */
    fun createLifecycleObserver(activity: ComponentActivity): PaymentPassService

    /**
     * Registers the AuthResultListener on its own, apart from the handlers; no other member here
     * accepts one.
     */
    fun setSafeCallback(callback: AuthResultListener)

    /**
     * 注册预会退监听
     */
    fun createPreBackHandler(activity: ComponentActivity, encryptGuid: String?): IPreBackPaymentPassHandler

    /**
     * The SafeType goes to the callback instead of being returned, so callers must continue their
     * flow inside it.
     */
    fun checkSafeType(activity: ComponentActivity, encryptGuid: String?, detectFingerEnable: Boolean, callback: ((safeType: SafeType) -> Unit))

    /**
     * 发起安全验证
     */
    fun startSafeVerify(activity: Activity, callback: PassFlowCallback)

    /**
     * 获取错误码描述
     */
    fun getErrorMessage(errorCode: Int, subCode: Int): String

    /**
     * 判断安全环境是否可用
     */
    fun isSafeEnvAvailable(context: Context): Boolean

    /**
     * 获取设备信息
     */
    fun getDeviceInfo(): DeviceInfoParam
}
