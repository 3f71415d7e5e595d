/*
 * Configures and feeds the pay monitoring upload pipeline. uploadPayLog resolves a country code
 * from the build flavor and the device region, and stores it with ctaPass in an atomic
 * UploadConfig. On the first call only, it builds AutoTrace from a ReportInfoInterceptor and a
 * ReportUploader. The interceptor is given lazily computed platform, version, hardware and
 * date-format values once. The uploader reads the current config through lambdas at upload time,
 * so later uploadPayLog calls change country and ctaPass without rebuilding anything.
 * uploadPayData passes key-value pairs to the ReportCache singleton, and every method first defers
 * to PatchProxy.
 */
package com.oplus.pay.monitor.upload

import android.content.Context
import app.appinfo.AppInfo
import com.alibaba.android.arouter.facade.annotation.Route
import com.meituan.robust.ChangeQuickRedirect
import com.meituan.robust.PatchProxy
import com.meituan.robust.PatchProxyResult
import com.oplus.pay.basic.AppContext
import com.oplus.pay.basic.PayLogUtil
import com.oplus.pay.basic.util.device.DeviceInfoHelper
import com.oplus.pay.basic.util.os.PhoneSystemHelper
import com.oplus.pay.biz.BizHelper
import com.oplus.pay.monitor.api.IPayUploadProvider
import com.oplus.pay.monitor.usecase.AreaCode
import com.platform.usercenter.trace.rumtime.AutoTrace
import upload.UploadConfig
import java.text.SimpleDateFormat
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicReference

/**
 * Registered under this route path, so callers look the provider up by path and use it through
 * IPayUploadProvider.
 */
@Route(path = "/Pay_monitor/upload/provider")
public class PayUploadProvider : IPayUploadProvider {
    // ============================================================================
    // 原子性并发控制组件
    // ============================================================================

    /** 标记上传组件是否已启动（只启动一次） */
    private var uploadStarted = AtomicBoolean(false)

    /** 原子化的上传配置，供上传器实时读取 */
    private val uploadConfig = AtomicReference(UploadConfig(null, null))

    companion object {
        @JvmField
        var changeQuickRedirect: ChangeQuickRedirect? = null
    }

    /**
     * 根据构建变体解析国家码
     * @param countryCode 原始国家码
     * @return 解析后的国家码
     */
    private fun resolveCountryCode(countryCode: String?): String? {
        val result: PatchProxyResult = PatchProxy.proxy(arrayOf(countryCode), this, changeQuickRedirect, false, 6296, arrayOf<Class<*>?>(String::class.java), String::class.java)
        if (result.isSupported) {
            return result.result as String?
        }
        // The China flavor always uses AreaCode.CHINA.value, even when the input is null or "US".
        // The overseas flavor passes "US" through unchanged, but an input matching the China code
        // in any case, such as "cn", is replaced by the device region.
        var resolved = countryCode
        if (BizHelper.isFlavorChina()) {
            // 中国版本
            PayLogUtil.logDebugWithTag("PayUploadProvider", "China flavor detected, using CN country code")
            resolved = AreaCode.CHINA.value
        } else {
            // 海外版本
            if (AreaCode.CHINA.value.equals(resolved, ignoreCase = true)) {
                // 跨域合规：海外版拿到CN，尝试获取设备地区
                PayLogUtil.logWarnWithTag("PayUploadProvider", "CN country code in overseas flavor, handling cross-domain compliance")
                // This can be null when the device region also matches the China code, and the
                // uploader then reads a null country code.
                resolved = resolveDeviceRegion()
            } else {
                PayLogUtil.logDebugWithTag("PayUploadProvider", "Overseas region: $resolved, using input country code")
            }
        }
        return resolved
    }

