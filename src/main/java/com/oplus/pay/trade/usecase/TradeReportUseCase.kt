/*
 * Copies a pre-pay response into a PayRequest, builds the cashier business parameters for one
 * analytics upload, and sends recharge tracking events and result notifications. The object holds
 * no fields; all state lives in the PayRequest passed in and in the delegated managers.
 * fillPayRequest writes the PayRequest fields that reportPayEvent and reportOutcomes later read.
 * The trace id resolves from the LogRouter sign trade id first. Only when that lookup returns null
 * does it fall back to the merchant trace id parsed from expandInfo's tradeTraceContext. Coin
 * balance, config, recharge and banner calls return the other facades' LiveData unchanged.
 */
package com.oplus.pay.trade.usecase

import android.app.Activity
import android.content.BroadcastReceiver
import android.text.TextUtils
import androidx.lifecycle.LiveData
import app.analytics.CashierEvents
import app.analytics.TradeTrackEvents
import app.appinfo.AppInfo
import app.log.LogRouter
import com.oplus.pay.basic.AppContext
import com.oplus.pay.basic.PayLogUtil
import com.oplus.pay.basic.Resource
import com.oplus.pay.biz.BizResultType
import com.oplus.pay.biz.OrderType
import com.oplus.pay.biz.model.BizExt
import com.oplus.pay.config.ConfigHelper
import com.oplus.pay.marketing.MarketingManager
import com.oplus.pay.marketing.model.request.CoinBannerParam
import com.oplus.pay.marketing.model.response.CoinBannerResponse
import com.oplus.pay.monitor.api.model.BizKeyType
import com.oplus.pay.opensdk.statistic.model.TraceSource
import com.oplus.pay.order.PayOrderFacade
import com.oplus.pay.order.model.request.CocoCoinRechargeInfo
import com.oplus.pay.order.model.response.CocoinRechargeResponse
import com.oplus.pay.outcomes.OutcomesCode
import com.oplus.pay.outcomes.OutcomesHelper
import com.oplus.pay.outcomes.OutcomesParam
import com.oplus.pay.subscription.AssetsHelper
import com.oplus.pay.subscription.model.response.CoCoinsBalance
import com.oplus.pay.subscription.model.response.CoCoinsConfig
import com.oplus.pay.trade.model.PayRequest
import com.oplus.pay.trade.model.response.PrePayInfo
import com.platform.usercenter.trace.rumtime.AutoTrace
import java.math.BigDecimal
import org.json.JSONException
import org.json.JSONObject
import cocoins.CoCoinsBalanceParam
import cocoins.CoCoinsConfigParam

object TradeReportUseCase {

    /**
     * 获取商户配置
     */
    private fun getMerchantConfig(partnerId: String, countryCode: String, currencyCode: String): String {
        // Passes straight through to MarketingManager; reportPayEvent uses the result as the
        // second argument of getCacheValue.
        return MarketingManager.getMerchantConfig(partnerId, countryCode, currencyCode)
    }

    /**
     * 是否是ASK码可見字符
     *
     * 0x9及0x20(含)至0x7E(含)之间的字符属于可见字符,不存在乱码
     */
    private fun isAsciiPrintable(sign: String?): Boolean {
        // Null or empty counts as not printable, so getMerchantTraceId turns a missing trace id
        // into an empty string.
        if (sign.isNullOrEmpty()) {
            return false
        }
        for (i in 0 until sign.length) {
            val c: Char = sign[i]
            // Rejects every code below 32 except tab, and every code from 127 up, including all
            // non-ASCII text: "ab\tc" passes, while a string holding "é" (233) fails.
            if ((c.code <= 31 && c != Char(0x09)) || c.code >= 127) {
                return false
            }
        }
        return true
    }

    private fun toYuan(amount: Long?): Float {
        if (amount != null) {
            // The amount is treated as hundredths and rounded half-up to two places before
            // narrowing to Float: 1999 gives 19.99, 5 gives 0.05, and null gives 0.0.
            return BigDecimal(amount).divide(BigDecimal(100), 2, BigDecimal.ROUND_HALF_UP).toFloat()
        }
        return 0.0f
    }

