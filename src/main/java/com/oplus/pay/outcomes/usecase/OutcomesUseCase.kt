package com.oplus.pay.outcomes.usecase

import android.app.Activity
import android.net.Uri
import android.text.TextUtils
import com.alibaba.android.arouter.launcher.ARouter
import com.oplus.pay.basic.AppContext
import com.oplus.pay.basic.PayLogUtil
import com.oplus.pay.biz.BizHelper
import com.oplus.pay.outcomes.OutcomesParam
import com.oplus.pay.outcomes.model.OutcomesPrePayResponse
import com.platform.usercenter.trace.rumtime.AutoTrace
import mq.WebViewContainerHelper
import app.router.base.NetworkProviderBase
import app.analytics.AnalyticsEvents3
import app.analytics.PayTrackParams
import app.appinfo.AppInfo

/**
 * 支付结果页业务逻辑：账单详情跳转与埋点上报
 */
object OutcomesUseCase {

    /**
     * 打开账单详情 webview 页面
     */
     fun openBillDetail(activity: Activity, outcomesParam: OutcomesParam) {
        val context = activity
        val buildType = AppInfo.getMetaDataValue(AppContext.getAppContext(), "BUILD_TYPES")
        // The debug check runs first, so a debug, launcher or monkey build uses the debug router
        // even on the China flavor.
        val path = if (isDebugEnv(buildType)) {
            "/NetRouterDebug/provider"  //调试
        } else if (BizHelper.isFlavorChina()) {
            "/NetRouterCn/provider"  //国内线上
        } else {
            "/NetRouterOversea/provider"  //海外线上
        }
        // The safe cast yields null when the route gives no NetworkProviderBase. That leaves
        // domainName null, so no page opens and only a warning is logged.
        val networkProvider: NetworkProviderBase? = ARouter.getInstance().build(path).navigation() as? NetworkProviderBase
        val domainName = networkProvider?.resolveUrl(buildType, outcomesParam.bizExt.countryCode)
        if (domainName != null) {
            val realOrderDetailUrl = buildBillDetailUrl(domainName, outcomesParam)
            PayLogUtil.logDebugWithTag("BtnAreaUseCase", "realOrderDetailUrl:$realOrderDetailUrl")

            WebViewContainerHelper.openWebContainer(
                context = context,
                countryCode = outcomesParam.bizExt.countryCode ?: "",
                url = realOrderDetailUrl,
                webViewCallback = null,
            )
        } else {
            PayLogUtil.logWarnWithTag("BtnAreaUseCase", "host url is null")
        }
    }

    /**
     * 构建账单详情页面 URL
     */
    private fun buildBillDetailUrl(baseUrl: String, param: OutcomesParam?): String {
        // mutableMapOf keeps insertion order, so the query keeps this order with currency last.
        // For host H, prePayToken "t", payOrder "p" and a null contractCode, the result is
        // H/settings/bill/detail?prePayToken=t&payReqId=p&toolbarType=1.
        val urlParams = mutableMapOf(
            "prePayToken" to param?.bizExt?.prePayToken,
            "payReqId" to param?.payOrder,
            "contractCode" to param?.bizExt?.contractCode,
            "toolbarType" to "1",
        )
        // Currency is added only when non-empty. A null or empty currency leaves the key out of
        // the URL entirely.
        if (param != null && param.bizExt != null && !TextUtils.isEmpty(param.bizExt!!.currency)) {
            urlParams["currency"] = param.bizExt!!.currency
        }
        return appendQueryParams(baseUrl, "/settings/bill/detail", urlParams)
    }

    /**
     * 拼接 URL 查询参数，值为 null 的参数跳过
     */
    private fun appendQueryParams(baseUrl: String, path: String, params: Map<String, Any?>): String {
        // The path is joined to baseUrl as plain text, so a base URL ending in "/" gives a double
        // slash before "settings". Values pass through appendQueryParameter, which percent-encodes
        // them.
        val builder = Uri.parse(baseUrl + path)
            .buildUpon()
        for ((key, value) in params) {
            if (value != null) {
                builder.appendQueryParameter(key, value.toString())
            }
        }
        return builder.build().toString()
    }

    /**
     * 判断是否为调试环境
     */
    private fun isDebugEnv(buildType: String): Boolean {
        // Any build type other than these three counts as production.
        return when (buildType) {
            "debug", "launcher", "monkey" -> true
            else -> false
        }
    }

    /**
     * 上报支付确认点击埋点
     *
     * @param param      支付总参数（kt 数据类）
     * @param isUsePaystack  是否使用paystack支付
     * @param payTag      支付方式标签
     */
    fun reportPayTypeClick(param: OutcomesParam?, isUsePaystack: Boolean, payTag: String?) {
        if (param != null) {
            // The two token flags are "1" when processToken or prePayToken is non-empty, otherwise
            // "0". The paystack field is "1" or "2", never "0". Null strings are sent as "".
            AutoTrace.get().upload(
                PayTrackParams.buildPayTypeClickEvent(
                    param.bizExt.processToken?:"",
                    param.bizExt.partnerOrder?:"",
                    param.bizExt.partnerCode?:"",
                    param.bizExt.countryCode?:"",
                    param.bizExt.currency?:"",
                    param.bizExt.actualAmount?:"",
                    param.bizExt.source?:"",
                    payTag?:"",
                    param.bizExt.productName?:"",
                    if (TextUtils.isEmpty(param.bizExt.processToken)) "0" else "1",
                    param.bizExt.screenType,
                    param.bizExt.prePayToken?:"",
                    if (TextUtils.isEmpty(param.bizExt.prePayToken)) "0" else "1",
                    param.bizExt.defaultPayType,
                    param.channelId,
                    if(isUsePaystack) "1" else "2"
                )
            )
        }
    }

