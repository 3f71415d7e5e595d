/*
 * Keeps one lazily built cloud config controller behind a soft reference and a lock, and turns its
 * pushed data into process-wide state. Building the controller also registers two callbacks: C1005
 * data is parsed into CloudConfigInfo, cached as JSON and used to decide whether logs go to file,
 * and C1003 entries set logSwitchEnabled. updateCloudConfig builds it on the network executor,
 * while getLocalCloudConfigVersion and notifyProductUpdated build it on the caller's thread, which
 * is how the gateway interceptor reaches it. If the soft reference is cleared, the next call
 * rebuilds the controller and registers both callbacks again.
 */
package com.oplus.pay.config.cloud

import android.content.Context
import android.text.TextUtils
import app.appinfo.AppInfo
import app.concurrency.AppExecutors
import app.log.bindLogListener
import com.alibaba.android.arouter.launcher.ARouter
import com.google.gson.reflect.TypeToken
import com.oplus.common.LogLevel
import com.oplus.nearx.cloudconfig.CloudConfigCtrl
import com.oplus.nearx.cloudconfig.Env
import com.oplus.nearx.cloudconfig.api.AreaCode
import com.oplus.pay.basic.AppContext
import com.oplus.pay.basic.PayLogUtil
import com.oplus.pay.basic.util.device.DeviceInfoHelper
import com.oplus.pay.basic.util.os.PhoneSystemHelper
import com.oplus.pay.biz.BizHelper
import com.oplus.pay.config.model.CloudConfigInfo
import com.oplus.pay.config.provider.CloudEnv
import com.oplus.pay.config.provider.ICloudEnvProvider
import reader.ConfigReader
import app.crypto.createDefaultConfig
import app.crypto.KmsConfigHolder
import pay.storage.CacheHelper
import json.GsonHolder
import java.lang.ref.SoftReference
import java.lang.reflect.Type

internal object CloudConfigHelper {

    /**
     * Volatile so a controller built on one thread is seen by others; a cleared referent makes the
     * next init build a new one.
     */
    @Volatile
    private var ctrlRef: SoftReference<CloudConfigCtrl>? = null

    /**
     * Guards the check-and-build of ctrlRef so concurrent callers create a single controller.
     */
    private val lock = Any()

    /**
     * 中心化配置数据
     */
    @Volatile
    private var cloudConfigInfo: CloudConfigInfo? = null

    /**
     * 支付业务日志开关
     */
    @Volatile
    var logSwitchEnabled: Boolean = false
        /**
         * Written only by the C1003 callback, so it stays false until a logSwitch entry arrives.
         */
        private set

    /**
     * Falls back to RELEASE when no provider is found or it gives no default.
     */
    private fun resolveCloudEnv(): CloudEnv {
        return cloudEnvProvider?.getDefaultCloudEnv() ?: CloudEnv.RELEASE //Default Product Environment[release]
    }

    /**
     * 外部替换环境配置的
     */
    private val cloudEnvProvider: ICloudEnvProvider?
        get() {
            // Looked up through ARouter on every access; a lookup exception and a result that is
            // not an ICloudEnvProvider both give null.
            val provider = try {
                ARouter.getInstance()
                    .build("/Pay_Config_Center_Env/config")
                    .navigation()
            } catch (e: Exception) {
                PayLogUtil.logError("getCloudEnvProvider:$e")
                null
            }
            return provider as? ICloudEnvProvider
        }

