/*
 * Serves payment configuration from two local caches and fetches fresh data remotely through
 * LiveData streams built on CommonBoundResource. Most getters pass straight to the config cache,
 * and function protocols go to a separate protocol cache. fetchBizConfig and fetchSpeakerInfo each
 * attach a self-removing forever observer to the stream they return, so a successful result is
 * written into the config cache whether or not the caller observes it. For biz config, a
 * caller-supplied local config is merged with the remote one before storing. Country-level entries
 * use a cache key built with empty merchant and currency parts, which lets fetchBizConfig and
 * getChannelQueryConfig meet on the same key.
 */
package com.oplus.pay.config.repository

import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer
import com.oplus.pay.basic.Resource
import com.oplus.pay.basic.Status
import com.oplus.pay.config.ConfigHelper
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
import com.oplus.pay.net.repository.CommonBoundResource
import com.oplus.webcontainer.net.response.SuccessResponse
import com.oplus.pay.order.model.response.AllowAssets
import pelvimex.PelviMexLocalDataSource
import pelvimex.LocalDataSource
import remote.RemoteConfigApi
import remote.RemoteConfigDataSource

internal class ConfigRepository : ConfigRepositoryApi {

    /**
     * Holds biz config, merchant, speaker and risk data, and backs every getter here except
     * getFunctionProtocol.
     */
    private var configCache: LocalDataSource = LocalDataSource()

    /**
     * Kept apart from configCache and read only through saveFunctionProtocols and
     * getFunctionProtocol under the same cacheKey.
     */
    private var protocolCache: PelviMexLocalDataSource = PelviMexLocalDataSource()

    /**
     * Built on first use, so a repository that only reads cached values never creates the remote
     * source.
     */
    private val remoteDataSource: RemoteConfigApi by lazy {
        RemoteConfigDataSource()
    }

    override fun getRiskAccountAuthInfo(): RiskAccountAuthBusinessInfo? =
        configCache.getRiskAccountAuthInfo()

    override fun getRiskConfigs(cacheKey: String): List<RiskConfig>? =
        configCache.getRiskInitConfigs(cacheKey)

    override fun getVoucherTagMaxLength(): String? =
        configCache.getVoucherTagMaxLength()

    override fun saveFunctionProtocols(
        cacheKey: String,
        functionProtocols: List<FunctionProtocol>?
    ) {
        protocolCache.appendToCache(cacheKey, functionProtocols)
    }

    override fun getFunctionProtocol(
        categoryName: String,
        cacheKey: String
    ): FunctionProtocol? = protocolCache.findProtocol(categoryName, cacheKey)

    /**
     * Nothing observes this stream here, so the result is not cached; a caller that wants it
     * stored must pass the protocols to saveFunctionProtocols.
     */
    override fun getFunctionProtocolConfig(
        categoryNameParam: CategoryNameParam
    ): LiveData<Resource<FunctionProtocolConfig>> {
        return object : CommonBoundResource<FunctionProtocolConfig>() {
            override fun createSource(): LiveData<Resource<SuccessResponse<FunctionProtocolConfig>>> {
                return remoteDataSource.getFunctionProtocolConfig(categoryNameParam)
            }
        }.getLiveData()
    }

    override fun getAppPackageNames(cacheKey: String): List<AppPackageNames>? {
        return configCache.getChannelAppPackages(cacheKey)
    }

