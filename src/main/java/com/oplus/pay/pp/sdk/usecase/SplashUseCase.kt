/*
 * Gathers the work the payment splash step delegates: it turns PayParameters and PayRequest into
 * query parameters for assets, authentication, marketing and config; cleans the merchant
 * trade-trace context nested in expandInfo; picks a default payment channel; and uploads trace
 * events. Query methods return LiveData, often relayed through a MediatorLiveData that reshapes or
 * filters the upstream Resource before the caller sees it. The common-map trace uploads read fixed
 * BizKeyType keys and send an empty string for any key the map lacks. uploadTradeTraceSource
 * writes traceId, traceSource and a rewritten expandInfo back into the PayParameters it gets, so
 * it needs to run before invoke if invoke is to read those cleaned values.
 */
package com.oplus.pay.pp.sdk.usecase

import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.Intent
import android.text.SpannableString
import android.text.Spanned
import android.text.TextUtils
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import appstartup.AppStartupHelper
import com.oplus.pay.basic.AppRuntime
import com.oplus.pay.basic.PayLogUtil
import com.oplus.pay.basic.Resource
import com.oplus.pay.basic.util.digest.DigestHelper
import com.oplus.pay.biz.BizHelper
import com.oplus.pay.biz.OrderType
import com.oplus.pay.biz.cta.CtaHelper
import com.oplus.pay.biz.model.BizExt
import com.oplus.pay.channel.model.response.V2Channel
import com.oplus.pay.config.ConfigHelper
import com.oplus.pay.config.model.request.BizConfigParam
import com.oplus.pay.config.model.request.SpeakerParam
import com.oplus.pay.config.model.response.BizConfigInfo
import com.oplus.pay.config.model.response.MerchantInfo
import com.oplus.pay.marketing.MarketingApi
import com.oplus.pay.marketing.model.request.MarketingInfoParam
import com.oplus.pay.marketing.model.request.TradeCenterMarketingInfoParam
import com.oplus.pay.marketing.model.response.CombineOrderInfo
import com.oplus.pay.marketing.model.response.MarketingInfo
import com.oplus.pay.marketing.model.response.TradeCenterMarketingInfoResponse
import com.oplus.pay.monitor.api.model.BizKeyType
import com.oplus.pay.monitor.api.model.TraceSource
import com.oplus.pay.order.model.response.AllowAssets
import com.oplus.pay.outcomes.OutcomesCode
import com.oplus.pay.outcomes.OutcomesDispatcher
import com.oplus.pay.outcomes.OutcomesParam
import com.oplus.pay.pp.sdk.model.PayParameters
import com.oplus.pay.safe.SafeCenterHelper
import com.oplus.pay.subscription.AssetsHelper
import com.oplus.pay.subscription.model.request.AssetsParam
import com.oplus.pay.subscription.model.request.AuthenticationAndInitParam
import com.oplus.pay.subscription.model.request.AuthenticationParam
import com.oplus.pay.subscription.model.request.PreAssetsParam
import com.oplus.pay.subscription.model.request.TradeOrderInfo
import com.oplus.pay.subscription.model.response.AuthenticationInfo
import com.oplus.pay.subscription.model.response.UnReciveVoucher
import com.oplus.pay.subscription.model.response.V2Assets
import com.oplus.pay.subscription.model.response.Voucher
import com.oplus.pay.trade.model.PayRequest
import com.oplus.pay.trade.utils.DiscountTypeHelper
import com.oplus.pay.trade.utils.RESULT
import com.oplus.pay.trade.utils.TradeSessionHelper
import com.oplus.pay.trade.utils.UpdateType
import com.oplus.pay.ui.RecombineUi
import com.platform.usercenter.trace.rumtime.AutoTrace
import devicecapability.DeviceCapabilityHelper
import deviceinfo.DeviceInfoHelper2
import hostinfo.HostInfoProvider
import jsonhelper.PayJsonHelper
import org.json.JSONException
import org.json.JSONObject
import paylauncher.PayLauncher
import payloader.PayModuleLoader
import payloaderlistener.PayModuleListener
import dradarel.CommitTraceEvents
import dradarel.DradaRelEvents
import dradarel.QueryTraceEvents
import dradarel.TraceEvents
import threadpool.ThreadPoolHelper
import tracecache.TraceCacheHelper
import java.math.BigDecimal

/**
 * Holds no mutable state, only the outputResultKey constant; methods that change data do so on the
 * PayParameters instance passed in, never on fields of this class.
 */
class SplashUseCase {

    /**
     * Map key for the output result field; only the recharge, cancel, result and deduct uploads
     * read it, each sending an empty string when the map lacks the entry.
     */
    private val outputResultKey = "outputResult"

    /**
     * Round-trips the request through JSON: PayJsonHelper serializes it and PayRequest.parseJson
     * parses that text again, so PayLauncher receives what parseJson rebuilds. A null request
     * passes null to parseJson. The Boolean is whatever PayLauncher.launch returns.
     */
    fun launchPayIntent(
        activity: Activity,
        intent: Intent,
        payRequest: PayRequest?
    ): Boolean = PayLauncher.launch(
        activity,
        intent,
        PayRequest.parseJson(
            payRequest?.let {
                PayJsonHelper.toJson(
                    it
                )
            }
        )
    )

    /**
     * Builds the ConfigHelper lookup key from partner, country and currency. initBizConfig passes
     * empty partner and currency, so business config is keyed by country alone, while
     * initMerchantConfig and invoke pass all three values.
     */
    private fun queryConfigValue(partnerId: String, countryCode: String, currencyCode: String) =
        ConfigHelper.getConfigKey(partnerId, countryCode, currencyCode)

    /**
     * Turns a marketing response into order info for a buy place. A present buyPlaceInfo is
     * rebuilt into a fresh CombineOrderInfo; otherwise the response's own combineOrderInfo is
     * returned. A null resource or null data gives null.
     */
    private fun buildCombineOrderInfo(resource: Resource<MarketingInfo>?): CombineOrderInfo? {
        // One voucher per unit of discountCount, all sharing the buy place's discount id,
        // converted discount type and amount, told apart only by the 1-based index in the last
        // argument. Example: discountCount 3 yields vouchers numbered 1, 2 and 3; a count of 0 or
        // less leaves the list empty, but the CombineOrderInfo is still built around it.
        fun toBuyPlaceVoucher(marketing: MarketingInfo?): CombineOrderInfo? {
            return marketing?.buyPlaceInfo?.let { buyPlace ->
                ArrayList<Voucher>()
                    .apply {
                        // The range runs t from 0 to discountCount minus 1, and t + 1 shifts the
                        // numbering so it starts at 1.
                        for (t in 0 until buyPlace.discountCount) {
                            add(
                                Voucher(
                                    buyPlace.discountVirId,
                                    DiscountTypeHelper.toVoucherType(
                                        buyPlace.discountType
                                    ).toString(),
                                    "0",
                                    "0",
                                    buyPlace.discountAmount.toString(),
                                    "",
                                    "",
                                    "1",
                                    0,
                                    "",
                                    "",
                                    t + 1
                                )
                            )
                        }
                    }
                    .let { discountVoucher ->
                        CombineOrderInfo(
                            0,
                            "",
                            buyPlace.buyPlaceTitle,
                            null,
                            "",
                            buyPlace.buyPlaceDesc,
                            null,
                            buyPlace.transType,
                            buyPlace.attachGoodsAmount,
                            null,
                            null,
                            buyPlace.contractTitle,
                            buyPlace.contractUrl,
                            null,
                            buyPlace.signNotifyUrl,
                            buyPlace.buyPlaceId,
                            buyPlace.voucherAttachInfo,
                            buyPlace.renewTemplates,
                            discountVoucher
                        )
                    }
            }
        }

        // Tests buyPlaceInfo, not the whole data, so a response carrying both buy place and
        // combine order info takes the buy-place branch.
        return if (resource?.data?.buyPlaceInfo != null) {
            toBuyPlaceVoucher(resource.data)
        } else {
            resource?.data?.combineOrderInfo
        }
    }

    /**
     * Two passes over payList: first an enabled channel whose paymentCode equals the current
     * channel's code, then any enabled channel. Example: [A disabled, B enabled, C enabled] with
     * current C returns C; with current A returns B. Returns null when the list is null or every
     * channel is disabled. A null current value compares against null, so only channels with a
     * null paymentCode can match the first pass.
     */
    private fun selectFallbackChannel(payList: List<V2Channel>?, currentChannel: LiveData<V2Channel>): V2Channel? = (payList?.firstOrNull { q -> !q.disable && q.paymentCode == (if (currentChannel.value != null) currentChannel.value!!.paymentCode else null) } ?: payList?.firstOrNull { q -> !q.disable })

    /**
     * Reads the merchant trace id nested under tradeTraceContext in expandInfo. Returns an empty
     * string, never null, when the context is missing or empty, the id key is missing, the id
     * fails isPrintableAscii, or the context text is not a JSON object.
     */
    private fun getMerchantTraceId2(expandInfo: String?): String {
        return try {
            val tradeTraceContext = extractTradeTraceContext(expandInfo)
            // Stops before parsing, since an empty context has no id to read.
            if (tradeTraceContext.isNullOrEmpty()) return ""
            val traceId = JSONObject(tradeTraceContext).optString(BizKeyType.KEY_TRADE_TRACE_ID.value)
            // Ids with control characters or non-ASCII text are dropped here; callers then see an
            // empty string and skip their trace-id work.
            if (!isPrintableAscii(traceId)) "" else traceId
        } catch (exception: JSONException) {
            PayLogUtil.logFail("getMerchantTraceId() fail")
            ""
        }
    }

    /**
     * Returns the text stored under tradeTraceContext. Null when expandInfo is null, empty or not
     * a JSON object; an empty string when the object lacks the key, because optString defaults to
     * empty. A nested object comes back as its JSON text, which callers parse again.
     */
    private fun extractTradeTraceContext(expandInfo: String?): String? {
        var tradeTraceContext: String? = null
        try {
            if (!expandInfo.isNullOrEmpty()) {
                tradeTraceContext = JSONObject(expandInfo).optString("tradeTraceContext")
            }
        } catch (exception: Exception) {
            // malformed expand info carries no trace context
        }
        return tradeTraceContext
    }

