/*
 * Defines the configuration repository contract used inside this module. Synchronous getters
 * return cached values, with nullable results where an entry may be absent. Save methods write
 * into the caches, and the fetch methods return LiveData streams that, in ConfigRepository, also
 * write successful results into the cache.
 */
package com.oplus.pay.config.repository

import androidx.lifecycle.LiveData
import com.oplus.pay.basic.Resource
import com.oplus.pay.config.model.AppPackageNames
import com.oplus.pay.config.model.request.BizConfigParam
import com.oplus.pay.config.model.request.CategoryNameParam
import com.oplus.pay.config.model.request.SpeakerParam
import com.oplus.pay.config.model.response.BizConfigInfo
import com.oplus.pay.config.model.response.ChannelQueryConfig
import com.oplus.pay.config.model.response.ClientQueryConfig
import com.oplus.pay.config.model.response.CloudConfig
import com.oplus.pay.config.model.response.ContactInfo
import com.oplus.pay.config.model.response.FunctionProtocol
import com.oplus.pay.config.model.response.FunctionProtocolConfig
import com.oplus.pay.config.model.response.MerchantInfo
import com.oplus.pay.config.model.response.RiskAccountAuthBusinessInfo
import com.oplus.pay.config.model.response.RiskConfig
import com.oplus.pay.config.model.response.SpeakerInfo
import com.oplus.pay.order.model.response.AllowAssets

/**
 * Internal, so only this module can depend on it. ConfigRepository is its implementation here.
 */
internal interface ConfigRepositoryApi {

    /**
     * countryCode is nullable here, unlike in getChannelQueryConfig.
     */
    fun getSpeakerContent(partnerCode: String, countryCode: String?, page: String): String?

    fun saveFunctionProtocols(cacheKey: String, configProtocols: List<FunctionProtocol>?)

    fun getFunctionProtocol(categoryName: String, cacheKey: String): FunctionProtocol?

    fun getFunctionProtocolConfig(categoryNameParam: CategoryNameParam): LiveData<Resource<FunctionProtocolConfig>>

    /**
     * info is merged into the remote result before caching, and a null info stores the remote
     * result as is.
     */
    fun fetchBizConfig(param: BizConfigParam, info: BizConfigInfo?): LiveData<Resource<BizConfigInfo>>

    fun fetchSpeakerInfo(speakerParam: SpeakerParam): LiveData<Resource<SpeakerInfo>>

    /**
     * The key must match the one later passed to getBizConfig. fetchBizConfig stores under a
     * country-only key.
     */
    fun saveBizConfig(cacheKey: String, config: BizConfigInfo)

    fun saveMerchantInfo(cacheKey: String, merchantInfo: MerchantInfo, allowAssets: AllowAssets?,
                         riskConfigList: List<String>?)

    /**
     * Returns what saveMerchantInfo stored under the same key.
     */
    fun getMerchantInfo(cacheKey: String): MerchantInfo?

    fun getRiskConfigs(cacheKey: String): List<RiskConfig>?

    fun getClientQueryConfig(payType: String): ClientQueryConfig

    fun getServicePhone(): String?

    fun getContactInfo(): ContactInfo?

    fun getVoucherTagMaxLength(): String?

    fun getChannelQueryConfig(countryCode: String, payType: String): ChannelQueryConfig?

    fun isCacheValid(): Boolean

    fun hasWebOfflineDownload(): Boolean

    fun getPaymentCode(payType: String): String?

    fun getRiskAccountAuthInfo(): RiskAccountAuthBusinessInfo?

    fun getCloudConfig(cacheKey: String): CloudConfig?

    fun isLogToFile(): Boolean?

    fun getBizConfig(cacheKey: String): BizConfigInfo?

    fun getServiceEmail(isFeedback: Boolean): String

    fun isAvailableDomain(domainName: String): Boolean

    /**
     * Reads the channel package list from the config cache under the given key.
     */
    fun getAppPackageNames(cacheKey: String): List<AppPackageNames>?
}
