/*
 * Preloads and packages cashier data for the pay SDK before its cashier page opens. Two of the
 * preload calls wrap a backend LiveData in a MediatorLiveData and race it against a main-looper
 * timeout message, and whichever settles first sets the only value. Other calls build parameters
 * for the function-protocol and marketing queries, store merchant config and recombine flags, and
 * map server error codes. getPreParams then copies whatever parts of the init and marketing
 * responses are present into a routing Postcard as "pre_param_*" extras, so the page can skip
 * fetching them again.
 */
package com.oplus.pay.pp.sdk.usecase

import android.app.Activity
import android.content.Context
import android.content.res.Configuration
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.text.Html
import android.text.Spanned
import android.text.TextUtils
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import app.appinfo.AppInfo
import app.concurrency.AppExecutors
import app.currency.CurrencyHelper
import com.alibaba.android.arouter.facade.Postcard
import com.oplus.pay.basic.AppContext
import com.oplus.pay.basic.PayLogUtil
import com.oplus.pay.basic.Resource
import com.oplus.pay.basic.Status
import com.oplus.pay.biz.BizHelper
import com.oplus.pay.biz.ScreenType
import com.oplus.pay.channel.model.response.PaymentAggregate
import com.oplus.pay.channel.model.response.V2PayTypesAggregate
import com.oplus.pay.config.ConfigHelper
import com.oplus.pay.config.model.request.CategoryNameParam
import com.oplus.pay.config.model.response.FunctionProtocolConfig
import com.oplus.pay.config.model.response.FunctionProtocolType
import com.oplus.pay.config.model.response.MerchantInfo
import com.oplus.pay.marketing.MarketingManager
import com.oplus.pay.marketing.model.request.CashierMarketingParam
import com.oplus.pay.marketing.model.response.CashierMarketingResponse
import com.oplus.pay.marketing.model.response.CombineOrderInfo
import com.oplus.pay.marketing.model.response.SpeakerItem
import com.oplus.pay.order.model.response.CalculateResponse
import com.oplus.pay.order.model.response.CalculateResponseV2
import com.oplus.pay.outcomes.OutcomesCode
import com.oplus.pay.pp.sdk.model.ErrorCodeInfo
import com.oplus.pay.pp.sdk.model.PayParameters
import com.oplus.pay.safe.SafeCodeChecker
import com.oplus.pay.subscription.model.response.CocoinInfo
import com.oplus.pay.subscription.model.response.CreditInfo
import com.oplus.pay.subscription.model.response.V2Assets
import com.oplus.pay.subscription.model.response.Voucher
import com.oplus.pay.trade.model.request.CashierSoltaDexParam
import com.oplus.pay.trade.model.response.AllowAssets
import com.oplus.pay.trade.model.response.CashierSoltaDexResponse
import com.oplus.pay.trade.usecase.CalculateUseCase
import com.oplus.pay.ui.RecombineHelper
import java.math.BigDecimal
import org.json.JSONObject
import pay.facade.TradeFacade
import json.GsonHolder

/**
 * Description: 支付SDK收银台UseCase
 */
object PreLoadUseCase{
    private const val TAG = "PreLoadUseCase"

    /**
     * 构建喇叭通告字符串
     *
     * @param cashierMarketingResponse 营销信息响应
     * @param payParameters 支付参数
     * @return 喇叭通告文本
     */
    private fun buildSpeakerNotice(
        cashierMarketingResponse: CashierMarketingResponse?,
        payParameters: PayParameters?
    ): LiveData<Spanned>{
        // The value is set synchronously before returning, so callers can read it immediately;
        // LiveData.setValue must run on the main thread, so this method and getPreParams are
        // main-thread only.
        val speakerNoticeData = MutableLiveData<Spanned>()
        val baseSpeakerInfoList = cashierMarketingResponse?.speakerInfo?.speakerList
        if (baseSpeakerInfoList.isNullOrEmpty()){
            speakerNoticeData.value = null
        }else{
            // The list is split into two candidate lists by page: "speaker_center" items are used
            // when mType is 0, and "speaker_buy" items are used for every other mType, including a
            // null payParameters.
            val btList = arrayListOf<SpeakerItem>()
            baseSpeakerInfoList.forEach { speakerInfo ->
                if (speakerInfo.page == "speaker_center"){
                    btList.add(speakerInfo)
                }
            }
            val reList = arrayListOf<SpeakerItem>()
            baseSpeakerInfoList.forEach { speakerInfo ->
                if (speakerInfo.page == "speaker_buy"){
                    reList.add(speakerInfo)
                }
            }

            val payType = payParameters?.mType
            // Only the first matching item is rendered, so later items for the same page are
            // ignored. For example, mType 0 with no "speaker_center" entries gives a null notice
            // even if "speaker_buy" entries exist.
            if (payType == 0){
                speakerNoticeData.value = if (btList.isNotEmpty()){
                    Html.fromHtml(btList[0].content)
                }else{
                    null
                }
            } else {
                speakerNoticeData.value = if (reList.isNotEmpty()){
                    Html.fromHtml(reList[0].content)
                } else {
                    null
                }
            }
        }
        return speakerNoticeData
    }