    /**
     * 初始化中心化配置
     */
    private fun initCloudConfigCtrl(context: Context, callback: ((String) -> Unit)? = null) {
        try {
            synchronized(lock) { if (ctrlRef == null || ctrlRef?.get() == null) {
                PayLogUtil.logInfoWithTag("CloudConfigHelper", "configCtrl  new instance")
                // Only CloudEnv.RELEASE maps to Env.RELEASE; every other environment uses
                // Env.TEST.
                val env: Env = if (resolveCloudEnv() == CloudEnv.RELEASE) Env.RELEASE else Env.TEST
                val logLevel = if (AppContext.isDebuggable()) LogLevel.LEVEL_VERBOSE else LogLevel.LEVEL_ERROR
                val region = PhoneSystemHelper.currentRegion
                // The China flavor always uses CN whatever the region; elsewhere region "IN" gives
                // SA and any other region SEA.
                val areaCode = if (BizHelper.isFlavorChina()) {
                    AreaCode.CN
                } else {
                    if ("IN" == region) AreaCode.SA else AreaCode.SEA
                }
                PayLogUtil.logInfoWithTag(
                    "CloudConfigHelper",
                    "region: $region env:$env areaCode:$areaCode"
                )
                // The lock guards the null check, the assignment and the observer registration.
                synchronized(lock) {
                    ctrlRef = SoftReference(
                        CloudConfigCtrl.a_2()
                            .a(env)
                            .b(areaCode)
                            .f(logLevel)
                            .i("YOUR_PRODUCT_ID")
                            .d(context.applicationContext)
                    )
                }
                // Registered right after building, so each new controller gets both callbacks
                // once.
                createCloudDataObserver()
                updateAlipayConfig()
            } }
        } catch (e: Throwable) {
            // Any Throwable from building or registering lands here; the callback is invoked only
            // on this failure path.
            val errorMsg = "CloudConfigCtrl init exception:${e.message}"
            PayLogUtil.logErrorWithTag("CloudConfigHelper", errorMsg)
            callback?.invoke(errorMsg)
        }
    }

    /**
     * 数据的监听
     */
    private fun createCloudDataObserver() {
        ctrlRef?.get()?.u(InnerDataConfigApi::class.java)?.getData()?.j { configDateList ->

            runCatching {
                // Only the first entry is used; an empty list throws here and runCatching drops
                // it, leaving the previous state.
                val valueEntity: InnerDataValueEntity = configDateList[0]
                val keyConfigValue = valueEntity.keyConfigValue
                val listType: Type? = object : TypeToken<CloudConfigInfo>() {}.type
                val fromJson = try {
                    GsonHolder.gson.fromJson<CloudConfigInfo>(keyConfigValue, listType)
                } catch (e: Exception) {
                    PayLogUtil.logError(e.message)
                    null
                }
                // A parse failure sets this to null, yet the raw string is still cached and the
                // log switch recomputed, which then finds no versions and turns file logging off.
                cloudConfigInfo = fromJson
                //更新本地缓存
                CacheHelper.open().putString("key_pay_other_common_config", keyConfigValue)
                //刷新日志文件开关
                updateLogFileSwitch()

                PayLogUtil.logErrorWithTag("CloudConfigHelper", "updateCloudConfig#$cloudConfigInfo")
            }
        }
    }

    /**
     * 针对某些版本需要用的本地的日志，或者不产生的日志到本地
     */
    private fun updateLogFileSwitch() {
        val logToFileSupportVersions = cloudConfigInfo?.commonConfig?.logSupportVersions ?: arrayListOf()
        //获取当前版本
        val versionNumber = AppInfo.helper.getMetaDataString(AppContext.getRequiredContext(), "LOG_SUPPORT_VERSION")
        val privatePackName = AppContext.getRequiredContext().packageName
        //当前真实手机名称
        val deviceName = DeviceInfoHelper.getDeviceModel()
        // Entries take the form version, version-package or version-package-device, with the
        // device compared ignoring case; any match turns file logging on and entries with four or
        // more parts never do. Example: with version 500 and package com.x, "500-com.x" matches
        // but "500-com.y" does not.
        var logToFile = false
        // The version part before the first "-" must equal the current version exactly.
        logToFileSupportVersions.filter {
            it.split("-")[0] == versionNumber
        }.forEach {
            val splitVer = it.split("-")
            if (splitVer.size == 1) {
                logToFile = true
            }
            if (splitVer.size == 2 && splitVer[1] == privatePackName) {
                logToFile = true
            }
            if (splitVer.size == 3 && splitVer[1] == privatePackName && splitVer[2].equals(deviceName, true)) {
                logToFile = true
            }
        }
        //写入文件缓存
        CacheHelper.open().putBoolean("is_log_to_file", logToFile)
        //更新日志文件监听开关
        if (PayLogUtil.isEnabled() != logToFile) {
            PayLogUtil.bindLogListener(AppContext.getRequiredContext(), logToFile)
        }
    }

