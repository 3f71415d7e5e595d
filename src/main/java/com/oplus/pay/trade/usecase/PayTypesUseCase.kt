/*
 * Builds a payment-type aggregate query from a PayRequest and hands it to ChannelManager,
 * returning that call's LiveData. Several helpers inspect the returned aggregates, and
 * filterAggregates and hasMultipleAggregates both depend on findDefaultAggregate to pick the
 * aggregate holding the default payment. The remaining methods upload tracking events through
 * AutoTrace, reading PayRequest fields and deriving flags such as "1"/"0" for direct screen or for
 * a present token. The object keeps no state, so its methods can be called in any order.
 */
package com.oplus.pay.trade.usecase

import app.analytics.CashierEvents
import app.analytics.TradeTrackEvents
import android.text.TextUtils
import androidx.lifecycle.LiveData
import app.appinfo.AppInfo
import com.oplus.pay.basic.AppContext
import com.oplus.pay.basic.PayLogUtil
import com.oplus.pay.basic.Resource
import com.oplus.pay.biz.BizHelper
import com.oplus.pay.biz.OrderType
import com.oplus.pay.biz.ScreenType
import com.oplus.pay.biz.model.BizExt
import com.oplus.pay.channel.ChannelManager
import com.oplus.pay.channel.model.request.V2PayTypesAggregateParam
import com.oplus.pay.channel.model.response.PaymentAggregate
import com.oplus.pay.channel.model.response.V2Channel
import com.oplus.pay.channel.model.response.V2PayTypesAggregate
import com.oplus.pay.config.ConfigHelper
import com.oplus.pay.trade.model.PayRequest
import com.oplus.pay.trade.utils.getHostPlatform
import com.platform.usercenter.trace.rumtime.AutoTrace
import json.GsonHolder
import app.util2.formatCurrentTime
import java.math.BigDecimal

/**
 * 封装支付方式的查询以及支付方式的相关埋点接口
 */
object PayTypesUseCase {

    /**
     * 查询支付方式列表
     */
    fun queryPayTypes(
        request: PayRequest,
        screenType: String
    ): LiveData<Resource<V2PayTypesAggregate>> {
        // Request identifiers and the screen type travel together as bizExtra in the aggregate
        // query.
        val bizExt = BizExt(
            countryCode = request.mCountryCode,
            partnerCode = request.mPartnerId,
            partnerOrder = request.mPartnerOrder,
            screenType = screenType,
            processToken = request.processToken,
            source = request.mSource,
            prePayToken = request.prePayToken
        )

        // The amount is parsed from its string form, multiplied by 100 and truncated with
        // ROUND_DOWN, so 12.345 becomes 1234.5 and then "1234"; toPlainString keeps large values
        // out of exponent notation.
        val amount = request.mAmount.toString().toBigDecimal().multiply(BigDecimal(100))
            .setScale(0, BigDecimal.ROUND_DOWN).toPlainString()
        // paymentScene is sent only outside the China flavor and is null there.
        val v2PayTypesAggregateParam = V2PayTypesAggregateParam(
            request.processToken,
            request.mToken,
            amount.toString(),
            request.mCountryCode,
            request.mCurrencyCode,
            request.renewProductCode,
            paymentScene = if (BizHelper.isFlavorChina()) null else BizHelper.getAppPayScene(),
            paymentProductCode = BizHelper.getAppCashierCode(),
            tradeType = getOrderType(request),
            platform = getHostPlatform(),
            bizExtra = bizExt
        )
        // No work happens here beyond building the parameter; the query result arrives through the
        // returned LiveData.
        return ChannelManager.queryPayTypesAggregate(v2PayTypesAggregateParam)
    }

    private fun getOrderType(request: PayRequest): String {
        // Branch order decides overlaps: a request flagged as both sign and signAndPay maps to
        // SIGN, and one with no flag maps to PAYMENT.
        return when {
            request.isSign -> OrderType.SIGN.type
            request.isSignAndPay -> OrderType.SIGNANDPAY.type
            request.isRecharge -> OrderType.RECHARGE.type//充值模式
            else -> OrderType.PAYMENT.type
        }
    }

    /**
     * 记录不同的埋点，开启冷热启动时间的统计
     * @param request 支付请求参数
     */
    fun reportDradaRel(request: PayRequest?, startTime: Long, screenType: String) {
        // Elapsed milliseconds are measured when this method runs, so it should be called right
        // when the timed start completes.
        val cost = System.currentTimeMillis() - startTime

        // With a null request nothing is uploaded, although the cost has already been computed.
        request?.also { req ->
            AutoTrace.get().upload(
                TradeTrackEvents.buildAppStartCostTimeParams(
                    screenType,
                    req.mCountryCode,
                    req.mSource,
                    req.mPartnerOrder,
                    req.processToken ?: "",
                    this.formatCurrentTime(),
                    req.mPartnerId,
                    req.mCurrencyCode,
                    req.mPackageName,
                    req.mAppVersion,
                    req.mAutoRenew.toString(),
                    if (screenType == ScreenType.DIRECTSCREEN.type) "1" else "0",//检测可以调起直接支付
                    AppInfo.helper.getVersionCode(AppContext.getAppContext()).toString(),
                    cost.toString(),
                    if(!TextUtils.isEmpty(req.prePayToken)) "Y" else "N"
                )
            )
        }
    }

