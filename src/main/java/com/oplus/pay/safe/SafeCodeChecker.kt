/*
 * Thin facade over an `ISafeCenterProvider` found through ARouter. Each query or factory call
 * looks the provider up again and forwards to it. A missing provider makes boolean checks false,
 * lookups null and actions no-ops. The factory methods also attach the returned observer to the
 * activity lifecycle. The remaining methods are plain string comparisons against fixed codes.
 */
package com.oplus.pay.safe

import android.app.Activity
import android.content.Context
import androidx.activity.ComponentActivity
import com.alibaba.android.arouter.launcher.ARouter
import com.oplus.pay.safe.model.SafeType
import com.oplus.pay.safe.model.request.DeviceInfoParam
import com.oplus.pay.safe.provider.IPreBackPaymentPassHandler
import com.oplus.pay.safe.provider.ISafeCenterProvider
import mo.AuthResultListener
import mo.FingerprintAuthService
import mo.PassFlowCallback
import mo.PaymentPassService

object SafeCodeChecker {
    
    /**
     * Returns null if navigation throws or returns an object of another type; the exception is
     * swallowed, so callers cannot tell these cases apart.
     */
    private fun getSafeCenterProvider(): ISafeCenterProvider? {
        var provider: ISafeCenterProvider? = null
        try {
            val obj = ARouter.getInstance().build("/Pay_Safe/provider").navigation()
            if (obj is ISafeCenterProvider) {
                provider = obj
            }
        } catch (_: Exception) {
        }
        return provider
    }

    fun isCode509(code: String): Boolean {
        return code == "509"
    }

    fun isResetPassPayScene(scene: String?): Boolean {
        return scene == "code_reset_pass_pay_scene"
    }

    fun isPassPayDowngradeRestart(errorCode: String?): Boolean {
        return "error_code_safe_center_downgrade_restart_pass_pay" == errorCode
    }

    fun isFingerPayDowngradeRestart(errorCode: String?): Boolean {
        return "error_code_safe_center_downgrade_restart_finger_pay" == errorCode
    }

    fun isResetPassPayDismiss(errorCode: String?): Boolean {
        return "error_code_reset_pass_pay_dismiss" == errorCode
    }

    /**
     * Exact, case-sensitive membership in a fixed set of eight codes; the list is rebuilt on each
     * call.
     */
    fun isQuickPayErrorCode(code: String) = code in listOf(
        "-1001",
        "VERIFY_RESULT_CODE_FAILED",
        "VERIFY_RESULT_CODE_CANCEL",
        "COMPLETE_RESULT_CODE_CANCEL",
        "COMPLETE_RESULT_CODE_FAILED",
        "error_code_safe_center_quick_pay_downgrade",
        "error_code_safe_center_quick_pay_pass_finger_not_support",
        "-5002"
    )

    fun getErrorInfo(code: Int, errorCode: Int): String? {
        return getSafeCenterProvider()?.getErrorMessage(code, errorCode)
    }

    fun getDeviceInfoParam(): DeviceInfoParam? {
        return getSafeCenterProvider()?.getDeviceInfo()
    }

    fun isPreBackPaymentPass(pkg: String?): Boolean {
        // Comparing with `true` maps a missing provider (null) to false.
        return getSafeCenterProvider()?.isPaymentPassSet(pkg) == true
    }

    fun isSafeCenterReady(context: Context) =
        getSafeCenterProvider()?.isSafeEnvAvailable(context) == true


    //创建SafeHandler
    fun createSafeCenterHelper(activity: ComponentActivity): FingerprintAuthService? {
        return getSafeCenterProvider()?.getSafeHandler(activity)
    }

    fun isSafeCenterPassed(pkg: String?): Boolean {
        return getSafeCenterProvider()?.isFingerprintEnabled(pkg) == true
    }

    fun registerActivityCallback(activity: Activity, callback: PassFlowCallback) {
        getSafeCenterProvider()?.startSafeVerify(activity, callback)
    }

    /**
     * 创建监听并注册到Activity的生命周期中
     */
    fun attachLifecycleCallback(activity: ComponentActivity): PaymentPassService? {
        // The observer is added only when the provider returns one; the same instance is returned
        // so the caller can use it while the lifecycle also drives it.
        return getSafeCenterProvider()?.createLifecycleObserver(activity)?.also {
            activity.lifecycle.addObserver(it)
        }
    }

    /**
     * Without a provider this returns silently and `staticFunction` is not called from here, so
     * callers waiting on it get no answer.
     */
    fun checkSafeType(activity: ComponentActivity, pkg: String?, mustUsePass: Boolean, staticFunction: (SafeType) -> Unit) {
        getSafeCenterProvider()?.checkSafeType(activity, pkg, mustUsePass, staticFunction)
    }

    fun createPreBackPaymentPassHandler(activity: ComponentActivity, pkg: String?): IPreBackPaymentPassHandler? {
        // Like `attachLifecycleCallback`, the handler is registered as a lifecycle observer before
        // it is returned; a null result skips registration.
        return getSafeCenterProvider()?.createPreBackHandler(activity, pkg)?.also {
            activity.lifecycle.addObserver(it)
        }
    }

    //设置回调
    fun registerSafeCallback(callback: AuthResultListener) {
        // The listener is stored only by the provider; with no provider the callback is never
        // registered and will not receive results.
        getSafeCenterProvider()?.setSafeCallback(callback)
    }
}
