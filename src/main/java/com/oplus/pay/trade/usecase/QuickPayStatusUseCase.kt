/*
 * Works out whether a quick payment can use fingerprint or password. queryFingerAndPassStatus
 * observes the password-status query through a MediatorLiveData and maps each terminal status to a
 * result. When the server marks fingerprint valid and fingerprint pay is the default, it hands off
 * to checkFingerAction, which asks the device for fingerprint capability and sets the result from
 * that callback. Password-only, frozen, unsupported and server-error outcomes are set directly,
 * and the returned mediator holds no value until one of these paths sets it.
 */
package com.oplus.pay.trade.usecase

import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import mo.FingerprintAuthService
import mo.PaymentPassService
import com.oplus.pay.basic.AppContext
import com.oplus.pay.basic.PayLogUtil
import com.oplus.pay.basic.Resource
import com.oplus.pay.basic.Status
import com.oplus.pay.biz.FingerPrintStatus
import com.oplus.pay.biz.PassStatus
import com.oplus.pay.safe.SafeCodeChecker
import com.oplus.pay.safe.model.response.PassAndFingerStatusResponse
import app.livedata.EmptyLiveData
import pay.router.FingerAndPassStatusResult

/**
 * 组件能力相关接口
 * 获取快捷支付状态
 */
internal object QuickPayStatusUseCase {

    /**
     * desc 获取指纹和密码状态，先查询密码状态接口，如果验证通过，返回指纹状态
     * @return LiveData<Resource<FingerAndPassStatusResult>>
     */
    fun queryFingerAndPassStatus(
        pwdService: PaymentPassService?,
        passkeyHandler: FingerprintAuthService?,
        isFingerprintEnrolled: Boolean,
        payToken: String?,
        countryCode: String,
        defaultFingerPay: Boolean
    ): LiveData<Resource<FingerAndPassStatusResult>> {
        // Returned at once and filled in later; a MediatorLiveData observes its sources only while
        // it has an active observer, so no result is set until a caller observes it.
        val passAndFingerStatusResult = MediatorLiveData<Resource<FingerAndPassStatusResult>>()

        // 先查询密码状态
        val passwordStatus = pwdService?.queryPassStatus(payToken, countryCode) ?: EmptyLiveData.empty(null)
        // Runs for each emission of the password query; a loading or null status falls into the
        // empty branch and leaves the value unchanged.
        passAndFingerStatusResult.addSource(passwordStatus) { resource ->
            when (resource?.status) {
                // Fingerprint takes priority: it is tried only when the server reports it valid,
                // fingerprint pay is the default and a handler exists; otherwise the password
                // status decides.
                Status.SUCCESS -> {
                    // 用户是否使用指纹
                    if (FingerPrintStatus.VALID.type == resource.data?.fingerprintStatus
                        && defaultFingerPay && passkeyHandler != null
                    ) {
                        // The value is set later from the fingerprint callback.
                        checkFingerAction(passkeyHandler, isFingerprintEnrolled, passAndFingerStatusResult, resource)
                    } else if (PassStatus.VALID.type == resource.data?.pwdStatus
                        || PassStatus.DEVICE_INVALID.type == resource.data?.pwdStatus
                    ) {
                        // 没开启指纹 仅密码有效、验证不受限
                        val newValue = Resource.success(
                            FingerAndPassStatusResult(
                                false,
                                true,
                                resource.data?.pwdStatus,
                                resource.data?.fingerprintStatus,
                                resource.data?.pwdStatus
                            )
                        )
                        // Password usable: the second flag is true and pwdStatus is repeated as
                        // the third argument, with VALID and DEVICE_INVALID treated alike.
                        passAndFingerStatusResult.value = newValue
                    } else if (PassStatus.FROZEN.type ==
                        resource.data?.pwdStatus
                    ) {
                        val data = resource.data
                        // A missing frozenMinutes becomes 0 before it is passed as the remaining
                        // time.
                        val remainTime = data?.frozenMinutes ?: 0
                        // A null message from SafeCodeChecker becomes an empty string, so the
                        // frozen error always carries non-null text.
                        val info = SafeCodeChecker.getErrorInfo(
                            0,
                            remainTime
                        )
                            ?: ""
                        // Frozen is reported as an error whose code is the FROZEN type, so callers
                        // can tell it apart from other failures.
                        passAndFingerStatusResult.value = Resource.errorWithCode(
                            PassStatus.FROZEN.type,
                            info
                        )
                    } else {
                        // Any other password status, with the fingerprint path not taken, ends as
                        // a plain error without a code.
                        passAndFingerStatusResult.value = Resource.error("not support Finger and not support pass")
                    }
                }
                Status.ERROR -> {
                    PayLogUtil.logErrorWithTag(
                        "QuickPayStatusUseCase",
                        "queryFingerAndPassStatus# code:" + resource.code + " message: " + resource.message
                    )
                    // The server's code and message are turned into strings and passed through as
                    // the error.
                    passAndFingerStatusResult.value = Resource.errorWithCode(
                        resource.code.toString(),
                        resource.message.toString()
                    )
                }
                else -> {
                }
            }
        }
        return passAndFingerStatusResult
    }

