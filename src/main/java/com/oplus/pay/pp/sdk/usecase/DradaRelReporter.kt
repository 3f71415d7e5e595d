/*
 * Builds tracking events from payment parameters, or from a string map of common trace values, and
 * uploads each one through the AutoTrace singleton. It also gates hotfix setup. Each report method
 * turns every missing value into "" and passes the values by position to a builder in
 * SplashTraceEvents or PaymentEventMaps, then uploads the map that comes back. initIfEnabled
 * registers a TraceCallbackListener with HotFixManager, so hotfix init, download and load outcomes
 * come back as reportHotfix events. The object keeps no state of its own; only the listener holds
 * the PayParameters it was built with.
 */
package com.oplus.pay.pp.sdk.usecase

import app.analytics.SplashTraceEvents
import app.analytics.PaymentEventMaps
import android.content.Context
import android.text.TextUtils
import com.oplus.pay.basic.AppContext
import com.oplus.pay.biz.BizHelper
import com.oplus.pay.biz.OrderType
import com.oplus.pay.biz.cta.PermissionStatementHelper
import com.oplus.pay.monitor.api.model.BizKeyType
import com.oplus.pay.pp.sdk.model.PayParameters
import com.platform.usercenter.trace.rumtime.AutoTrace
import hotfix.manager.HotFixManager
import hotfixcallback.HotFixCallback
import json.GsonHolder
import app.util2.formatCurrentTime

/**
@description: 支付轨迹上报类
 */
object DradaRelReporter {

    /**
     * The params given here are kept by the TraceCallbackListener and reused for every later
     * hotfix callback. Values passed on later calls do not reach those events unless a new init
     * happens.
     */
    fun initIfEnabled(context: Context, params: PayParameters?) {
        // Hotfix init happens only on the China flavor and only while the permission statement
        // should still be shown. Otherwise a hotfix that was already initialized is released.
        if (BizHelper.isFlavorChina()
            && PermissionStatementHelper.shouldShowStatement(context)
        ) {
            // When the manager is already ready, this call does nothing. The listener, and the
            // params it carries, stay those from the call that initialized it.
            if (!HotFixManager.isReady()) {
                HotFixManager.initHotFix(
                    context,
                    TraceCallbackListener(params)
                )
            }
        } else if (HotFixManager.isReady()) {
            // Release runs once the gate above no longer passes and the manager is still ready.
            HotFixManager.release()
        }
    }

    fun reportPayInfo(payParameters: PayParameters?) {
        // The whole PayParameters object is serialized to JSON and sent as one field. When it is
        // null, the payload is "", and the event is still uploaded with every slot blank.
        val jsonInfo = payParameters?.let { GsonHolder.toJson(it) } ?: ""
        val autoTrace = AutoTrace.get()
        // The builder takes only positional String arguments. Swapping two of them still compiles
        // but silently puts the values in the wrong fields, so keep this order matched to the
        // builder's parameters.
        val eventMap = SplashTraceEvents.buildTradeCenterCtaExposureEvent(
            jsonInfo,
            payParameters?.mSource ?: "",
            payParameters?.mPartnerOrder ?: "",
            payParameters?.mToken ?: "",
            payParameters?.mPartnerId ?: "",
            payParameters?.mCountryCode ?: "",
            payParameters?.screenType ?: "",
            payParameters?.mAppVersion ?: "",
            payParameters?.mPackageName ?: ""
        )
        autoTrace.upload(eventMap)
    }

    /**
     * From TraceCallbackListener, status arrives as "true" or "false" from Boolean.toString. This
     * is the only hotfix event that also carries the country code; the download and load events do
     * not.
     */
    fun reportHotfixInitStatus(status: String, params: PayParameters?) {
        val autoTrace = AutoTrace.get()
        autoTrace.upload(
            PaymentEventMaps.hotfixInitStatusEvent(
                params?.prePayToken ?: "",
                params?.mToken ?: "",
                params?.mPartnerOrder ?: "",
                params?.mCountryCode ?: "",
                status
            )
        )
    }

    /**
     * Same token and order slots as the init event, without the country code, with the status
     * string passed through unchanged.
     */
    fun reportHotfixDownloadStatus(status: String, params: PayParameters?) {
        val autoTrace = AutoTrace.get()
        autoTrace.upload(
            PaymentEventMaps.hotfixDownloadStatusEvent(
                params?.prePayToken ?: "",
                params?.mToken ?: "",
                params?.mPartnerOrder ?: "",
                status
            )
        )
    }

