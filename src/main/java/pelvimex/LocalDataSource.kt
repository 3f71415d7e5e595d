/*
 * Keeps business configs, merchant info and speaker info in in-memory maps keyed by a cache key,
 * and fills the config and merchant maps on demand from CacheHelper string storage, where they are
 * kept as Gson JSON. Nearly every config getter first calls insureCacheUpdated, which turns an
 * empty key into the backup key, loads absent entries from storage and, for the backup key, copies
 * a channelAppPackageList over from other entries. Writers update memory and storage separately;
 * saveBizConfig also mirrors every saved config to the backup key. The class also checks URL hosts
 * against DomainPolicy and the backup whitelist, and returns brand-dependent contact details.
 */
package pelvimex

import android.annotation.SuppressLint
import android.text.TextUtils
import com.google.gson.reflect.TypeToken
import com.oplus.pay.basic.AppContext
import com.oplus.pay.basic.PayLogUtil
import com.oplus.pay.basic.util.device.DeviceInfoHelper
import com.oplus.pay.basic.util.digest.DigestHelper
import com.oplus.pay.biz.BizResultType
import com.oplus.pay.config.model.AppPackageNames
import com.oplus.pay.config.model.response.BizConfigInfo
import com.oplus.pay.config.model.response.ChannelQueryConfig
import com.oplus.pay.config.model.response.ClientQueryConfig
import com.oplus.pay.config.model.response.CloudConfig
import com.oplus.pay.config.model.response.ContactInfo
import com.oplus.pay.config.model.response.MerchantInfo
import com.oplus.pay.config.model.response.RiskAccountAuthBusinessInfo
import com.oplus.pay.config.model.response.RiskConfig
import com.oplus.pay.config.model.response.SpeakerInfo
import com.oplus.pay.order.model.response.AllowAssets
import pay.storage.CacheHelper
import json.GsonHolder
import java.net.URI
import java.text.SimpleDateFormat

/**
 * 本地数据源
 *
 */
class LocalDataSource {
    /**
     * Filled by putMerchantInfo or, when absent, from storage by insureCacheUpdated.
     */
    private var merchantInfoCache = mutableMapOf<String, MerchantInfo>()
    /**
     * Memory only through putBizConfig; persisting is done separately by saveBizConfig.
     */
    private var bizConfigCache = mutableMapOf<String, BizConfigInfo>()
    /**
     * Keyed by partnerCode followed by currencyUnit, or by partnerCode alone when the unit is
     * null; never loaded from storage.
     */
    private val speakerInfoCache = mutableMapOf<String, SpeakerInfo>()
    /**
     * Holds at most one entry, because putAllowAssets clears the map before each put; the value
     * may be null.
     */
    private var allowAssetCache = mutableMapOf<String, AllowAssets?>()
    /**
     * Keeps only the last list passed to putCoinList, whatever its cache key.
     */
    private var coinList: List<String>? = null
    private var enabled :Boolean = false

    /**
     * Returned by getClientQueryConfig when the backup config has no entry whose payType matches.
     */
    private val defaultClientQueryConfig = ClientQueryConfig(
        BizResultType.N.value,
        listOf(1000L, 3000L)
    )

    /**
     * A null value is ignored, so an existing entry stays; partnerCode "P1" with unit "USD" is
     * stored under "P1USD", with null under "P1".
     */
    fun putSpeakerInfo(partnerCode:String,currencyUnit:String?, value: SpeakerInfo?) {
        value?.let {
            speakerInfoCache[partnerCode + (currencyUnit ?: "")] = it
        }
    }

    fun putBizConfig(cacheKey: String, config: BizConfigInfo) {
        bizConfigCache[cacheKey] = config
    }

    private fun putMerchantInfo(cacheKey: String, merchantInfo: MerchantInfo) {
        merchantInfoCache[cacheKey] = merchantInfo
    }

    /**
     * Storage keeps one entry per key; a null allowAssets writes a null string under that key.
     */
    private fun putAllowAssets(cacheKey: String, allowAssets: AllowAssets?) {
        allowAssetCache.clear()
        allowAssetCache.put(cacheKey, allowAssets)
        CacheHelper.open().putString(
            "cache_scene_merchant_allow_asset_info_" + cacheKey,
            allowAssets?.let { GsonHolder.toJson(it) })
    }