    /**
     * Mutates payParameters in place. A field whose condition is not met keeps its earlier value.
     */
    fun fillPayRequest(prePayParam: PrePayInfo, payParameters: PayRequest) {
        payParameters.mCountryCode = prePayParam.countryCode
        payParameters.mPartnerId = prePayParam.merchantNo
        payParameters.mNotifyUrl = prePayParam.notifyUrl
        payParameters.mPartnerOrder = prePayParam.partnerOrder
        payParameters.mAmount = toYuan(prePayParam.price)
        payParameters.mCurrencyCode = prePayParam.currencyCode
        payParameters.mProductName = prePayParam.productName
        payParameters.mProductDesc = prePayParam.productDesc
        payParameters.mType = prePayParam.mType
        payParameters.mAutoRenew = getAutoRenewType(prePayParam.tradeType)
        payParameters.signAgreementNotifyUrl = prePayParam.signNotifyUrl
        payParameters.renewalExtra = buildRenewalExtra(prePayParam)
        payParameters.mFactor = prePayParam.specificVoucher
        payParameters.isAccount = payParameters.isAccount
        // extraInfo is written only when subUserId is non-empty; otherwise any existing extraInfo
        // stays.
        if (!TextUtils.isEmpty(prePayParam.subUserId)) {
            payParameters.extraInfo = buildSubUserExtra(prePayParam)
        }
        // Falls back to BizResultType.N when allowAssets or creditAllow is null.
        payParameters.creditEnable = prePayParam.allowAssets?.creditAllow
            ?: BizResultType.N.value
        // If allowAssets or voucherAllow is null, the nullable equals returns false, so mAppKey
        // becomes the empty string.
        payParameters.mAppKey =
            if (prePayParam.allowAssets?.voucherAllow.equals(BizResultType.Y.value)) "1" else ""
    }

    /**
     * SIGN maps to 2, SIGNANDPAY to 1, and anything else, including null, to 0.
     */
    private fun getAutoRenewType(tradeType: String?): Int {
        if (tradeType == OrderType.SIGN.type) {
            return 2
        }
        if (tradeType == OrderType.SIGNANDPAY.type) {
            return 1
        }
        return 0
    }

    /**
     * JSONObject.put drops a key whose value is null, so absent renewal fields are left out of the
     * JSON.
     */
    private fun buildRenewalExtra(prePayParam: PrePayInfo): String {
        val jo = JSONObject()
        jo.put("renewProductCode", prePayParam.renewProductCode)
        jo.put("signPartnerOrder", prePayParam.signPartnerOrder)
        jo.put("thirdPartId", prePayParam.thirdPartId)
        return jo.toString()
    }

    /**
     * 子用户信息，speakerID取自attach中的msgId
     */
    private fun buildSubUserExtra(prePayParam: PrePayInfo): String {
        // Typed Any so msgId keeps its JSON type; attach {"msgId":42} stores the number 42, not
        // the text "42".
        var speakerID: Any = ""
        try {
            // Any parse failure, including an attach that is not a JSON object, is caught below
            // and leaves speakerID as "".
            val jsonObject = JSONObject(prePayParam.attach)
            val obj = jsonObject.opt("msgId")
            if (obj != null) {
                speakerID = obj
            }
        } catch (e: Exception) {
            speakerID = ""
        }
        val jo = JSONObject()
        jo.put("autoRenewSubUserId", prePayParam.subUserId)
        jo.put("autoRenewSubUserName", prePayParam.subUserName)
        jo.put("speakerID", speakerID)
        return jo.toString()
    }