    fun reportHotfixLoadjarStatus(status: String, params: PayParameters?) {
        val autoTrace = AutoTrace.get()
        autoTrace.upload(
            PaymentEventMaps.hotfixLoadjarStatusEvent(
                params?.prePayToken ?: "",
                params?.mToken ?: "",
                params?.mPartnerOrder ?: "",
                status
            )
        )
    }

    /**
     * Worked cases: when the enhance service is enabled, id is "1" and status stays "open"
     * whatever the statement state. Otherwise id is "2", and status is "close" when the statement
     * should not be shown, or "open" when it should. Both checks read AppContext.requiredContext
     * rather than a context the caller passes in.
     */
    fun reportSwitchStatus(params: PayParameters?) {
        val autoTrace = AutoTrace.get()
        var status = "open"
        // id is a val assigned in both branches below, so Kotlin makes sure every path sets it
        // exactly once.
        val id: String
        if (PermissionStatementHelper.isEnhanceServiceEnabled(AppContext.requiredContext)) {
            id = "1"
        } else {
            if (!PermissionStatementHelper.shouldShowStatement(AppContext.requiredContext)) {
                status = "close"
            }
            id = "2"
        }
        // The second argument is always passed as a fixed empty string, whatever the params.
        autoTrace.upload(
            PaymentEventMaps.ctaSwitchStatusEvent(
                params?.prePayToken ?: "",
                "",
                params?.mPartnerOrder ?: "",
                params?.mProductName ?: "",
                params?.mSource ?: "",
                id,
                status,
                params?.mCountryCode ?: ""
            )
        )
    }

    /**
     * cost is forwarded as the caller formatted it. This event uses processToken in its token
     * slot, unlike the hotfix events, which use mToken.
     */
    fun reportCost(payParameters: PayParameters?, cost: String) {
        val autoTrace = AutoTrace.get()
        val eventMap = SplashTraceEvents.buildPreloadCostEvent(
            cost,
            payParameters?.processToken ?: "",
            payParameters?.mPartnerOrder ?: "",
            payParameters?.prePayToken ?: "",
            payParameters?.mCountryCode ?: ""
        )
        autoTrace.upload(eventMap)
    }

    /**
     * Adapts HotFixManager's boolean callbacks to the three hotfix report methods, one for one.
     * When parameters is null, every token and order field in those events is "".
     */
    class TraceCallbackListener(private val parameters: PayParameters?) : HotFixCallback {
        override fun onInitStatus(status: Boolean) {
            reportHotfixInitStatus(status.toString(), parameters)
        }

        override fun onDownloadStatus(status: Boolean) {
            reportHotfixDownloadStatus(status.toString(), parameters)
        }

        override fun onLoadStatus(status: Boolean) {
            reportHotfixLoadjarStatus(status.toString(), parameters)
        }
    }

    /**
     * The timestamp comes from formatCurrentTime when this method runs, not from the order, so it
     * records when the report was made.
     */
    fun reportPaymentDetails(payParameters: PayParameters?) {
        val autoTrace = AutoTrace.get()
        // "1" only for a payment order that carries an auto-order channel
        val isSubscriptionUpgrade = if (payParameters?.mAutoRenew == OrderType.PAYMENT.ori) {
            // TextUtils.isEmpty treats null as empty. For example, a PAYMENT order with a null
            // mAutoOrderChannel gives "0", and one with any non-empty channel gives "1".
            if (TextUtils.isEmpty(payParameters?.mAutoOrderChannel)) {
                "0"
            } else {
                "1"
            }
        } else {
            "0"
        }
        // When payParameters is null, every field falls back to "".
        val eventMap = PaymentEventMaps.prePayTokenEvent(
            payParameters?.prePayToken ?: "",
            payParameters?.mSource ?: "",
            payParameters?.mCurrencyCode ?: "",
            payParameters?.mAmount?.toString() ?: "",
            payParameters?.mPackageName ?: "",
            payParameters?.mProductName ?: "",
            payParameters?.mAppVersion ?: "",
            formatCurrentTime(),
            payParameters?.screenType ?: "",
            payParameters?.mCountryCode ?: "",
            isSubscriptionUpgrade
        )
        autoTrace.upload(eventMap)
    }