    /**
     * 初始化安全中心
     */
    private fun initSafeCenter(context: Context) {
        // Only logs the readiness result; initSafeCenterAsync runs this on the network executor,
        // so the check is kept off the calling thread.
        PayLogUtil.logErrorWithTag(TAG, "initSafeCenter" + SafeCodeChecker.isSafeCenterReady(context))
    }

    /**
     * 处理收银台初始化超时
     */
    private fun handleCashierInitTimeout(
        timeout: Long,
        result: MediatorLiveData<Resource<CashierSoltaDexResponse>>,
        rpcLiveData: LiveData<Resource<CashierSoltaDexResponse>>,
        msg: Message
    ): Boolean {
        // Acts only on this call's own 1001 message. Removing the source first means a late
        // backend response can no longer reach result, so the timeout error stays the final value.
        // Returning true marks every message as handled.
        if (msg.what == 1001) {
            PayLogUtil.logErrorWithTag(TAG, "CashierInit request timeout after ${timeout}ms")
            result.removeSource(rpcLiveData)
            result.setValue(Resource.errorWithCode("-1", "CashierInit request timeout!", null))
        }
        return true
    }

    /**
     * 分发收银台初始化结果
     */
    private fun dispatchCashierInitResult(
        onChanged: (Any?) -> Unit,
        value: Any?
    ) {
        // This is a plain pass-through; the status filtering happens in the onChanged lambda built
        // by preLoadCashierInit.
        onChanged(value)
    }

    /**
     * 处理营销请求超时
     */
    private fun handleMarketingTimeout(
        timeout: Long,
        result: MediatorLiveData<Resource<CashierMarketingResponse>>,
        rpcLiveData: LiveData<Resource<CashierMarketingResponse>>,
        msg: Message
    ): Boolean {
        // Same timeout contract as the cashier-init handler, keyed on message 1002: detach the
        // backend source, then publish an error with code "-1".
        if (msg.what == 1002) {
            PayLogUtil.logErrorWithTag(TAG, "CashierMarketingInfo request timeout after ${timeout}ms")
            result.removeSource(rpcLiveData)
            result.setValue(Resource.errorWithCode("-1", "CashierMarketingInfo request timeout!", null))
        }
        return true
    }

    /**
     * 分发营销结果
     */
    private fun dispatchMarketingResult(
        onChanged: (Any?) -> Unit,
        value: Any?
    ) {
        onChanged(value)
    }
    /**
     * 获取商户配置Key
     */
    fun getConfigKey(merchantNo: String, countryCode: String, currencyCode: String): String {
        // Produces the key that saveMerchantConfig uses for merchant info. Function protocols use
        // a different builder, buildFPCacheKey.
        return ConfigHelper.buildCacheKey(merchantNo, countryCode, currencyCode)
    }

    /**
     * 获取HOST_PLATFORM
     */
    fun getHostPlatform(): String {
        return AppInfo.getMetaDataValue(AppContext.getAppContext(), "HOST_PLATFORM")
    }

