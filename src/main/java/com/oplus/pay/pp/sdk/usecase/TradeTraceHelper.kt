package com.oplus.pay.pp.sdk.usecase

import android.app.Application
import android.content.Intent
import app.analytics.SplashTraceEvents
import app.analytics.CashierEvents
import app.analytics.PaymentEventMaps
import com.oplus.pay.basic.PayLogUtil
import com.oplus.pay.biz.OrderType
import com.oplus.pay.monitor.api.model.BizKeyType
import com.oplus.pay.pp.sdk.model.PayParameters
import com.platform.usercenter.trace.rumtime.AutoTrace
import net.evlato.TrackApiHelper
import org.json.JSONObject
import up.TradeTraceIdHelper

/**
 * Trace uploads of the pay entry (splash and preload): each call builds its event with the
 * tree's event builders and hands it to AutoTrace; the trace id of a request is kept by
 * [TradeTraceIdHelper].
 */
object TradeTraceHelper {

    private const val TAG = "TradeTraceHelper"

    // ---- trace id of the request ----

    /** Binds the request's trace id to its order / pre-pay token, and keeps the caller's trace context. */
    fun initTraceContext(payParameters: PayParameters?) {
        val p = payParameters ?: return
        TradeTraceIdHelper.initTradeTraceId(
            !p.prePayToken.isNullOrEmpty(), p.mPartnerOrder, p.prePayToken, p.traceId, null
        )
        val traceId = resolveTraceToken(p.mPartnerOrder, p.prePayToken)
        if (!traceId.isNullOrEmpty() && !p.traceInfo.isNullOrEmpty()) {
            TradeTraceIdHelper.putTradeTraceContext(traceId, p.traceInfo)
        }
    }

    fun resolveTraceToken(order: String?, prePayToken: String?): String? =
        TradeTraceIdHelper.getTradeTraceIdByOrder(order, prePayToken)

    /** The server's order for the caller's order joins the same trace. */
    fun saveSignOrder(order: String?, signOrder: String) {
        TradeTraceIdHelper.registerSignOrder(order, signOrder)
    }

    /** The process token joins the trace of the order / pre-pay token. */
    fun saveNewKey(processToken: String, order: String?, prePayToken: String?) {
        TradeTraceIdHelper.rebindTradeTraceKey(processToken, order, prePayToken)
    }

    /** The statement was passed: tracking may start. */
    fun onStaticCtaPass(application: Application, traceId: String?) {
        PayLogUtil.logInfoWithTag(TAG, "onStaticCtaPass $traceId")
        TrackApiHelper.init(application, true)
    }

    // ---- events of the request ----

    fun uploadPayParams(payParameters: PayParameters?, traceId: String?) {
        val p = payParameters
        upload(
            PaymentEventMaps.entryAppEvent(
                p?.prePayToken ?: "", "", if (p?.mToken.isNullOrEmpty()) "N" else "Y",
                p?.mCountryCode ?: "", p?.mSource ?: "", p?.mPartnerOrder ?: "", p?.mToken ?: "",
                p?.mPartnerId ?: "", p?.mCurrencyCode ?: "", p?.mAmount.toString(),
                p?.mPackageName ?: "", p?.mProductName ?: "", p?.mAppVersion ?: "",
                p?.screenType ?: "", System.currentTimeMillis().toString(),
                p?.traceId ?: resolveTraceToken(p?.mPartnerOrder, p?.prePayToken) ?: traceId ?: "",
                isDirect(p)
            )
        )
    }

    /** The cashier init asked for the caller's own order (no pre-pay token). */
    fun uploadInitCashier(payParameters: PayParameters?) {
        val p = payParameters
        upload(
            SplashTraceEvents.buildInitCashierEvent(
                p?.mToken ?: "", p?.mPartnerOrder ?: "", p?.prePayToken ?: "",
                if (p?.prePayToken.isNullOrEmpty()) "N" else "Y", p?.toJsonString() ?: "",
                p?.mCountryCode ?: ""
            )
        )
    }

    fun uploadTradeCenterParam(payParameters: PayParameters?, payType: String, hostPlatform: String?, screenType: String?) {
        val p = payParameters
        val request = JSONObject()
            .put("payType", payType).put("hostPlatform", hostPlatform ?: "").put("screenType", screenType ?: "")
        upload(
            SplashTraceEvents.buildTradeCenterParamEvent(
                request.toString(), p?.mCountryCode ?: "", p?.mSource ?: "",
                p?.mPartnerOrder ?: "", p?.mToken ?: "", p?.mPartnerId ?: ""
            )
        )
    }

    fun uploadAppStartTime(payParameters: PayParameters?, intent: Intent?) {
        val p = payParameters
        upload(
            SplashTraceEvents.buildAppStartTimeEvent(
                intent?.action ?: "", System.currentTimeMillis().toString(), p?.mCountryCode ?: "",
                p?.mSource ?: "", p?.mPartnerOrder ?: "", p?.mToken ?: "", p?.mPartnerId ?: ""
            )
        )
    }

