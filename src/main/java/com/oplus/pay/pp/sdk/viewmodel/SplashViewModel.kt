/*
 * Splash-screen logic that reports progress and failures through DradaRelReporter and
 * TradeTraceHelper, and opens the OS privacy policy page. updateTraceId stores the resolved token,
 * and addTraceParams reads it only when PayParameters has no traceId, so updateTraceId must run
 * first for that fallback to have a value. enterPrivacyTerm needs a network connection and a
 * LifecycleOwner that is also a Context.
 */
package com.oplus.pay.pp.sdk.viewmodel

import android.app.Application
import android.content.Context
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.oplus.pay.R
import com.oplus.pay.basic.AppContext
import com.oplus.pay.basic.PayLogUtil
import com.oplus.pay.basic.Status
import com.oplus.pay.basic.util.device.DeviceLanguageCache
import com.oplus.pay.basic.util.os.PhoneSystemHelper
import com.oplus.pay.basic.util.ui.ToastUtil
import com.oplus.pay.config.ConfigHelper
import com.oplus.pay.config.model.request.CategoryNameParam
import com.oplus.pay.config.model.response.FunctionProtocolType
import com.oplus.pay.pp.sdk.model.PayParameters
import com.oplus.pay.pp.sdk.usecase.DradaRelReporter
import com.oplus.pay.pp.sdk.usecase.TradeTraceHelper
import com.oplus.pay.settings.PaySettingsFacade
import network.NetworkUtils

/**
 * Forwards splash events to DradaRelReporter and TradeTraceHelper; the only state held here is the
 * resolved trace token.
 */
class SplashViewModel : ViewModel() {

    /**
     * Starts as null. Only updateTraceId writes it and only addTraceParams reads it. It is written
     * through value, so the write must happen on the main thread.
     */
    private val traceIdLiveData = MutableLiveData<String>(null)

    /**
     * 上报切换状态。
     */
    fun initSplash(payParameters: PayParameters?) {
        DradaRelReporter.reportSwitchStatus(payParameters)
    }

    /**
     * Queries the OS privacy policy protocol for the order's partner, country and currency, then
     * opens its localised page.
     */
    fun enterPrivacyTerm(owner: LifecycleOwner, payParameters: PayParameters?) {
        // With no connection it shows the network error toast and returns before any query is
        // made.
        if (!NetworkUtils.isNetworkConnected(AppContext.getAppContext())) {
            ToastUtil.showToast(R.string.net_error)
            return
        }

        val configHelper = ConfigHelper
        val countryCode = payParameters?.mCountryCode.orEmpty()
        val partnerId = payParameters?.mPartnerId.orEmpty()
        // categoryId is the cache key built from partner, country and currency, in that order.
        val categoryId =
            configHelper.buildFPCacheKey(partnerId, countryCode, payParameters?.mCurrencyCode.orEmpty())

        val param = CategoryNameParam(
            payParameters?.mCountryCode.orEmpty(),
            categoryId,
            mutableListOf(FunctionProtocolType.FP_OS_PRIVACY_POLICY.type),
            true
        )
        // Only SUCCESS acts. Loading and error results do nothing.
        configHelper.queryFunctionProtocol(param).observe(owner) { resource ->
            when (resource.status) {
                Status.SUCCESS -> {
                    PayLogUtil.logError("refresh linkUrl:${resource.data?.functionProtocolList}")
                    // Each protocol whose category is the OS privacy policy opens a page, so two
                    // matching entries open it twice.
                    resource.data?.functionProtocolList?.forEach { protocol ->
                        if (protocol.categoryName == FunctionProtocolType.FP_OS_PRIVACY_POLICY.type) {
                            // The owner is cast to Context here and below, so an owner that is not
                            // a Context throws ClassCastException.
                            val language =
                                DeviceLanguageCache.getCachedLanguage(owner as android.content.Context)
                            // The {0} placeholder becomes the cached language. For example,
                            // "…/{0}/privacy" with "en" gives "…/en/privacy". A null indexUrl
                            // skips opening.
                            protocol.indexUrl?.replace("{0}", language)?.let { indexUrl ->
                                PaySettingsFacade.openCountryPage(
                                    owner as android.content.Context,
                                    indexUrl,
                                    PhoneSystemHelper.currentRegion
                                )
                            }
                        }
                    }
                }

                else -> {}
            }
        }
    }