    /**
     * 预加载收银台初始化接口
     * @param param 收银台初始化参数
     * @param timeout 超时时间
     */
    fun preLoadCashierInit(
        param: CashierSoltaDexParam,
        timeout: Long
    ): LiveData<Resource<CashierSoltaDexResponse>> {
        // result is the only LiveData returned to the caller. It settles on exactly one outcome:
        // backend success, backend error, or the timeout error.
        val result = MediatorLiveData<Resource<CashierSoltaDexResponse>>()
        val rpcLiveData = TradeFacade.initCashierPay(param)
        // timeout down
        val handler = Handler(Looper.getMainLooper()) { msg ->
            handleCashierInitTimeout(
                timeout,
                result,
                rpcLiveData,
                msg
            )
        }
        val message = Message.obtain()
        message.what = 1001
        // The timer starts now, whether or not anyone observes result. A MediatorLiveData only
        // listens to its sources while it has an active observer, so a late observer can still get
        // the timeout error. A timeout of 0 fires on the next loop turn.
        handler.sendMessageDelayed(message, timeout)

        // dispatch response
        val onChanged: (Any?) -> Unit = { result1: Any? ->
            val resource = result1 as Resource<CashierSoltaDexResponse>?
            when (resource?.status) {
                // Any status other than SUCCESS or ERROR, for example a loading state, is ignored,
                // and the timer keeps running.
                Status.SUCCESS -> {
                    // removeMessages targets this call's own Handler, so concurrent preloads don't
                    // cancel each other's timers.
                    handler.removeMessages(1001)
                    result.removeSource(rpcLiveData)
                    PayLogUtil.logDebugWithTag(TAG, "CashierInit request success")
                    result.setValue(resource)
                }

                Status.ERROR -> {
                    handler.removeMessages(1001)
                    result.removeSource(rpcLiveData)
                    PayLogUtil.logErrorWithTag(
                        TAG,
                        "CashierInit request failed: code=${resource.code}, message=${resource.message}"
                    )
                    result.setValue(resource)
                }

                else -> {}
            }
        }

        // addSource must be called on the main thread, which makes preLoadCashierInit main-thread
        // only.
        result.addSource(rpcLiveData) { value: Any? ->
            dispatchCashierInitResult(onChanged, value)
        }

        return result
    }

    /**
     * 预加载收银台营销信息
     *
     * @param param 营销请求参数
     * @param timeout 超时时间
     */
    fun preLoadCashierMarketingInfo(
        param: CashierMarketingParam,
        timeout: Long
    ): LiveData<Resource<CashierMarketingResponse>> {
        // Mirrors preLoadCashierInit with message code 1002 and the marketing backend, and follows
        // the same single-outcome rules.
        val result = MediatorLiveData<Resource<CashierMarketingResponse>>()
        val rpcLiveData = MarketingManager.getCashierMarketing(param)
        // timeout down
        val handler = Handler(Looper.getMainLooper()) { msg ->
            handleMarketingTimeout(
                timeout,
                result,
                rpcLiveData,
                msg
            )
        }
        val message = Message.obtain()
        message.what = 1002
        // The 1002 code is checked in handleMarketingTimeout. Changing it here without changing it
        // there would stop the timeout from ever firing.
        handler.sendMessageDelayed(message, timeout)
        // dispatch response
        val onChanged: (Any?) -> Unit = { result1: Any? ->
            val resource = result1 as Resource<CashierMarketingResponse>?
            when (resource?.status) {
                Status.SUCCESS -> {
                    handler.removeMessages(1002)
                    result.removeSource(rpcLiveData)
                    PayLogUtil.logDebugWithTag(TAG, "CashierMarketingInfo request success")
                    result.setValue(resource)
                }

                Status.ERROR -> {
                    handler.removeMessages(1002)
                    result.removeSource(rpcLiveData)
                    PayLogUtil.logErrorWithTag(
                        TAG,
                        "CashierMarketingInfo request failed: code=${resource.code}, message=${resource.message}"
                    )
                    result.setValue(resource)
                }

                else -> {}
            }
        }
        result.addSource(
            rpcLiveData
        ) { value: Any? ->
            dispatchMarketingResult(onChanged, value)
        }
        return result
    }