    /**
     * 筛选聚合数据
     * @param ignorePrivate 为 true 时不只保留默认的聚合数据
     */
    fun filterAggregates(
        aggregates: List<PaymentAggregate>?,
        ignorePrivate: Boolean
    ): List<PaymentAggregate> {
        // Null or empty input yields an empty list rather than null.
        if (aggregates.isNullOrEmpty()) return emptyList()

        val default = findDefaultAggregate(aggregates)
        return when {
            // Only with a default aggregate present and ignorePrivate false is the list narrowed
            // to that single aggregate; otherwise the input comes back unchanged, including when
            // no default exists.
            default != null && !ignorePrivate -> listOf(default)
            else -> aggregates
        }
    }

    /**
     * 找到 默认的 支付方式-聚合数据
     */
    fun findDefaultAggregate(aggregates: List<PaymentAggregate>?): PaymentAggregate? {
        if (aggregates.isNullOrEmpty()) return null
        // The first aggregate in list order with any defaultPayment channel wins; aggregates with
        // a null payTypeList never match.
        aggregates.forEach {
            if (it.payTypeList?.any { channel -> channel.defaultPayment } == true) {
                return it
            }
        }

        return null
    }

    /**
     * 判断是否存在 aggregateCode 包含 bankplatform 的聚合数据
     *
     * Note: 聚合数据列表：[PaymentAggregate]
     */
    fun hasBankPlatform(aggregates: List<PaymentAggregate>?): Boolean {
        if (aggregates.isNullOrEmpty()) return false
        return aggregates.any {
            // This is a case-sensitive substring test, and aggregates with a null aggregateCode
            // are treated as non-matching.
            it.aggregateCode?.contains("bankplatform") == true
        }
    }

    /**
     * 判断是否能够显示 其他支付方式。
     *
     * Rules:
     * 1. ignorePrivate == false
     * 2. 并且有默认A-聚合数据
     * 3. 聚合数据大于1个
     *
     * Note: 聚合数据列表：[PaymentAggregate]
     */
    fun hasMultipleAggregates(
        aggregates: List<PaymentAggregate>?,
        ignorePrivate: Boolean
    ): Boolean {
        // The result is true only when ignorePrivate is false, a default aggregate exists and
        // there is more than one aggregate. For example, two aggregates with one holding the
        // default gives true, while a single aggregate gives false.
        if (ignorePrivate) return false

        // The found default serves only as a gate; its value is not used afterwards.
        val default = findDefaultAggregate(aggregates) ?: return false
        return aggregates?.let { it.size > 1 } ?: false
    }

    /**
     * 收集支付码，并按照顺序埋点
     */
    fun collectPaymentCodes(
        payTypeList: List<V2Channel>,
        request: PayRequest,
        screenType: String
    ): List<String> {
        val myPaymentCodes = mutableListOf<String>()

        // Codes keep payTypeList order, null or empty codes are skipped and duplicates are kept.
        payTypeList.forEachIndexed { _, v2Channel ->
            val paymentCode = v2Channel.paymentCode
            if (!paymentCode.isNullOrEmpty()) {
                myPaymentCodes.add(paymentCode)
            }
        }

        // The exposure event carries the collected codes as a JSON array, plus "1" when a token is
        // present and "0" when it is not.
        AutoTrace.get().upload(
            TradeTrackEvents.buildPayTypeExposureParams(
                GsonHolder.toJson(myPaymentCodes),
                request.mCountryCode,
                request.mSource,
                request.mPartnerOrder,
                request.processToken ?: "",
                request.mPartnerId,
                if (TextUtils.isEmpty(request.mToken)) "0" else "1",
                screenType,
                request.mCurrencyCode,
                request.mAmount.toString(),
                request.formatCurrentTime(),
                request.mPackageName,
                request.mProductName,
                request.mAppVersion,
                request.mAutoRenew.toString(),
                if (screenType == ScreenType.DIRECTSCREEN.type) "1" else "0"
            )
        )

        //更多支付方式折叠页露出
        if (ConfigHelper.isShowMorePayTypesFold() == true) {
            PayLogUtil.d("getFastPayAndVirtualAssets====")
            // A null config value counts as off. When this branch runs, the first channel's
            // paymentCode fills both final arguments, so payTypeList needs at least one entry.
            AutoTrace.get().upload(
                TradeTrackEvents.buildMorePaytypeFoldShowParams(
                    request.processToken ?: "",
                    request.mPartnerOrder,
                    request.mPartnerId,
                    request.mCountryCode,
                    request.mCurrencyCode ?: "",
                    request.mAmount.toString(),
                    request.mSource,
                    "",
                    request.mProductName ?: "",
                    if (TextUtils.isEmpty(request.mToken)) "0" else "1",
                    screenType,
                    request.prePayToken ?: "",
                    if (TextUtils.isEmpty(request.prePayToken)) "0" else "1",
                    payTypeList[0].paymentCode ?: "",
                    payTypeList[0].paymentCode ?: ""
                )
            )
        }
        // The caller receives the same ordered code list that was just reported.
        return myPaymentCodes
    }

