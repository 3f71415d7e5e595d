/*
 * Exposes the configuration service under a route path. Most methods pass straight through to one
 * ConfigRepository, while cloud-config calls go to CloudConfigHelper instead. Merchant info comes
 * with allowed assets as a JSON string, which is parsed here before the repository saves it.
 * requestChannelConfig reads the cached cloud config for a key and asks CloudConfigHelper for an
 * update only when its switch equals BizResultType.Y. init does nothing, so the provider works as
 * soon as it is constructed.
 */
package com.oplus.pay.config

import android.content.Context
import androidx.lifecycle.LiveData
import com.alibaba.android.arouter.facade.annotation.Route
import com.google.gson.reflect.TypeToken
import com.oplus.pay.basic.PayLogUtil
import com.oplus.pay.basic.Resource
import com.oplus.pay.biz.BizResultType
import com.oplus.pay.config.cloud.CloudConfigGateWayInterceptor
import com.oplus.pay.config.cloud.CloudConfigHelper
import com.oplus.pay.config.model.AppPackageNames
import com.oplus.pay.config.model.request.BizConfigParam
import com.oplus.pay.config.model.request.CategoryNameParam
import com.oplus.pay.config.model.request.SpeakerParam
import com.oplus.pay.config.model.response.BizConfigInfo
import com.oplus.pay.config.model.response.ContactInfo
import com.oplus.pay.config.model.response.FunctionProtocol
import com.oplus.pay.config.model.response.FunctionProtocolConfig
import com.oplus.pay.config.model.response.MerchantInfo
import com.oplus.pay.config.model.response.RiskAccountAuthBusinessInfo
import com.oplus.pay.config.model.response.RiskConfig
import com.oplus.pay.config.model.response.SpeakerInfo
import com.oplus.pay.config.provider.CloudEnv
import com.oplus.pay.config.provider.IConfigProvider
import com.oplus.pay.config.repository.ConfigRepository
import com.oplus.pay.config.repository.ConfigRepositoryApi
import com.oplus.pay.order.model.response.AllowAssets
import okhttp3.Interceptor
import json.GsonHolder

@Route(path = "/Config/provider")
class ConfigProvider : IConfigProvider {
    /**
     * Built with the provider and used by every delegating call, so the saves and reads below all
     * go through this one instance.
     */
    private val repository: ConfigRepositoryApi = ConfigRepository()

    /**
     * Nothing to set up, because the repository already exists once the constructor has run.
     */
    override fun init(context: Context?) {
    }

    /**
     * 获取客服电话
     */
    override fun getServicePhone(): String? = repository.getServicePhone()

    /**
     * 获取客服邮箱
     */
    override fun getServiceEmail(isFeedback: Boolean): String? = repository.getServiceEmail(isFeedback)

    override fun fetchSpeakers(
        speakerParam: SpeakerParam,
    ): LiveData<Resource<SpeakerInfo>> {
        return repository.fetchSpeakerInfo(speakerParam)
    }

    /**
     * 是否将日志写入文件
     */
    override fun isLogToFile() = repository.isLogToFile()

    override fun getPaymentCode(payType: String): String? = repository.getPaymentCode(payType)

    override fun getSpeakerContent(partnerCode: String, hashKey: String?, page: String): String? =
        repository.getSpeakerContent(partnerCode, hashKey, page)

    override fun hasWebOfflineDownload() = repository.hasWebOfflineDownload()

    /**
     * The loaded state is just the repository's cache validity check.
     */
    override fun isConfigLoaded() = repository.isCacheValid()

    override fun getVoucherTagMaxLength(): String? = repository.getVoucherTagMaxLength()

    override fun getAppPackageNames(cacheKey: String): List<AppPackageNames>? =
        repository.getAppPackageNames(cacheKey)

    override fun isAvailableDomain(domainName: String): Boolean =
        repository.isAvailableDomain(domainName)

    override fun updateMerchantInfo(
        cacheKey: String,
        merchantInfo: MerchantInfo,
        allowAssetsStr: String?,
        supportHighRate: List<String>?
    ) {
        // The anonymous TypeToken subclass captures AllowAssets as the runtime type that Gson
        // parses into.
        val type = object : TypeToken<AllowAssets>() {}.type
        // A null string becomes empty through orEmpty, which Gson parses to null. Malformed JSON
        // is logged and also gives null, so a bad assets string never stops the merchant info from
        // being saved.
        val allowAssets = try {
            GsonHolder.gson().fromJson<AllowAssets>(allowAssetsStr.orEmpty(), type)
        } catch (exception: Exception) {
            PayLogUtil.logError(exception.message)
            null
        }

        // Saved even when allowAssets is null, together with the high-rate list exactly as passed
        // in.
        repository.saveMerchantInfo(cacheKey, merchantInfo, allowAssets, supportHighRate)
    }