    /**
     * Null in gives null out. Text that is not a JSON object leaves the initial empty string,
     * since the exception fires before the assignment; a context lacking tradeTraceSource also
     * gives an empty string through optString. invoke maps a null result to empty.
     */
    private fun extractTradeTraceSource(tradeTraceContext: String?): String? {
        var tradeTraceSource: String? = ""
        try {
            tradeTraceSource =
                if (tradeTraceContext != null) JSONObject(tradeTraceContext).optString("tradeTraceSource") else null
        } catch (exception: Exception) {
            // malformed context falls back to an empty source
        }
        return tradeTraceSource
    }

    /**
     * Flags are tested in fixed order, so a request flagged both sign and sign-and-pay reports
     * SIGN. A null request, or one with none of the three flags, reports PAYMENT. The result feeds
     * the order type of the trade-center marketing and authentication requests.
     */
    private fun getOrderTypeName(payRequest: PayRequest?): String {
        return when {
            payRequest?.isSign == true -> OrderType.SIGN.type
            payRequest?.isSignAndPay == true -> OrderType.SIGNANDPAY.type
            payRequest?.isRecharge == true -> OrderType.RECHARGE.type
            else -> OrderType.PAYMENT.type
        }
    }

    /**
     * Rewrites expandInfo so its tradeTraceContext holds a cleaned trace id and source pair, and
     * returns the whole expand object as JSON text. Other keys of expandInfo are kept, since the
     * parsed object is written back into. Example: empty expandInfo with id X returns an object
     * whose tradeTraceContext holds the trace-id key set to X and a tradeTraceSource with source
     * and subSource both empty.
     */
    private fun buildTradeTraceContext2(tradeTraceId: String, expandInfo: String?): String {
        // These start empty so a failure partway still leaves something to serialize: unparsable
        // expandInfo returns an empty object, and valid expandInfo whose tradeTraceContext or
        // tradeTraceSource cannot be parsed returns the expand object unchanged.
        var expandJson = JSONObject()
        var tradeTraceContext = JSONObject()
        var tradeTraceSource = JSONObject()
        try {
            var sourceKey: String?
            var subSourceKey: String?
            var tradeTraceIdKey: String?
            if (expandInfo.isNullOrEmpty()) {
                sourceKey = ""
                subSourceKey = ""
                tradeTraceIdKey = ""
            } else {
                expandJson = JSONObject(expandInfo)
                // optString gives empty text for a missing key, and a JSONObject built from empty
                // text throws, which jumps to the catch before anything is modified.
                tradeTraceContext = JSONObject(expandJson.optString("tradeTraceContext"))
                tradeTraceSource = JSONObject(tradeTraceContext.optString("tradeTraceSource"))
                tradeTraceIdKey = tradeTraceContext.optString(BizKeyType.KEY_TRADE_TRACE_ID.value)
                sourceKey = tradeTraceSource.optString("source")
                subSourceKey = tradeTraceSource.optString("subSource")
                // Logs the values as read; the matching end log below shows them after cleaning,
                // so the two lines can be compared.
                PayLogUtil.logTrace(
                    "start:tradeTraceId:$tradeTraceIdKey--source:$sourceKey--subSource:$subSourceKey"
                )
            }
            if (!sourceKey.isNullOrEmpty()) {
                // Sources are capped at 64 characters before the ASCII check, so a digest, when
                // used, covers only the kept prefix. Example: a 70-character source keeps its
                // first 64 characters.
                if (sourceKey.length > 64) {
                    sourceKey = sourceKey.substring(0, 64)
                }
                if (!isPrintableAscii(sourceKey)) {
                    // Text that fails the printable check is replaced by its digest over the UTF-8
                    // bytes rather than dropped, so the field stays present.
                    sourceKey = DigestHelper.digest(sourceKey.toByteArray(Charsets.UTF_8))
                }
            }
            if (!subSourceKey.isNullOrEmpty()) {
                // Sub-sources get a larger cap of 127 characters, then are checked and digested
                // the same way as the source.
                if (subSourceKey.length > 127) {
                    subSourceKey = subSourceKey.substring(0, 127)
                }
                if (!isPrintableAscii(subSourceKey)) {
                    subSourceKey = DigestHelper.digest(subSourceKey.toByteArray(Charsets.UTF_8))
                }
            }
            // an empty or unprintable id is replaced by the given trace id
            if (tradeTraceIdKey.isNullOrEmpty() || !isPrintableAscii(tradeTraceIdKey)) {
                tradeTraceIdKey = tradeTraceId
            }
            PayLogUtil.logTrace(
                "end:tradeTraceId:$tradeTraceIdKey--source:$sourceKey--subSource:$subSourceKey"
            )
            // putOpt skips only null names or values; empty strings are written, so an empty
            // source still appears as an empty field.
            tradeTraceSource.putOpt("source", sourceKey)
            tradeTraceSource.putOpt("subSource", subSourceKey)
            tradeTraceContext.putOpt(BizKeyType.KEY_TRADE_TRACE_ID.value, tradeTraceIdKey)
            tradeTraceContext.putOpt("tradeTraceSource", tradeTraceSource)
            // Putting the rebuilt context back replaces the original tradeTraceContext entry
            // inside the same expand object.
            expandJson.putOpt("tradeTraceContext", tradeTraceContext)
        } catch (exception: JSONException) {
            // After a JSON failure the expandJson built so far is still returned below.
            PayLogUtil.logFail("buildTradeTraceContext() fail")
        }
        return expandJson.toString()
    }

    /**
     * Accepts only non-empty text whose every character is a tab or has a code from 32 through
     * 126. && binds tighter than ||, so a character fails when it is a control character other
     * than tab, or has code 127 or above. Example: text with a newline fails on code 10; an
     * accented letter fails on its code above 126; null or empty returns false.
     */
    private fun isPrintableAscii(data: String?): Boolean {
        if (TextUtils.isEmpty(data)) return false
        // The !! cannot throw here, since TextUtils.isEmpty already returned true for null.
        val strLen = data!!.length

        for (i in 0 until strLen) {
            val charCode = data[i]
            if (charCode.code <= 31 && charCode != '\t' || charCode.code >= 127) {
                return false
            }
        }
        return true
    }

    /**
     * Hands the param to AssetsHelper.authentication and returns its LiveData as is;
     * loadAuthenticationInfo is the variant that builds its own parameters.
     */
    fun queryAuthentication(param: AuthenticationParam): LiveData<Resource<AuthenticationInfo>> =
        AssetsHelper.authentication(param)

    /**
     * Uploads the pay-start event. The last flag is 1 only when mAutoRenew equals
     * OrderType.PAYMENT.ori and mAutoOrderChannel is non-empty, the same rule used by the
     * auto-renew, launch and pay-failure events. Null screen type and country code become empty
     * strings; the other fields go as they are.
     */
    fun uploadPayStartTrace(payParameters: PayParameters) {
        AutoTrace.get().upload(
            DradaRelEvents.payStartEvent(
                payParameters.prePayToken,
                payParameters.mSource,
                payParameters.mCurrencyCode,
                payParameters.mAmount.toString(),
                payParameters.mPackageName,
                payParameters.mProductName,
                payParameters.mAppVersion,
                DeviceInfoHelper2.getTag(this),
                payParameters.screenType ?: "",
                payParameters.mCountryCode ?: "",
                if (payParameters.mAutoRenew == OrderType.PAYMENT.ori &&
                    !TextUtils.isEmpty(payParameters.mAutoOrderChannel)
                ) {
                    "1"
                } else {
                    "0"
                }
            )
        )
    }

    /**
     * Sends the pre-pay token, device tag, screen type and country with the same auto-order flag
     * as uploadPayStartTrace.
     */
    fun uploadAutoRenewTrace(payParameters: PayParameters) {
        AutoTrace.get().upload(
            DradaRelEvents.autoRenewEvent(
                payParameters.prePayToken,
                DeviceInfoHelper2.getTag(this),
                payParameters.screenType ?: "",
                payParameters.mCountryCode ?: "",
                if (payParameters.mAutoRenew == OrderType.PAYMENT.ori &&
                    !TextUtils.isEmpty(payParameters.mAutoOrderChannel)
                ) {
                    "1"
                } else {
                    "0"
                }
            )
        )
    }

    /**
     * Chooses the channel to preselect from payList. A remembered code wins outright; otherwise
     * channels are split by whether freePwdInfo has a bindId, and bound ones are preferred.
     * Example: current C enabled and fallbackFromDynamic true, list [A bound and enabled, C
     * unbound] returns A, because bound channels are tried first; with fallbackFromDynamic false
     * it returns C.
     */
    fun selectDefaultChannel(
        currentChannel: LiveData<V2Channel>,
        payList: List<V2Channel>?,
        usedDefaultChannelCode: String?,
        fallbackFromDynamic: Boolean
    ): V2Channel? {
        // The remembered code is matched without checking disable, so a disabled channel can be
        // returned here; no match continues to the rules below.
        if (!TextUtils.isEmpty(usedDefaultChannelCode) && payList != null) {
            payList.firstOrNull { it.paymentCode == usedDefaultChannelCode }?.let {
                return it
            }
        }
        // Channels with a non-empty bindId; unfilteredList below holds the rest, so each channel
        // lands in exactly one of the two lists.
        val filteredList = payList?.filter { !it.freePwdInfo?.bindId.isNullOrEmpty() }
        val unfilteredList = payList?.filter { it.freePwdInfo?.bindId.isNullOrEmpty() }
        // No usable current channel: the first enabled bound channel, else the first enabled
        // unbound one, else null.
        return if (currentChannel.value == null || currentChannel.value!!.disable) {
            (filteredList?.firstOrNull { !it.disable } ?: unfilteredList?.firstOrNull { !it.disable })
        } else if (!fallbackFromDynamic) {
            // Without the dynamic fallback the enabled current channel is kept, even when bound
            // channels exist.
            currentChannel.value
        } else {
            // Dynamic fallback: among bound channels the current code is preferred, then any
            // enabled bound channel, and only then unbound ones.
            if (filteredList.isNullOrEmpty().not()) {
                if (filteredList?.firstOrNull { q -> !q.disable && q.paymentCode == (if (currentChannel.value != null) currentChannel.value!!.paymentCode else null) } != null) {
                    return filteredList?.firstOrNull<V2Channel> { q -> !q.disable && q.paymentCode == (if (currentChannel.value != null) currentChannel.value!!.paymentCode else null) }
                }
                filteredList?.firstOrNull<V2Channel> { q -> !q.disable }?.let {
                    return it
                }
            }
            // Reached when no bound channel is enabled; applies the same
            // current-code-then-first-enabled order to the unbound channels.
            return selectFallbackChannel(
                unfilteredList,
                currentChannel
            )
        }
    }

