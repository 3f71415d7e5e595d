package com.oplus.pay.pp.sdk.observer

import amount.AmountFormatter
import app.log.logEvent
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import app.appinfo.AppInfo
import com.oplus.pay.basic.AppRuntime
import com.oplus.pay.basic.PayLogUtil
import com.oplus.pay.basic.Resource
import com.oplus.pay.basic.util.digest.DigestHelper
import com.oplus.pay.biz.BizHelper
import com.oplus.pay.monitor.api.model.BizNode
import com.oplus.pay.monitor.api.model.BizResult
import com.oplus.pay.monitor.api.model.TransactionProcessStatusCodes
import com.oplus.pay.outcomes.OutcomesCode
import com.oplus.pay.pp.sdk.model.PayParameters
import com.platform.usercenter.tools.algorithm.XORUtils
import com.platform.usercenter.trace.rumtime.AutoTrace
import dradarel.DradaRelEvents
import pay.trace3.DradaRelReporter

/**
 * PayRequestObserver is a lifecycle-aware observer that validates incoming payment requests.
 * It parses payment parameters from Intent (Bundle or URI scheme), validates all required fields,
 * and exposes the result via [getResultLiveData]. The observer handles multiple entry methods:
 * - Pre-pay flow
 * - Regular payment requests
 * - Recharge requests with direct mode
 * - Subscription signing requests
 */
class PayRequestObserver(private val intent: Intent?) : DefaultLifecycleObserver {

    private val resultLiveData = MutableLiveData<Resource<PayParameters>>()
    private var directModeEnabled = false

    fun getResultLiveData(): LiveData<Resource<PayParameters>> {
        return resultLiveData
    }

    /**
     * Lifecycle callback invoked when the owner enters CREATED state.
     * Triggers payment request validation and result emission.
     */
    override fun onCreate(owner: LifecycleOwner) {
        super.onCreate(owner)
        PayLogUtil.info(TAG, "$TAG onCreate - starting pay request initialization")
        intent?.let {
            PayLogUtil.debug(TAG, "Intent received, action: ${it.action}")
            initPayRequest(it)
        } ?: run {
            PayLogUtil.error(TAG, "onCreate intent is null")
            postResult(Resource.errorWithCode(OutcomesCode.CODE_5003.code.toString(), "$TAG intent is null"))
        }
    }

    /**
     * Initializes and parses the payment request from Intent.
     * First attempts to parse from Bundle extras, then falls back to URI scheme parameters.
     * Upon successful parsing, validates all required parameters according to payment type.
     * Sets default country/currency codes if not provided. Validates country support status.
     * Emits Success or Error result via resultLiveData.
     *
     * @param intent The incoming Intent containing payment request data in Bundle or URI format
     */
    private fun initPayRequest(intent: Intent) {
        PayLogUtil.info(TAG, "$TAG initPayRequest - parsing payment parameters")
        var bundle = intent.extras
        val mPlatForm: String =
            AppInfo.getMetaDataValue(AppRuntime.getAppContext(), "HOST_PLATFORM")
        PayLogUtil.debug(TAG, "Host platform: $mPlatForm")
        if (mPlatForm == "") {
            intent.extras?.getBundle("extras")?.let { bundle = it }
            PayLogUtil.info(TAG, "invalidateRequest:msp:$bundle")
        }
        var payParameters: PayParameters? = parseBundleParameters(bundle)
        if (payParameters == null) {
            PayLogUtil.debug(TAG, "Bundle parsing failed, trying scheme parsing")
            payParameters = parseSchemeParameters(intent)
        }
        payParameters?.let { request ->
            PayLogUtil.debug(TAG, "PayRequest parsed successfully, validating parameters")
            val isValid = validateParameters(bundle, request)
            if (isValid) {
                if (TextUtils.isEmpty(request.mCountryCode)) {
                    request.mCountryCode = ""
                    PayLogUtil.debug(TAG, "Country code set to default: ${request.mCountryCode}")
                }
                if (TextUtils.isEmpty(request.mCurrencyCode)) {
                    request.mCurrencyCode = ""
                    PayLogUtil.debug(TAG, "Currency code set to default: ${request.mCurrencyCode}")
                }
                if (!isCountrySupported(request.mCountryCode)) {
                    val errorMsg = "\u53c2\u6570\u9519\u8bef\uff0c\u5f53\u524d\u8bf7\u6c42\u7684\u56fd\u5bb6\u662f: countryCode:" + request.mCountryCode
                    PayLogUtil.logError(errorMsg)
                    postResult(Resource.errorWithIntCode(OutcomesCode.CODE_5003.code, errorMsg, request))
                    return
                }
                PayLogUtil.info(TAG, "$TAG SUCCESS - all parameters validated")
                postResult(Resource.success(request))
            }
        } ?: run {
            PayLogUtil.error(TAG, "payRequest is null")
            postResult(Resource.errorWithCode(OutcomesCode.CODE_5003.code.toString(), "payRequest is null"))
        }
    }