    /**
     * bizConfigInfo is the local config merged into the remote result; with null, the remote
     * result is cached unchanged.
     */
    override fun fetchBizConfig(bizConfigParam: BizConfigParam, bizConfigInfo: BizConfigInfo?): LiveData<Resource<BizConfigInfo>> {
        val source = object : CommonBoundResource<BizConfigInfo>() {
            override fun createSource(): LiveData<Resource<SuccessResponse<BizConfigInfo>>> {
                return remoteDataSource.fetchBizConfig(bizConfigParam)
            }
        }.getLiveData()
        // observeForever has no lifecycle owner, so this observer stays attached until it removes
        // itself. That happens after a SUCCESS or ERROR result, and loading updates leave it
        // registered.
        source.observeForever(object : Observer<Resource<BizConfigInfo>> {
            override fun onChanged(resource: Resource<BizConfigInfo>) {
                resource?.let {
                    if (Status.SUCCESS == it.status) {
                        // Only the country code goes into the key, for example getCacheKeyFor("",
                        // "ID", ""). getChannelQueryConfig builds the same key, so its lookups
                        // read what is written here.
                        val cacheKey = getCacheKeyFor(
                            "",
                            bizConfigParam.countryCode,
                            ""
                        )
                        // 合并本地配置与远端配置后写入缓存
                        bizConfigInfo?.let { localInfo ->
                            it.data?.let { remoteInfo ->
                                localInfo.channelConfigInfo?.apply {
                                    // The local channel object is changed in place. These six
                                    // fields are always replaced by the remote values, so a null
                                    // remote channelConfigInfo sets all six to null. If the local
                                    // channelConfigInfo is null, nothing is copied and the merged
                                    // config carries no channel info at all.
                                    lianlianPactInfoUrl = remoteInfo.channelConfigInfo?.lianlianPactInfoUrl
                                    bokuOperatorCodeList = remoteInfo.channelConfigInfo?.bokuOperatorCodeList
                                    channelAppPackageList = remoteInfo.channelConfigInfo?.channelAppPackageList
                                    adyenCardPublicKey = remoteInfo.channelConfigInfo?.adyenCardPublicKey
                                    adyenSupportBankList = remoteInfo.channelConfigInfo?.adyenSupportBankList
                                    channelAppNamePayTypesMap =
                                        remoteInfo.channelConfigInfo?.channelAppNamePayTypesMap
                                }
                                // Contact, usage rules, exchange rates, currency lists, the domain
                                // whitelist, voucher length, phone prefix, exchange link and
                                // needUploadNow come from the remote result. Auto update, the
                                // patched channel info, payment codes, risk settings, the store
                                // switch and cloud config keep their local values.
                                val mergedConfig = BizConfigInfo(
                                    contactInfo = remoteInfo.contactInfo,
                                    autoUpdateInfo = localInfo.autoUpdateInfo,
                                    coCoinUsageRulesConfig = remoteInfo.coCoinUsageRulesConfig,

                                    channelConfigInfo = localInfo.channelConfigInfo,
                                    exchangeRateList = remoteInfo.exchangeRateList,
                                    nonDecimalCurrencyList = remoteInfo.nonDecimalCurrencyList,
                                    domainNameWhitelist = remoteInfo.domainNameWhitelist,

                                    paymentCodeMappingList = localInfo.paymentCodeMappingList,
                                    riskAccountAuthBusinessInfo = localInfo.riskAccountAuthBusinessInfo,
                                    riskInitConfigList = localInfo.riskInitConfigList,
                                    softwareStoreUpdateSwitch = localInfo.softwareStoreUpdateSwitch,

                                    cloudConfig = localInfo.cloudConfig,

                                    voucherTagSubjectMaxLength = remoteInfo.voucherTagSubjectMaxLength,
                                    phoneNumPrefix = remoteInfo.phoneNumPrefix,
                                    accountExchangeAreaLink = remoteInfo.accountExchangeAreaLink,
                                    deductionVouUsageRulesConfig = remoteInfo.deductionVouUsageRulesConfig,
                                    needUploadNow = remoteInfo.needUploadNow
                                )
                                // Both calls are made with the same key, the same pair that
                                // saveBizConfig uses.
                                configCache.putBizConfig(cacheKey, mergedConfig)
                                configCache.saveBizConfig(cacheKey, mergedConfig)
                            }
                        } ?: it.data?.let { config ->
                            configCache.putBizConfig(cacheKey, config)
                            // The elvis branch writes only when no local config was passed. If the
                            // remote data is null, neither branch stores anything, but the
                            // observer is still removed.
                            configCache.saveBizConfig(cacheKey, config)
                        }

                        // 移除观察者
                        source.removeObserver(this)
                    } else if (Status.ERROR == it.status) {
                        // A failed fetch leaves the cache untouched.
                        source.removeObserver(this)
                    }
                }
            }
        })
        return source
    }