    /**
     * Builds the pay-token event. Two flags mark presence: 1 when mToken is non-empty and 1 when
     * prePayToken is non-empty, else 0. className falls back to empty and the final argument is
     * always 1.
     */
    fun uploadPayTokenTrace(payParameters: PayParameters, className: String?) {
        AutoTrace.get().upload(
            DradaRelEvents.payTokenEvent(
                payParameters.processToken,
                payParameters.mPartnerOrder,
                payParameters.mPartnerId,
                payParameters.mCountryCode,
                payParameters.mCurrencyCode,
                payParameters.mAmount.toString(),
                payParameters.mSource,
                payParameters.mPackageName,
                payParameters.mProductName,
                payParameters.mAppVersion,
                if (TextUtils.isEmpty(payParameters.mToken)) {
                    "0"
                } else {
                    "1"
                },
                payParameters.screenType ?: "",
                payParameters.prePayToken ?: "",
                (if (TextUtils.isEmpty(payParameters.prePayToken)) "0" else "1").toString(),
                className ?: "",
                "1"
            )
        )
    }

    /**
     * Records consent in two places, in this order: the startup CTA flag for the application, then
     * the trace cache entry for this order id.
     */
    fun passStaticCta(application: Application, orderId: String?) {
        PayLogUtil.logTag("SplashActivity", "staticCTAPass")
        AppStartupHelper.setCtaPass(application, true)
        TraceCacheHelper.onCtaPass(application, orderId, true)
    }

    /**
     * Every common-map upload from here on reads the same BizKeyType keys and sends an empty
     * string for any key the map lacks; they differ in the event builder and in their tail fields.
     * This one ends with country_code, then tradeTraceContext.
     */
    fun uploadAuthTrace(buildCommonMap: Map<String, String>) {
        AutoTrace.get().upload(
            TraceEvents.authEvent(
                buildCommonMap[BizKeyType.KEY_TOKEN.value] ?: "",
                buildCommonMap[BizKeyType.KEY_BIZ_NODE.value] ?: "",
                buildCommonMap[BizKeyType.KEY_TRACE_ID.value] ?: "",
                buildCommonMap[BizKeyType.KEY_TRACE_SOURCE.value] ?: "",
                buildCommonMap[BizKeyType.KEY_BIZ_CODE.value] ?: "",
                buildCommonMap[BizKeyType.KEY_BIZ_RESULT.value] ?: "",
                buildCommonMap[BizKeyType.KEY_BIZ_ERROR_MSG.value] ?: "",
                buildCommonMap[BizKeyType.KEY_PAY_BIZ_SCENE.value] ?: "",
                buildCommonMap[BizKeyType.KEY_ORDER.value] ?: "",
                buildCommonMap[BizKeyType.KEY_PRE_TOKEN.value] ?: "",
                buildCommonMap["country_code"] ?: "",
                buildCommonMap["tradeTraceContext"] ?: ""
            )
        )
    }

    /**
     * Sends the whole PayParameters serialized to JSON next to selected fields, each null field
     * sent as an empty string.
     */
    fun uploadPayParamsTrace(payParameters: PayParameters) {
        AutoTrace.get().upload(
            TraceEvents.payParamsEvent(
                PayJsonHelper.toJson(payParameters),
                payParameters.mSource ?: "",
                payParameters.mPartnerOrder ?: "",
                payParameters.mToken ?: "",
                payParameters.mPartnerId ?: "",
                payParameters.mCountryCode ?: "",
                payParameters.screenType ?: "",
                payParameters.mAppVersion ?: "",
                payParameters.mPackageName ?: ""
            )
        )
    }

    /**
     * Adds the outputResult entry ahead of country_code and tradeTraceContext, in that order.
     */
    fun uploadRechargeTrace(buildCommonMap: Map<String, String>) {
        AutoTrace.get().upload(
            TraceEvents.rechargeEvent(
                buildCommonMap[BizKeyType.KEY_TOKEN.value] ?: "",
                buildCommonMap[BizKeyType.KEY_BIZ_NODE.value] ?: "",
                buildCommonMap[BizKeyType.KEY_TRACE_ID.value] ?: "",
                buildCommonMap[BizKeyType.KEY_TRACE_SOURCE.value] ?: "",
                buildCommonMap[BizKeyType.KEY_BIZ_CODE.value] ?: "",
                buildCommonMap[BizKeyType.KEY_BIZ_RESULT.value] ?: "",
                buildCommonMap[BizKeyType.KEY_BIZ_ERROR_MSG.value] ?: "",
                buildCommonMap[BizKeyType.KEY_PAY_BIZ_SCENE.value] ?: "",
                buildCommonMap[BizKeyType.KEY_ORDER.value] ?: "",
                buildCommonMap[BizKeyType.KEY_PRE_TOKEN.value] ?: "",
                buildCommonMap[outputResultKey] ?: "",
                buildCommonMap["country_code"] ?: "",
                buildCommonMap["tradeTraceContext"] ?: ""
            )
        )
    }

    /**
     * Picks a trace id and writes it back into parameters: traceId, a cleaned expandInfo and
     * traceSource are all set in place, and the cleaned context is cached under the id. It uploads
     * nothing itself. With null parameters every write is skipped and no context is cached.
     */
    fun uploadTradeTraceSource(parameters: PayParameters?) {
        // A cached id for this order or pre-pay token comes first; only a null lookup falls back
        // to the id in expandInfo, so a cached empty string skips both the fallback and the block
        // below.
        val tradeTraceId =
            lookupTraceId(parameters?.mPartnerOrder, parameters?.prePayToken)
                ?: getMerchantTraceId2(parameters?.expandInfo)
        if (!tradeTraceId.isNullOrEmpty()) {
            parameters?.traceId = tradeTraceId
            // The rewrite has to come before the extraction below, so the cached context is the
            // cleaned one carrying the chosen id rather than the merchant's raw text.
            parameters?.expandInfo =
                buildTradeTraceContext2(tradeTraceId, parameters?.expandInfo)
            val tradeTraceContext = extractTradeTraceContext(parameters?.expandInfo)
            if (!tradeTraceContext.isNullOrEmpty()) {
                TraceCacheHelper.saveTradeTraceContext(
                    tradeTraceId,
                    tradeTraceContext
                )
            }
            when {
                // The APP prefix is tested before the SDK prefix, and any id matching neither is
                // treated as a merchant id.
                tradeTraceId.startsWith(TraceSource.APP.prefix) -> {
                    parameters?.traceSource = TraceSource.APP.value
                }
                tradeTraceId.startsWith(TraceSource.SDK.prefix) -> {
                    parameters?.traceSource = TraceSource.SDK.value
                }
                else -> {
                    parameters?.traceSource = TraceSource.Merch.value
                }
            }
        }
    }

    /**
     * Unlike auth and recharge, the fail event ends with tradeTraceContext, then country_code.
     */
    fun uploadFailTrace(buildCommonMap: Map<String, String>) {
        AutoTrace.get().upload(
            TraceEvents.failEvent(
                buildCommonMap[BizKeyType.KEY_TOKEN.value] ?: "",
                buildCommonMap[BizKeyType.KEY_BIZ_NODE.value] ?: "",
                buildCommonMap[BizKeyType.KEY_TRACE_ID.value] ?: "",
                buildCommonMap[BizKeyType.KEY_TRACE_SOURCE.value] ?: "",
                buildCommonMap[BizKeyType.KEY_BIZ_CODE.value] ?: "",
                buildCommonMap[BizKeyType.KEY_BIZ_RESULT.value] ?: "",
                buildCommonMap[BizKeyType.KEY_BIZ_ERROR_MSG.value] ?: "",
                buildCommonMap[BizKeyType.KEY_PAY_BIZ_SCENE.value] ?: "",
                buildCommonMap[BizKeyType.KEY_ORDER.value] ?: "",
                buildCommonMap[BizKeyType.KEY_PRE_TOKEN.value] ?: "",
                buildCommonMap["tradeTraceContext"] ?: "",
                buildCommonMap["country_code"] ?: ""
            )
        )
    }

    /**
     * Stores the sign order against the order id in the trace cache; a null order id is passed on
     * as is.
     */
    fun recordSignOrder(orderId: String?, signOrder: String) {
        TraceCacheHelper.saveSignOrder(orderId, signOrder)
    }

    /**
     * Carries outputResult, then tradeTraceContext, then country_code.
     */
    fun uploadCancelTrace(buildCommonMap: Map<String, String>) {
        AutoTrace.get().upload(
            TraceEvents.cancelEvent(
                buildCommonMap[BizKeyType.KEY_TOKEN.value] ?: "",
                buildCommonMap[BizKeyType.KEY_BIZ_NODE.value] ?: "",
                buildCommonMap[BizKeyType.KEY_TRACE_ID.value] ?: "",
                buildCommonMap[BizKeyType.KEY_TRACE_SOURCE.value] ?: "",
                buildCommonMap[BizKeyType.KEY_BIZ_CODE.value] ?: "",
                buildCommonMap[BizKeyType.KEY_BIZ_RESULT.value] ?: "",
                buildCommonMap[BizKeyType.KEY_BIZ_ERROR_MSG.value] ?: "",
                buildCommonMap[BizKeyType.KEY_PAY_BIZ_SCENE.value] ?: "",
                buildCommonMap[BizKeyType.KEY_ORDER.value] ?: "",
                buildCommonMap[BizKeyType.KEY_PRE_TOKEN.value] ?: "",
                buildCommonMap[outputResultKey] ?: "",
                buildCommonMap["tradeTraceContext"] ?: "",
                buildCommonMap["country_code"] ?: ""
            )
        )
    }