    /**
     * Parses payment request parameters from Bundle JSON string (payParams key).
     * Checks for recharge (type=0) with direct mode flag (autoOrderChannel).
     * Returns null if Bundle is null or JSON is empty. Sets directModeEnabled flag for recharge.
     *
     * @param bundle The Bundle containing payParams JSON string
     * @return Parsed PayParameters object or null if parsing failed
     */
    private fun parseBundleParameters(bundle: Bundle?): PayParameters? {
        PayLogUtil.debug(TAG, "$TAG invalidateRequest - parsing bundle parameters")
        var payParameters: PayParameters? = null
        if (bundle != null) {
            val json = bundle.getString("payParams")
            PayLogUtil.logDebug("invalidateRequest:$json")
            if (!TextUtils.isEmpty(json)) {
                val parsed = PayParameters.parseJson(json)
                payParameters = parsed
                PayLogUtil.debug(TAG, "PayParameters parsed from JSON, type: ${parsed?.mType}")
                // Recharge payRequest direct flag
                if (parsed.mType == 0 && !TextUtils.isEmpty(parsed.mAutoOrderChannel)) {
                    directModeEnabled = true
                    PayLogUtil.debug(TAG, "Recharge and direct mode enabled")
                }
            } else {
                PayLogUtil.debug(TAG, "JSON string is empty")
            }
        } else {
            PayLogUtil.debug(TAG, "Bundle is null")
        }
        return payParameters
    }

    /**
     * Parses payment request parameters from URI scheme in Intent.data.
     * Builds default parameters with request parameters from URI query string.
     * Reports trace events for payment processing start.
     *
     * @param intent The Intent containing URI scheme data
     * @return Parsed PayParameters object or null if URI is null
     */
    private fun parseSchemeParameters(intent: Intent): PayParameters? {
        PayLogUtil.warn(TAG, "getPayRequestByScheme")
        val data = intent.data
        AutoTrace.get().upload(
            DradaRelEvents.buildEvent(
                System.currentTimeMillis().toString(),
                data?.toString() ?: "",
                BizNode.TRANSACTION_PROCESSING.value,
                TransactionProcessStatusCodes.CODE_01_001_0001.statusCode
            )
        )
        var payParameters: PayParameters? = null
        if (data != null) {
            payParameters = applyUriParameters(data, createDefaultParameters(AppRuntime.getAppContext().packageName))
        }
        return payParameters
    }

    /**
     * Creates default PayParameters instance with platform defaults.
     * Sets empty strings for order info fields. Sets mAppVersion from AppInfo.
     * Generates default notify URL.
     *
     * @param packageName The application package name to use as default
     * @return Initialized PayParameters with default values
     */
    private fun createDefaultParameters(packageName: String): PayParameters {
        val defaults = PayParameters()
        defaults.mCountryCode = ""
        defaults.mCurrencyCode = ""
        defaults.mProductDesc = ""
        defaults.mPackageName = packageName
        defaults.mAppVersion = AppInfo.helper.getVersionCodeFor(AppRuntime.getAppContext(), packageName).toString()
        defaults.mNotifyUrl = DigestHelper.decode("")
        defaults.mSource = ""
        defaults.mChannelId = ""
        defaults.mCurrencyName = ""
        defaults.mExchangeRatio = 1.0f
        defaults.mAttach = ""
        defaults.mType = 0
        defaults.mCount = 1
        return defaults
    }