    /**
     * 初始化 AutoTrace 组件
     *
     * @param context 应用上下文
     */
    private fun initAutoTrace(context: Context) {
        // Runs once per instance, guarded by uploadStarted. The interceptor gets values computed
        // now, which is the first read of most lazy fields. The uploader gets lambdas that read
        // uploadConfig on every upload, so it always sees the newest country code and ctaPass.
        if (PatchProxy.proxy(arrayOf(context), this, changeQuickRedirect, false, 6298, arrayOf<Class<*>?>(Context::class.java), Void.TYPE).isSupported) return
        // 创建业务拦截器（注入静态配置）
        val interceptor = ReportInfoInterceptor(context, getPlatform(), getKekePayVer(), getKekePayVerCode(), getHardwareType(), getAndroidVersion(), getPayVersionName(), getPayVersionCode(), getSimpleDateFormat())
        // 创建上传器工厂（注入动态配置，使用 Lambda 保证实时性）
        val reportUploader = ReportUploader(context, { uploadConfig.get()?.countryCode }) { uploadConfig.get()?.ctaPass }
        // 构建 AutoTrace
        AutoTrace.Builder().addTraceInterceptor(interceptor).uploadFactory(reportUploader).create()
        PayLogUtil.logDebugWithTag("PayUploadProvider", "AutoTrace init done")
    }

    /**
     * Does nothing: it sets no config and does not start AutoTrace, so uploading starts only
     * through uploadPayLog.
     */
    override fun init(context: Context) {
        // 由 SdkInitProvider 自动初始化，此处为空
    }

    override fun uploadPayLog(context: Context, countryCode: String, ctaPass: Boolean?) {
        if (PatchProxy.proxy(arrayOf(context, countryCode, ctaPass), this, changeQuickRedirect, false, 6295, arrayOf<Class<*>?>(Context::class.java, String::class.java, Boolean::class.javaObjectType), Void.TYPE).isSupported) return
        // The log includes this instance's identity, which shows whether repeated calls reach the
        // same provider.
        PayLogUtil.logDebugWithTag("PayUploadProvider", "initUpload: countryCode=$countryCode, ctaPass=$ctaPass  xxx:${this}")
        // 解析地区参数
        val resolvedCountryCode = resolveCountryCode(countryCode)
        // 构建新配置并原子化更新
        val newConfig = UploadConfig(
            countryCode = resolvedCountryCode,
            ctaPass = ctaPass
        )
        // The new config is written before AutoTrace is built, so the uploader's lambdas never see
        // the initial UploadConfig(null, null) once uploads can start.
        uploadConfig.set(newConfig)  // 原子写操作，立即可见
        PayLogUtil.logDebugWithTag("PayUploadProvider", "Upload config updated atomically: $newConfig")
        // 配置更新完成后，启动监控组件（在原子更新之后启动）
        if (uploadStarted.compareAndSet(false, true)) {
            initAutoTrace(context)
        }
    }

    override fun uploadPayData(map: Map<String, String>) {
        if (PatchProxy.proxy(arrayOf(map), this, changeQuickRedirect, false, 6299, arrayOf<Class<*>?>(MutableMap::class.java), Void.TYPE).isSupported) return
        // Hands the map to the ReportCache singleton. This does not depend on uploadStarted, so
        // data can be cached before or after uploadPayLog has run.
        ReportCache.getInstance().cacheParams(map)
    }

    /**
     * 获取设备地区（用于跨域合规）
     * @return 设备地区码，如果是CN则返回null
     */
    private fun resolveDeviceRegion(): String? {
        val result: PatchProxyResult = PatchProxy.proxy(arrayOf<Any>(), this, changeQuickRedirect, false, 6297, arrayOfNulls<Class<*>?>(0), String::class.java)
        if (result.isSupported) {
            return result.result as String?
        }
        val deviceRegion = PhoneSystemHelper.currentRegion
        // The device region is checked against the China code ignoring case. For example, "CN" or
        // "cn" gives null, while "IN" is returned as it is.
        return if (AreaCode.CHINA.value.equals(deviceRegion, ignoreCase = true)) {
            // 设备地区也是CN，跳过上传（避免跨域风险）
            PayLogUtil.logWarnWithTag("PayUploadProvider", "Device region is also CN in overseas flavor, skip upload to avoid cross-domain risk")
            null
        } else {
            PayLogUtil.logDebugWithTag("PayUploadProvider", "Using device region as fallback: $deviceRegion")
            deviceRegion
        }
    }