    /**
     * Returns whatever TraceCacheHelper.updateKey returns for the new key, kv id and trace id.
     */
    fun rotateKey(newKey: String, kvId: String?, traceId: String?) =
        TraceCacheHelper.updateKey(newKey, kvId, traceId)

    /**
     * Same twelve-field layout as uploadFailTrace, with the context before the country.
     */
    fun uploadSignTrace(buildCommonMap: Map<String, String>) {
        AutoTrace.get().upload(
            TraceEvents.signEvent(
                buildCommonMap[BizKeyType.KEY_TOKEN.value] ?: "",
                buildCommonMap[BizKeyType.KEY_BIZ_NODE.value] ?: "",
                buildCommonMap[BizKeyType.KEY_TRACE_ID.value] ?: "",
                buildCommonMap[BizKeyType.KEY_TRACE_SOURCE.value] ?: "",
                buildCommonMap[BizKeyType.KEY_BIZ_CODE.value] ?: "",
                buildCommonMap[BizKeyType.KEY_BIZ_RESULT.value] ?: "",
                buildCommonMap[BizKeyType.KEY_BIZ_ERROR_MSG.value] ?: "",
                buildCommonMap[BizKeyType.KEY_PAY_BIZ_SCENE.value] ?: "",
                buildCommonMap[BizKeyType.KEY_ORDER.value] ?: "",
                buildCommonMap[BizKeyType.KEY_PRE_TOKEN.value] ?: "",
                buildCommonMap["tradeTraceContext"] ?: "",
                buildCommonMap["country_code"] ?: ""
            )
        )
    }

    /**
     * Same field layout as uploadSignTrace, built with TraceEvents.signPayEvent instead.
     */
    fun uploadSignDradaRel(buildCommonMap: Map<String, String>) {
        AutoTrace.get().upload(
            TraceEvents.signPayEvent(
                buildCommonMap[BizKeyType.KEY_TOKEN.value] ?: "",
                buildCommonMap[BizKeyType.KEY_BIZ_NODE.value] ?: "",
                buildCommonMap[BizKeyType.KEY_TRACE_ID.value] ?: "",
                buildCommonMap[BizKeyType.KEY_TRACE_SOURCE.value] ?: "",
                buildCommonMap[BizKeyType.KEY_BIZ_CODE.value] ?: "",
                buildCommonMap[BizKeyType.KEY_BIZ_RESULT.value] ?: "",
                buildCommonMap[BizKeyType.KEY_BIZ_ERROR_MSG.value] ?: "",
                buildCommonMap[BizKeyType.KEY_PAY_BIZ_SCENE.value] ?: "",
                buildCommonMap[BizKeyType.KEY_ORDER.value] ?: "",
                buildCommonMap[BizKeyType.KEY_PRE_TOKEN.value] ?: "",
                buildCommonMap["tradeTraceContext"] ?: "",
                buildCommonMap["country_code"] ?: ""
            )
        )
    }

    /**
     * Context-then-country layout, as in the fail and sign events.
     */
    fun uploadOrderTrace(buildCommonMap: Map<String, String>) {
        AutoTrace.get().upload(
            TraceEvents.orderEvent(
                buildCommonMap[BizKeyType.KEY_TOKEN.value] ?: "",
                buildCommonMap[BizKeyType.KEY_BIZ_NODE.value] ?: "",
                buildCommonMap[BizKeyType.KEY_TRACE_ID.value] ?: "",
                buildCommonMap[BizKeyType.KEY_TRACE_SOURCE.value] ?: "",
                buildCommonMap[BizKeyType.KEY_BIZ_CODE.value] ?: "",
                buildCommonMap[BizKeyType.KEY_BIZ_RESULT.value] ?: "",
                buildCommonMap[BizKeyType.KEY_BIZ_ERROR_MSG.value] ?: "",
                buildCommonMap[BizKeyType.KEY_PAY_BIZ_SCENE.value] ?: "",
                buildCommonMap[BizKeyType.KEY_ORDER.value] ?: "",
                buildCommonMap[BizKeyType.KEY_PRE_TOKEN.value] ?: "",
                buildCommonMap["tradeTraceContext"] ?: "",
                buildCommonMap["country_code"] ?: ""
            )
        )
    }

    /**
     * Second cancel event; unlike uploadCancelTrace it sends no outputResult.
     */
    fun uploadCancelTrace2(buildCommonMap: Map<String, String>) {
        AutoTrace.get().upload(
            TraceEvents.secondCancelEvent(
                buildCommonMap[BizKeyType.KEY_TOKEN.value] ?: "",
                buildCommonMap[BizKeyType.KEY_BIZ_NODE.value] ?: "",
                buildCommonMap[BizKeyType.KEY_TRACE_ID.value] ?: "",
                buildCommonMap[BizKeyType.KEY_TRACE_SOURCE.value] ?: "",
                buildCommonMap[BizKeyType.KEY_BIZ_CODE.value] ?: "",
                buildCommonMap[BizKeyType.KEY_BIZ_RESULT.value] ?: "",
                buildCommonMap[BizKeyType.KEY_BIZ_ERROR_MSG.value] ?: "",
                buildCommonMap[BizKeyType.KEY_PAY_BIZ_SCENE.value] ?: "",
                buildCommonMap[BizKeyType.KEY_ORDER.value] ?: "",
                buildCommonMap[BizKeyType.KEY_PRE_TOKEN.value] ?: "",
                buildCommonMap["tradeTraceContext"] ?: "",
                buildCommonMap["country_code"] ?: ""
            )
        )
    }

    /**
     * Includes outputResult like the recharge and cancel events, followed by the context and then
     * the country.
     */
    fun uploadResultTrace(buildCommonMap: Map<String, String>) {
        AutoTrace.get().upload(
            TraceEvents.resultEvent(
                buildCommonMap[BizKeyType.KEY_TOKEN.value] ?: "",
                buildCommonMap[BizKeyType.KEY_BIZ_NODE.value] ?: "",
                buildCommonMap[BizKeyType.KEY_TRACE_ID.value] ?: "",
                buildCommonMap[BizKeyType.KEY_TRACE_SOURCE.value] ?: "",
                buildCommonMap[BizKeyType.KEY_BIZ_CODE.value] ?: "",
                buildCommonMap[BizKeyType.KEY_BIZ_RESULT.value] ?: "",
                buildCommonMap[BizKeyType.KEY_BIZ_ERROR_MSG.value] ?: "",
                buildCommonMap[BizKeyType.KEY_PAY_BIZ_SCENE.value] ?: "",
                buildCommonMap[BizKeyType.KEY_ORDER.value] ?: "",
                buildCommonMap[BizKeyType.KEY_PRE_TOKEN.value] ?: "",
                buildCommonMap[outputResultKey] ?: "",
                buildCommonMap["tradeTraceContext"] ?: "",
                buildCommonMap["country_code"] ?: ""
            )
        )
    }

    /**
     * Country-then-context layout, as in auth; the asset, voucher, marketing and buy-place uploads
     * below share it.
     */
    fun uploadBizConfigTrace(buildCommonMap: Map<String, String>) {
        AutoTrace.get().upload(
            TraceEvents.bizConfigEvent(
                buildCommonMap[BizKeyType.KEY_TOKEN.value] ?: "",
                buildCommonMap[BizKeyType.KEY_BIZ_NODE.value] ?: "",
                buildCommonMap[BizKeyType.KEY_TRACE_ID.value] ?: "",
                buildCommonMap[BizKeyType.KEY_TRACE_SOURCE.value] ?: "",
                buildCommonMap[BizKeyType.KEY_BIZ_CODE.value] ?: "",
                buildCommonMap[BizKeyType.KEY_BIZ_RESULT.value] ?: "",
                buildCommonMap[BizKeyType.KEY_BIZ_ERROR_MSG.value] ?: "",
                buildCommonMap[BizKeyType.KEY_PAY_BIZ_SCENE.value] ?: "",
                buildCommonMap[BizKeyType.KEY_ORDER.value] ?: "",
                buildCommonMap[BizKeyType.KEY_PRE_TOKEN.value] ?: "",
                buildCommonMap["country_code"] ?: "",
                buildCommonMap["tradeTraceContext"] ?: ""
            )
        )
    }

    /**
     * Asset event, with country_code before tradeTraceContext.
     */
    fun uploadAssetTrace(buildCommonMap: Map<String, String>) {
        AutoTrace.get().upload(
            TraceEvents.assetEvent(
                buildCommonMap[BizKeyType.KEY_TOKEN.value] ?: "",
                buildCommonMap[BizKeyType.KEY_BIZ_NODE.value] ?: "",
                buildCommonMap[BizKeyType.KEY_TRACE_ID.value] ?: "",
                buildCommonMap[BizKeyType.KEY_TRACE_SOURCE.value] ?: "",
                buildCommonMap[BizKeyType.KEY_BIZ_CODE.value] ?: "",
                buildCommonMap[BizKeyType.KEY_BIZ_RESULT.value] ?: "",
                buildCommonMap[BizKeyType.KEY_BIZ_ERROR_MSG.value] ?: "",
                buildCommonMap[BizKeyType.KEY_PAY_BIZ_SCENE.value] ?: "",
                buildCommonMap[BizKeyType.KEY_ORDER.value] ?: "",
                buildCommonMap[BizKeyType.KEY_PRE_TOKEN.value] ?: "",
                buildCommonMap["country_code"] ?: "",
                buildCommonMap["tradeTraceContext"] ?: ""
            )
        )
    }