    private fun putCoinList(cacheKey: String, coinList: List<String>?) {
        this.coinList = coinList
        CacheHelper.open().putString(
            "cache_scene_merchant_coin_list_info_" + cacheKey,
            coinList?.let { GsonHolder.toJson(it) })
    }

    /**
     * The empty default resolves to the backup key inside insureCacheUpdated.
     */
    fun getRiskAccountAuthInfo(cacheKey: String=""): RiskAccountAuthBusinessInfo? {
        val lastCacheKey = insureCacheUpdated(cacheKey)
        return bizConfigCache[lastCacheKey]?.riskAccountAuthBusinessInfo
    }

    fun getContactInfo(cacheKey: String=""): ContactInfo? {
        val lastCacheKey = insureCacheUpdated(cacheKey)
        return bizConfigCache[lastCacheKey]?.contactInfo
    }

    /**
     * 确保配置被加载到内存中
     */
    private fun insureCacheUpdated(cacheKey: String): String {
        // Resolves the key: empty maps to DEFAULT_CACHE_KEY; the resolved key is returned so
        // callers read the same entry that was loaded.
        val lastCacheKey = if (cacheKey.isEmpty()) DEFAULT_CACHE_KEY else cacheKey
        // Loads only when the key is absent; if storage is empty or fails to parse, nothing is
        // stored and the caller's lookup yields null.
        if (bizConfigCache.isEmpty() || bizConfigCache[lastCacheKey] == null) {
            loadBizConfig(lastCacheKey)?.let {
                putBizConfig(lastCacheKey, it)
            }
        }
        // 如果是backup缓存，检查channelAppPackageList完整性
        if (lastCacheKey == DEFAULT_CACHE_KEY) {
            val backupConfig = bizConfigCache[lastCacheKey]
            val channelData = backupConfig?.channelConfigInfo?.channelAppPackageList
            if (channelData == null) {
                PayLogUtil.logWarnWithTag(
                    "LocalDataSource",
                    "insureCacheUpdated: backup config channelAppPackageList is null, trying to restore from other keys")

                // 尝试从其他缓存键中找到有效的channelAppPackageList
                for ((key, config) in bizConfigCache.toList()) {
                    if (key != DEFAULT_CACHE_KEY && config.channelConfigInfo?.channelAppPackageList != null) {
                        PayLogUtil.logInfoWithTag(
                            "LocalDataSource",
                            "insureCacheUpdated: found valid config in key=$key, copying to backup"
                        )
                        putBizConfig(DEFAULT_CACHE_KEY, config)
                        // 同时持久化
                        saveBizConfig(DEFAULT_CACHE_KEY, config)
                    }
                }
            }
        }
        // Merchant info is loaded the same way, independently of whether a config was found.
        if (merchantInfoCache.isEmpty() || merchantInfoCache[lastCacheKey] == null) {
            loadMerchantInfo(lastCacheKey)?.let {
                putMerchantInfo(lastCacheKey, it)
            }
        }
        return lastCacheKey
    }



    /**
     * 检查域名是否在白名单内。
     */
    private fun isDomainWhitelisted(host: String): Boolean {
        // A host passes if DomainPolicy matches it or the backup config's domainNameWhitelist
        // contains it; with no backup config only DomainPolicy decides.
        val backupConfig = bizConfigCache[insureCacheUpdated(DEFAULT_CACHE_KEY)]
        val domainNameWhitelist = backupConfig?.domainNameWhitelist
        return DomainPolicy.matches(host) ||
                (domainNameWhitelist?.contains(host) ?: false)
    }

    /**
     * The same JSON is written twice, so the most recent save under any key also becomes the
     * stored backup; the memory cache is not touched.
     */
    fun saveBizConfig(cacheKey: String, configInfo: BizConfigInfo) {
        val json = GsonHolder.toJson(configInfo)
        CacheHelper.open().putString("cache_scene_biz_config_$cacheKey", json)
        // 同时持久化到默认key
        CacheHelper.open().putString("cache_scene_biz_config_${DEFAULT_CACHE_KEY}", json)
    }

    /**
     * Updates the merchant memory cache, then allow assets and coin list (both also persisted),
     * and finally persists the merchant JSON.
     */
    fun putMerchantInfo(
        cacheKey: String,
        merchantInfo: MerchantInfo,
        allowAssets: AllowAssets?,
        coinList: List<String>?
    ) {
        putMerchantInfo(cacheKey, merchantInfo)
        putAllowAssets(cacheKey, allowAssets)
        putCoinList(cacheKey, coinList)
        CacheHelper.open().putString(
            "cache_scene_merchant_info_" + cacheKey, GsonHolder.toJson(merchantInfo))

    }

