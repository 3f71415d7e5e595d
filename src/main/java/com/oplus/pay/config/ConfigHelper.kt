/*
 * Exposes payment configuration through a singleton facade over a config provider that is looked
 * up by router path, so callers never deal with the provider being absent. Every method resolves
 * the provider afresh through getProvider, forwards its arguments, and maps a missing provider to
 * null, false, an empty string or a fallback LiveData. Null optional arguments are replaced with
 * empty strings, empty lists or no-op callbacks before forwarding. Two flags are derived from the
 * cloud config's common section. Base64 cache keys are built from merchant, country and currency,
 * and the cacheKey parameters of the store and lookup methods take these keys.
 */
package com.oplus.pay.config

import android.util.Base64

import androidx.lifecycle.LiveData

import app.appinfo.AppInfo
import app.livedata.EmptyLiveData

import com.alibaba.android.arouter.launcher.ARouter
import com.oplus.pay.basic.AppContext
import com.oplus.pay.basic.PayLogUtil
import com.oplus.pay.basic.Resource
import com.oplus.pay.config.model.AppPackageNames
import com.oplus.pay.config.model.CloudConfigInfo
import com.oplus.pay.config.model.request.BizConfigParam
import com.oplus.pay.config.model.request.CategoryNameParam
import com.oplus.pay.config.model.request.SpeakerParam
import com.oplus.pay.config.model.response.BizConfigInfo
import com.oplus.pay.config.model.response.ChannelQueryConfig
import com.oplus.pay.config.model.response.ClientQueryConfig
import com.oplus.pay.config.model.response.ContactInfo
import com.oplus.pay.config.model.response.FunctionProtocol
import com.oplus.pay.config.model.response.FunctionProtocolConfig
import com.oplus.pay.config.model.response.MerchantInfo
import com.oplus.pay.config.model.response.RiskAccountAuthBusinessInfo
import com.oplus.pay.config.model.response.RiskConfig
import com.oplus.pay.config.model.response.SpeakerInfo
import com.oplus.pay.config.provider.CloudEnv
import com.oplus.pay.config.provider.IConfigProvider

import okhttp3.Interceptor

object ConfigHelper {

    // Resolves the config provider through the router; null when it cannot be found.
    private fun getProvider(): IConfigProvider? {
        // The lookup is not cached, so each public call repeats the router navigation and its
        // logging when it fails.
        var provider: IConfigProvider? = null
        var navigation: Any? = null
        try {
            // Exceptions thrown by the router are logged and swallowed, leaving navigation null so
            // the method returns null.
            navigation = ARouter.getInstance().build("/Config/provider").navigation()
        } catch (e: Exception) {
            PayLogUtil.logInfoWithTag("ConfigHelper", "getConfigProvider Exception== ${e.message}")
        }
        if (navigation != null) {
            provider = navigation as IConfigProvider
        } else {
            PayLogUtil.logInfoWithTag("ConfigHelper", "getConfigProvider navigation== null")
        }
        return provider
    }

    /**
     * The result is nullable: null means no provider, which callers can tell apart from a provider
     * reporting false.
     */
    fun isConfigLoaded(): Boolean? {
        return getProvider()?.isConfigLoaded()
    }

    fun isLogSwitchEnabled(): Boolean {
        return getProvider()?.isLogSwitchEnabled() ?: false
    }

    fun isLogToFile(): Boolean {
        return getProvider()?.isLogToFile() ?: false
    }

    fun hasWebOfflineDownload(): Boolean {
        return getProvider()?.hasWebOfflineDownload() ?: false
    }

    fun updateMerchantInfo(cacheKey: String, merchantInfo: MerchantInfo, oPayServiceName: String?, oPayServiceDomains: List<String>?) {
        // A null service name becomes "" and null domains become an empty list, because the
        // provider only takes non-null values.
        getProvider()?.updateMerchantInfo(cacheKey, merchantInfo, oPayServiceName.orEmpty(), oPayServiceDomains.orEmpty())
    }

    fun saveFunctionProtocols(cacheKey: String, functionProtocols: List<FunctionProtocol>?) {
        getProvider()?.saveFunctionProtocols(cacheKey, functionProtocols.orEmpty())
    }

    fun getPaymentCode(payType: String): String? {
        return getProvider()?.getPaymentCode(payType)
    }

    fun getSpeakerContent(partnerCode: String, configKey: String?, page: String): String? {
        // A null configKey is forwarded as "", so the provider looks it up as an empty key.
        return getProvider()?.getSpeakerContent(partnerCode, configKey.orEmpty(), page)
    }

    fun fetchBizConfig(bizConfigParam: BizConfigParam, bizConfigInfoCache: BizConfigInfo? = null): LiveData<Resource<BizConfigInfo>> {
        @Suppress("UNCHECKED_CAST")
        return getProvider()?.fetchBizConfig(bizConfigParam, bizConfigInfoCache) ?: EmptyLiveData.create(null)
    }

