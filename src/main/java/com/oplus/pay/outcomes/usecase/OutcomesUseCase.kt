/*
 * Supports the payment result screen in three ways. It resolves a host through a router-supplied
 * network provider and opens the bill detail web page with order identifiers as query parameters.
 * It builds display rows for nonzero discounts and uploads tracking and transaction-result records
 * built from an OutcomesParam and its bizExt. reportPaymentStatus turns a result string into a
 * record that is logged, uploaded and paired with a success or unknown notification through
 * OutcomesHelper, while bindScrollListener makes two header views follow the scroll offset. The
 * object holds no fields, so each call depends only on its arguments and the helpers it calls.
 */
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
import app.analytics.OutcomesTraceParams
import app.analytics.PayTrackParams
import app.appinfo.AppInfo
import android.annotation.SuppressLint
import android.os.Build
import android.view.View
import androidx.core.widget.NestedScrollView
import app.currency.CurrencyHelper
import app.log.logEvent
import app.paymentinfo.PaymentInfoItem
import com.oplus.pay.R
import com.oplus.pay.basic.AppRuntime
import com.oplus.pay.monitor.api.model.BizNode
import com.oplus.pay.monitor.api.model.BizResult
import com.oplus.pay.monitor.api.model.TransactionResultStatusCodes
import com.oplus.pay.outcomes.OutcomesHelper
import dravidor.DradaRelUploader
import json.GsonHolder
import java.math.BigDecimal

/**
 * 支付结果页业务逻辑：账单详情跳转与埋点上报
 *
 * Stateless helpers for the payment result page: discount rows, result status reporting, click and
 * result tracking, and scroll-driven header visibility.
 */
object OutcomesUseCase {