    fun uploadForceUpgrade(payParameters: PayParameters?, isForce: String) {
        val p = payParameters
        upload(
            PaymentEventMaps.forceUpgradeEvent(
                p?.mCountryCode ?: "", p?.mSource ?: "", p?.mPartnerOrder ?: "", p?.mToken ?: "",
                p?.mPartnerId ?: "", isForce
            )
        )
    }

    fun uploadLogin(payParameters: PayParameters?) {
        val p = payParameters
        upload(
            PaymentEventMaps.loginEvent(
                p?.mCountryCode ?: "", p?.mSource ?: "", p?.mPartnerOrder ?: "", p?.mToken ?: "",
                p?.mPartnerId ?: ""
            )
        )
    }

    fun uploadFailTrace(
        failScence: String, failCode: String, isExposure: String, payInfo: PayParameters?, msg: String?
    ) {
        DradaRelReporter.reportFailure(failScence, failCode, isExposure, payInfo, msg)
    }

    /** The process token is asked for. */
    fun uploadGetProcessTokenReq(payParameters: PayParameters?) {
        val p = payParameters
        upload(
            SplashTraceEvents.buildGetProcessTokenReqEvent(
                p?.mToken ?: "", p?.mPartnerOrder ?: "", System.currentTimeMillis().toString(),
                p?.prePayToken ?: "", p?.mCountryCode ?: ""
            )
        )
    }

    /** The process token answered with [msg]. */
    fun uploadGetProcessTokenRes(payParameters: PayParameters?, msg: String) {
        val p = payParameters
        upload(
            SplashTraceEvents.buildGetProcessTokenResEvent(
                System.currentTimeMillis().toString(), p?.mToken ?: "", p?.mPartnerOrder ?: "",
                p?.prePayToken ?: "", msg, p?.mCountryCode ?: ""
            )
        )
    }

    /** Home or recent-apps key pressed on the splash, [startTime] ms since it started. */
    fun uploadMenuKillApp(payParameters: PayParameters?, keyboard: String, startTime: Long) {
        val duration = (System.currentTimeMillis() - startTime).coerceAtLeast(0L)
        upload(
            CashierEvents.buildMenuKillAppParams(
                payParameters?.processToken ?: "", payParameters?.mPartnerOrder ?: "",
                payParameters?.prePayToken ?: "", "SplashActivity", keyboard, duration.toString()
            )
        )
    }

    // ---- steps of the splash, from the common map of pay.trace3.DradaRelReporter.buildCommonMap ----

    /** The first trace of the request, under [traceId] when the map has none. */
    fun uploadPayAppTrace(traceId: String?, map: Map<String, String>) {
        val id = map[BizKeyType.KEY_TRACE_ID.value].takeUnless { it.isNullOrEmpty() || it == "traceId is null" }
        upload(
            SplashTraceEvents.buildPayAppTraceEvent(
                map.v(BizKeyType.KEY_TOKEN), map.v(BizKeyType.KEY_BIZ_NODE), id ?: traceId ?: "",
                map.v(BizKeyType.KEY_TRACE_SOURCE), map.v(BizKeyType.KEY_BIZ_CODE), map.v(BizKeyType.KEY_BIZ_RESULT),
                map.v(BizKeyType.KEY_BIZ_ERROR_MSG), map.v(BizKeyType.KEY_PAY_BIZ_SCENE), map.v(BizKeyType.KEY_ORDER),
                map.v(BizKeyType.KEY_PRE_TOKEN), map["country_code"] ?: ""
            )
        )
    }

    /** The splash screen was created. */
    fun uploadSplashActivityOnCreate(map: Map<String, String>) = upload(
        SplashTraceEvents.buildSplashActivityOnCreateEvent(
            map.v(BizKeyType.KEY_TOKEN), map.v(BizKeyType.KEY_BIZ_NODE), map.v(BizKeyType.KEY_TRACE_ID),
            map.v(BizKeyType.KEY_TRACE_SOURCE), map.v(BizKeyType.KEY_BIZ_CODE), map.v(BizKeyType.KEY_BIZ_RESULT),
            map.v(BizKeyType.KEY_BIZ_ERROR_MSG), map.v(BizKeyType.KEY_PAY_BIZ_SCENE), map.v(BizKeyType.KEY_ORDER),
            map.v(BizKeyType.KEY_PRE_TOKEN), map["country_code"] ?: ""
        )
    )

