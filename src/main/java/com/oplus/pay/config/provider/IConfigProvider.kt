/*
 * ARouter service contract for reading and refreshing payment configuration, such as business
 * config per bizCode, cloud config, risk, merchant, contact and protocol data. fetchBizConfig,
 * queryFunctionProtocol and fetchSpeakers return LiveData of Resource, so their results arrive
 * asynchronously, and fetchSpeakers may return null instead of a LiveData. The other getters
 * answer directly, and most have nullable return types. Business config, function protocols and
 * merchant info each have both a read method and a save or update method. updateCloudConfig and
 * requestChannelConfig report back through an optional string callback.
 */
package com.oplus.pay.config.provider

import androidx.lifecycle.LiveData
import com.alibaba.android.arouter.facade.template.IProvider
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
import okhttp3.Interceptor

interface IConfigProvider : IProvider {
    /**
     * A direct lookup by bizCode, unlike fetchBizConfig, which loads asynchronously and takes the
     * current cached value as an argument.
     */
    fun getBizConfig(bizCode: String): BizConfigInfo?
    fun getConfigInterceptor(): Interceptor?
    fun getCloudConfig(): CloudConfigInfo?
    fun queryFunctionProtocol(categoryNameParam: CategoryNameParam): LiveData<Resource<FunctionProtocolConfig>>
    /**
     * This returns a plain Boolean, while isLogToFile returns Boolean?, so callers of that method
     * must handle null.
     */
    fun isLogSwitchEnabled(): Boolean
    /**
     * Both the list and each of its elements may be null, so callers check at both levels.
     * getRiskConfigs has the same shape.
     */
    fun getAppPackageNames(bizCode: String): List<AppPackageNames?>?
    fun getRiskAccountAuthBusinessInfo(): RiskAccountAuthBusinessInfo?
    fun getRiskConfigs(bizCode: String): List<RiskConfig?>?
    fun getVoucherTagMaxLength(): String?
    fun fetchBizConfig(
        param: BizConfigParam,
        cache: BizConfigInfo?
    ): LiveData<Resource<BizConfigInfo>>

    /**
     * The BizConfigInfo here is non-null, unlike the nullable cache argument that fetchBizConfig
     * takes.
     */
    fun saveBizConfig(bizCode: String, bizConfigInfo: BizConfigInfo)
    fun isConfigLoaded(): Boolean
    fun hasWebOfflineDownload(): Boolean
    /**
     * The payment code mapped to the pay type in the default config.
     */
    fun getPaymentCode(payType: String): String?
    fun isLogToFile(): Boolean?
    fun fetchSpeakers(param: SpeakerParam): LiveData<Resource<SpeakerInfo>>?
    fun getChannelQueryConfig(channelId: String, bizCode: String): ChannelQueryConfig?
    fun getSpeakerContent(partnerCode: String, currencyUnit: String?, page: String): String?
    fun isAvailableDomain(domain: String): Boolean
    /**
     * The result is nullable here, whereas ICloudEnvProvider.getCloudEnv always returns a
     * CloudEnv.
     */
    fun getCloudEnv(): CloudEnv?
    fun saveFunctionProtocols(bizCode: String, protocols: List<FunctionProtocol>?)
    fun getContactInfo(): ContactInfo?
    /**
     * Unlike most getters here, this returns a non-null type, so implementations must always
     * supply a value.
     */
    fun getClientQueryConfig(bizCode: String): ClientQueryConfig
    fun getServicePhone(): String?
    fun getMerchantInfo(inMerchantId: String): MerchantInfo?
    fun updateMerchantInfo(
        merchantId: String,
        merchantInfo: MerchantInfo,
        bizCode: String?,
        appIds: List<String>?
    )

    fun getServiceEmail(isFeedback: Boolean): String?
    fun updateCloudConfig(needCheckUpdate: Boolean, result: ((msg: String) -> Unit)?)
    /**
     * The callback is optional and, when passed, receives a message string, in the same shape
     * updateCloudConfig uses.
     */
    fun requestChannelConfig(bizCode: String, result: ((msg: String) -> Unit)?)
    /**
     * Both keys are non-null, and saveFunctionProtocols also keys its nullable list by bizCode.
     */
    fun getFunctionProtocol(bizCode: String, functionName: String): FunctionProtocol?
}