    /**
     * Voucher event with the same field set and order as the asset event.
     */
    fun uploadVoucherTrace(buildCommonMap: Map<String, String>) {
        AutoTrace.get().upload(
            TraceEvents.voucherEvent(
                buildCommonMap[BizKeyType.KEY_TOKEN.value] ?: "",
                buildCommonMap[BizKeyType.KEY_BIZ_NODE.value] ?: "",
                buildCommonMap[BizKeyType.KEY_TRACE_ID.value] ?: "",
                buildCommonMap[BizKeyType.KEY_TRACE_SOURCE.value] ?: "",
                buildCommonMap[BizKeyType.KEY_BIZ_CODE.value] ?: "",
                buildCommonMap[BizKeyType.KEY_BIZ_RESULT.value] ?: "",
                buildCommonMap[BizKeyType.KEY_BIZ_ERROR_MSG.value] ?: "",
                buildCommonMap[BizKeyType.KEY_PAY_BIZ_SCENE.value] ?: "",
                buildCommonMap[BizKeyType.KEY_ORDER.value] ?: "",
                buildCommonMap[BizKeyType.KEY_PRE_TOKEN.value] ?: "",
                buildCommonMap["country_code"] ?: "",
                buildCommonMap["tradeTraceContext"] ?: ""
            )
        )
    }

    /**
     * Sends no tradeTraceContext at all and ends with country_code.
     */
    fun uploadCashierTrace(buildCommonMap: Map<String, String>) {
        AutoTrace.get().upload(
            TraceEvents.cashierEvent(
                buildCommonMap[BizKeyType.KEY_TOKEN.value] ?: "",
                buildCommonMap[BizKeyType.KEY_BIZ_NODE.value] ?: "",
                buildCommonMap[BizKeyType.KEY_TRACE_ID.value] ?: "",
                buildCommonMap[BizKeyType.KEY_TRACE_SOURCE.value] ?: "",
                buildCommonMap[BizKeyType.KEY_BIZ_CODE.value] ?: "",
                buildCommonMap[BizKeyType.KEY_BIZ_RESULT.value] ?: "",
                buildCommonMap[BizKeyType.KEY_BIZ_ERROR_MSG.value] ?: "",
                buildCommonMap[BizKeyType.KEY_PAY_BIZ_SCENE.value] ?: "",
                buildCommonMap[BizKeyType.KEY_ORDER.value] ?: "",
                buildCommonMap[BizKeyType.KEY_PRE_TOKEN.value] ?: "",
                buildCommonMap["country_code"] ?: ""
            )
        )
    }

    /**
     * Marketing event, with country_code before tradeTraceContext.
     */
    fun uploadMarketingTrace(buildCommonMap: Map<String, String>) {
        AutoTrace.get().upload(
            TraceEvents.marketingEvent(
                buildCommonMap[BizKeyType.KEY_TOKEN.value] ?: "",
                buildCommonMap[BizKeyType.KEY_BIZ_NODE.value] ?: "",
                buildCommonMap[BizKeyType.KEY_TRACE_ID.value] ?: "",
                buildCommonMap[BizKeyType.KEY_TRACE_SOURCE.value] ?: "",
                buildCommonMap[BizKeyType.KEY_BIZ_CODE.value] ?: "",
                buildCommonMap[BizKeyType.KEY_BIZ_RESULT.value] ?: "",
                buildCommonMap[BizKeyType.KEY_BIZ_ERROR_MSG.value] ?: "",
                buildCommonMap[BizKeyType.KEY_PAY_BIZ_SCENE.value] ?: "",
                buildCommonMap[BizKeyType.KEY_ORDER.value] ?: "",
                buildCommonMap[BizKeyType.KEY_PRE_TOKEN.value] ?: "",
                buildCommonMap["country_code"] ?: "",
                buildCommonMap["tradeTraceContext"] ?: ""
            )
        )
    }

    /**
     * Buy-place event with the same field set and order as the marketing event.
     */
    fun uploadBuyPlaceTrace(buildCommonMap: Map<String, String>) {
        AutoTrace.get().upload(
            TraceEvents.buyPlaceEvent(
                buildCommonMap[BizKeyType.KEY_TOKEN.value] ?: "",
                buildCommonMap[BizKeyType.KEY_BIZ_NODE.value] ?: "",
                buildCommonMap[BizKeyType.KEY_TRACE_ID.value] ?: "",
                buildCommonMap[BizKeyType.KEY_TRACE_SOURCE.value] ?: "",
                buildCommonMap[BizKeyType.KEY_BIZ_CODE.value] ?: "",
                buildCommonMap[BizKeyType.KEY_BIZ_RESULT.value] ?: "",
                buildCommonMap[BizKeyType.KEY_BIZ_ERROR_MSG.value] ?: "",
                buildCommonMap[BizKeyType.KEY_PAY_BIZ_SCENE.value] ?: "",
                buildCommonMap[BizKeyType.KEY_ORDER.value] ?: "",
                buildCommonMap[BizKeyType.KEY_PRE_TOKEN.value] ?: "",
                buildCommonMap["country_code"] ?: "",
                buildCommonMap["tradeTraceContext"] ?: ""
            )
        )
    }

    /**
     * Deduct event carries outputResult, then tradeTraceContext, then country_code.
     */
    fun uploadDeductTrace(buildCommonMap: Map<String, String>) {
        AutoTrace.get().upload(
            TraceEvents.deductEvent(
                buildCommonMap[BizKeyType.KEY_TOKEN.value] ?: "",
                buildCommonMap[BizKeyType.KEY_BIZ_NODE.value] ?: "",
                buildCommonMap[BizKeyType.KEY_TRACE_ID.value] ?: "",
                buildCommonMap[BizKeyType.KEY_TRACE_SOURCE.value] ?: "",
                buildCommonMap[BizKeyType.KEY_BIZ_CODE.value] ?: "",
                buildCommonMap[BizKeyType.KEY_BIZ_RESULT.value] ?: "",
                buildCommonMap[BizKeyType.KEY_BIZ_ERROR_MSG.value] ?: "",
                buildCommonMap[BizKeyType.KEY_PAY_BIZ_SCENE.value] ?: "",
                buildCommonMap[BizKeyType.KEY_ORDER.value] ?: "",
                buildCommonMap[BizKeyType.KEY_PRE_TOKEN.value] ?: "",
                buildCommonMap[outputResultKey] ?: "",
                buildCommonMap["tradeTraceContext"] ?: "",
                buildCommonMap["country_code"] ?: ""
            )
        )
    }

    /**
     * Remote business config query; the LiveData comes straight from ConfigHelper.
     */
    fun queryBizConfig(param: BizConfigParam): LiveData<Resource<BizConfigInfo>> = ConfigHelper.queryBizConfig(param)

    /**
     * Reads business config with empty partner and currency, the same empty values initBizConfig
     * uses when building its key. The result is nullable, and needsAabUpdate accepts null.
     */
    fun fetchBizConfig(payParameters: PayParameters): BizConfigInfo? =
        ConfigHelper.getBizConfig("", payParameters.mCountryCode, "")

    /**
     * Stores the config under the key built from country alone; the trailing lambda only logs the
     * country.
     */
    fun initBizConfig(payParameters: PayParameters, bizConfig: BizConfigInfo) {
        ConfigHelper.initBizConfig(
            queryConfigValue(
                "",
                payParameters.mCountryCode,
                ""
            ),
            bizConfig
        ) {
            PayLogUtil.logTag("SplashUseCase", "initBizConfig " + payParameters.mCountryCode)
        }
    }

    fun initMerchantConfig(
        payParameters: PayParameters,
        merchantInfo: MerchantInfo,
        allowAssets: AllowAssets?,
        payMethod: List<String>?
    ) {
        // Stores merchant info under a key from partner, country and currency; allowAssets is sent
        // as JSON text, or null when absent.
        ConfigHelper.initMerchantInfo(
            queryConfigValue(
                payParameters.mPartnerId,
                payParameters.mCountryCode,
                payParameters.mCurrencyCode
            ),
            merchantInfo,
            if (allowAssets != null) PayJsonHelper.toJson(allowAssets) else null,
            payMethod
        )
    }

    /**
     * Thin pass-through; loadAuthenticationInfo reads PAY_VERSION_NAME through it.
     */
    fun getMetaValue(context: Context, meta: String) = PayLauncher.getMetaValue(context, meta)

    /**
     * Reads HOST_PLATFORM with the process-wide AppRuntime context; loadAuthenticationInfo sends
     * it inside TradeOrderInfo.
     */
    fun getHostPlatform() = HostInfoProvider.getValue(
        AppRuntime.getContext(),
        "HOST_PLATFORM"
    )

    /**
     * Emits at most one Spanned: the text of the first speaker resource that carries data.
     * Emissions with null data are ignored, and the returned LiveData holds no value until data
     * arrives.
     */
    fun getSpeakInfo(payRequest: PayRequest, screenType: String): LiveData<Spanned> {
        val extraInfo = payRequest.extraInfo
        // speakerID is read from extraInfo JSON. Null or empty extraInfo and malformed JSON both
        // give null, while valid JSON lacking the key gives an empty string.
        val speakerId = if (extraInfo != null && extraInfo.length > 0) {
            try {
                JSONObject(extraInfo).optString("speakerID")
            } catch (exception: JSONException) {
                null
            }
        } else {
            null
        }
        val bizExt = BizExt(
            payRequest.mCountryCode,
            payRequest.mPartnerId,
            payRequest.mPartnerOrder,
            screenType,
            payRequest.processToken,
            payRequest.mSource,
            null,
            null,
            null,
            null,
            payRequest.prePayToken
        )
        val result = MediatorLiveData<Spanned>()
        val speakerData = ConfigHelper.getSpeakerInfo(SpeakerParam(speakerId, bizExt))
        // Once text arrives the source is removed before the value is set, so later emissions from
        // ConfigHelper cannot replace the text.
        result.addSource(speakerData) { resource ->
            val text = resource?.data?.toString()
            if (text != null) {
                result.removeSource(speakerData)
                result.value = SpannableString(text)
            }
        }
        return result
    }