    private fun getMerchantTraceId(expandInfo: String?): String {
        try {
            // A null from getTradeTraceContext is turned into "", so both parse failure and a
            // missing key end here.
            val tradeTraceContext = getTradeTraceContext(expandInfo).orEmpty()
            if (tradeTraceContext.isEmpty()) {
                return ""
            } else {
                // Throws JSONException when the context string is not a JSON object; the catch
                // below logs it and returns "".
                val traceContext = JSONObject(tradeTraceContext)
                val merchantTraceId3: String =
                    traceContext.optString(BizKeyType.KEY_TRADE_TRACE_ID.value)
                if (!isAsciiPrintable(merchantTraceId3)) {
                    return ""
                }
                return merchantTraceId3
            }
        } catch (e: JSONException) {
            PayLogUtil.d("getMerchantTraceId() fail")
        }
        return ""
    }

    private fun getTradeTraceContext(expandInfo: String?): String? {
        return try {
            // A null expandInfo becomes "", which fails to parse and yields null. Valid JSON
            // without tradeTraceContext yields "" instead.
            JSONObject(expandInfo ?: "").optString("tradeTraceContext")
        } catch (e: Exception) {
            null
        }
    }

    /**
     * 获取TraceId3来源
     *
     * ( getSignTradeId 优先，merchantTraceId3 次之)
     */
    private fun getTraceSource(payParameters: PayRequest): String {
        // The merchant id is used only when getSignTradeId returns null. An empty string from it
        // is not replaced and leads to "".
        val traceId3 = getSignTradeId(payParameters.mPartnerOrder,payParameters.prePayToken)
            ?: getMerchantTraceId(payParameters.expandInfo)
        if (traceId3.isNullOrEmpty()) {
            return ""
        } else {
            // APP is checked before SDK. Any other non-empty id, such as one read from the
            // merchant context, is classed as Merch.
            return when {
                traceId3.startsWith(TraceSource.APP.prefix) -> {
                    TraceSource.APP.value
                }
                traceId3.startsWith(TraceSource.SDK.prefix) -> {
                    TraceSource.SDK.value
                }
                else -> {
                    TraceSource.Merch.value
                }
            }
        }
    }

    /**
     * 上报支付业务参数
     */
    fun reportPayEvent(
        payParameters: PayRequest,
        payType: String,
        platform: String,
        cmPayExtra: String?
    ) {
        val autoRenew = payParameters.mAutoRenew
        // Compares mAutoRenew with the OrderType ori values and emits the same "2"/"1"/"0" codes
        // that getAutoRenewType produces.
        val autoRenewStr = if (autoRenew == OrderType.SIGN.ori) {
            "2" // 签约
        } else if (autoRenew == OrderType.SIGNANDPAY.ori) {
            "1" // 签约并支付
        } else {
            "0"
        }
        // An mType of 0 overrides the renewal code with "4".
        val signType = if (payParameters.mType == 0) "4" else autoRenewStr
        val traceId4 = getTradeTraceContext(payParameters.expandInfo)
        val traceId2 = payParameters.processToken
        val partnerOrder = payParameters.mPartnerOrder
        val partnerId = payParameters.mPartnerId ?: ""
        val countryCode = payParameters.mCountryCode
        val currencyCode = payParameters.mCurrencyCode
        val amount = payParameters.mAmount.toString()
        val channel = payParameters.mSource
        val packageName = payParameters.mPackageName
        val productName = payParameters.mProductName
        val assemblyVersion = payParameters.mAppVersion
        // The flag is "1" whenever mToken is non-empty.
        val payToolResult = if (TextUtils.isEmpty(payParameters.mToken)) {
            "0"
        } else {
            "1"
        }
        val prevScreenType = payParameters.screenType ?: ""
        val sceneId = payParameters.prePayToken ?: ""
        // This flag reflects only whether prePayToken is present, not the speakerID built in
        // buildSubUserExtra.
        val speakerId = if (TextUtils.isEmpty(sceneId)) {
            "0"
        } else {
            "1"
        }
        // Looks up the cached value with an empty first argument and the merchant config for this
        // partner, country and currency.
        val cacheMaId =
            MarketingManager.getCacheValue(
                "",
                getMerchantConfig(
                    payParameters.mPartnerId,
                    payParameters.mCountryCode,
                    payParameters.mCurrencyCode
                )
            )
        // Same lookup as getTraceSource, but with no merchant fallback; null becomes "".
        val bizTraceId3 = getSignTradeId(payParameters.mPartnerOrder,payParameters.prePayToken) ?: ""
        val cacheSpmId = cmPayExtra ?: ""
        val traceCreateReason = getTraceSource(payParameters)
        // Every argument is positional, so the order must match buildBusinessParams exactly. A
        // null traceId4 is sent as "".
        LogRouter.uploadData(
            CashierEvents.buildBusinessParams(
                traceId2, partnerOrder, partnerId, countryCode, currencyCode,
                amount, channel, packageName, productName, assemblyVersion, payToolResult,
                prevScreenType, cacheMaId, sceneId, speakerId, payType,
                platform, signType, bizTraceId3, cacheSpmId, traceCreateReason, traceId4 ?: ""
            )
        )
    }