    /**
     * 打开账单详情 webview 页面
     */
     fun openBillDetail(activity: Activity, outcomesParam: OutcomesParam) {
        // The activity is handed to the web container as its context.
        val context = activity
        // The same BUILD_TYPES value picks the router path through isDebugEnv and is also passed
        // to resolveUrl, so both steps see one build type.
        val buildType = AppInfo.getMetaDataValue(AppContext.getAppContext(), "BUILD_TYPES")
        // Debug-like build types take precedence over flavor: a "monkey" build of the China flavor
        // still routes to the debug provider. Otherwise the China flavor picks the domestic
        // provider and every other flavor the overseas one.
        val path = if (isDebugEnv(buildType)) {
            "/NetRouterDebug/provider"  //调试
        } else if (BizHelper.isFlavorChina()) {
            "/NetRouterCn/provider"  //国内线上
        } else {
            "/NetRouterOversea/provider"  //海外线上
        }
        // The safe cast gives null when the routed object is absent or is not a
        // NetworkProviderBase; that null carries into domainName and ends in the warning branch
        // instead of throwing.
        val networkProvider: NetworkProviderBase? = ARouter.getInstance().build(path).navigation() as? NetworkProviderBase
        // The country code reaches resolveUrl unchanged, null included, while the web container
        // call below receives an empty string in its place.
        val domainName = networkProvider?.resolveUrl(buildType, outcomesParam.bizExt.countryCode)
        // Without a resolved host no page opens; the warning log is the only trace of the attempt.
        if (domainName != null) {
            // For a resolved domain D the result is D, then /settings/bill/detail, then the
            // non-null query parameters.
            val realOrderDetailUrl = buildBillDetailUrl(domainName, outcomesParam)
            // The complete URL, tokens included, goes to the debug log under the BtnAreaUseCase
            // tag.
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
        // Null values stay in the map and are dropped later by appendQueryParams; toolbarType is
        // always "1". mutableMapOf keeps insertion order, so the query lists prePayToken,
        // payReqId, contractCode, toolbarType and then currency.
        val urlParams = mutableMapOf(
            "prePayToken" to param?.bizExt?.prePayToken,
            "payReqId" to param?.payOrder,
            "contractCode" to param?.bizExt?.contractCode,
            "toolbarType" to "1",
        )
        // Currency is added only when non-empty, so an empty currency is left out, whereas the
        // other entries are left out only when null: an empty prePayToken would still appear as
        // prePayToken= with no value.
        if (param != null && param.bizExt != null && !TextUtils.isEmpty(param.bizExt!!.currency)) {
            urlParams["currency"] = param.bizExt!!.currency
        }
        // The fixed bill detail path is joined onto the resolved host before parameters are added.
        return appendQueryParams(baseUrl, "/settings/bill/detail", urlParams)
    }

    /**
     * 拼接 URL 查询参数，值为 null 的参数跳过
     */
    private fun appendQueryParams(baseUrl: String, path: String, params: Map<String, Any?>): String {
        // Values appended through Uri.Builder are percent-encoded by the builder, so tokens need
        // no manual escaping.
        val builder = Uri.parse(baseUrl + path)
            .buildUpon()
        // Parameters follow the map's iteration order, which sets their order in the final URL.
        for ((key, value) in params) {
            // For example {"a" to "1", "b" to null} yields only ?a=1.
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
        // Only these three exact lowercase strings count as debug; "Debug" or any other value
        // selects an online provider.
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
        // A null param uploads nothing; every nullable string is replaced with an empty string
        // before reaching the event builder.
        if (param != null) {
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
        // Takes the same argument list as reportPayTypeClick plus resultCode, with a null result
        // code sent as an empty string. The two presence flags give "1" only for a non-empty
        // token, so null or "" yields "0", and isUsePaystack maps to "1" or "2".
        if (param != null) {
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
        // Unlike the click and status events, processToken, partnerOrder, partnerCode,
        // countryCode, actualAmount and source are passed with no empty-string fallback, and no
        // isUsePaystack flag is sent.
        if (param != null) {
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
        // Nothing is uploaded unless param and its bizExt are both present.
        if (param != null && param.bizExt != null) {
            // The amount sent is the pre-pay response's originalAmount, not bizExt.actualAmount,
            // and the order identifier is param.payOrder, not partnerOrder. A null response sends
            // empty strings for both amount and payment code.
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
        // The event name is the fixed string "DONE_BUTTON_CLICK"; nothing is uploaded when param
        // or its bizExt is null.
        if (param != null && param.bizExt != null) {
            AutoTrace.get().upload(
                OutcomesTraceParams.buildPayResultDoneBtnParams(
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

    //扣减项
    fun buildDiscountItems(
        coinsDiscount: String? = null,
        creditDiscount: String? = null,
        coinsVoucherDiscount: String? = null,
        directReductionAmount: String? = null,
        payChannelDiscount: String? = null,
        getColor: String?
    ): List<PaymentInfoItem> {
        // Rows come out in a fixed order of coins, coins voucher, credit, direct reduction, then
        // pay channel, which differs from parameter order because credit is the second parameter
        // but the third row.
        val discountList = mutableListOf<PaymentInfoItem>()

        coinsDiscount?.let {
            // A null amount is skipped, and so is one that scales to zero: BigDecimal.compareTo
            // ignores scale, so "0.00" equals zero while "0.50" gives a row. The row keeps the
            // original string, not the scaled number.
            if (CurrencyHelper.scaleDecimal(it).compareTo(BigDecimal.ZERO) != 0) {
                // getColor is stored unchanged in the currencySymbol field of the row.
                discountList.add(
                    PaymentInfoItem(
                        key = AppRuntime.getAppContext()
                            .getString(R.string.pay_result_coins_discount),
                        value = it,
                        currencySymbol = getColor
                    )
                )
            }
        }

        // The voucher row uses the same null and zero test as the coins row.
        coinsVoucherDiscount?.let {
            if (CurrencyHelper.scaleDecimal(it).compareTo(BigDecimal.ZERO) != 0) {
                discountList.add(
                    PaymentInfoItem(
                        key = AppRuntime.getAppContext()
                            .getString(R.string.pay_result_coins_vou_discount),
                        value = it,
                        currencySymbol = getColor
                    )
                )
            }
        }
        // The credit row is placed after the voucher row regardless of its parameter position.
        creditDiscount?.let {
            if (CurrencyHelper.scaleDecimal(it).compareTo(BigDecimal.ZERO) != 0) {
                discountList.add(
                    PaymentInfoItem(
                        key = AppRuntime.getAppContext()
                            .getString(R.string.pay_result_credit_discount),
                        value = it,
                        currencySymbol = getColor
                    )
                )
            }
        }
        // Direct reduction follows the same rule, so a zero reduction adds no row.
        directReductionAmount?.let {
            if (CurrencyHelper.scaleDecimal(it).compareTo(BigDecimal.ZERO) != 0) {
                discountList.add(
                    PaymentInfoItem(
                        key = AppRuntime.getAppContext()
                            .getString(R.string.pay_result_amount_direct_reduction),
                        value = it,
                        currencySymbol = getColor
                    )
                )
            }
        }
        // The pay channel discount is always the last row when it is present and nonzero.
        payChannelDiscount?.let {
            if (CurrencyHelper.scaleDecimal(it).compareTo(BigDecimal.ZERO) != 0) {
                discountList.add(
                    PaymentInfoItem(
                        key = AppRuntime.getAppContext()
                            .getString(R.string.pay_result_pay_channel_discount),
                        value = it,
                        currencySymbol = getColor
                    )
                )
            }
        }

        // Returns an empty list when every amount is null or zero.
        return discountList
    }


    //上报支付结果
    fun reportPaymentStatus(payResult: String?,outcomesParam: OutcomesParam) {
        // Only "OK", "INIT" and "FAIL" are handled; any other value, null included, produces no
        // notification, log or upload.
        when (payResult) {
            "OK" -> { // 支付成功
                // outputResult is a JSON string of channelId, payOrder, transType and an
                // isAcrossType fixed to "false". The three branches build this same payload and
                // differ only in bizResult, bizCode and bizErrorMsg.
                val map = DradaRelUploader.buildOrderMap(
                    outcomesParam.bizExt.partnerOrder,
                    outcomesParam.bizExt.prePayToken ?: "",
                    outcomesParam.bizExt.processToken,
                    outputResult = GsonHolder.toJson(
                        mapOf(
                            "channelId" to outcomesParam.channelId,
                            "payOrder" to outcomesParam.payOrder,
                            "transType" to outcomesParam.transType.toString(),
                            "isAcrossType" to "false"
                        )
                    ),
                    bizNode = BizNode.TRANSACTION_RESULT.value,
                    type = outcomesParam.bizExt.contractType,
                    bizResult = BizResult.SUCCESS.value,
                    bizCode = TransactionResultStatusCodes.CODE_05_000_0000.statusCode
                )
                // The same map is logged locally and then uploaded, so the log entry mirrors what
                // was sent.
                PayLogUtil.logEvent(tag = "PaymentInfoUseCase", map = map)
                DradaRelUploader.uploadTransactionResult(map)
                // On success, success is notified only after the trace is logged and uploaded.
                // Pending and failed results notify an unknown result instead.
                OutcomesHelper.notifySuccess(outcomesParam)
            }
            "INIT" -> { // 支付中
                // The unknown result is notified before the trace is built. This is the reverse of
                // the success branch, where the notify comes last.
                OutcomesHelper.notifyUnknown(outcomesParam)
                // A pending payment is recorded as an ERROR result with its own status code and
                // the message "status init", which keeps it apart from a failure.
                val map = DradaRelUploader.buildOrderMap(
                    outcomesParam.bizExt.partnerOrder,
                    outcomesParam.bizExt.prePayToken ?: "",
                    outcomesParam.bizExt.processToken,
                    outputResult = GsonHolder.toJson(
                        mapOf(
                            "channelId" to outcomesParam.channelId,
                            "payOrder" to outcomesParam.payOrder,
                            "transType" to outcomesParam.transType.toString(),
                            "isAcrossType" to "false"
                        )
                    ),
                    bizNode = BizNode.TRANSACTION_RESULT.value,
                    type = outcomesParam.bizExt.contractType,
                    bizResult = BizResult.ERROR.value,
                    bizCode = TransactionResultStatusCodes.CODE_05_000_0002.statusCode,
                    bizErrorMsg = "status init"
                )
                PayLogUtil.logEvent(tag = "PaymentInfoUseCase", map = map)
                DradaRelUploader.uploadTransactionResult(map)
            }
            "FAIL" -> { // 支付失败
                // Failure notifies in the same order as the pending branch, before its record is
                // built.
                OutcomesHelper.notifyUnknown(outcomesParam)
                // Failure uses the ERROR result with a status code distinct from pending and the
                // message "status fail".
                val map = DradaRelUploader.buildOrderMap(
                    outcomesParam.bizExt.partnerOrder,
                    outcomesParam.bizExt.prePayToken ?: "",
                    outcomesParam.bizExt.processToken,
                    outputResult = GsonHolder.toJson(
                        mapOf(
                            "channelId" to outcomesParam.channelId,
                            "payOrder" to outcomesParam.payOrder,
                            "transType" to outcomesParam.transType.toString(),
                            "isAcrossType" to "false"
                        )
                    ),
                    bizNode = BizNode.TRANSACTION_RESULT.value,
                    type = outcomesParam.bizExt.contractType,
                    bizResult = BizResult.ERROR.value,
                    bizCode = TransactionResultStatusCodes.CODE_05_000_0001.statusCode,
                    bizErrorMsg = "status fail"
                )
                PayLogUtil.logEvent(tag = "PaymentInfoUseCase", map = map)
                DradaRelUploader.uploadTransactionResult(map)
            }

        }
    }

    /**上报返回的点击*/
    fun uploadReturnClickTrace(outcomesParam: OutcomesParam?,clickType:String){
        // Nothing is uploaded when param or its bizExt is null; channelId becomes payType and the
        // caller's clickType is passed through as clkType.
        outcomesParam?.bizExt?.let { bizExt ->
            AutoTrace.get().upload(
                PayTrackParams.buildManualBackEvent(
                    token = bizExt.processToken,
                    amount = bizExt.actualAmount,
                    payType = outcomesParam.channelId,
                    clkType = clickType
                )
            )
        }
    }

    /**上报开关的点击*/
    fun uploadClickTrace(outcomesParam: OutcomesParam?,clickType:String){
        // Carries the same fields as the return-click event but is built as the discount toggle
        // event.
        outcomesParam?.bizExt?.let { bizExt ->
            AutoTrace.get().upload(
                PayTrackParams.buildDiscountToggleEvent(
                    token = bizExt.processToken,
                    amount = bizExt.actualAmount,
                    payType =  outcomesParam.channelId, clkType = clickType
                )
            )
        }
    }

    /**支付结果埋点*/
    fun uploadPayResultTrace(outcomesParam: OutcomesParam?,result: String,request: String, creditNum: String) {
        // One call uploads three events in turn from the same result, request and param. The first
        // is a display event, the second a request event carrying creditNum, and the third a
        // technical display event that adds transType. The lambda parameter shadows the nullable
        // argument with its non-null value.
        outcomesParam?.let{ outcomesParam ->
            AutoTrace.get().upload(
                PayTrackParams.buildPayResultShowEvent(
                    payResult = result,
                    request = request,
                    payType = outcomesParam.channelId,
                    countryCode = outcomesParam.bizExt.countryCode,
                    source = outcomesParam.bizExt.source, //业务类型
                    order = outcomesParam.bizExt.partnerOrder, //订单号
                    token = outcomesParam.bizExt.processToken, //流水号
                    partnerId = outcomesParam.bizExt.partnerCode,
                    amount = outcomesParam.bizExt.actualAmount.toString(),
                    packageName = outcomesParam.appPackage,
                    productName = outcomesParam.bizExt.productName ?:"",
                    screenType = outcomesParam.bizExt.screenType
                )
            )
            // This event adds creditNum but leaves out amount, package name and product name,
            // which the display event above carries; that event reads packageName from
            // param.appPackage, not bizExt.appPackage.
            AutoTrace.get().upload(
                PayTrackParams.buildPayResultRequestEvent(
                    payResult = result,
                    request = request,
                    payType = outcomesParam.channelId,
                    screenType = outcomesParam.bizExt.screenType,
                    creditNum = creditNum,
                    countryCode = outcomesParam.bizExt.countryCode,
                    source = outcomesParam.bizExt.source, //业务类型
                    token = outcomesParam.bizExt.processToken, //流水号
                    order = outcomesParam.bizExt.partnerOrder, //订单号
                    partnerId = outcomesParam.bizExt.partnerCode
                )
            )

            // let without a safe call only names bizExt as it, so this block runs whenever the
            // outer param is non-null; a null transType is sent as an empty string.
            outcomesParam.bizExt.let {  // 支付结果页显示事件—技术
                AutoTrace.get().upload(
                    OutcomesTraceParams.buildPayResultShowTechParams(
                        transType = outcomesParam.transType ?: "",
                        payResult = result,
                        request = request,
                        creditNum = creditNum,
                        screenType = it.screenType,
                        payType = outcomesParam.channelId,
                        countryCode = it.countryCode,
                        source = it.source,
                        token = it.processToken,//流水号
                        order = it.partnerOrder,
                        partnerId = it.partnerCode
                    )
                )
            }
        }
    }


    /**
     * Visibility depends only on the new vertical offset y; both views always receive the same
     * state.
     */
    private fun setViewsVisibility(
        topRightView: View?,
        view: View?,
        scrollView: View?,
        x: Int, y: Int,
        oldX: Int, oldY: Int
    ): Unit {
        // 在滚动位置改变时执行的操作
        if (y > 0) { // 滚动后显示
            // Any positive offset shows both views, for example y of 1 after the first scroll
            // step.
            topRightView?.apply {
                visibility = View.VISIBLE
            }
            view?.apply {
                visibility = View.VISIBLE
            }
        } else {
            // At y of 0, back at the top, both views become INVISIBLE, not GONE, so they keep
            // their layout space and the surrounding layout does not shift.
            topRightView?.apply {
                visibility = View.INVISIBLE
            }
            view?.apply {
                visibility = View.INVISIBLE
            }
        }
    }

    /**
     * 添加滑动监听
     */
    fun bindScrollListener(scrollView: NestedScrollView?, topRightView: View?, view: View?) {
        // Below API 23, or with a null scroll view, no listener is set and the views keep their
        // current visibility. When it is set, it replaces any earlier OnScrollChangeListener on
        // the same view.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && scrollView != null) {
            //android api 23版本才能使用View.setOnScrollChangeListener,需注解屏蔽错误提示
            @SuppressLint("NewApi")
            scrollView.setOnScrollChangeListener(View.OnScrollChangeListener { scrollView: View?, x: Int, y: Int, oldX: Int, oldY: Int ->
                setViewsVisibility(
                    view, topRightView, scrollView,
                    x, y, oldX, oldY
                )
            })
        }
    }
}