    /**
     * 预加载收银台功能协议
     *
     * @param parameters 支付参数
     */
    fun preLoadFunctionProtocols(
        parameters: PayParameters?,
    ): LiveData<Resource<FunctionProtocolConfig>> {
        // Missing parameters become empty strings, so the protocol query still runs, with blank
        // fields in the key.
        val mchNo = parameters?.mPartnerId ?: ""
        val countryCode = parameters?.mCountryCode ?: ""
        val currencyCode = parameters?.mCurrencyCode ?: ""
        val channelId = ConfigHelper.buildFPCacheKey(mchNo, countryCode, currencyCode)
        val functionProtocolTypes: MutableList<String> = ArrayList()
        // The China flavor asks for seven protocol types in a single query; every other flavor
        // asks only for the privacy policy.
        if (BizHelper.isFlavorChina()){
            functionProtocolTypes.add(FunctionProtocolType.FP_OS_PRIVACY_POLICY.type)// 隐私政策
            functionProtocolTypes.add(FunctionProtocolType.THIRD_PARTY_SHARE_LIST.type)// 第三方共享信息清单
            functionProtocolTypes.add(FunctionProtocolType.APPLICATION_PERMISSION_REQUEST_LIST.type)// 应用申请的权限清单
            functionProtocolTypes.add(FunctionProtocolType.FP_ALL_COINABLE_RECHARGE_PROTOCOL.type)// 充值类全选框协议
            functionProtocolTypes.add(FunctionProtocolType.COCOIN_SPECIFICATION.type)// 可可币充值细则
            functionProtocolTypes.add(FunctionProtocolType.COCOIN_VOUCHERS_SPECIFICATION.type)// 可可券充值细则
            functionProtocolTypes.add(FunctionProtocolType.QUICK_PAY_SPECIFICATION.type)// 快捷支付产品协议
        } else {
            functionProtocolTypes.add(FunctionProtocolType.FP_OS_PRIVACY_POLICY.type)// 隐私政策
        }
        val param = CategoryNameParam(
            countryCode,
            channelId,
            functionProtocolTypes,
            true
        )
        return ConfigHelper.queryFunctionProtocol(param)
    }

    /**
     * 获取屏幕类型
     */
    fun getScreenType(activity: Activity?): String {
        // A null activity or missing configuration falls
        // through to FULLSCREEN.
        val isLandscape = activity?.resources?.configuration?.orientation == Configuration.ORIENTATION_LANDSCAPE
        // Landscape maps to ACROSSSCREEN. Portrait, square, undefined and null all map to
        // FULLSCREEN.
        return if (isLandscape) {
            ScreenType.ACROSSSCREEN.type
        } else {
            ScreenType.FULLSCREEN.type
        }
    }

    /**
     * Stores merchant info under the getConfigKey key. Any missing merchant, country or currency
     * value becomes an empty string in that key.
     */
    fun saveMerchantConfig(
        parameters: PayParameters?,
        merchantInfo: MerchantInfo,
        allowAssets: AllowAssets?,
        payTypePluginOrder: List<String>?
    ) {
        val mchNo = parameters?.mPartnerId ?: ""
        val countryCode = parameters?.mCountryCode ?: ""
        val currencyCode = parameters?.mCurrencyCode ?: ""
        val channelId = getConfigKey(mchNo, countryCode, currencyCode)
        // allowAssets is stored as a Gson JSON string. A null allowAssets is passed through as
        // null, not as an empty string.
        val allowAssetsStr = if (allowAssets != null) GsonHolder.toJson(allowAssets) else null
        ConfigHelper.updateMerchantInfo(channelId, merchantInfo, allowAssetsStr, payTypePluginOrder)
    }

    fun initSafeCenterAsync(context: Context) {
        AppExecutors.instance.networkExecutor.execute { initSafeCenter(context) }
    }

    /**
     * Unlike preLoadCashierMarketingInfo, this returns the marketing LiveData directly, with no
     * timeout and no status filtering. Every emission, including intermediate ones, reaches the
     * caller.
     */
    fun preLoadMarketingConfig(
        parameters: PayParameters?,
        orderAmount: String?,
        isMock: Boolean,
        isCombine: Boolean,
        deductCocoin: Boolean?,
        deductVoucher: Boolean?,
        deductCredit: Boolean?,
        originPayTypeCode: String?,
        allowAssets: String?,
    ): LiveData<Resource<CashierMarketingResponse>> {
        val marketingParam = PayInfoConfigUseCase.buildMarketingParam(parameters, orderAmount, isMock, isCombine, deductCocoin, deductVoucher, deductCredit, originPayTypeCode, allowAssets)
        return MarketingManager.getCashierMarketing(marketingParam)
    }