    fun fetchSpeakers(speakerParam: SpeakerParam): LiveData<Resource<SpeakerInfo>> {
        return getProvider()?.fetchSpeakers(speakerParam) ?: EmptyLiveData.create(null)
    }

    fun queryFunctionProtocol(categoryNameParam: CategoryNameParam): LiveData<Resource<FunctionProtocolConfig>> {
        return getProvider()?.queryFunctionProtocol(categoryNameParam) ?: EmptyLiveData.create(null)
    }

    fun isAvailableDomain(domainName: String): Boolean {
        return getProvider()?.isAvailableDomain(domainName) ?: false
    }

    fun getCloudConfig(): CloudConfigInfo? {
        return getProvider()?.getCloudConfig()
    }

    /**
     * Null when there is no provider, no cloud config, no common section or no flag, so callers
     * must choose their own default.
     */
    fun isShowMorePayTypesFold(): Boolean? = getCloudConfig()?.commonConfig?.isShowMorePayTypesFold

    /**
     * Only an explicit isStopTrace of true turns tracing off; a missing config or a null or false
     * flag leaves it on, e.g. isStopTrace = null gives true.
     */
    fun isTraceUploadEnabled(): Boolean = getCloudConfig()?.commonConfig?.isStopTrace != true

    fun updateCloudConfig(needCheckUpdate: Boolean = false, callback: ((String) -> Unit)?) {
        // A null callback is swapped for a no-op lambda because the provider needs a non-null
        // function.
        getProvider()?.updateCloudConfig(needCheckUpdate, callback ?: {})
    }

    fun saveBizConfig(cacheKey: String, config: BizConfigInfo, callback: ((String) -> Unit)?) {
        // The config is saved before the channel config is requested under the same key. Each line
        // resolves the provider on its own, so either step is skipped when the lookup returns
        // null.
        getProvider()?.saveBizConfig(cacheKey, config)
        getProvider()?.requestChannelConfig(cacheKey, callback ?: {})
    }

    fun getFunctionProtocol(categoryName: String, cacheKey: String): FunctionProtocol? {
        return getProvider()?.getFunctionProtocol(categoryName, cacheKey)
    }

    fun getAppPackageNames(cacheKey: String = ""): List<AppPackageNames>? {
        // Null entries in the provider's list are dropped. The result is null when there is no
        // provider or it returns null.
        return getProvider()?.getAppPackageNames(cacheKey)?.filterNotNull()
    }

    fun getBizConfig(cacheKey: String): BizConfigInfo? {
        return getProvider()?.getBizConfig(cacheKey)
    }

    fun getContactInfo(): ContactInfo? {
        return getProvider()?.getContactInfo()
    }

    fun getMerchantInfo(cacheKey: String): MerchantInfo? {
        return getProvider()?.getMerchantInfo(cacheKey)
    }

    fun getChannelQueryConfig(countryCode: String, payType: String): ChannelQueryConfig? {
        return getProvider()?.getChannelQueryConfig(countryCode, payType)
    }

    fun getClientQueryConfig(payType: String): ClientQueryConfig? {
        return getProvider()?.getClientQueryConfig(payType)
    }

    fun getVoucherTagMaxLength(): String {
        // An empty string stands for both a missing provider and a missing value.
        return getProvider()?.getVoucherTagMaxLength() ?: ""
    }

    fun getRiskAccountAuthInfo(): RiskAccountAuthBusinessInfo? {
        return getProvider()?.getRiskAccountAuthBusinessInfo()
    }

    fun getRiskConfigs(cacheKey: String): List<RiskConfig>? {
        return getProvider()?.getRiskConfigs(cacheKey)?.filterNotNull()
    }

    fun getCloudEnv(): CloudEnv? {
        return getProvider()?.getCloudEnv()
    }

    fun getConfigInterceptor(): Interceptor? {
        return getProvider()?.getConfigInterceptor()
    }

    /**
     * The value is read from app metadata once, on first access, and kept for the life of the
     * process.
     */
    val payAppVersion: String by lazy {
        AppInfo.getMetaDataValue(AppContext.getAppContext(), "PAY_VERSION_NAME")
    }

    fun buildCacheKey(
        merchantNo: String,
        countryCode: String,
        currencyCode: String
    ): String {
        // For example, merchant "M1", country "ID" and currency "IDR" give "M1-ID-IDR".
        val key = "$merchantNo-$countryCode-$currencyCode"
        // Base64.DEFAULT adds a trailing line break to the output, and that break stays part of
        // the key, so lookups must use keys built by this same method.
        return String(Base64.encode(key.toByteArray(), Base64.DEFAULT))
    }

    fun buildFPCacheKey(
        merchantNo: String,
        countryCode: String,
        currencyCode: String
    ): String {
        // The app version is added so that function protocol entries cached under one app version
        // are not found under another.
        val key = "$merchantNo-$countryCode-$currencyCode-$payAppVersion"
        // The plain key is logged before encoding.
        PayLogUtil.logDebug("buildFPCacheKey:key:$key")
        return String(Base64.encode(key.toByteArray(), Base64.DEFAULT))
    }

}