    /** Opening the cashier starts (with its output). */
    fun uploadEnterTradeCenterStart(map: Map<String, String>) = with(map) {
        upload(
            SplashTraceEvents.buildSplashPayEnterTradeCenterStartEvent(
                v(BizKeyType.KEY_TOKEN), v(BizKeyType.KEY_BIZ_NODE), v(BizKeyType.KEY_TRACE_ID),
                v(BizKeyType.KEY_TRACE_SOURCE), v(BizKeyType.KEY_BIZ_CODE), v(BizKeyType.KEY_BIZ_RESULT),
                v(BizKeyType.KEY_BIZ_ERROR_MSG), v(BizKeyType.KEY_PAY_BIZ_SCENE), v(BizKeyType.KEY_ORDER),
                v(BizKeyType.KEY_PRE_TOKEN), get("outputResult") ?: "", get("country_code") ?: "",
                get("tradeTraceContext") ?: ""
            )
        )
    }

    /** Opening the cashier ended. */
    fun uploadEnterTradeCenterEnd(map: Map<String, String>) = step(map, SplashTraceEvents::buildSplashPayEnterTradeCenterEndEvent, swapTail = true)

    /** The business config is asked for (with its output). */
    fun uploadGetBizconfigStart(map: Map<String, String>) = stepWithOutput(map, SplashTraceEvents::buildSplashPayGetBizconfigStartEvent)

    /** The business config answered. */
    fun uploadGetBizconfigEnd(map: Map<String, String>) = step(map, SplashTraceEvents::buildSplashPayGetBizconfigEndEvent)

    /** The account's token is asked for. */
    fun uploadGetLocalTokenStart(map: Map<String, String>) = step(map, SplashTraceEvents::buildSplashPayGetLocalTokenStartEvent)

    /** The account's token answered. */
    fun uploadGetLocalTokenEnd(map: Map<String, String>) = step(map, SplashTraceEvents::buildSplashPayGetLocalTokenEndEvent)

    /** The order / process token is asked for. */
    fun uploadGetPrepayTokenStart(map: Map<String, String>) = step(map, SplashTraceEvents::buildSplashPayGetPrepayTokenStartEvent)

    /** The order / process token answered (token check results). */
    fun uploadGetPrepayTokenEnd(map: Map<String, String>) = step(map, SplashTraceEvents::buildSplashPayGetPrepayTokenEndEvent)

    /** The upgrade check ended (with its output). */
    fun uploadUpgradeCheckEnd(map: Map<String, String>) = stepWithOutput(map, SplashTraceEvents::buildSplashPayUpgradeCheckEndEvent)

    // ---- helpers ----

    private fun upload(event: Map<String, String>) {
        AutoTrace.get().upload(event)
    }

    private fun Map<String, String>.v(key: BizKeyType): String = this[key.value] ?: ""

    private fun step(
        map: Map<String, String>,
        build: (String, String, String, String, String, String, String, String, String, String, String, String) -> Map<String, String>,
        swapTail: Boolean = false
    ) = with(map) {
        val context = get("tradeTraceContext") ?: ""
        val country = get("country_code") ?: ""
        upload(
            build(
                v(BizKeyType.KEY_TOKEN), v(BizKeyType.KEY_BIZ_NODE), v(BizKeyType.KEY_TRACE_ID),
                v(BizKeyType.KEY_TRACE_SOURCE), v(BizKeyType.KEY_BIZ_CODE), v(BizKeyType.KEY_BIZ_RESULT),
                v(BizKeyType.KEY_BIZ_ERROR_MSG), v(BizKeyType.KEY_PAY_BIZ_SCENE), v(BizKeyType.KEY_ORDER),
                v(BizKeyType.KEY_PRE_TOKEN), if (swapTail) country else context, if (swapTail) context else country
            )
        )
    }

    private fun stepWithOutput(
        map: Map<String, String>,
        build: (String, String, String, String, String, String, String, String, String, String, String, String, String) -> Map<String, String>
    ) = with(map) {
        upload(
            build(
                v(BizKeyType.KEY_TOKEN), v(BizKeyType.KEY_BIZ_NODE), v(BizKeyType.KEY_TRACE_ID),
                v(BizKeyType.KEY_TRACE_SOURCE), v(BizKeyType.KEY_BIZ_CODE), v(BizKeyType.KEY_BIZ_RESULT),
                v(BizKeyType.KEY_BIZ_ERROR_MSG), v(BizKeyType.KEY_PAY_BIZ_SCENE), v(BizKeyType.KEY_ORDER),
                v(BizKeyType.KEY_PRE_TOKEN), get("outputResult") ?: "", get("tradeTraceContext") ?: "",
                get("country_code") ?: ""
            )
        )
    }

    /** "1" for a payment order that names its channel, as the other pay-entry events send it. */
    private fun isDirect(p: PayParameters?): String =
        if (p?.mAutoRenew == OrderType.PAYMENT.ori && !p.mAutoOrderChannel.isNullOrEmpty()) "1" else "0"
}