    /**
     *
     * 如果指纹状态有效，检查指纹能力，能力正常，返回指纹vaild状态
     * @param passkeyHandler FingerprintAuthService?
     * @param isFingerprintEnrolled Boolean
     * @param passAndFingerStatusResult MediatorLiveData<Resource<FingerAndPassStatusResult>>
     * @param it Resource<PassAndFingerStatusResponse>
     */
    private fun checkFingerAction(
        passkeyHandler: FingerprintAuthService?,
        isFingerprintEnrolled: Boolean,
        passAndFingerStatusResult: MediatorLiveData<Resource<FingerAndPassStatusResult>>,
        it: Resource<PassAndFingerStatusResponse>
    ) {
        // The result arrives later through this callback; queryFingerAndPassStatus calls this only
        // with a non-null handler, so the safe call does not skip the query on that path.
        passkeyHandler?.queryFingerprintStatus(AppContext.getAppContext()) { enrolled, _, code, message ->
            PayLogUtil.logInfoWithTag(
                "QuickPayStatusUseCase",
                "checkCapacity#isFingerprintEnrolled:" + isFingerprintEnrolled + " support:" + enrolled
            )
            when {
                // Both the device-reported enrolled flag and the caller's isFingerprintEnrolled
                // must be true; e.g. enrolled true with isFingerprintEnrolled false falls back to
                // the password check.
                enrolled && isFingerprintEnrolled -> {
                    // 能被快捷支付支持，指纹状态正常
                    val newValue = Resource.success(
                        FingerAndPassStatusResult(
                            true,
                            false,
                            null,
                            it.data?.fingerprintStatus,
                            it.data?.pwdStatus
                        )
                    )
                    // This is the only success in the shown code with the first flag true, and its
                    // third argument is null.
                    passAndFingerStatusResult.setValue(newValue)
                }
                else -> {
                    PayLogUtil.logErrorWithTag(
                        "QuickPayStatusUseCase",
                        "checkCapacity# code:$code message:$message"
                    )
                    // With fingerprint unusable, the same VALID or DEVICE_INVALID rule as the
                    // outer password path selects password-only.
                    if (PassStatus.VALID.type == it.data?.pwdStatus
                        || PassStatus.DEVICE_INVALID.type == it.data?.pwdStatus
                    ) {
                        // 指纹不可用，仅密码有效
                        val newValue = Resource.success(
                            FingerAndPassStatusResult(
                                false,
                                true,
                                it.data?.pwdStatus,
                                it.data?.fingerprintStatus,
                                it.data?.pwdStatus
                            )
                        )
                        passAndFingerStatusResult.setValue(newValue)
                    } else {
                        // 指纹和密码都不支持
                        PayLogUtil.logErrorWithTag(
                            "QuickPayStatusUseCase",
                            "checkCapacity# all not support"
                        )
                        // Unlike the outer unsupported case, which sets Resource.error, this still
                        // sets a success with both flags false, so callers must check the flags.
                        val newValue = Resource.success(
                            FingerAndPassStatusResult(
                                false,
                                false,
                                null,
                                it.data?.fingerprintStatus,
                                it.data?.pwdStatus
                            )
                        )
                        passAndFingerStatusResult.setValue(newValue)
                    }
                }
            }
        }
    }
}