    /**
     * Nullable cache lookup by partner order and pre-pay token; null means no cached id and lets
     * callers fall back to expandInfo.
     */
    fun lookupTraceId(partnerOrder: String?, prePayToken: String?): String? =
        TraceCacheHelper.getTraceId(partnerOrder, prePayToken)

    /**
     * Sends the amount in hundredths, truncated by longValue: 12.345 becomes 1234. The amount text
     * must parse as a decimal, since BigDecimal throws otherwise. A missing session id is sent as
     * empty, and the order type comes from getOrderTypeName.
     */
    fun loadTradeCenterMarketing(payRequest: PayRequest, screenType: String): LiveData<Resource<TradeCenterMarketingInfoResponse>> = BizExt(
        payRequest.mCountryCode,
        payRequest.mPartnerId,
        payRequest.mPartnerOrder,
        screenType,
        payRequest.processToken,
        payRequest.mSource,
        null,
        null,
        null,
        null,
        payRequest.prePayToken,
    ).let { bizExt ->
        MarketingApi.getTradeCenterMarketingInfo(
            TradeCenterMarketingInfoParam(
                payRequest.processToken,
                BizHelper.getAccountId(),
                BizHelper.getClientId(),
                payRequest.mPartnerOrder,
                BigDecimal(
                    payRequest.mAmount.toString()
                ).multiply(BigDecimal(100)).longValue(),
                payRequest.mCountryCode,
                payRequest.mCurrencyCode,
                getOrderTypeName(
                    payRequest
                ),
                TradeSessionHelper.getSessionId() ?: "",
                bizExt
            )
        )
    }

    /**
     * Rebuilds a PayRequest from PayParameters via JSON, then assembles TradeOrderInfo for the
     * combined authentication and init call.
     */
    fun loadAuthenticationInfo(payParameters: PayParameters?): LiveData<Resource<AuthenticationInfo>> {
        val request = PayRequest.parseJson(
            payParameters?.let {
                PayJsonHelper.toJson(
                    it
                )
            }
        )
        // Hundredths of the amount, cut to Int by toInt, so 9.999 becomes 999. BigDecimal throws
        // on text that is not a number, so this line needs a request with an amount.
        val orderAmount = BigDecimal(
            request?.mAmount.toString()
        ).multiply(BigDecimal(100)).toInt()
        // The process token here is mToken, while the marketing and assets loaders send
        // processToken.
        val processToken = request?.mToken
        // Client version comes from the PAY_VERSION_NAME meta value, read with the app runtime
        // context.
        val clientVersion = getMetaValue(
            AppRuntime.getContext(),
            "PAY_VERSION_NAME"
        )
        // Only the outer param gets the empty-string fallback; TradeOrderInfo receives the raw,
        // nullable country code.
        val countryCode = request?.mCountryCode ?: ""
        // A null mType falls back to 1 for the product type and to 3 for the pay mode below;
        // orderAmount is sent as text.
        return AssetsHelper.authenticationAndInit(
            AuthenticationAndInitParam(
                processToken,
                clientVersion,
                TradeOrderInfo(
                    request?.mPartnerId,
                    getOrderTypeName(
                        request
                    ),
                    request?.getThirdPartId(),
                    request?.isAccount,
                    request?.mProductDesc,
                    request?.mProductName,
                    BizHelper.getProductType(
                        request?.mType ?: 1
                    ),
                    request?.mCount.toString(),
                    request?.mPartnerOrder,
                    orderAmount.toString(),
                    request?.mNotifyUrl,
                    BizHelper.getPayMode(
                        request?.mType ?: 3
                    ),
                    request?.creditEnable,
                    request?.mAppKey,
                    request?.getSignPartnerOrder(),
                    request?.getRenewProductCode(),
                    null,
                    null,
                    request?.signAgreementNotifyUrl,
                    request?.mCountryCode,
                    request?.mCurrencyCode,
                    request?.mSign,
                    request?.mAttach,
                    request?.mPackageName,
                    request?.mAttach,
                    request?.mAppVersion,
                    request?.mFactor,
                    request?.extraInfo,
                    getHostPlatform(),
                    request?.acrossScreen,
                    request?.mDiscountCode,
                    request?.mAcqAddnData
                ),
                countryCode
            )
        )
    }

    /**
     * Only expense or RMB-direct requests query assets; others get an immediate success with null
     * data. With no pre-pay token in the BizExt the plain assets call is used, otherwise the
     * pre-assets call with the same combineOrder and BizExt.
     */
    fun loadAssets(payRequest: PayRequest, useCurrentAccount: Boolean, screenType: String): LiveData<Resource<V2Assets>> {
        if (!payRequest.isExpend && !payRequest.isRMBDirect) {
            return MutableLiveData<Resource<V2Assets>>(Resource.success(null))
        }
        // Amount in hundredths with BigDecimal rounding mode 1, ROUND_DOWN, so 12.345 becomes
        // 1234; toPlainString writes it without an exponent.
        val oriAmount = BigDecimal(
            payRequest.mAmount.toString()
        ).multiply(BigDecimal(100)).setScale(0, 1).toPlainString()
        val bizExt = BizExt(
            payRequest.mCountryCode,
            payRequest.mPartnerId,
            payRequest.mPartnerOrder,
            screenType,
            payRequest.processToken,
            payRequest.mSource,
            null,
            null,
            null,
            null,
            payRequest.prePayToken
        )
        // useCurrentAccount is sent as Y or N.
        val assetsParam = AssetsParam(
            oriAmount,
            payRequest.mPackageName,
            payRequest.mAttach,
            payRequest.mFactor,
            payRequest.mAppKey,
            payRequest.creditEnable,
            payRequest.mProductName,
            if (useCurrentAccount) "Y" else "N",
            bizExt
        )
        // without a pre-pay token the assets are queried directly, otherwise through the pre-assets call
        val ret: LiveData<Resource<V2Assets>> = if (TextUtils.isEmpty(assetsParam.bizExt.prePayToken)) {
            // Relays every getAssets emission unchanged into a mediator, so both branches yield
            // the same LiveData type.
            MediatorLiveData<Resource<V2Assets>>().also { source ->
                source.addSource(AssetsHelper.getAssets(assetsParam)) { value ->
                    source.value = value
                }
            }
        } else {
            AssetsHelper.getPreAssets(
                PreAssetsParam(
                    assetsParam.combineOrder,
                    assetsParam.bizExt
                )
            )
        }
        // A second mediator relays whichever branch was chosen; as with any MediatorLiveData,
        // sources are observed only while the result has an active observer.
        val result = MediatorLiveData<Resource<V2Assets>>()
        result.addSource(ret) { value ->
            result.value = value
        }
        return result
    }

    /**
     * Queries buy-place marketing only for non-auto-renew requests whose partnerVip is N or empty;
     * every other request gets an immediate success with null data.
     */
    fun loadBuyPlace(payRequest: PayRequest, screenType: String): LiveData<Resource<CombineOrderInfo>> {
        with(payRequest) {
            if (!isAutoRenew && ("N" == partnerVip || TextUtils.isEmpty(partnerVip))) {
                // Hundredths as Int, truncated: 5.5 becomes 550 and 0.019 becomes 1.
                val cocoinAmount = BigDecimal(mAmount.toString()).multiply(BigDecimal(100)).toInt()
                val bizExt = BizExt(
                    mCountryCode,
                    mPartnerId,
                    mPartnerOrder,
                    screenType,
                    processToken,
                    mSource,
                    null,
                    null,
                    null,
                    null,
                    prePayToken,
                )
                // mType 1 maps to COCOIN_ALLOWED; 0 and every other value map to CASH.
                val cashType = when (mType) {
                    0 -> {
                        "CASH"
                    }
                    1 -> {
                        "COCOIN_ALLOWED"
                    }
                    else -> {
                        "CASH"
                    }
                }
                val result = MediatorLiveData<Resource<CombineOrderInfo>>()
                val marketingData = MarketingApi.getMarketingInfo(
                    MarketingInfoParam(
                        cocoinAmount,
                        mFactor,
                        mPackageName,
                        buyPlaceId,
                        mCurrencyCode,
                        extraInfo,
                        TradeSessionHelper.getSessionId() ?: "",
                        cashType,
                        bizExt
                    )
                )
                // Each marketing emission is wrapped as success around buildCombineOrderInfo,
                // whatever status the incoming resource had, so callers see order info or null
                // rather than the upstream status.
                result.addSource(marketingData) { resource ->
                    result.value = Resource.success(buildCombineOrderInfo(resource))
                }
                return result
            }
            return MutableLiveData<Resource<CombineOrderInfo>>(Resource.success(null))
        }
    }

    /**
     * Reports consent as a code and a state: full pass gives 1 and open; pass without full pass
     * gives 2 and open; no pass gives 2 and close. The second event field is always empty.
     */
    fun ctaStatusReport(payParameters: PayParameters) {
        val fullPass = CtaHelper.isCtaFullPass(AppRuntime.getContext())
        var status = "open"
        val ctaStatus: String
        if (fullPass) {
            ctaStatus = "1"
        } else {
            if (!CtaHelper.isCtaPass(AppRuntime.getContext())) {
                status = "close"
            }
            ctaStatus = "2"
        }
        AutoTrace.get().upload(
            DradaRelEvents.ctaStatusEvent(
                payParameters.prePayToken ?: "",
                "",
                payParameters.mPartnerOrder ?: "",
                payParameters.mProductName,
                payParameters.mSource,
                ctaStatus,
                status,
                payParameters.mCountryCode ?: ""
            )
        )
    }

