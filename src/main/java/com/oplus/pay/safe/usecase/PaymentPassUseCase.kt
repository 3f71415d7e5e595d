/*
 * Gathers the client side of the payment password flows: it builds request parameters stamped with
 * device identifiers, passes them to a lazily created SafeCenterRepository and returns that
 * repository's LiveData. Every request method first calls buildDeviceInfoParam, so each request
 * carries the guid, ouid and device id. The password is never sent as entered. deriveKey stretches
 * it with HMAC-SHA256, and rsaEncrypt passes bytes through a ServiceBasedKMS cipher whose
 * environment comes from a router-provided ISafeEnvProvider. That crypto work runs on a CPU
 * executor and reaches callers through postValue, so results arrive asynchronously and are null
 * when encryption fails. Other helpers format amounts, match error codes, validate six-digit
 * passwords and upload trace events.
 */
package com.oplus.pay.safe.usecase

import android.app.Activity
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.andes.crypto.entity.ConfigureEntity
import com.andes.crypto.enums.EnvironmentType
import com.andes.crypto.scheme.ServiceBasedKMS
import com.oplus.pay.R
import com.oplus.pay.basic.AppRuntime
import com.oplus.pay.basic.PayLogUtil
import com.oplus.pay.basic.Resource
import com.oplus.pay.basic.Status
import com.oplus.pay.basic.util.device.DeviceInfoHelper
import com.oplus.pay.basic.util.digest.encodeToString
import com.oplus.pay.biz.Env
import com.oplus.pay.config.ConfigHelper
import com.oplus.pay.config.model.response.RiskAccountAuthBusinessInfo
import com.oplus.pay.safe.CheckSafeHelper
import com.oplus.pay.safe.model.PaymentPassSceneStatus
import com.oplus.pay.safe.model.PaymentPassSetStatus
import com.oplus.pay.safe.model.request.AuthInfoParam
import com.oplus.pay.safe.model.request.DeviceInfoParam
import com.oplus.pay.safe.model.request.SafeParam
import com.oplus.pay.safe.model.response.BizScene
import com.oplus.pay.safe.model.response.PassAndFingerStatusResponse
import com.oplus.pay.safe.model.response.PassResultResponse
import com.oplus.pay.safe.model.response.PassStartSettingResponse
import com.oplus.pay.safe.model.response.PaymentPassResetResponse
import com.oplus.pay.safe.model.response.PaymentPassResultResponse
import com.oplus.pay.safe.model.response.PaymentPassUpdateResponse
import com.oplus.pay.safe.provider.ISafeEnvProvider
import com.oplus.pay.safe.repository.SafeCenterApi
import com.oplus.pay.safe.repository.SafeCenterRepository
import com.platform.usercenter.trace.rumtime.AutoTrace
import app.concurrency.AppExecutors
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.InputStream
import java.math.BigDecimal
import java.nio.charset.StandardCharsets
import java.text.DecimalFormat
import javax.crypto.Cipher
import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec
import app.pay.param.PassAndFingerStatusParam
import app.pay.param.PassSettingStartParam
import app.pay.param.PaymentPassAuthFinishParam
import app.pay.param.PaymentPassAuthStartParam
import app.pay.param.PaymentPassFinishParam
import app.pay.param.PaymentPassResetFinishParam
import app.pay.param.PaymentPassUpdateFinishParam
import com.alibaba.android.arouter.launcher.ARouter
import pay.model.SafeCenterConfig
import app.analytics.FingerTokenEvents
import app.analytics.SafeCenterEventMaps

/**
 * usecase,支付密码
 */
class PaymentPassUseCase {
    /**
     * Created on first access, then reused for every request made through this instance.
     */
    private val repository: SafeCenterApi by lazy {
        SafeCenterRepository()
    }

    /**
     * 构建请求通用参数
     */
    fun buildDeviceInfoParam(): DeviceInfoParam {
        // Guid, ouid and device id are passed by position, so their order must follow the order
        // DeviceInfoParam declares.
        val deviceId = DevIdManager.getDevId()
        val deviceInfoHelper = DeviceInfoHelper

        return DeviceInfoParam(
            deviceInfoHelper.getGuid(),
            deviceInfoHelper.getOuid(),
            deviceId
        )
    }