    /**
     * The map-based reporters read ten keys through BizKeyType values and two literal keys,
     * "country_code" and "tradeTraceContext". Any key missing from the map becomes "". These
     * reporters share the same argument order, so a new key has to be added in the same position
     * in each one.
     */
    fun reportSplashPayDoubleCheckEnd(buildCommonMap: Map<String, String>) {
        val autoTrace = AutoTrace.get()
        autoTrace.upload(
            SplashTraceEvents.buildSplashPayDoubleCheckEndEvent(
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
     * Start counterpart of the double-check end event, built from the same twelve map values in
     * the same order.
     */
    fun reportSplashPayDoubleCheckStart(buildCommonMap: Map<String, String>) {
        val autoTrace = AutoTrace.get()
        autoTrace.upload(
            SplashTraceEvents.buildSplashPayDoubleCheckStartEvent(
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
     * Ends parameter parsing and, unlike its start counterpart below, includes the
     * tradeTraceContext value.
     */
    fun reportSplashPayParamsParseEnd(buildCommonMap: Map<String, String>) {
        val autoTrace = AutoTrace.get()
        autoTrace.upload(
            SplashTraceEvents.buildSplashPayParamsParseEndEvent(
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
     * This builder takes eleven values and no tradeTraceContext. It is the only map-based reporter
     * in this object without that value.
     */
    fun reportSplashPayParamsParseStart(buildCommonMap: Map<String, String>) {
        val autoTrace = AutoTrace.get()
        autoTrace.upload(
            SplashTraceEvents.buildSplashPayParamsParseStartEvent(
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
     * Reports that the CTA dialog was shown, with the same twelve map values as the double-check
     * events.
     */
    fun reportSplashPayShowCtaDialog(buildCommonMap: Map<String, String>) {
        val autoTrace = AutoTrace.get()
        autoTrace.upload(
            SplashTraceEvents.buildSplashPayShowCtaDialogEvent(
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
     * Reports the CTA dialog outcome. The result and error message come from the KEY_BIZ_RESULT
     * and KEY_BIZ_ERROR_MSG entries the caller put into the map.
     */
    fun reportSplashPayShowCtaDialogResult(buildCommonMap: Map<String, String>) {
        val autoTrace = AutoTrace.get()
        autoTrace.upload(
            SplashTraceEvents.buildSplashPayShowCtaDialogResultEvent(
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
     * failScence, failCode and isExposure are passed through as given, before any payment fields.
     * A null msg is sent as "".
     */
    fun reportFailure(
        failScence: String,
        failCode: String,
        isExposure: String,
        payParameters: PayParameters?,
        msg: String?
    ) {
        val autoTrace = AutoTrace.get()

        // processToken is preferred, then mToken, then "". For example, processToken null and
        // mToken "abc" gives "abc". A non-null empty processToken is still chosen over mToken.
        val token = payParameters?.processToken ?: (payParameters?.mToken ?: "")
        // Same rule as in reportPaymentDetails, repeated here, so a change to the rule must be
        // made in both places. The raw mAutoRenew value is also sent separately below, alongside
        // this derived flag.
        val isSubscriptionUpgrade = if (payParameters?.mAutoRenew == OrderType.PAYMENT.ori) {
            if (TextUtils.isEmpty(payParameters?.mAutoOrderChannel)) {
                "0"
            } else {
                "1"
            }
        } else {
            "0"
        }

        // When payParameters is null, the amount slot is "" and the auto-renew slot defaults to "0".
        autoTrace.upload(
            PaymentEventMaps.exposureFailEvent(
                failScence,
                failCode,
                isExposure,
                payParameters?.mCountryCode ?: "",
                payParameters?.mSource ?: "",
                payParameters?.mPartnerOrder ?: "",
                payParameters?.prePayToken ?: "",
                token,
                payParameters?.mPartnerId ?: "",
                payParameters?.mCurrencyCode ?: "",
                payParameters?.mAmount?.toString() ?: "",
                payParameters?.mPackageName ?: "",
                payParameters?.mAppVersion ?: "",
                payParameters?.mAutoRenew?.toString() ?: "0",
                isSubscriptionUpgrade,
                msg ?: ""
            )
        )
    }
}