    /**
     * Runs only when recombine is enabled and CTA has passed. The loader is initialized once, with
     * a listener that forwards accept, reject and cancel to the matching CTA uploads as text;
     * start is then called on every qualifying call, whether or not init ran this time.
     */
    fun initRecombineModule(context: Context, parameters: PayParameters?) {
        if (!BizHelper.isRecombineEnabled() || !CtaHelper.isCtaPass(
                context
            )) {
            return
        }
        with(PayModuleLoader) {
            if (!isInitialized()) {
                init(context, object : PayModuleListener {
                    override fun onAccept(isAccept: Boolean) {
                        this@SplashUseCase.uploadCtaAccepted(isAccept.toString(), parameters)
                    }

                    override fun onReject(isAccept: Boolean) {
                        this@SplashUseCase.uploadCtaRejected(isAccept.toString(), parameters)
                    }

                    override fun onCancel(isAccept: Boolean) {
                        this@SplashUseCase.uploadCtaCancelled(isAccept.toString(), parameters)
                    }
                })
            }
            start()
        }
    }

    /**
     * Sends three launch events that share one start time.
     */
    fun uploadLaunchTrace(payParameters: PayParameters, intent: Intent) {
        val startTime = System.currentTimeMillis()
        // Raw payParams extra from the intent, or empty; sent as is in the launch-params event.
        val bundleString = intent.extras?.getString("payParams") ?: ""
        // Normalizes a null or empty token to an empty string before the uploads; the change stays
        // on the caller's payParameters.
        payParameters.mToken = if (!TextUtils.isEmpty(payParameters.mToken)) payParameters.mToken else ""

        AutoTrace.get().upload(
            DradaRelEvents.launchEvent(
                payParameters.prePayToken ?: "",
                startTime.toString(),
                if (TextUtils.isEmpty(payParameters.mToken)) "0" else "1",
                payParameters.mCountryCode,
                payParameters.mSource,
                payParameters.mPartnerOrder,
                payParameters.mToken,
                payParameters.mPartnerId,
                payParameters.mCurrencyCode,
                payParameters.mAmount.toString(),
                payParameters.mPackageName,
                payParameters.mProductName,
                payParameters.mAppVersion,
                payParameters.screenType ?: "",
                DeviceInfoHelper2.getTag(this),
                lookupTraceId(
                    payParameters.mPartnerOrder,
                    payParameters.prePayToken
                ) ?: "",
                if (payParameters.mAutoRenew == OrderType.PAYMENT.ori &&
                    !TextUtils.isEmpty(payParameters.mAutoOrderChannel)
                ) {
                    "1"
                } else "0"
            )
        )
        // Second launch event starts with a fixed 0 field and reuses startTime, so both launch
        // events carry the same timestamp.
        AutoTrace.get().upload(TraceEvents.launchEvent("0", startTime.toString(), payParameters.mCountryCode, payParameters.mSource, payParameters.mPartnerOrder, payParameters.mToken, payParameters.mPartnerId))
        AutoTrace.get().upload(TraceEvents.launchParamsEvent(bundleString, payParameters.mCountryCode, payParameters.mSource, payParameters.mPartnerOrder, payParameters.mToken, payParameters.mPartnerId))
    }

    /**
     * Initializes the safe center on a pool thread so the caller does not wait; the result is only
     * logged.
     */
    fun initSafeCenterAsync(context: Context) {
        ThreadPoolHelper.getExecutor().execute {
            PayLogUtil.infoTag("SplashUseCase", "initSafeCenter" + SafeCenterHelper.initSafeCenter(context))
        }
    }

    /**
     * Ends with country_code and sends no tradeTraceContext, like the cashier event.
     */
    fun uploadSoltaDexTrace(buildCommonMap: Map<String, String>) {
        AutoTrace.get().upload(
            TraceEvents.soltaDexEvent(
                buildCommonMap[BizKeyType.KEY_TOKEN.value] ?: "",
                buildCommonMap[BizKeyType.KEY_BIZ_NODE.value] ?: "",
                buildCommonMap[BizKeyType.KEY_TRACE_ID.value] ?: "",
                buildCommonMap[BizKeyType.KEY_TRACE_SOURCE.value] ?: "",
                buildCommonMap[BizKeyType.KEY_BIZ_CODE.value] ?: "",
                buildCommonMap[BizKeyType.KEY_BIZ_RESULT.value] ?: "",
                buildCommonMap[BizKeyType.KEY_BIZ_ERROR_MSG.value] ?: "",
                buildCommonMap[BizKeyType.KEY_PAY_BIZ_SCENE.value] ?: "",
                buildCommonMap[BizKeyType.KEY_ORDER.value] ?: "",
                buildCommonMap[BizKeyType.KEY_PRE_TOKEN.value] ?: "",
                buildCommonMap["country_code"] ?: ""
            )
        )
    }

    /**
     * duration is a start timestamp in milliseconds; the elapsed time is sent, or 0 when the clock
     * is not past it. Example: start 1000 and now 1450 sends 450.
     */
    fun uploadSplashDuration(duration: Long, parameters: PayParameters?) {
        var step = 0L
        if (System.currentTimeMillis() - duration > 0) step = System.currentTimeMillis() - duration
        AutoTrace.get().upload(
            QueryTraceEvents.splashDurationEvent(
                parameters?.processToken ?: "",
                parameters?.mPartnerOrder ?: "",
                parameters?.prePayToken ?: "",
                "SplashActivity",
                step.toString()
            )
        )
    }

    /**
     * Flags a pre-pay-only trace when a pre-pay token is present but the partner order is empty,
     * then records the cached or expandInfo trace id next to the given traceId.
     */
    fun recordTradeTrace(parameters: PayParameters?, traceId: String?) {
        val isPrePayOnly = !TextUtils.isEmpty(parameters?.prePayToken) &&
            TextUtils.isEmpty(parameters?.mPartnerOrder)
        val merchantTraceId = lookupTraceId(parameters?.mPartnerOrder, parameters?.prePayToken)
            ?: getMerchantTraceId2(parameters?.expandInfo)
        TraceCacheHelper.recordTrace(
            isPrePayOnly,
            parameters?.mPartnerOrder,
            parameters?.prePayToken,
            merchantTraceId,
            traceId
        )
    }

    /**
     * isForce is passed through as given, next to the order identifiers.
     */
    fun uploadForceUpdateTrace(payParameters: PayParameters, isForce: String) {
        AutoTrace.get().upload(
            DradaRelEvents.forceUpdateEvent(
                payParameters.mCountryCode,
                payParameters.mSource,
                payParameters.mPartnerOrder,
                payParameters.mToken,
                payParameters.mPartnerId,
                isForce
            )
        )
    }

    /**
     * Y for SIGN or SIGNANDPAY order types, N for anything else, including PAYMENT.
     */
    fun getSignTypeFlag(autoRenew: Int): String =
        if (OrderType.SIGN.ori == autoRenew || OrderType.SIGNANDPAY.ori == autoRenew) "Y" else "N"

    /**
     * The token falls back from processToken to mToken to empty; mAutoRenew is sent as the text 0
     * when param or the value is null; the last flag follows the same auto-order rule as
     * uploadPayStartTrace.
     */
    fun uploadPayFailure(
        failScence: String,
        failCode: String,
        isExposure: String,
        param: PayParameters?
    ) {
        AutoTrace.get().upload(
            DradaRelEvents.payFailureEvent(
                failScence,
                failCode,
                isExposure,
                param?.mCountryCode ?: "",
                param?.mSource ?: "",
                param?.mPartnerOrder ?: "",
                param?.prePayToken ?: "",
                param?.processToken ?: (param?.mToken ?: ""),
                param?.mPartnerId ?: "",
                param?.mCurrencyCode ?: "",
                param?.mAmount.toString(),
                param?.mPackageName ?: "",
                param?.mAppVersion ?: "",
                (param?.mAutoRenew ?: "0").toString(),
                if (param?.mAutoRenew == OrderType.PAYMENT.ori && !TextUtils.isEmpty(
                        param?.mAutoOrderChannel
                    )) "1" else "0"
            )
        )
    }

    /**
     * True only when the config asks for auto update, the store update switch is YES and the
     * device lacks AAB support; a null config yields false.
     */
    fun needsAabUpdate(bizConfig: BizConfigInfo?): Boolean {
        val businessCheckUpdate =
            UpdateType.AUTO_UPDATE.value == bizConfig?.autoUpdateInfo?.updateType &&
                bizConfig?.softwareStoreUpdateSwitch == RESULT.YES.type
        val supportAab = DeviceCapabilityHelper.isSupportAab()
        PayLogUtil.logTag(
            "SplashUseCase",
            "getVizConfig# needUpdate:" + bizConfig?.softwareStoreUpdateSwitch + "  checkSupport:$businessCheckUpdate supportAab:$supportAab"
        )
        return businessCheckUpdate && !supportAab
    }

    /**
     * Null identifiers are sent as empty strings next to the device tag.
     */
    fun uploadTraceInfo(payParameters: PayParameters) {
        AutoTrace.get().upload(
            TraceEvents.traceInfoEvent(
                payParameters.processToken ?: "",
                payParameters.mPartnerOrder ?: "",
                DeviceInfoHelper2.getTag(this),
                payParameters.prePayToken ?: "",
                payParameters.mCountryCode ?: ""
            )
        )
    }

    /**
     * msg is sent as given, with the device tag first.
     */
    fun uploadMsgTrace(payParameters: PayParameters, msg: String) {
        AutoTrace.get().upload(
            TraceEvents.msgEvent(
                DeviceInfoHelper2.getTag(this),
                payParameters.processToken ?: "",
                payParameters.mPartnerOrder ?: "",
                payParameters.prePayToken ?: "",
                msg,
                payParameters.mCountryCode ?: ""
            )
        )
    }

    /**
     * The status text comes from the listener's Boolean in initRecombineModule; the rejected and
     * cancelled events omit the country, the accepted one includes it.
     */
    fun uploadCtaRejected(status: String, parameter: PayParameters?) {
        AutoTrace.get().upload(
            DradaRelEvents.ctaRejectedEvent(
                parameter?.prePayToken ?: "",
                parameter?.mToken ?: "",
                parameter?.mPartnerOrder ?: "",
                status
            )
        )
    }