    /**
     * 收集服务支付方式[V2Channel]的埋点并上报埋点
     */
    fun reportChannelExposure(
        topList : List<V2Channel>,
        item: V2Channel,
        request: PayRequest,
        screenType: String,
        maxNumFromCode: Int?
    ) {

        // Both null and 0 keep the default of 3 top slots.
        var maxNum = 3// 默认展示最大几个
        if (maxNumFromCode != null && maxNumFromCode != 0) {
            maxNum = maxNumFromCode
        }

        // The item's position decides the isTop flag. With maxNum 3, index 2 gives 3 > 3, which is
        // false, so "1"; index 3 gives "0". An item not in topList has index -1 and so also counts
        // as top. The final flag is "1" only at index 0.
        val index = topList.indexOf(item)
        // Disabled channels produce no click event.
        if (!item.disable) {
            AutoTrace.get().upload(
                TradeTrackEvents.buildPayTypesClickParams(
                    item.paymentCode ?: "",
                    request.mCountryCode ?: "",
                    request.mSource,
                    request.mPartnerOrder,
                    request.processToken ?: "",
                    request.mPartnerId,
                    if (TextUtils.isEmpty(request.mToken)) "0" else "1",
                    screenType,
                    request.mCurrencyCode,
                    request.mAmount.toString(),
                    request.mPackageName,
                    request.mProductName,
                    request.mAppVersion,
                    // isTop
                    if (index + 1 > maxNum) "0" else "1",
                    if (index == 0) "1" else "0"
                )
            )
        }
    }

    /**
     * 上报支付入口页面。
     */
    fun reportPayEntry(request: PayRequest) {
        // processToken takes priority, and mToken is used only when processToken is null.
        AutoTrace.get().upload(
            TradeTrackEvents.buildKebiRechargePageParams(
                request.processToken ?: request.mToken
            )
        )
    }

    /**
     * 上报错误埋点
     */
    fun reportError(message: String?, key: String?, request: PayRequest) {
        // Only request identifiers are sent, each null replaced by "".
        AutoTrace.get().upload(
            TradeTrackEvents.buildPaymentsLoadErrorParams(
                request.mCountryCode ?: "",
                request.mSource ?: "",
                request.mPartnerOrder ?: "",
                request.processToken ?: "",
                request.mPartnerId ?: ""
            )
        )
    }

    /**
     * 上报埋点：营销文案
     */
    fun reportPromotionView(token: String, payTypeList: List<V2Channel>?) {
        // A promotion label is built only for channels with a non-empty promotionPrompt, pairing
        // the prompt with the payment code.
        payTypeList?.forEach { channel ->
            val promotionLabel =
                if (TextUtils.isEmpty(channel.promotionPrompt)) null else Pair(
                    channel.promotionPrompt ?: "",
                    channel.paymentCode ?: ""
                )
            // FREEPWD_PAY and NORMAL_PAY channels use different label builders; channels of any
            // other paymentType, or without a label, produce no event.
            if ("FREEPWD_PAY" == channel.paymentType) {
                promotionLabel?.also { pair ->
                    AutoTrace.get().upload(
                        TradeTrackEvents.buildQuickPayLabelParams(
                            token,
                            "view",
                            pair.first,
                            pair.second,
                            channel.trackId
                        )
                    )
                }
            } else if ("NORMAL_PAY" == channel.paymentType) {
                promotionLabel?.also { pair ->
                    AutoTrace.get().upload(
                        TradeTrackEvents.buildPayTypesLabelParams(
                            token,
                            "view",
                            pair.first,
                            pair.second,
                            channel.trackId
                        )
                    )
                }
            }
        }
    }

    /**
     * 上报 支付方式列表曝光失败 的埋点
     */
    fun reportEvent(
        commandCode: String?,
        errorCode: String?
    ) {
        // Null codes are sent as empty strings.
        AutoTrace.get().upload(
            TradeTrackEvents.buildPaytypesExposureFailUploadParams(
                commandCode ?: "",
                errorCode ?: ""
            )
        )
    }
}