    /**
     * 上报支付状态埋点
     *
     * @param param      支付总参数（kt 数据类）
     * @param isUsePaystack  是否使用paystack支付
     * @param payTag      支付方式标签
     */
    fun reportPayTypeStatus(param: OutcomesParam?, isUsePaystack: Boolean, payTag: String?, resultCode: String?) {
        if (param != null) {
            // This sends the same fields in the same order as the click event, with resultCode
            // appended last.
            AutoTrace.get().upload(
                PayTrackParams.buildPayTypeStatusEvent(
                    param.bizExt.processToken?:"",
                    param.bizExt.partnerOrder?:"",
                    param.bizExt.partnerCode?:"",
                    param.bizExt.countryCode?:"",
                    param.bizExt.currency?:"",
                    param.bizExt.actualAmount?:"",
                    param.bizExt.source?:"",
                    payTag?:"",
                    param.bizExt.productName?:"",
                    if (TextUtils.isEmpty(param.bizExt.processToken)) "0" else "1",
                    param.bizExt.screenType,
                    param.bizExt.prePayToken?:"",
                    if (TextUtils.isEmpty(param.bizExt.prePayToken)) "0" else "1",
                    param.bizExt.defaultPayType,
                    param.channelId,
                    if(isUsePaystack) "1" else "2",
                    resultCode?:""
                )
            )
        }
    }

    /**
     * 上报支付方式展示埋点
     *
     * @param param      支付总参数（kt 数据类）
     * @param payTag      支付方式标签
     */
    fun reportPayTypeShow(param: OutcomesParam?, payTag: String?) {
        if (param != null) {
            // Unlike the click and status events, token, order, partner, country, amount and
            // source are passed without a "" fallback, so nulls reach buildPayTypeShowEvent
            // unchanged.
            AutoTrace.get().upload(
                PayTrackParams.buildPayTypeShowEvent(
                    param.bizExt.processToken,
                    param.bizExt.partnerOrder,
                    param.bizExt.partnerCode,
                    param.bizExt.countryCode,
                    param.bizExt.currency ?: "",
                    param.bizExt.actualAmount,
                    param.bizExt.source,
                    payTag ?: "",
                    param.bizExt.productName ?: "",
                    if (TextUtils.isEmpty(param.bizExt.processToken)) "0" else "1",
                    param.bizExt.screenType,
                    param.bizExt.prePayToken ?: "",
                    if (TextUtils.isEmpty(param.bizExt.prePayToken)) "0" else "1",
                    param.bizExt.defaultPayType,
                    param.channelId
                )
            )
        }
    }

    /**
     * 上报支付结果埋点
     *
     * @param param      支付总参数（kt 数据类）
     * @param outcomesPrePayResponse  预下单响应
     * @param resultCode      结果码
     */
    fun reportOutcomeResult(param: OutcomesParam?,outcomesPrePayResponse: OutcomesPrePayResponse?, resultCode: String) {
        if (param != null && param.bizExt != null) {
            // Here the order slot carries payOrder rather than partnerOrder, and the package slot
            // carries appPackage. The amount comes from the pre-pay response, not bizExt.
            AutoTrace.get().upload(
                PayTrackParams.buildOrderDetailEvent(
                    param.bizExt!!.processToken,
                    param.payOrder,
                    param.bizExt!!.partnerCode,
                    param.bizExt!!.countryCode,
                    param.bizExt!!.currency ?: "",
                    outcomesPrePayResponse?.originalAmount?.toString() ?: "",
                    param.bizExt!!.appPackage ?: "",
                    param.bizExt!!.productName ?: "",
                    if (TextUtils.isEmpty(param.bizExt!!.processToken)) "0" else "1",
                    param.bizExt!!.screenType,
                    outcomesPrePayResponse?.paymentCode?:"",
                    resultCode
                )
            )
        }
    }

    /**
     * 上报Done按钮点击埋点
     */
    fun reportDoneButtonClick(param: OutcomesParam?) {
        // Nothing is reported when param or bizExt is null.
        if (param != null && param.bizExt != null) {
            AutoTrace.get().upload(
                AnalyticsEvents3.buildPayResultDoneBtnParams(
                    "DONE_BUTTON_CLICK",
                    param.bizExt!!.countryCode,
                    param.bizExt!!.source,
                    param.bizExt!!.partnerOrder,
                    param.bizExt!!.processToken,
                    param.bizExt!!.partnerCode
                )
            )
        }
    }

}