    override fun getMerchantInfo(cacheKey: String): MerchantInfo? {
        return repository.getMerchantInfo(cacheKey)
    }

    /**
     *  更新云控配置
     */
    override fun updateCloudConfig(needCheckUpdate: Boolean, onReceived: ((String) -> Unit)?) {
        // Updates without checking any cached switch, unlike requestChannelConfig, and forwards
        // the caller's check flag as given.
        CloudConfigHelper.updateCloudConfig(needCheckUpdate, onReceived)
    }

    /**
     *  缓存配置的开关打开时更新云控配置
     */
    override fun requestChannelConfig(cacheKey: String, onReceived: ((String) -> Unit)?) {
        // If no config is cached for the key, both flags below are false, because null never
        // equals the Y value, so no update is requested.
        val cloudConfig = repository.getCloudConfig(cacheKey)
        // Example: switch "Y" and checkUpdate "N" trigger an update with needCheckUpdate false;
        // switch "N" skips the update whatever checkUpdate holds.
        val isEnableUpdate = BizResultType.Y.value == cloudConfig?.switch
        val isCheckUpdate = BizResultType.Y.value == cloudConfig?.checkUpdate
        PayLogUtil.logInfo("updateCloudConfig#switch:$isEnableUpdate")
        if (isEnableUpdate) {
            CloudConfigHelper.updateCloudConfig(isCheckUpdate, onReceived)
        }
    }

    /**
     * A new interceptor instance is created on every call.
     */
    override fun getConfigInterceptor(): Interceptor = CloudConfigGateWayInterceptor()

    /**
     * Read from CloudConfigHelper rather than the repository, so it reflects the helper's own
     * state.
     */
    override fun getCloudConfig() = CloudConfigHelper.getCloudConfigValue()

    /**
     * 获取环境
     */
    override fun getCloudEnv(): CloudEnv? = CloudConfigHelper.getCloudEnv()

    /**
     * 获取客户端拉单配置
     */
    override fun getClientQueryConfig(payType: String) = repository.getClientQueryConfig(payType)

    /**
     * 获取拉单通道配置
     */
    override fun getChannelQueryConfig(countryCode: String, payType: String) = repository.getChannelQueryConfig(countryCode, payType)

    /**
     * 查询功能协议配置
     */
    override fun queryFunctionProtocol(categoryNameParam: CategoryNameParam): LiveData<Resource<FunctionProtocolConfig>> {
        return repository.getFunctionProtocolConfig(categoryNameParam)
    }

    /**
     * 云控日志开关是否打开
     */
    override fun isLogSwitchEnabled(): Boolean {
        // Follows the cloud log switch and has no flag of its own.
        return CloudConfigHelper.logSwitchEnabled
    }

    override fun getFunctionProtocol(categoryName: String, cacheKey: String): FunctionProtocol? {
        return repository.getFunctionProtocol(categoryName, cacheKey)
    }

    override fun saveFunctionProtocols(cacheKey: String, functionProtocols: List<FunctionProtocol>?) {
        repository.saveFunctionProtocols(cacheKey, functionProtocols)
    }

    /**
     * Unlike most getters here, this takes no cache key.
     */
    override fun getRiskAccountAuthBusinessInfo(): RiskAccountAuthBusinessInfo? {
        return repository.getRiskAccountAuthInfo()
    }

    override fun getBizConfig(cacheKey: String): BizConfigInfo? {
        return repository.getBizConfig(cacheKey)
    }

    /**
     * The extra config goes to the repository together with the request parameters.
     */
    override fun fetchBizConfig(bizConfigParam: BizConfigParam, extra: BizConfigInfo?): LiveData<Resource<BizConfigInfo>> {
        return repository.fetchBizConfig(bizConfigParam, extra)
    }

    override fun saveBizConfig(cacheKey: String, config: BizConfigInfo) {
        repository.saveBizConfig(cacheKey, config)
    }

    /**
     * 获取风控配置列表
     */
    override fun getRiskConfigs(cacheKey: String): List<RiskConfig>? {
        return repository.getRiskConfigs(cacheKey)
    }

    /**
     * Like getRiskAccountAuthBusinessInfo, this lookup takes no cache key.
     */
    override fun getContactInfo(): ContactInfo? {
        return repository.getContactInfo()
    }

}