    /**
     * Only runs for the China flavor and a non-empty expandInfo. Any failure, such as expandInfo
     * not being valid JSON, is logged and swallowed, so this method never throws.
     */
    fun handleRecombineInfo(parameters: PayParameters?) {
        try {
            if (BizHelper.isFlavorChina()) {
                if (!TextUtils.isEmpty(parameters?.expandInfo)) {
                    val jsonObject = parameters?.expandInfo?.let { JSONObject(it) }
                    // A null or empty mPayId becomes "", so flags for orders without a pay id
                    // share the empty-string key in RecombineHelper.
                    val orderNo =
                        if (TextUtils.isEmpty(parameters?.mPayId)) "" else parameters?.mPayId
                    // The support flag and the module id are set independently, each only when its
                    // own key is present. If the second read throws, the first flag stays set.
                    if (jsonObject != null && jsonObject.has("recombine_support")) {
                        val recombineSupport = jsonObject.getString("recombine_support")
                        RecombineHelper.getInstance().setSupportFlag(orderNo
                            ?: "", recombineSupport ?: "")
                    }
                    if (jsonObject != null && jsonObject.has("recombine_module_id")) {
                        val recombine_module_id =
                            jsonObject.getString("recombine_module_id")
                        RecombineHelper.getInstance()
                            .setModuleId(orderNo ?: "", recombine_module_id ?: "")
                    }
                }
            }
        } catch (e: Throwable) {
            PayLogUtil.logError(e.message)
        }
    }