    /**
     * Like every report method that follows, this passes its strings unchanged to an event builder
     * and uploads the result through AutoTrace. The builder comes from TradeTrackEvents or
     * CashierEvents depending on the event.
     */
    fun reportKebiRechargeServe(token: String){
        AutoTrace.get().upload(TradeTrackEvents.buildKebiRechargeServeParams(token))
    }

    fun reportKebiAuthSuccess(token: String){
        AutoTrace.get().upload(CashierEvents.buildKebiAuthSuccessParams(token))
    }

    fun reportKebiOrderSuccess(token: String){
        AutoTrace.get().upload(CashierEvents.buildKebiOrderSuccessParams(token))
    }

    fun reportKebiOrderFail(token: String,msg: String){
        AutoTrace.get().upload(CashierEvents.buildKebiOrderFailParams(token,msg))

    }

    fun reportKebiAuthFail(token: String, msg: String){
        AutoTrace.get().upload(CashierEvents.buildKebiAuthFailParams(token, msg))
    }

    fun reportKebiNoProtocol(token: String){
        AutoTrace.get().upload(CashierEvents.buildKebiNoProtocolParams(token))

    }

    fun reportKebiNoBalance(token: String){
        AutoTrace.get().upload(CashierEvents.buildKebiNoBalanceParams(token))
    }

    fun reportKebiRechargePage(token: String){
        AutoTrace.get().upload(TradeTrackEvents.buildKebiRechargePageParams(token))
    }

    /**
     * kebiBalance, kebiRecharge and isAction are plain strings; callers format them before
     * reporting.
     */
    fun reportKebiRechargeClick(token: String, kebiBalance : String, kebiRecharge: String, isAction: String){
        AutoTrace.get().upload(TradeTrackEvents.buildKebiRechargeClickParams(token,kebiBalance,kebiRecharge,isAction))
    }

    fun reportKebiRechargeManual(token: String){
        AutoTrace.get().upload(TradeTrackEvents.buildKebiRechargeManualParams (token))
    }

    fun reportRechargeAgreementDialog(token: String, kebiBalance : String, kebiRecharge: String){
        AutoTrace.get().upload(TradeTrackEvents.buildRechargeAgreementDialogParams(token,kebiBalance,kebiRecharge))
    }

    /**
     * btnId identifies which dialog button was clicked and is passed through as given.
     */
    fun reportRechargeAgreementDialogClick(token: String, kebiBalance : String, kebiRecharge: String, btnId: String,){
        AutoTrace.get().upload(TradeTrackEvents.buildRechargeAgreementDialogClickParams(token,kebiBalance,kebiRecharge,btnId))
    }

    /**
     * trackId ties the banner exposure to its later click report, which also carries jumpUrl.
     */
    fun reportKebiRechargeBanner(token: String, trackId: String){
        AutoTrace.get().upload(TradeTrackEvents.buildKebiRechargeBannerParams(token, trackId))
    }

    fun reportKebiRechargeBannerClick(token: String, trackId: String, jumpUrl: String){
        AutoTrace.get().upload(TradeTrackEvents.buildKebiRechargeBannerClickParams(token, trackId, jumpUrl))
    }