    /**
     * 根据场景获取页面文案，以及上报标识
     */
    fun getSceneTexts(paymentType: String): Triple<String?, String?, String?> {
        // Returns title, subtitle and start state for a known scene, and uploads a trace event on
        // every call. Set, modify and reset share the same texts and differ only in trace id. An
        // unknown type yields three nulls and uploads nothing.
        return when (paymentType) {
            PaymentPassSceneStatus.SET_PASS_TYPE.value -> {
                val title = AppRuntime.getAppContext().getString(R.string.opay_safe_set_quick_pay_pass)
                val subTitle = AppRuntime.getAppContext()
                    .getString(R.string.opay_safe_set_payment_pass_for_verification)
                traceType("1")
                Triple(
                    title,
                    subTitle,
                    PaymentPassSetStatus.START.state
                )
            }

            PaymentPassSceneStatus.AUTH_PASS_TYPE.value -> {
                val title = AppRuntime.getAppContext()
                    .getString(R.string.opay_safe_payment_pass_auth)
                val subTitle = AppRuntime.getAppContext().getString(R.string.opay_safe_input_pass_auth)
                traceType("3")
                Triple(
                    title,
                    subTitle,
                    PaymentPassSetStatus.START.state
                )
            }

            PaymentPassSceneStatus.MODIFY_PASS_TYPE.value -> {
                val title = AppRuntime.getAppContext().getString(R.string.opay_safe_set_quick_pay_pass)
                val subTitle = AppRuntime.getAppContext()
                    .getString(R.string.opay_safe_set_payment_pass_for_verification)
                traceType("5")
                Triple(
                    title,
                    subTitle,
                    PaymentPassSetStatus.START.state
                )
            }

            PaymentPassSceneStatus.RESET_PASS_TYPE.value -> {
                val title = AppRuntime.getAppContext().getString(R.string.opay_safe_set_quick_pay_pass)
                val subTitle = AppRuntime.getAppContext()
                    .getString(R.string.opay_safe_set_payment_pass_for_verification)
                traceType("6")
                Triple(
                    title,
                    subTitle,
                    PaymentPassSetStatus.START.state
                )
            }

            else -> {
                Triple(null, null, null)
            }
        }
    }

    /**
     * 查询支付密码、指纹状态
     */
    fun queryPassAndFingerStatus(
        token: String?, countryCode: String
    ): LiveData<Resource<PassAndFingerStatusResponse>> {
        // Only the token, country code and device info are sent here; no password material is
        // involved.
        val deviceInfoParam = buildDeviceInfoParam()
        val passAndFingerStatusParam =
            PassAndFingerStatusParam(token, deviceInfo = deviceInfoParam, countryCode = countryCode)
        return repository.queryPassAndFingerStatus(passAndFingerStatusParam)
    }

    /**
     * 调用密保，启动设置密码
     */
    fun startSettingPaymentPass(
        activity: Activity,
        token: String?,
        entryScene: String?,
        realNameTicket: String?,
        appId: String?,
        businessId: String?,
        action: String,
        countryCode: String,
    ): LiveData<Resource<PassStartSettingResponse>> {
        val deviceInfoParam = buildDeviceInfoParam()
        val passSettingStartParam = PassSettingStartParam(
            entryScene = entryScene,
            token = token,
            realNameTicket = realNameTicket,
            appId = appId,
            businessId = businessId,
            deviceInfo = deviceInfoParam,
            action = action,
            countryCode = countryCode,
        )
        // The security check chooses which callback runs. Both callbacks mutate the same
        // passSettingStartParam before resending it, so a later request still carries any ticket
        // an earlier callback set.
        return CheckSafeHelper.checkSafeWithResult(
            activity,
            SafeCenterConfig(
                riskCode = "30007",
                dangerCode = "30006"
            ),
            firstCheckActionFunction = {
                passSettingStartParam.fingerprintTicket = it
                repository.startPassSettingByCode(passSettingStartParam)
            },
            finalCheckActionFunction = {
                passSettingStartParam.captchaTicket = it
                repository.startPassSettingByCode(passSettingStartParam)
            },
            notifyAndStartChannelPayFunction = { onChange, resultOutput ->
                resultOutput.addSource(
                    onChange
                ) {
                    // Forwards the repository result into the shared output. Removing the source
                    // on SUCCESS or ERROR makes that the final value, while LOADING keeps the
                    // source attached and copies its code.
                    when (it?.status) {
                        Status.SUCCESS -> {
                            resultOutput.removeSource(onChange)
                            resultOutput.value =
                                Resource.success(onChange.value?.data)
                        }

                        Status.ERROR -> {
                            resultOutput.removeSource(onChange)
                            // Code and message go through toString, so a null code or message
                            // becomes the text "null".
                            resultOutput.value = Resource.errorWithCode(
                                it.code.toString(),
                                it.message.toString()
                            )
                        }

                        Status.LOADING -> {
                            resultOutput.value =
                                Resource<PassStartSettingResponse>(Status.LOADING, null, null).apply {
                                    code = it.code
                                }
                        }

                        else -> {}
                    }
                }
            },
            notifyOrderErrorFunction = { resultOutput, it ->
                resultOutput.value = Resource.errorWithCode(
                    it.code.toString(),
                    it.message.toString()
                )
            },
            staticFunction = {

            }
        )
    }