    /**
     * Same fields as uploadCtaRejected plus the country code before the status.
     */
    fun uploadCtaAccepted(status: String, parameter: PayParameters?) {
        AutoTrace.get().upload(
            DradaRelEvents.ctaAcceptedEvent(
                parameter?.prePayToken ?: "",
                parameter?.mToken ?: "",
                parameter?.mPartnerOrder ?: "",
                parameter?.mCountryCode ?: "",
                status
            )
        )
    }

    /**
     * Same fields and order as uploadCtaRejected.
     */
    fun uploadCtaCancelled(status: String, parameter: PayParameters?) {
        AutoTrace.get().upload(
            DradaRelEvents.ctaCancelledEvent(
                parameter?.prePayToken ?: "",
                parameter?.mToken ?: "",
                parameter?.mPartnerOrder ?: "",
                status
            )
        )
    }

    /**
     * Only expense requests query unreceived vouchers; the amount is hundredths rounded down as in
     * loadAssets, and the factor, app key, credit, product and account fields are sent as null.
     */
    fun loadUnreceivedVoucher(payRequest: PayRequest, screenType: String): LiveData<Resource<UnReciveVoucher>> {
        with(payRequest) {
            if (isExpend) {
                return AssetsHelper.getUnReceiveVoucher(
                    AssetsParam(
                        BigDecimal(mAmount.toString()).multiply(BigDecimal(100)).setScale(0, 1).toPlainString(),
                        mPackageName,
                        mAttach,
                        null,
                        null,
                        null,
                        null,
                        null,
                        BizExt(
                            mCountryCode,
                            mPartnerId,
                            mPartnerOrder,
                            screenType,
                            processToken,
                            mSource,
                            null,
                            null,
                            null,
                            null,
                            prePayToken
                        )
                    )
                )
            }
            // Non-expense requests get an immediate success with null data.
            return MutableLiveData<Resource<UnReciveVoucher>>(Resource.success(null))
        }
    }

    /**
     * Elapsed time since countTime, clamped at 0 as in uploadSplashDuration.
     */
    fun uploadKeyboardTrace(parameter: PayParameters?, keyboard: String, countTime: Long) {
        var duration = 0L
        if (System.currentTimeMillis() - countTime > 0) duration = System.currentTimeMillis() - countTime
        AutoTrace.get().upload(
            QueryTraceEvents.keyboardEvent(
                parameter?.processToken ?: "",
                parameter?.mPartnerOrder ?: "",
                parameter?.prePayToken ?: "",
                "SplashActivity",
                keyboard,
                duration.toString()
            )
        )
    }

    /**
     * Falls back to the outcome code's own message when none is given. The BizExt here sets an
     * empty process token, enableDcs and schemePackageName, which the other BizExt constructions
     * in this class do not pass.
     */
    fun dispatchOutcomes(enableDcs: String, payParameters: PayParameters, outcomesCode: OutcomesCode, message: String?, isUserCancel: Boolean) {
        val msg = message ?: outcomesCode.msg
        val bizExt = BizExt(
            payParameters.mCountryCode,
            payParameters.mPartnerId,
            payParameters.mPartnerOrder,
            payParameters.screenType ?: "",
            "",
            payParameters.mSource,
            null,
            null,
            null,
            null,
            payParameters.prePayToken ?: "",
            null,
            null,
            null,
            null,
            null,
            false,
            null,
            null,
            null,
            null,
            null,
            enableDcs,
            null,
            null,
            null,
            null,
            null,
            null,
            null,
            null,
            payParameters.schemePackageName
        )
        OutcomesDispatcher.dispatch(
            OutcomesParam(
                payParameters.mAutoOrderChannel,
                payParameters.mPackageName,
                null,
                null,
                null,
                msg,
                isUserCancel,
                false,
                bizExt
            ),
            outcomesCode
        )
    }

    /**
     * The caller's code takes the third slot, where the other common-map uploads place
     * KEY_TRACE_ID; order and pre-pay token default to empty.
     */
    fun uploadCommonWithCode(code: String?, buildCommonMap: Map<String, String>) {
        (buildCommonMap[BizKeyType.KEY_ORDER.value]
            ?: "").let { orderId ->
            (buildCommonMap[BizKeyType.KEY_PRE_TOKEN.value]
                ?: "").let { preToken ->
                AutoTrace.get().upload(
                    TraceEvents.commonWithCodeEvent(
                        buildCommonMap[BizKeyType.KEY_TOKEN.value] ?: "",
                        buildCommonMap[BizKeyType.KEY_BIZ_NODE.value] ?: "",
                        code ?: "",
                        buildCommonMap[BizKeyType.KEY_TRACE_SOURCE.value] ?: "",
                        buildCommonMap[BizKeyType.KEY_BIZ_CODE.value] ?: "",
                        buildCommonMap[BizKeyType.KEY_BIZ_RESULT.value] ?: "",
                        buildCommonMap[BizKeyType.KEY_BIZ_ERROR_MSG.value] ?: "",
                        buildCommonMap[BizKeyType.KEY_PAY_BIZ_SCENE.value] ?: "",
                        orderId,
                        preToken
                    )
                )
            }
        }
    }

    /**
     * Commits the pay event through the trace cache rather than AutoTrace. Example: mType 0 with
     * SIGN gives business type 4; mType 1 with SIGNANDPAY gives 1; mType 1 with PAYMENT gives 0.
     */
    fun invoke(payParameters: PayParameters, payType: String, platform: String, extInfo: String?) {
        val signType = when (payParameters.mAutoRenew) {
            OrderType.SIGN.ori -> "2"
            OrderType.SIGNANDPAY.ori -> "1"
            else -> "0"
        }
        val businessType = if (payParameters.mType == 0) "4" else signType
        // Reads the source from expandInfo as it stands now, so the cleaned source is sent only if
        // uploadTradeTraceSource ran first.
        val tradeTraceSource = extractTradeTraceSource(extractTradeTraceContext(payParameters.expandInfo))
        // Marketing value looked up under the key from partner, country and currency.
        val marketingValue = MarketingApi.getMarketingValue(
            "",
            queryConfigValue(
                payParameters.mPartnerId,
                payParameters.mCountryCode,
                payParameters.mCurrencyCode
            )
        )
        // Cached id only; unlike recordTradeTrace there is no fallback to expandInfo, and a null
        // is sent as empty.
        val merchantTraceId = lookupTraceId(
            payParameters.mPartnerOrder,
            payParameters.prePayToken
        )
        TraceCacheHelper.commit(
            CommitTraceEvents.payCommitEvent(
                payParameters.processToken,
                payParameters.mPartnerOrder,
                payParameters.mPartnerId ?: "",
                payParameters.mCountryCode,
                payParameters.mCurrencyCode,
                payParameters.mAmount.toString(),
                payParameters.mSource,
                payParameters.mPackageName,
                payParameters.mProductName,
                payParameters.mAppVersion,
                if (TextUtils.isEmpty(payParameters.mToken)) "0" else "1",
                payParameters.screenType ?: "",
                marketingValue,
                payParameters.prePayToken ?: "",
                if (TextUtils.isEmpty(payParameters.prePayToken)) "0" else "1",
                payType,
                platform,
                businessType,
                merchantTraceId ?: "",
                extInfo ?: "",
                payParameters.traceSource ?: TraceSource.APP.value,
                tradeTraceSource ?: ""
            )
        )
    }

    /**
     * Cost text is sent as given, with null identifiers replaced by defaults.
     */
    fun uploadCostTrace(payParameters: PayParameters, cost: String) {
        AutoTrace.get().upload(
            TraceEvents.costEvent(
                cost,
                payParameters.processToken ?: "",
                payParameters.mPartnerOrder ?: "'",
                payParameters.prePayToken ?: "",
                payParameters.mCountryCode ?: ""
            )
        )
    }

    /**
     * When recombine is enabled, copies recombine_support and recombine_module_id from expandInfo
     * into RecombineUi for this pay id. Keys that are absent leave RecombineUi unchanged, and
     * malformed JSON is only logged.
     */
    fun recordRecombineSupport(payParameters: PayParameters) {
        if (BizHelper.isRecombineEnabled() && !TextUtils.isEmpty(
                payParameters.expandInfo
            )) {
            try {
            with(JSONObject(payParameters.expandInfo)) {
                val payId = payParameters.mPayId
                if (has("recombine_support")) {
                    RecombineUi.getInstance()
                        .setRecombineSupport(payId,
                            getString(
                                "recombine_support"
                            ) ?: "")
                }
                if (has("recombine_module_id")) {
                    RecombineUi.getInstance()
                        .setRecombineModuleId(payId,
                            getString(
                                "recombine_module_id"
                            ) ?: "")
                }
            }
            } catch (exception: JSONException) {
                PayLogUtil.logFail("recordRecombineSupport() fail")
            }
        }
    }

    /**
     * The pre-pay flag is 1 when prePayToken is non-empty; the full parameters go as JSON.
     */
    fun uploadPayTokenInfo(payParameters: PayParameters) {
        AutoTrace.get().upload(
            TraceEvents.payTokenInfoEvent(
                payParameters.mToken ?: "",
                payParameters.mPartnerOrder ?: "'",
                payParameters.prePayToken ?: "",
                (if (payParameters.prePayToken.isNullOrEmpty()) "0" else "1"),
                PayJsonHelper.toJson(
                    payParameters
                ),
                payParameters.mCountryCode ?: ""
            )
        )
    }

    /**
     * Sends only the process token, partner order and pre-pay token.
     */
    fun uploadPayRequestTrace(payParameters: PayParameters) {
        AutoTrace.get().upload(
            TraceEvents.payRequestEvent(
                payParameters.processToken ?: "",
                payParameters.mPartnerOrder ?: "'",
                payParameters.prePayToken ?: ""
            )
        )
    }

    /**
     * The fourth field is always empty; the other values go as they are.
     */
    fun uploadPayEnvTrace(payParameters: PayParameters) {
        AutoTrace.get().upload(
            DradaRelEvents.payEnvEvent(
                payParameters.mCountryCode,
                payParameters.mSource,
                payParameters.mPartnerOrder,
                "",
                payParameters.mPartnerId
            )
        )
    }
}