    /**
     * Registers through the application context, not the activity. unregisterOutcomesReceiver must
     * be given the same receiver instance.
     */
    fun registerOutcomesReceiver(activity: Activity, outComesReceiver: BroadcastReceiver) {
        OutcomesHelper.registerOutcomesReceiver(activity.applicationContext, outComesReceiver)
    }

    fun unregisterOutcomesReceiver(activity: Activity, outComesReceiver: BroadcastReceiver) {
        OutcomesHelper.unregisterOutcomesReceiver(activity.applicationContext, outComesReceiver)
    }

    fun getHostPlatform(): String {
        // Reads the HOST_PLATFORM meta-data entry of the application context.
        return AppInfo.getMetaDataValue(AppContext.getAppContext(), "HOST_PLATFORM")
    }

    fun reportOutcomes(
        enableDcs: String,
        payRequest: PayRequest,
        outcomesCode: OutcomesCode,
        msg: String?,
        isConsistent: Boolean
    ) {
        // A null msg falls back to the default message of outcomesCode.
        val outcomesMsg = msg ?: outcomesCode.msg
        // screenType and prePayToken become "" when null; the other fields are passed as they
        // stand.
        val bizExt = BizExt(
            countryCode = payRequest.mCountryCode,
            partnerCode = payRequest.mPartnerId,
            partnerOrder = payRequest.mPartnerOrder,
            screenType = payRequest.screenType ?: "",
            source = payRequest.mSource,
            dcsUpload = enableDcs,
            prePayToken = payRequest.prePayToken ?: ""
        )
        val params = OutcomesParam(
            channelId = payRequest.mAutoOrderChannel,
            appPackage = payRequest.mPackageName,
            errorMsg = outcomesMsg,
            reportByPaySdk = isConsistent,
            bizExt = bizExt
        )
        // isConsistent is sent as reportByPaySdk together with the chosen code.
        OutcomesHelper.notifyResult(params, outcomesCode)
    }

    fun reportSignOrder(partnerOrder: String?, signOrder: String) {
        // Binds the two order ids inside LogRouter; getSignTradeId and reportKeyUpdate also take
        // the partner order.
        LogRouter.bindSignOrder(partnerOrder, signOrder)
    }


    fun getSignTradeId(partnerOrder: String?, sign: String?): String? {
        // A null result makes getTraceSource fall back to the merchant trace id and makes
        // reportPayEvent send "".
        return LogRouter.getTraceContext(partnerOrder, sign)
    }

    /**
     * 更换key
     */
    fun reportKeyUpdate(newKey : String, partnerOrder : String?, sign : String?) {
        // Passes the new key, partner order and sign to LogRouter unchanged.
        LogRouter.updateTraceKey(newKey, partnerOrder, sign)
    }

    /**
     * 可可币充值接口
     * @param param CocoCoinRechargeInfo
     */
    fun cocoCoinRecharge(param: CocoCoinRechargeInfo): LiveData<Resource<CocoinRechargeResponse>> {
        // Returns the facade's LiveData directly; the caller observes the Resource for the
        // outcome.
        return PayOrderFacade.rechargeCocoin(param)
    }

    /**
     * 可可币余额接口
     * @param param CoCoinsBalanceParam
     */
    fun getCoCoinsBalance(param: CoCoinsBalanceParam): LiveData<Resource<CoCoinsBalance>> {
        // Pass-through to AssetsHelper; the caller observes the LiveData for the balance.
        return AssetsHelper.getCoCoinsBalance(param)
    }

    /**
     * 可可币充值参数配置获取
     */
    fun getCoCoinsConfig(param: CoCoinsConfigParam): LiveData<Resource<CoCoinsConfig>> {
        // Pass-through to AssetsHelper for the recharge configuration.
        return AssetsHelper.getCoCoinsConfig(param)
    }

    fun getCoinBanner(coinBannerParam: CoinBannerParam): LiveData<Resource<CoinBannerResponse>> {
        // Pass-through to MarketingManager; reportKebiRechargeBanner can report the banner it
        // returns.
        return MarketingManager.getCoinBanner(coinBannerParam)
    }

}