    /**
     * 使用风控账户认证的业务信息，启动设置密码
     */
    fun startPaymentPassAuth(
        token: String?,
        entryScene: String?,
        realNameTicket: String?,
        countryCode: String,
    ): LiveData<Resource<PassStartSettingResponse>> {
        val deviceInfoParam = buildDeviceInfoParam()
        // The config may have no risk account auth info; appId and the verify biz id are then sent
        // as null.
        val businessInfo: RiskAccountAuthBusinessInfo? = ConfigHelper.getRiskAccountAuthInfo()
        val paymentPassAuthStartParam = PaymentPassAuthStartParam(
            token,
            entryScene,
            realNameTicket,
            businessInfo?.appId,
            businessInfo?.realNameVerifyBizId,
            deviceInfoParam,
            countryCode
        )
        return repository.startPassSetting(paymentPassAuthStartParam)
    }

    /**
     * 根据密码、运算结果、设备id查询支付密码结果
     */
    fun submitPaymentPassResult(
        token: String?,
        safeParam: String,
        pwdTicket: String,
        signature: String,
        countryCode: String,
    ): LiveData<Resource<PaymentPassResultResponse>> {
        val deviceInfoParam = buildDeviceInfoParam()
        // Unlike checkPassResult, this sends a signature and a safeParam string instead of a
        // ciphertext.
        val paymentPassFinishParam = PaymentPassAuthFinishParam(
            token = token,
            safeParam = safeParam,
            pwdTicket = pwdTicket,
            signature = signature,
            deviceInfo = deviceInfoParam,
            countryCode = countryCode
        )
        return repository.queryPaymentPassResult(paymentPassFinishParam)
    }

    /**
     * 根据密文、设备id查询支付密码结果
     */
    fun checkPassResult(
        token: String?,
        ciphertext: String,
        pTicket: String,
        countryCode: String,
    ): LiveData<Resource<PassResultResponse>> {
        val deviceInfoParam = buildDeviceInfoParam()
        val paymentPassFinishParam =
            PaymentPassFinishParam(
                token,
                ciphertext,
                pTicket,
                deviceInfo = deviceInfoParam,
                countryCode = countryCode
            )
        return repository.queryPassResult(
            paymentPassFinishParam
        )
    }

    /**
     * 根据设备id、密文、前置流程返回的票据，更新支付密码
     */
    fun updatePaymentPass(
        token: String,
        ciphertext: String,
        pwdTicket: String,
        authPwdTicket: String,
        countryCode: String,
    ): LiveData<Resource<PaymentPassUpdateResponse>> {
        val deviceInfoParam = buildDeviceInfoParam()
        val deviceInfoHelper = DeviceInfoHelper
        // The auth block repeats guid and ouid inside a SafeParam tagged with the password update
        // scene, separate from the top-level device info, and pairs them with authPwdTicket.
        val authInfoParam = AuthInfoParam(
            authPwdTicket, SafeParam(
                BizScene.PWD_UPDATE.value,
                deviceInfoHelper.getGuid(),
                deviceInfoHelper.getOuid()
            )
        )
        val paymentPassUpdateFinishParam = PaymentPassUpdateFinishParam(
            token = token,
            ciphertext = ciphertext,
            authInfo = authInfoParam,
            pwdTicket = pwdTicket,
            deviceInfo = deviceInfoParam,
            countryCode = countryCode
        )
        return repository.updatePaymentPass(paymentPassUpdateFinishParam)
    }