    /**
     * Each lazy uses Kotlin's default synchronized mode, so its block runs at most once per
     * instance, on the first read of value. These fields are declared after the methods, but they
     * are still initialized in the constructor before any method can run.
     */
    private val platform: Lazy<String?> = lazy {
        BizHelper.getHostPlatform()
    }
    private val kekePayVer: Lazy<String?> = lazy {
        AppInfo.getMetaDataValue(AppContext.getAppContext(), "KEKE_PAY_VERSION_NAME")
    }
    private val kekePayVerCode: Lazy<String?> = lazy {
        AppInfo.getMetaDataValue(AppContext.getAppContext(), "KEKE_PAY_VERSION_CODE")
    }
    private val hardwareType: Lazy<String?> = lazy {
        DeviceInfoHelper.getHardwareType(AppContext.getAppContext())
    }
    private val androidVersion: Lazy<String?> = lazy {
        PhoneSystemHelper.sdkVersionString
    }
    private val simpleDateFormat: Lazy<SimpleDateFormat> = lazy {
        // This single formatter instance, with the default locale and time zone, is handed to the
        // interceptor and used for its timestamps.
        SimpleDateFormat("yyyy-MM-dd:HH:mm:ss.SSS")
    }
    private val payVersionName: Lazy<String?> = lazy {
        AppInfo.helper.getVersionName(AppContext.getAppContext())
    }
    private val payVersionCode: Lazy<String?> = lazy {
        AppInfo.helper.getVersionCode(AppContext.getAppContext()).toString()
    }

    /**
     * Unlike the other getters this one is public. Like them, it returns the proxied value when
     * supported, and otherwise the cached lazy value.
     */
    fun getPlatform(): String? {
        val result: PatchProxyResult = PatchProxy.proxy(arrayOfNulls<Any>(0), this, changeQuickRedirect, false, 6287, arrayOfNulls<Class<*>?>(0), String::class.java)
        if (result.isSupported) {
            return result.result as String?
        }
        return platform.value
    }

    private fun getKekePayVer(): String? {
        val result: PatchProxyResult = PatchProxy.proxy(arrayOfNulls<Any>(0), this, changeQuickRedirect, false, 6288, arrayOfNulls<Class<*>?>(0), String::class.java)
        if (result.isSupported) {
            return result.result as String?
        }
        return kekePayVer.value
    }

    private fun getKekePayVerCode(): String? {
        val result: PatchProxyResult = PatchProxy.proxy(arrayOfNulls<Any>(0), this, changeQuickRedirect, false, 6289, arrayOfNulls<Class<*>?>(0), String::class.java)
        if (result.isSupported) {
            return result.result as String?
        }
        return kekePayVerCode.value
    }

    private fun getHardwareType(): String? {
        val result: PatchProxyResult = PatchProxy.proxy(arrayOfNulls<Any>(0), this, changeQuickRedirect, false, 6290, arrayOfNulls<Class<*>?>(0), String::class.java)
        if (result.isSupported) {
            return result.result as String?
        }
        return hardwareType.value
    }

    private fun getAndroidVersion(): String? {
        val result: PatchProxyResult = PatchProxy.proxy(arrayOfNulls<Any>(0), this, changeQuickRedirect, false, 6291, arrayOfNulls<Class<*>?>(0), String::class.java)
        if (result.isSupported) {
            return result.result as String?
        }
        return androidVersion.value
    }

    private fun getSimpleDateFormat(): SimpleDateFormat? {
        val result: PatchProxyResult = PatchProxy.proxy(arrayOfNulls<Any>(0), this, changeQuickRedirect, false, 6292, arrayOfNulls<Class<*>?>(0), SimpleDateFormat::class.java)
        if (result.isSupported) {
            return result.result as SimpleDateFormat?
        }
        return simpleDateFormat.value
    }

    private fun getPayVersionName(): String? {
        val result: PatchProxyResult = PatchProxy.proxy(arrayOfNulls<Any>(0), this, changeQuickRedirect, false, 6293, arrayOfNulls<Class<*>?>(0), String::class.java)
        if (result.isSupported) {
            return result.result as String?
        }
        return payVersionName.value
    }

    private fun getPayVersionCode(): String? {
        val result: PatchProxyResult = PatchProxy.proxy(arrayOfNulls<Any>(0), this, changeQuickRedirect, false, 6294, arrayOfNulls<Class<*>?>(0), String::class.java)
        if (result.isSupported) {
            return result.result as String?
        }
        // Returns the version code as text, converted once by toString inside the lazy block.
        return payVersionCode.value
    }
}