    fun getPreParams(
        payParameters: PayParameters?,
        cashierSoltaDexResponse: CashierSoltaDexResponse?,
        cashierMarketingResponse: CashierMarketingResponse?,
        postcard: Postcard
    ): Postcard {
        PayLogUtil.logInfoWithTag(TAG, " getPreParams")
        // The notice is only forwarded when it is not null. That requires speakerInfo to be
        // present and the first item for the pay type's page to exist.
        if (cashierMarketingResponse?.speakerInfo != null) {
            val noticeValue = buildSpeakerNotice(cashierMarketingResponse, payParameters).value
            if (noticeValue != null) {
                // Html.escapeHtml encodes the characters of the rendered Spanned text. The extra
                // therefore carries escaped plain text, not the original HTML markup.
                val map: String = Html.escapeHtml(noticeValue)
                PayLogUtil.logInfoWithTag(TAG,"getPreParams: 传递预加载小喇叭数据, length = ${map.length}")
                postcard.withString("pre_param_notice", map)
            } else {
                PayLogUtil.logInfoWithTag(TAG,"getPreParams: buildSpeaker.value 为空")
            }
        } else {
            PayLogUtil.logInfoWithTag(TAG,"getPreParams: cashierMarketingResponse.speakerInfo 为空")
        }

        // 购买位
        val combineInfo: CombineOrderInfo? = cashierMarketingResponse?.combineInfo
        // withParcelable returns the same postcard, so buyPlace and the similar values below only
        // record whether an extra was added; the postcard itself is returned at the end.
        val buyPlace: Postcard? = if (combineInfo != null) {
            PayLogUtil.logInfoWithTag(TAG,"getPreParams: 传递预加载加购位数据, title = ${combineInfo.title}, displayTemplate = ${combineInfo.displayTemplate}")
            postcard.withParcelable("pre_param_buyplace", combineInfo)
        } else {
            null
        }
        if (buyPlace == null){
            PayLogUtil.logInfoWithTag(TAG,"getPreParams: cashierMarketingResponse.combineInfo 为空")
        }

        // 退出挽留弹窗
        val apiResult = cashierMarketingResponse?.retentionPopup
        // The retention popup is forwarded only when the marketing response contains one;
        // otherwise nothing is added and only a log line is written.
        val preloadDialog = if (apiResult != null) {
            postcard.withParcelable("pre_param_exit_dialog_results", apiResult)
        } else {
            null
        }
        if (preloadDialog == null){
            PayLogUtil.logInfoWithTag(TAG,"getPreParams: cashierMarketingResponse.retentionPopup 为空")
        }

        // 收银台底部横幅
        val footer = cashierMarketingResponse?.cashierFooter
        // The footer banner is forwarded under its own key only when it is present.
        val cashierFooterBanner = if (footer != null) {
            postcard.withParcelable("pre_param_cashier_footer_banner", footer)
        } else {
            null
        }

        if (cashierFooterBanner == null){
            PayLogUtil.logInfoWithTag(TAG,"getPreParams: cashierMarketingResponse.retentionPopup 为空")
        }
        val virtualAssets: V2Assets? = cashierSoltaDexResponse?.virtualAssets
        // This block only logs an asset summary. Any of the three values can be null if its part
        // is missing; the Parcelable itself is attached below.
        if (virtualAssets != null){
            val cocoinInfo: CocoinInfo? = virtualAssets.cocoinInfo
            val balance = cocoinInfo?.balance

            val voucherInfoList: List<Voucher>? = virtualAssets.voucherInfoList
            val voucherCount = voucherInfoList?.size

            val creditInfo: CreditInfo? = virtualAssets.creditInfo
            val creditEnabled = creditInfo?.creditEnabled
            PayLogUtil.logInfoWithTag(TAG,"getPreParams: 传递预加载资产数据, cocoinBalance = $balance, voucherCount = $voucherCount, creditEnabled = $creditEnabled")
        }
        val assetsPostcard = if (virtualAssets != null) {
            postcard.withParcelable("pre_param_assets", virtualAssets)
        } else {
            null
        }
        if (assetsPostcard == null){
            PayLogUtil.logInfoWithTag(TAG,"getPreParams: cashierSoltaDexResponse.virtualAssets 为空")
        }
        // 支付方式
        val payTypeList: V2PayTypesAggregate? = cashierSoltaDexResponse?.payTypeList
        val paymentAggregateList: List<PaymentAggregate>? = payTypeList?.paymentAggregateList
        val paymentAggregateListSize = paymentAggregateList?.size
        // The whole payTypeList is attached. Its aggregate list may be null, in which case the
        // logged size is null.
        if (payTypeList != null){
            PayLogUtil.logInfoWithTag(TAG,"getPreParams: 传递预加载支付方式数据, paymentAggregateList.size = $paymentAggregateListSize")
            postcard.withParcelable("pre_param_pay_type_list", payTypeList)
        } else {
            PayLogUtil.logInfoWithTag(TAG,"getPreParams: cashierSoltaDexResponse.payTypeList 为空")
        }
        val calculateAmount: CalculateResponseV2? = cashierSoltaDexResponse?.calculateAmount
        val calculateResults: Postcard? = if (calculateAmount != null) {
            val tradeAmt: CalculateResponse? = calculateAmount.tradeAmt
            // A missing tradeAmt or actualAmount defaults to "0". That makes isEnough true,
            // meaning assets cover the whole amount.
            val actualAmount: String = tradeAmt?.actualAmount ?: "0"
            // 是否足够抵扣
            val isEnough: Boolean = CurrencyHelper.scaleDecimal(actualAmount).compareTo(BigDecimal.ZERO) == 0
            PayLogUtil.logInfoWithTag(TAG, "checkEnoughDeduct:$isEnough")

            // Each missing deduction or discount amount in tradeAmt becomes 0. The full
            // calculateAmount is passed as the last argument, and the eighth argument is always
            // null here.
            val calculateResults = CalculateUseCase.CalculateResults(isEnough,
                tradeAmt?.cocoinDeductAmount ?: 0,
                tradeAmt?.voucherDeductAmount ?: 0, actualAmount,
                tradeAmt?.creditDeductAmount ?: 0, tradeAmt?.actualCreditCount ?: 0,
                tradeAmt?.combineDiscountAmount ?: 0, null, tradeAmt?.promotionDiscountAmount ?: 0, calculateAmount)
            PayLogUtil.logInfoWithTag(TAG,"getPreParams: 传递预加载计算结果数据, actualAmount = ${calculateResults.actualAmount}, kebiAmount = ${calculateResults.kebiAmount}, isEnough = ${calculateResults.isEnough}")
            postcard.withParcelable("pre_param_calculate_results", calculateResults)
        } else {
            null
        }
        if (calculateResults == null){
            PayLogUtil.logInfoWithTag(TAG,"getPreParams: cashierSoltaDexResponse.calculateAmount 为空")
        }
        return postcard
    }

    /**
     * A null code is looked up as "". On a match, the server message is preferred and the table's
     * description is used only when msg is null. An unknown code returns null so the caller can
     * fall back to its own handling.
     */
    fun preJudgeFailedCode(code: String?, msg: String?): Pair<OutcomesCode, String>? {
        val errorCodeInfo = ErrorCodeInfo.findByServerCode(code ?: "")
        return if (errorCodeInfo != null) {
            Pair(errorCodeInfo.clientCode, msg ?: errorCodeInfo.description)
        } else {
            null
        }
    }
}