    /**
     * 根据设备id、密文、前置流程返回的票据，重置支付密码
     */
    fun resetPaymentPass(
        token: String,
        ciphertext: String,
        pwdTicket: String,
        countryCode: String,
    ): LiveData<Resource<PaymentPassResetResponse>> {
        val deviceInfoParam = buildDeviceInfoParam()
        // Unlike updatePaymentPass, reset sends no auth block; only pwdTicket links it to the
        // preceding flow.
        val paymentPassResetFinishParam = PaymentPassResetFinishParam(
            token = token,
            ciphertext = ciphertext,
            pwdTicket = pwdTicket,
            deviceInfo = deviceInfoParam,
            countryCode = countryCode
        )
        return repository.resetPaymentPass(paymentPassResetFinishParam)
    }

    /**
     * 转换金额
     */
    fun formatAmount(actualAmount: String) =
        actualAmount.run { replace(",", ".") }.let {
            // Treats the input as an amount in hundredths: commas become dots, then the value is
            // divided by 100 and rounded half up to two places. For example, 12345 gives 123.45,
            // while 1,234 becomes 1.234 and then 0.01. Non-numeric input makes BigDecimal throw
            // NumberFormatException.
            val value = BigDecimal(it).divide(BigDecimal("100.0"),
                2, BigDecimal.ROUND_HALF_UP)
            // The pattern always prints two decimals, so an input of 100 yields 1.00.
            DecimalFormat("0.00").format(value)
        }

    /**
     * 是否是安全中心切换指纹支付的错误码
     */
    fun isSwitchFingerPayError(errorCode: String?) =
        (errorCode == "error_code_safe_center_switch_finger_pay")

    /**
     * 是否是支付密码锁定,需要提示
     */
    fun isPassLockedCode(errorCode: String?) = (errorCode == "40106")

    /**
     * 以密码为初始秘钥，使用randomId循环做hmac推导新的秘钥
     */
    private fun deriveKey(secret: String, randomId: String): ByteArray {
        // Starts from the UTF-8 password bytes. Each of the 256 rounds keys HMAC-SHA256 with the
        // previous output and signs randomId, so the result is always 32 bytes and depends on both
        // inputs. Changing the round count, charset or argument roles produces a different key for
        // the same password.
        var seedBytes = secret.toByteArray(charset = StandardCharsets.UTF_8)
        return Mac.getInstance("HmacSHA256").let { hmacSHA256 ->
            repeat(256) {
                // The same Mac is re-initialised each round because the key changes every time.
                hmacSHA256.init(SecretKeySpec(seedBytes, "HmacSHA256"))
                seedBytes = hmacSHA256.doFinal(randomId.toByteArray(charset = StandardCharsets.UTF_8))
            }
            seedBytes
        }
    }

    /**
     * 根据环境与公钥创建KMS
     */
    @Suppress("DEPRECATION")
    private fun createKms(publicKey: String): ServiceBasedKMS {
        // Only an explicit TEST env selects the test environment. A missing provider, a missing
        // env or any other value falls back to PRODUCT.
        val environmentType = getSafeEnvProvider()?.getEnv()?.let { env ->
            if (env == Env.TEST) {
                EnvironmentType.TEST
            } else {
                EnvironmentType.PRODUCT
            }
        } ?: EnvironmentType.PRODUCT

        PayLogUtil.logInfo("environmentType:$environmentType")
        val kms = ServiceBasedKMS(
            ConfigureEntity.newBuilder()
                .setContext(AppRuntime.getAppContext())
                .setEnvironment(environmentType)
                .setPublicKey(publicKey).build()
        )
        return kms
    }

    /**
     * 读取输入流的全部字节
     */
    private fun readAllBytes(inputStream: InputStream): ByteArray {
        // Copies the stream in 1024-byte chunks until read returns -1; an empty stream yields an
        // empty array.
        val readBytes = ByteArray(1024)
        val output = ByteArrayOutputStream()
        var read: Int
        while (true) {
            read = inputStream.read(readBytes)
            if (read != -1) {
                output.write(readBytes, 0, read)
            } else {
                break
            }
        }
        output.flush()
        return output.toByteArray()
    }