    /**
     * 支付宝的配置
     */
    private fun updateAlipayConfig() {
        // Runs for each C1003 data set; entries with empty keys are skipped and only the logSwitch
        // key is read.
        ctrlRef?.get()?.u(AlipayConfigApi::class.java)?.getData()?.j {
            PayLogUtil.logInfoWithTag("CloudConfigHelper", "alipay config List<KayValueEntity> $it")
            it?.forEach { configBean ->
                if (TextUtils.isEmpty(configBean.key)) {
                    return@forEach
                } else if ("logSwitch" == configBean.key) {
                    try {
                        // toBoolean is true only for "true" in any letter case, so any other value
                        // turns the switch off; with several logSwitch entries the last one wins.
                        logSwitchEnabled = !TextUtils.isEmpty(configBean.value) && configBean.value.toBoolean()
                        PayLogUtil.logInfoWithTag(
                            "CloudConfigHelper",
                            "configBean key=" + configBean.key + " value=" + configBean.value + " logSwitchStatus:" + logSwitchEnabled
                        )
                    } catch (e: Exception) {
                        PayLogUtil.logExceptionWithTag("CloudConfigHelper", e)
                    }
                }
            }
        }
    }

    /**
     * @param needCheckUpdate 是否需要检查中心化配置版本更新
     * @param callback 回调
     */
    fun updateCloudConfig(needCheckUpdate: Boolean, callback: ((String) -> Unit)?) {
        PayLogUtil.logInfoWithTag(
            "CloudConfigHelper", "updateCloudConfig " +
                ":needCheckUpdate:$needCheckUpdate"
        )
        // Building and the optional check both run on the network executor, so the caller returns
        // at once and the failure callback fires on that thread; the r call is skipped when no
        // controller is held.
        AppExecutors.instance.networkExecutor.execute {
            initCloudConfigCtrl(AppContext.getRequiredContext(), callback)
            if (needCheckUpdate) {
                ctrlRef?.get()?.r()
            }
        }
    }

    /**
     * 获取中心化配置
     */
    fun getCloudConfigValue(): CloudConfigInfo? {
        // Falls back to the JSON cached by the C1005 callback; a missing or unparsable cache
        // leaves the field null, so the next call tries again.
        if (cloudConfigInfo == null) {
            val commonStr = CacheHelper.open().getString("key_pay_other_common_config", null) ?: ""
            val listType: Type? = object : TypeToken<CloudConfigInfo>() {}.type
            cloudConfigInfo = try {
                GsonHolder.gson.fromJson<CloudConfigInfo>(commonStr, listType)
            } catch (e: Exception) {
                PayLogUtil.logError(e.message)
                null
            }
        }
        PayLogUtil.logErrorWithTag("CloudConfigHelper", "getCloudConfigValue# $cloudConfigInfo")
        return cloudConfigInfo
    }

    fun getLocalCloudConfigVersion(): Pair<String, Int>? {
        // Builds the controller on the calling thread if needed; returns null when building failed
        // or the controller reports nothing.
        initCloudConfigCtrl(AppContext.getRequiredContext())
        val productInfo = ctrlRef?.get()?.W()
        PayLogUtil.logInfoWithTag("CloudConfigHelper", "getLocalCloudConfigVersion:$productInfo")
        return productInfo
    }

    //当前使用的云端环境
    fun getCloudEnv(): CloudEnv {
        //默认使用外部配置
        cloudEnvProvider?.getCloudEnv()?.let { return it }
        //兜底
        KmsConfigHolder.setConfig(if (ConfigReader.isAvailable(AppContext.getRequiredContext())) {
            ConfigReader.loadConfig()
        } else {
            createDefaultConfig()
        })
        // Reached only when the provider gives no environment, after KmsConfigHolder is set;
        // unlike resolveCloudEnv this never consults the provider's default.
        return CloudEnv.RELEASE
    }

    fun notifyProductUpdated(version: Int?) {
        PayLogUtil.logInfoWithTag("CloudConfigHelper", "notifyProductUpdated")
        // A null version returns before any controller is built.
        if (version == null) {
            return
        }
        initCloudConfigCtrl(AppContext.getRequiredContext())
        ctrlRef?.get()?.R(version)
    }
}
