/*
 * Encrypts and decrypts request content through one shared SecKitClient that is created on first
 * use, and refuses to run on the main thread. Each public call checks kmsClient first. When it is
 * unset, initKms builds a client from KmsConfigHolder's map, the country code and the cloud
 * environment, and stores it only after init succeeds. Init, encrypt and decrypt failures are
 * uploaded as protocol-fail tracking events through reportFailure, and the caller gets null.
 */
package app.crypto

import android.os.Looper
import android.text.TextUtils

import com.heytap.omas.omkms.api.SecKitClient
import com.heytap.omas.omkms.data.EnvConfig
import com.heytap.omas.omkms.data.InitParamSpec
import com.heytap.omas.omkms.exception.NotAllowMainThreadException
import com.oplus.pay.basic.AppContext
import com.oplus.pay.basic.PayLogUtil
import com.oplus.pay.config.ConfigHelper
import com.oplus.pay.config.provider.CloudEnv
import com.oplus.pay.net.kms.NewEncryptScene
import com.platform.usercenter.trace.rumtime.AutoTrace

import app.pay.router.TrackingEvents
import up.TradeTraceIdHelper

object KmsCrypto {

    /**
     * Volatile so a client stored by one thread is seen by the others. It stays null until the
     * first successful init, and nothing shown resets it.
     */
    @Volatile
    private var kmsClient: SecKitClient? = null

    @JvmStatic
    fun encryptContent(content: String, urlPath: String, countryCode: String?): String? {
        // This throws instead of returning null, so callers must move the work to a background
        // thread before calling.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            throw NotAllowMainThreadException("Cannot run this method on mainThread,this method is a long time-consuming api.")
        }
        if (kmsClient == null) {
            // An empty or null country code returns null without any report. Once a client exists,
            // the country code is ignored, so a later call with a different code reuses the first
            // client.
            if (TextUtils.isEmpty(countryCode)) return null
            val result = initKms(urlPath, countryCode!!)
            if (!result) {
                PayLogUtil.logDebugWithTag(
                    "SecurityRequestInterceptor",
                    "kms初始化失败 url=$urlPath"
                )
                // initKms has already reported SDK_INIT_FAIL, so this branch only logs.
                return null
            }
        }
        return try {
            // The ?. is needed because kmsClient is a mutable var that cannot be smart-cast. After
            // a successful init it is non-null here.
            val encryptResult = kmsClient?.encrypt(
                AppContext.getAppContext(),
                content.toByteArray(),
                "AES-256-GCM",
                "NoPadding"
            )
            // An empty array counts as a failure just like null, and both are reported as
            // ENCRYPT_FAIL.
            if (encryptResult == null || encryptResult.isEmpty()) {
                PayLogUtil.logDebugWithTag(
                    "SecurityRequestInterceptor",
                    "kms加密失败 url=$urlPath"
                )
                reportFailure(NewEncryptScene.ENCRYPT_FAIL.value, urlPath, "encrypt result is null")
                null
            } else {
                String(encryptResult)
            }
        } catch (e: Exception) {
            // SDK exceptions are caught and reported, not rethrown. A null message shows up as the
            // text "null" in the report.
            reportFailure(NewEncryptScene.ENCRYPT_FAIL.value, urlPath, "${e.message}")
            null
        }
    }

    @JvmStatic
    fun decryptContent(content: ByteArray, urlPath: String, countryCode: String?): String? {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            throw NotAllowMainThreadException("Cannot run this method on mainThread,this method is a long time-consuming api.")
        }
        if (kmsClient == null) {
            // Uses the same lazy init as encryptContent, so whichever method runs first sets up
            // the client for both.
            if (TextUtils.isEmpty(countryCode)) return null
            val result = initKms(urlPath, countryCode!!)
            if (!result) {
                PayLogUtil.logDebugWithTag(
                    "SecurityRequestInterceptor",
                    "kms初始化失败 url=$urlPath"
                )
                return null
            }
        }
        return try {
            val decryptResult = kmsClient?.decrypt(
                AppContext.getAppContext(),
                content
            )
            // Mirrors the encrypt check: a null or empty plaintext is reported as DECRYPT_FAIL.
            if (decryptResult == null || decryptResult.isEmpty()) {
                PayLogUtil.logDebugWithTag(
                    "SecurityRequestInterceptor",
                    "kms解密失败 url=$urlPath"
                )
                reportFailure(NewEncryptScene.DECRYPT_FAIL.value, urlPath, "decrypt result is null")
                null
            } else {
                String(decryptResult)
            }
        } catch (e: Exception) {
            reportFailure(NewEncryptScene.DECRYPT_FAIL.value, urlPath, "${e.message}")
            null
        }
    }

    private fun initKms(urlPath:String,countryCode: String): Boolean {
        return try {
            val client = kmsClient ?: SecKitClient()
            // Any init exception, including a missing appName, yields false after an SDK_INIT_FAIL
            // report. The client is published only once initialized, so a concurrent call never
            // encrypts with an uninitialized one.
            client.init(
                AppContext.getAppContext(),
                buildInitParam(countryCode)
            )
            kmsClient = client
            true
        } catch (e: Exception) {
            reportFailure(NewEncryptScene.SDK_INIT_FAIL.value, urlPath, "${e.message}")
            false
        }
    }

    private fun buildInitParam(countryCode: String): InitParamSpec {
        val env = ConfigHelper.getCloudEnv()
        val config = KmsConfigHolder.getConfig()
        // The !! makes appName mandatory; its exception is caught by initKms. The other keys are
        // passed as null when absent. wbVersion must parse as an integer: "1" gives 1, a missing
        // key also gives 1, and "v1" throws NumberFormatException, so init fails.
        val builder = InitParamSpec.newBuilder(config["appName"]!!.toByteArray())
            .setAccessKey(config["accessKey"]?.toByteArray())
            .setWbId(config["wbId"]?.toByteArray())
            .setCountryCode(countryCode)
            .setWbKeyId(config["wbKeyId"]?.toByteArray())
            .setWbVersion(config["wbVersion"]?.toInt() ?: 1)
        // 非正式环境使用测试环境配置
        if (env != CloudEnv.RELEASE) {
            builder.setEnvConfig(EnvConfig.TEST)
        }
        return builder.build()
    }


    @JvmStatic
    fun reportFailure(failType: String, urlPath: String,errMsg:String) {
        // traceId falls back to an empty string when no trade trace id is set.
        AutoTrace.get().upload(
            TrackingEvents.buildProtocolFailEvent(
                failType = failType,
                urlPath = urlPath,
                errMsg = errMsg,
                traceId = TradeTraceIdHelper.getTradeTraceId() ?: ""
            )
        )
    }

    @JvmStatic
    fun isNewSecPro(): Boolean {
        // Returns true when the cloud config, its commonConfig or the flag itself is null.
        return ConfigHelper.getCloudConfig()?.commonConfig?.isNewSecPro ?: true
    }

}