    /**
     * The speaker result is cached under the request's country code and bizId, and it is passed
     * even when its data is null.
     */
    override fun fetchSpeakerInfo(speakerParam: SpeakerParam): LiveData<Resource<SpeakerInfo>> {
        val source = object : CommonBoundResource<SpeakerInfo>() {
            override fun createSource(): LiveData<Resource<SuccessResponse<SpeakerInfo>>> {
                return remoteDataSource.fetchSpeakerInfo(speakerParam)
            }
        }.getLiveData()
        source.observeForever(object : Observer<Resource<SpeakerInfo>> {
            override fun onChanged(resource: Resource<SpeakerInfo>) {
                resource?.let {
                    if (Status.SUCCESS == it.status) {
                        configCache.putSpeakerInfo(
                            speakerParam.bizExt.countryCode, speakerParam.bizId, it.data
                        )

                        // 移除观察者
                        this@ConfigRepository.also{
                            // Inside also the receiver stays the observer, because also exposes
                            // the repository as it, so this call removes the observer itself.
                            source.removeObserver(this)
                        }
                    } else if (Status.ERROR == it.status) {
                        source.removeObserver(this)
                    }
                }
            }
        })
        return source
    }

    /**
     * This is the same write pair fetchBizConfig makes, so manually saved and fetched configs land
     * in the same places.
     */
    override fun saveBizConfig(cacheKey: String, config: BizConfigInfo) {
        configCache.putBizConfig(cacheKey, config)
        configCache.saveBizConfig(cacheKey, config)
    }

    override fun saveMerchantInfo(
        cacheKey: String,
        merchantInfo: MerchantInfo,
        allowAssets: AllowAssets?,
        riskConfigList: List<String>?
    ) {
        configCache.putMerchantInfo(
            cacheKey, merchantInfo, allowAssets, riskConfigList
        )
    }

    /**
     * Validity is whatever the config cache reports as enabled.
     */
    override fun isCacheValid(): Boolean =
        configCache.getEnabled()
    override fun hasWebOfflineDownload(): Boolean =
        configCache.hasWebOfflineDownload()
    override fun isAvailableDomain(domainName: String): Boolean =
        configCache.isAvailableDomain(domainName)


    override fun getBizConfig(cacheKey: String): BizConfigInfo? =
        configCache.getBizConfig(cacheKey)
    override fun getContactInfo(): ContactInfo? =
        configCache.getContactInfo()
    override fun getServicePhone(): String? =
        configCache.getServicePhone()

    override fun getCloudConfig(cacheKey: String): CloudConfig? =
        configCache.getCloudConfig(cacheKey)

    override fun isLogToFile(): Boolean? =
        configCache.isLogToFile()

    override fun getMerchantInfo(cacheKey: String): MerchantInfo? =
        configCache.getMerchantInfo(cacheKey)
    override fun getClientQueryConfig(payType: String): ClientQueryConfig =
        configCache.getClientQueryConfig(payType)
    override fun getChannelQueryConfig(
        countryCode: String,
        payType: String
    ): ChannelQueryConfig? {
        // The key is country-level, matching the one fetchBizConfig writes, so results depend on a
        // prior fetch or save for that country.
        val cacheKey = getCacheKeyFor("", countryCode, "")
        return configCache.getChannelQueryConfig(cacheKey, payType)
    }

    override fun getSpeakerContent(
        partnerCode: String,
        countryCode: String?,
        page: String
    ): String? =
        configCache.getSpeakerContent(partnerCode, countryCode, page)

    override fun getPaymentCode(payType: String): String? = configCache.getPaymentCode(payType)

    override fun getServiceEmail(isFeedback: Boolean): String =
        configCache.getServiceEmail(isFeedback)

    companion object {
        // Callers pass empty strings for the parts they do not key on. Country-level biz config
        // uses ("", countryCode, "").
        fun getCacheKeyFor(
            merchantNo: String,
            countryCode: String,
            currencyCode: String
        ): String =
            ConfigHelper.buildCacheKey(
                merchantNo, countryCode, currencyCode
            )
    }
}