    /**
     * 使用公钥加密数据，失败时返回null
     */
    private fun rsaEncrypt(rawBytes: ByteArray, publicKey: String): ByteArray? {
        // Any exception from KMS setup or from the cipher is logged and turned into null. A null
        // cipher stream also gives null, so callers only ever see a value or null.
        return runCatching {
            val encryptKms = createKms(publicKey)
            val byteArrayInputStream = ByteArrayInputStream(rawBytes)

            // The raw bytes are fed through the cipher stream in a single pass, and readAllBytes
            // then drains it into the result.
            val execute = encryptKms.newEngineTransCipher(
                Cipher.ENCRYPT_MODE,
                null,
                byteArrayInputStream,
                false
            )?.let { readAllBytes(it) }
            execute
        }.onFailure {
            PayLogUtil.logError("rsaEncrypt:$it")
        }.getOrNull()
    }

    private fun getSafeEnvProvider(): ISafeEnvProvider? {
        // The provider is looked up by route path on every call. A navigation exception is logged,
        // and a result of any other type becomes null through the safe cast.
        val provider = try {
            ARouter.getInstance().build("/Pay_Safe_Center_Env/config").navigation()
        } catch (e: Exception) {
            PayLogUtil.logError("getSafeEnvProvider:$e")
            null
        }
        return provider as? ISafeEnvProvider
    }

    /**
     * 用推导出的秘钥对challenge做hmac签名，再用公钥加密
     */
    fun signChallenge(
        passInfo: String,
        challenge: String,
        randomId: String,
        publicKey: String,
    ): LiveData<String> {
        // The LiveData starts empty and gets its value later from the worker thread; a posted null
        // means encryption failed.
        val cryptoCtx = MutableLiveData<String>()
        AppExecutors.instance.cpuExecutor.execute {
            val seedBytes = deriveKey(passInfo, randomId)
            val encryptPassInfo =
                Mac.getInstance("HmacSHA256").run {
                    init(SecretKeySpec(seedBytes, "HmacSHA256"))
                    val createSignBytes = doFinal(
                        challenge.toByteArray(charset = StandardCharsets.UTF_8)
                    )
                    rsaEncrypt(createSignBytes, publicKey)
                }

            cryptoCtx.postValue(encryptPassInfo?.encodeToString())
        }
        return cryptoCtx
    }

    /**
     * 支付密码加密:秘钥推导+rsa加密
     */
    fun encryptPassInfo(
        passInfo: String,
        randomId: String,
        publicKey: String,
    ): LiveData<String> {
        val cryptoCtx = MutableLiveData<String>()
        AppExecutors.instance.cpuExecutor.execute {
            // Here the derived key itself is what gets encrypted, so the same password and
            // randomId always give the same bytes before encryption.
            val encrypted = rsaEncrypt(deriveKey(passInfo, randomId), publicKey)
            cryptoCtx.postValue(encrypted?.encodeToString())
        }
        return cryptoCtx
    }

    /**
     * 埋点相关上报
     */
    fun traceDefaultScene() {
        // Uploads the slide-cancel event for the password page, with no scene attached.
        AutoTrace.get()
            .upload(SafeCenterEventMaps.passwordPageSlideCancelEvent())
    }

    fun traceScene(scene: String) {
        // Also tracks cancelling the password page, but as a navigation cancel tagged with the
        // caller's scene.
        AutoTrace.get()
            .upload(SafeCenterEventMaps.passwordPageNavigationCancelEvent(scene))
    }

    fun traceType(typeId: String) {
        // getSceneTexts calls this with a different id for each scene.
        AutoTrace.get().upload(FingerTokenEvents.paytypePasswordPageParams(typeId))
    }

    /**
     * 校验密码：6位数字，且不能是同一数字或连续的升序、降序数字
     */
    fun isValidPassword(password: String): Boolean {
        // Anything other than exactly six ASCII digits fails here first, so the later checks can
        // assume a length of six.
        if (!password.matches("^[0-9]{6}$".toRegex())) return false
        // 同一数字 111111
        if (Regex("(.)\\1{5}").containsMatchIn(password)) {
            return false
        }
        val positive = "0123456789"
        val reversePositive = positive.reversed()
        // With length six this loops once and checks the whole password. So 123456 and 987654
        // fail, while 123457 passes.
        repeat(password.length - 5) {
            val substring = password.substring(
                IntRange(
                    it,
                    it + 5
                )
            )
            if (positive.contains(substring) || reversePositive.contains(substring)) {
                return false
            }
        }
        return true
    }

}