    fun reportFailure(
        failScence: String, failCode: String, isExposure: String,
        payParameters: PayParameters?, prePayToken: String? = ""
    ) {
        DradaRelReporter
            .reportFailure(failScence, failCode, isExposure, payParameters, prePayToken)
    }

    fun addTraceParams(payParameters: PayParameters?, buildCommonMap: Map<String, String>) {
        PayLogUtil.logInfo("traceIdLiveData.value:" + traceIdLiveData.value)
        // The traceId on PayParameters takes precedence, and the stored token is used only when it
        // is null. Both may be null, and the null is passed on.
        val nextTraceId = payParameters?.traceId ?: traceIdLiveData.value
        TradeTraceHelper.uploadPayAppTrace(nextTraceId, buildCommonMap)
        // The logged token is resolved again from order and pre-pay token, not read from
        // traceIdLiveData.
        PayLogUtil.logInfo(
            "splashUseCase.getTraceId(order,prePayToken):" + TradeTraceHelper.resolveTraceToken(
                payParameters?.mPartnerOrder,
                payParameters?.prePayToken
            )
        )
    }

    /**
     * 准备Splash页面。
     */
    fun prepareSplash(payParameters: PayParameters?) {
        DradaRelReporter.reportPaymentDetails(payParameters)
    }

    /**
     * 上报Splash曝光。
     */
    fun reportSplashExposure(buildCommonMap: Map<String, String>) {
        // Exposure is reported as the double-check end event.
        DradaRelReporter.reportSplashPayDoubleCheckEnd(buildCommonMap)
    }

    /**
     * 上报Splash点击。
     */
    fun reportSplashClick(buildCommonMap: Map<String, String>) {
        // A click is reported as the double-check start event.
        DradaRelReporter.reportSplashPayDoubleCheckStart(buildCommonMap)
    }

    /**
     * 上报Splash启动日志。
     */
    fun reportSplashStart(buildCommonMap: Map<String, String>) {
        // Start maps to the params-parse end report, and the method below maps end to the
        // params-parse start report.
        DradaRelReporter.reportSplashPayParamsParseEnd(buildCommonMap)
    }

    /**
     * 上报Splash结束日志。
     */
    fun reportSplashEnd(buildCommonMap: Map<String, String>) {
        DradaRelReporter.reportSplashPayParamsParseStart(buildCommonMap)
    }

    /**
     * 上报Splash取消日志。
     */
    fun reportSplashCancel(buildCommonMap: Map<String, String>) {
        // Cancel and retry map to the CTA dialog shown event and the CTA dialog result event,
        // respectively.
        DradaRelReporter.reportSplashPayShowCtaDialog(buildCommonMap)
    }

    /**
     * 上报Splash重试日志。
     */
    fun reportSplashRetry(buildCommonMap: Map<String, String>) {
        DradaRelReporter.reportSplashPayShowCtaDialogResult(buildCommonMap)
    }

    fun launchSplashPay(context: Context, payParameters: PayParameters?) {
        DradaRelReporter.initIfEnabled(context, payParameters)
    }

    fun updateTraceId(payParameters: PayParameters?, traceId: String?) {
        // Uploads the parameters with the given traceId, then stores the token resolved from
        // partner order and pre-pay token for addTraceParams to fall back on.
        TradeTraceHelper.uploadPayParams(payParameters, traceId)
        traceIdLiveData.value =
            TradeTraceHelper.resolveTraceToken(
                payParameters?.mPartnerOrder,
                payParameters?.prePayToken
            )
    }

    fun initTrace(application: Application, traceId: String?) {
        // Passes the application and traceId to TradeTraceHelper. traceIdLiveData is not changed.
        TradeTraceHelper.onStaticCtaPass(application, traceId)
    }

    /**
     * 确认下单。
     */
    fun confirmSplashOrder(payParameters: PayParameters?) {
        DradaRelReporter.reportPayInfo(payParameters)
    }

    fun finishSplashTrace(payParameters: PayParameters?) {
        // Hands the parameters to TradeTraceHelper to set up its trace context. Nothing in this
        // ViewModel changes.
        TradeTraceHelper.initTraceContext(payParameters)
    }
}