    /**
     * Applies URI query parameters to PayParameters instance.
     * Extracts and parses all payment-related parameters from URI query string, including:
     * notifyUrl, productName, amount, payType, partnerId, sign, appKey, token, etc.
     * Converts string parameters to appropriate types (Float, Int).
     *
     * @param uri The Uri containing query parameters
     * @param payParameters The PayParameters to populate with URI query data
     * @return Updated PayParameters with URI parameters applied
     */
    private fun applyUriParameters(uri: Uri, payParameters: PayParameters): PayParameters {
        PayLogUtil.logDebug("uri=$uri")


        val notifyUrl = uri.getQueryParameter("notify_url")
        if (!TextUtils.isEmpty(notifyUrl)) {
            payParameters.mNotifyUrl = notifyUrl
        }
        val productName = uri.getQueryParameter("product_name")
        if (!TextUtils.isEmpty(productName)) {
            payParameters.mProductName = productName
        }
        val productDesc = uri.getQueryParameter("product_desc")
        if (!TextUtils.isEmpty(productDesc)) {
            payParameters.mProductDesc = productDesc
        }
        val packageName = uri.getQueryParameter("package_name")
        if (!TextUtils.isEmpty(packageName)) {
            payParameters.mPackageName = packageName
        }
        val appVersion = uri.getQueryParameter("app_version")
        if (!TextUtils.isEmpty(appVersion)) {
            payParameters.mAppVersion = appVersion
        }
        val source = uri.getQueryParameter("source")
        if (!TextUtils.isEmpty(source)) {
            payParameters.mSource = source
        }
        val channelId = uri.getQueryParameter("channel_id")
        if (!TextUtils.isEmpty(channelId)) {
            payParameters.mChannelId = channelId
        }
        val currencyName = uri.getQueryParameter("currency_name")
        if (!TextUtils.isEmpty(currencyName)) {
            payParameters.mCurrencyName = currencyName
        }
        val partnerId = uri.getQueryParameter("partner_id")
        if (!TextUtils.isEmpty(partnerId)) {
            payParameters.mPartnerId = partnerId
        }
        val attach = uri.getQueryParameter("attach")
        if (!TextUtils.isEmpty(attach)) {
            payParameters.mAttach = attach
        }
        val partnerOrder = uri.getQueryParameter("partner_order")
        if (!TextUtils.isEmpty(partnerOrder)) {
            payParameters.mPartnerOrder = partnerOrder
        }
        val sign = uri.getQueryParameter("sign")
        if (!TextUtils.isEmpty(sign)) {
            payParameters.mSign = sign
        }
        val appKey = uri.getQueryParameter(XORUtils.encrypt("", 8))
        if (!TextUtils.isEmpty(appKey)) {
            payParameters.mAppKey = appKey
        }
        val amount = uri.getQueryParameter("amount")
        if (!TextUtils.isEmpty(amount)) {
            try {
                payParameters.mAmount = amount!!.toFloat()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        val payType = uri.getQueryParameter("pay_type")
        if (!TextUtils.isEmpty(payType)) {
            try {
                payParameters.mType = payType!!.toInt()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        val exchangeRatio = uri.getQueryParameter("exchange_ratio")
        if (!TextUtils.isEmpty(exchangeRatio)) {
            try {
                payParameters.mExchangeRatio = exchangeRatio!!.toFloat()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        val token = uri.getQueryParameter("token")
        payParameters.mToken = token
        return payParameters
    }

    /**
     * Validates all payment request parameters according to payment type.
     * Performs mandatory field checks based on type:
     * - Pre-pay (action ends with pre_pay): Checks prePayToken, packageName, appVersion, currencyName, source
     * - Other requests: Validates amount range, partnerId, notifyUrl, packageName, appVersion,
     *   currencyName, source, product name and product description
     * - Type 1 (consumption): Checks partnerOrder, sign
     * - Type 2 (subscription, unless autoRenew=2): Checks partnerOrder
     * - Auto-renew to pay center with autoRenew=2: Checks signPartnerOrder
     * For amount: validates range based on autoRenew flag and direct mode.
     * Emits error result if validation fails.
     *
     * @param bundle Optional Bundle containing the launcher action
     * @param request The PayParameters to validate
     * @return true if all validations pass, false otherwise
     */
    private fun validateParameters(bundle: Bundle?, request: PayParameters): Boolean {
        var targetAction: String? = intent?.action
        val mPlatForm: String =
            AppInfo.getMetaDataValue(AppRuntime.getAppContext(), "HOST_PLATFORM")
        if (mPlatForm == "") {
            if (bundle != null) {
                val readActionType = bundle.getString("launcherAction")
                if (readActionType != null) {
                    targetAction = readActionType
                }
            }
            PayLogUtil.info(TAG, "targetAction:msp:$targetAction")
        }
        PayLogUtil.info(TAG, "targetAction:$targetAction")
        PayLogUtil.logEvent(
            "", DradaRelReporter
                .buildCommonMap(
                    request,
                    BizNode.TRANSACTION_PROCESSING.value,
                    BizResult.SUCCESS.value,
                    TransactionProcessStatusCodes.CODE_01_001_0001.statusCode
                ).toMutableMap().apply {
                    put("targetAction", targetAction.toString())
                }
        )
        var requestIsCorrect = true
        val msgSb = StringBuilder()
        if (targetAction != null && targetAction.endsWith(".plugin.host.startup.action.pre_pay", true)) {
            // Pre-pay flow
            when {
                TextUtils.isEmpty(request.prePayToken) -> {
                    requestIsCorrect = false
                    msgSb.append("prePayToken 为空")
                }
                TextUtils.isEmpty(request.mPackageName) -> {
                    requestIsCorrect = false
                    msgSb.append("mPackageName 为空")
                }
                TextUtils.isEmpty(request.mAppVersion) -> {
                    requestIsCorrect = false
                    msgSb.append("mAppVersion 为空")
                }
                TextUtils.isEmpty(request.mCurrencyName) -> {
                    requestIsCorrect = false
                    msgSb.append("mCurrencyName 为空")
                }
                TextUtils.isEmpty(request.mSource) -> {
                    requestIsCorrect = false
                    msgSb.append("mSource 为空")
                }
            }
        } else {
            request.mAmount = AmountFormatter.format(request.mAmount)
            when {
                // Amount range check, skipped for plain recharge and for mAutoRenew == 2
                "" == request.mCountryCode && (request.mType != 0 || directModeEnabled) && request.mAutoRenew != 2 &&
                    (request.mAmount > 20000.0f || request.mAmount < 0.01f) -> {
                    requestIsCorrect = false
                }
                TextUtils.isEmpty(request.mPartnerId) -> {
                    requestIsCorrect = false
                    msgSb.append("mPartnerId 为空")
                }
                TextUtils.isEmpty(request.mNotifyUrl) -> {
                    requestIsCorrect = false
                    msgSb.append("mNotifyUrl 为空")
                }
                TextUtils.isEmpty(request.mPackageName) -> {
                    requestIsCorrect = false
                    msgSb.append("mPackageName 为空")
                }
                TextUtils.isEmpty(request.mAppVersion) -> {
                    requestIsCorrect = false
                    msgSb.append("mAppVersion 为空")
                }
                TextUtils.isEmpty(request.mCurrencyName) -> {
                    requestIsCorrect = false
                    msgSb.append("mCurrencyName 为空")
                }
                TextUtils.isEmpty(request.mSource) -> {
                    requestIsCorrect = false
                    msgSb.append("mSource 为空")
                }
                TextUtils.isEmpty(request.mProductName) -> {
                    requestIsCorrect = false
                    msgSb.append("商品名称 为空")
                }
                request.mProductName.length > 40 -> {
                    requestIsCorrect = false
                    msgSb.append("商品名称 长度过长")
                }
                TextUtils.isEmpty(request.mProductDesc) -> {
                    requestIsCorrect = false
                    msgSb.append("商品描述为空")
                }
                request.mProductDesc.length > 120 -> {
                    requestIsCorrect = false
                    msgSb.append("商品描述长度过长")
                }
                request.mType != 0 && request.mType != 1 && request.mType != 2 -> {
                    requestIsCorrect = false
                }
                request.mType == 1 -> { // Consumption type
                    when {
                        TextUtils.isEmpty(request.mPartnerOrder) -> {
                            requestIsCorrect = false
                            msgSb.append("mType为1时为消费，需提供订单号")
                        }
                        TextUtils.isEmpty(request.mSign) -> {
                            requestIsCorrect = false
                            msgSb.append("mType为1时为消费，需签名")
                        }
                    }
                }
                request.mType == 2 && request.mAutoRenew != 2 -> { // Subscription type
                    if (TextUtils.isEmpty(request.mPartnerOrder)) {
                        requestIsCorrect = false
                        msgSb.append("mType为2时，需提供订单号")
                    }
                }
                request.isAutoRenewToPayCenter &&
                    request.mAutoRenew == 2 &&
                    TextUtils.isEmpty(request.signPartnerOrder) -> {
                    requestIsCorrect = false
                }
            }
        }
        PayLogUtil.info(TAG, "PayRequestObserver parameter validation result: $requestIsCorrect")
        if (!requestIsCorrect) {
            PayLogUtil.error(TAG, "PayRequestObserver parameter validation FAILED: $msgSb")
        }
        PayLogUtil.info(TAG, "$requestIsCorrect $msgSb")
        if (!requestIsCorrect) {
            postResult(
                Resource.errorWithCode(
                    OutcomesCode.CODE_5003.code.toString(),
                    msgSb.toString(),
                    request
                )
            )
        }
        return requestIsCorrect
    }

    /**
     * Checks that the requested country belongs to the same region as the current build:
     * both overseas, or both not overseas.
     *
     * @param countryCode The requested country code
     * @return true if the country is supported, false otherwise
     */
    private fun isCountrySupported(countryCode: String): Boolean {
        val isContain: Boolean = BizHelper.isOverseasCountry(countryCode)
        return BizHelper.isOverseas() == isContain
    }

    /**
     * Posts a payment parameter validation result to observers.
     * Updates the resultLiveData with the provided Resource instance,
     * making it available to all registered observers.
     *
     * @param data The Resource wrapping validation outcome and PayParameters (Success or Error)
     */
    private fun postResult(data: Resource<out PayParameters>) {
        resultLiveData.value = data
    }

    companion object {
        private const val TAG = "PayRequestObserver"
    }
}