    fun loadBizConfig(cacheKey: String): BizConfigInfo? {
        // A missing entry becomes "", for which Gson returns null; parse errors are logged and
        // also give null.
        var result = CacheHelper.open().getString("cache_scene_biz_config_$cacheKey", "") ?: ""
        val type =  object : TypeToken<BizConfigInfo>() {}.type
        var ret :BizConfigInfo? = null
        try {
            ret = GsonHolder.gson.fromJson(result, type)
        } catch (e: Exception) {
            PayLogUtil.logError(e.message)
        }
        return ret
    }

    private fun loadMerchantInfo(cacheKey: String): MerchantInfo? {
        // Same read-and-parse path as loadBizConfig, under the merchant info prefix.
        val result = CacheHelper.open().getString("cache_scene_merchant_info_" + cacheKey, "") ?: ""
        var ret :MerchantInfo? = null

        val type = object : TypeToken<MerchantInfo>() {}.type
        try {
            ret = GsonHolder.gson.fromJson(result, type)
        } catch (e: Exception) {
            PayLogUtil.logError(e.message)
        }
        return ret
    }

    /**
     * Always reads the backup config; each mapping entry is a map, and the first whose "payType"
     * equals the argument supplies its "paymentCode".
     */
    fun getPaymentCode(payType: String): String? {
        val lastCacheKey = insureCacheUpdated(DEFAULT_CACHE_KEY)
        val backupConfig = bizConfigCache[lastCacheKey]
        val paymentCodeList = backupConfig?.paymentCodeMappingList
        if (paymentCodeList != null) {
            return paymentCodeList
                .firstOrNull { it["payType"] == payType }
                ?.get("paymentCode")
        }
        return null
    }

    fun getChannelAppPackages(cacheKey: String): List<AppPackageNames>? {
        val lastCacheKey = insureCacheUpdated(cacheKey)
        return bizConfigCache[lastCacheKey]?.channelConfigInfo?.channelAppPackageList
    }

    /**
     * Prefers an entry whose paymentCode equals payType, otherwise the first with ruleType
     * "DEFAULT"; with entries [DEFAULT, X] and payType X, X is returned.
     */
    fun getChannelQueryConfig(cacheKey:String,payType: String): ChannelQueryConfig? {
        val lastCacheKey = insureCacheUpdated(cacheKey)
        val bizInfo = bizConfigCache[lastCacheKey]
        val channelQueryConfig = bizInfo?.channelConfigInfo?.channelQueryConfigList
        return channelQueryConfig?.firstOrNull { it.paymentCode == payType }
            ?: channelQueryConfig?.firstOrNull { it.ruleType == "DEFAULT" }
    }

    /**
     * The first entry with a matching payType wins; no list or no match gives
     * defaultClientQueryConfig.
     */
    fun getClientQueryConfig(payType: String): ClientQueryConfig {
        val lastCacheKey = insureCacheUpdated(DEFAULT_CACHE_KEY)
        val clientQueryConfigs =
            bizConfigCache[lastCacheKey]?.channelConfigInfo?.clientQueryConfigList
        clientQueryConfigs?.let {
            for (i in it.indices) {
                if (payType == it[i].payType) {
                    return it[i]
                }
            }
        }
        return defaultClientQueryConfig
    }

    fun getBizConfig(cacheKey: String): BizConfigInfo? {
        val lastCacheKey = insureCacheUpdated(cacheKey)
        return bizConfigCache[lastCacheKey]
    }

    fun getCloudConfig(cacheKey: String): CloudConfig? {
        val lastCacheKey = insureCacheUpdated(cacheKey)
        return bizConfigCache[lastCacheKey]?.cloudConfig
    }

    /**
     * 获取客服邮箱
     * @param isFeedback 是否为反馈客服
     */
    fun getServiceEmail(isFeedback: Boolean): String {
        // For the default brand isFeedback picks between two fixed addresses; otherwise isFeedback
        // is ignored and only the sub-brand check decides.
        return if (DeviceInfoHelper.isDefaultBrand()) {
            if (isFeedback) "kf@service.example" else "support@service.example"
        } else {
            if (!DeviceInfoHelper.isSubBrand(AppContext.getAppContext())) primaryContact else secondaryContact
        }
    }

    /**
     * 获取客服电话
     */
    fun getServicePhone(): String {
        // Same brand branching as getServiceEmail.
        return if (DeviceInfoHelper.isDefaultBrand()) {
            "4000000001"
        } else {
            if (!DeviceInfoHelper.isSubBrand(AppContext.getAppContext())) "4000000003" else "400-000-0002"
        }
    }

    /**
     * Parses with the device's default time zone; a new formatter per call avoids sharing
     * SimpleDateFormat across threads, and any parse failure yields 0.
     */
    @SuppressLint("SimpleDateFormat")
    fun parseTime(timeStr: String): Long {
        // 定义日期时间字符串的格式
        val format = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
        var milliseconds :Long=0
        try {
            // 解析日期时间字符串
            milliseconds = format.parse(timeStr).time
        } catch (e: Exception) {
        }
        return milliseconds
    }

     /**
      * Returns the content of the first entry for this page whose inclusive fromTime..toTime range
      * holds the current time; an unparsable toTime becomes 0, so that entry never matches.
      */
     fun getSpeakerContent(partnerCode: String,currencyUnit:String?, page: String): String? {
        val speakerInfo = speakerInfoCache[partnerCode + (currencyUnit ?: "")]
        speakerInfo?.speakerList?.forEach {
            val from: Long = parseTime(it.fromTime)
            val to: Long = parseTime(it.toTime)
            val currentTim: Long = System.currentTimeMillis()
            if (currentTim in from..to && page == it.page) {
                return it.content
            }
        }
        return null
    }

    /**
     * Falls back to "7" when the backup value is null or empty; the value is returned as a string.
     */
    fun getVoucherTagMaxLength(): String {
        val backupConfig = bizConfigCache[insureCacheUpdated(DEFAULT_CACHE_KEY)]
        val voucherTagSubjectMaxLength = backupConfig?.voucherTagSubjectMaxLength
        return if (voucherTagSubjectMaxLength.isNullOrEmpty()) {
            "7"
        } else voucherTagSubjectMaxLength
    }

    fun isAvailableDomain(url: String): Boolean {
        if (TextUtils.isEmpty(url)) {
            return false
        }
        var uri: URI? = null
        try {
            uri = URI.create(url)
        } catch (exception: IllegalArgumentException) {
            PayLogUtil.logException(exception)
        }
        if (uri == null) {
            return false
        }
        // 带有身份信息的URI为非法
        if (uri.userInfo != null) {
            return false
        }
        val host = uri.host
        // Logged at error level even though this is a normal check.
        PayLogUtil.logError("isAvailableDomain  url:$url \n host:$host")
        if (TextUtils.isEmpty(host)) {
            return false
        }
        return isDomainWhitelisted(host)
    }
    fun getEnabled(): Boolean {
        return enabled
    }

    fun isLogToFile(): Boolean {
        // Persisted flag, false when never written.
        return CacheHelper.open().getBoolean("is_log_to_file", false)
    }

    /**
     * Scans only entries already in memory and loads nothing from storage; true as soon as any
     * entry has switch "1".
     */
    fun hasWebOfflineDownload(): Boolean {
        bizConfigCache.values.forEach { entry ->
            if (entry.webOfflineDownloadSwitch == "1") {
                return true
            }
        }
        return false
    }

    /**
     * Resolves and loads like the config getters, but reads the merchant map.
     */
    fun getMerchantInfo(cacheKey: String): MerchantInfo? {
        val lastCacheKey = insureCacheUpdated(cacheKey)
        return merchantInfoCache[lastCacheKey]
    }

    fun getRiskInitConfigs(cacheKey: String): List<RiskConfig>? {
        val lastCacheKey = insureCacheUpdated(cacheKey)
        return bizConfigCache[lastCacheKey]?.riskInitConfigList
    }


    companion object {
        /**
         * Used when a caller passes an empty key, and as the mirror target in saveBizConfig.
         */
        private const val DEFAULT_CACHE_KEY = "cache_key_config_backup"

        /**
         * Both contacts are decoded once through DigestHelper when the companion object is
         * initialized.
         */
        private val secondaryContact = decodeSecondaryContact()

        private val primaryContact = decodePrimaryContact()

        private fun decodePrimaryContact(): String {
            return DigestHelper.decode("g{{mz~akmHgxxg&kge")
        }

        private fun decodeSecondaryContact(): String {
            return DigestHelper.decode("gfmxd}{kizmHgfmxd}{&kge")
        }
    }
}
