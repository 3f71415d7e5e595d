/*
 * Turns cashier payment data into request objects and writes server replies back onto a shared
 * PayParameters. buildSoltaDexParam and buildMarketingParam build the init and marketing requests;
 * both attach a TradeOrderInfo only when prePayToken has no non-blank text. buildBizConfig copies
 * CashierInitConfig into a BizConfigInfo, saves it at once through initBizConfig, and then starts
 * a background fetch tied to a lifecycle owner. dealWithMerchantInfo, dealWithPrePayInfo and
 * dealWithProcessToken change the PayParameters they receive in place and report each outcome
 * through trace and monitor uploads. Two of them end the flow through the callback they are given.
 */
package com.oplus.pay.pp.sdk.usecase

import app.aab.AabModeManager
import app.analytics.SplashTraceEvents
import android.content.Context
import android.text.TextUtils
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import com.oplus.pay.basic.AppContext
import com.oplus.pay.basic.PayLogUtil
import com.oplus.pay.basic.Resource
import com.oplus.pay.basic.Status
import com.oplus.pay.biz.BizHelper
import com.oplus.pay.biz.CashierShowType
import com.oplus.pay.biz.OrderType
import com.oplus.pay.biz.PaymentProductCode
import com.oplus.pay.biz.ScreenType
import com.oplus.pay.config.ConfigHelper
import com.oplus.pay.config.model.request.BizConfigParam
import com.oplus.pay.config.model.response.BizConfigInfo
import com.oplus.pay.config.model.response.ChannelConfigInfo
import com.oplus.pay.config.model.response.MerchantInfo
import com.oplus.pay.marketing.model.request.CashierMarketingParam
import com.oplus.pay.marketing.model.request.ModuleSwitchParam
import com.oplus.pay.monitor.api.model.BizNode
import com.oplus.pay.monitor.api.model.BizResult
import com.oplus.pay.monitor.api.model.TransactionProcessStatusCodes
import com.oplus.pay.outcomes.OutcomesCode
import com.oplus.pay.pp.sdk.model.PayParameters
import com.oplus.pay.pp.sdk.statistic.FailExposure
import com.oplus.pay.pp.sdk.statistic.StatisticScene
import com.oplus.pay.subscription.model.request.TradeOrderInfo
import com.oplus.pay.trade.model.PayRequest
import com.oplus.pay.trade.model.request.CashierSoltaDexParam
import com.oplus.pay.trade.model.response.CashierInitConfig
import com.oplus.pay.trade.model.response.CashierInitInfo
import com.oplus.pay.trade.model.response.PrePayInfo
import com.oplus.pay.trade.utils.RESULT
import com.oplus.pay.trade.utils.UpdateType
import com.platform.usercenter.trace.rumtime.AutoTrace
import java.math.BigDecimal
import json.GsonHolder
import app.log.logEvent
import app.appinfo.AppInfo
import pay.trace3.DradaRelReporter
import pay.prepay.PrePayParamMapper

/**
 * payment config data capability
 *
 */
object PayInfoConfigUseCase {

    /**
     * Deal with business config info.
     *
     * @param payParameters The payParameters.
     * @param config Business configuration
     */
    fun buildBizConfig(owner: LifecycleOwner?, payParameters: PayParameters?, config: CashierInitConfig?): BizConfigInfo {
        // Builds a config from the init reply and saves it before returning, so readers of the
        // saved config see values at once. A null config still yields a BizConfigInfo, with every
        // copied field null.
        PayLogUtil.logInfoWithTag(TAG, "dealWithConfig - Processing business config:$config")
        // Only the client and channel query lists come from the init config. Every other channel
        // slot is null here.
        val channelConfigInfo = ChannelConfigInfo(
            null,
            null,
            null,
            null,
            null,
            config?.clientQueryConfigList,
            config?.channelQueryConfigList,
            null,
        )

        // Fields that CashierInitConfig does not carry are set to null. loadBizConfig later passes
        // this same instance to ConfigHelper.fetchBizConfig.
        val bizConfigInfo = BizConfigInfo(
            contactInfo = null,
            autoUpdateInfo = config?.autoUpdateInfo,
            channelConfigInfo = channelConfigInfo,
            exchangeRateList = null,
            nonDecimalCurrencyList = null,
            domainNameWhitelist = null,
            paymentCodeMappingList = config?.paymentCodeMappingList,
            riskAccountAuthBusinessInfo = config?.riskAccountAuthBusinessInfo,
            riskInitConfigList = config?.riskInitConfigList,
            softwareStoreUpdateSwitch = config?.softwareStoreUpdateSwitch,
            cloudConfig = config?.cloudConfig,
            voucherTagSubjectMaxLength = null,
            phoneNumPrefix = null,
            accountExchangeAreaLink = null
        )

        // init business bizConfigInfo first
        initBizConfig(payParameters, bizConfigInfo)

        // safe center pre init
        PreLoadUseCase.initSafeCenterAsync(AppContext.appContext)

        // complete business bizConfigInfo in background
        if (owner != null) {
            // With no owner, no background fetch runs, and the config saved by initBizConfig is
            // all there is.
            doCompleteBizConfig(owner, payParameters, bizConfigInfo)
        }
        // Returns at once, while the background fetch started above may still be running.
        return bizConfigInfo
    }

    /**
     * Process business bizConfigInfo in background
     *
     */
    private fun doCompleteBizConfig(
        owner: LifecycleOwner,
        payParameters: PayParameters?,
        bizConfigInfo: BizConfigInfo?
    ) {
        // Missing partner, country or currency values are sent as empty strings, not null.
        val bizConfigParams = BizConfigParam(
            payParameters?.mPartnerId?: "",
            payParameters?.mCountryCode?: "",
            payParameters?.mCurrencyCode?: "",
            PreLoadUseCase.getHostPlatform(),
        )
        // Gets a LiveData from loadBizConfig and observes it below.
        val dataLiveData = loadBizConfig(bizConfigParams, bizConfigInfo)
        // The observer follows the owner's lifecycle and only logs. No result is written back
        // here, and statuses other than SUCCESS and ERROR are ignored.
        dataLiveData.observe(owner) { result ->
            when (result?.status) {
                Status.SUCCESS -> {
                    PayLogUtil.logInfo("refreshBizConfigInfo and complete SUCCESS")
                }

                // This branch runs only when result is non-null, so code and message are read
                // without a null check.
                Status.ERROR -> {
                    PayLogUtil.logWarnWithTag(
                        TAG,
                        "doCompleteBizConfig error:" + result.code + " " + result.message
                    )
                }

                else -> { }
            }
        }
    }

    /**
     * Loading Business bizConfigInfo
     */
    private fun loadBizConfig(
        params: BizConfigParam,
        bizConfigInfo: BizConfigInfo?
    ): LiveData<Resource<BizConfigInfo>> {
        // Hands the partial config to ConfigHelper unchanged and returns its LiveData directly.
        return ConfigHelper.fetchBizConfig(params, bizConfigInfo)
    }

    /**
     * Set the prePayToken when it is not empty.
     *
     */
    fun setPrePayToken(payParameters: PayParameters?, prePayToken: String?) {
        // A null or empty token leaves any existing prePayToken in place. A null payParameters
        // makes the call do nothing.
        if (!TextUtils.isEmpty(prePayToken) && payParameters != null) {
            payParameters.prePayToken = prePayToken
        }
    }

    /**
     * Build CashierSoltaDexParam
     *
     * @param payParameters payParameters
     * @return CashierSoltaDexParam
     */
    fun buildSoltaDexParam(payParameters: PayParameters?): CashierSoltaDexParam {
        // TradeOrderInfo is skipped only for a token with non-blank text. A token of "  " counts
        // as absent, so the order is built from the full parameters.
        val tradeOrderInfo: TradeOrderInfo? = if (!payParameters?.prePayToken.isNullOrEmpty()
            && payParameters?.prePayToken?.isBlank() == false) {
            null
        } else {
            // The init-cashier trace is uploaded only on the order path, that is, when there is no
            // usable prePayToken.
            TradeTraceHelper.uploadInitCashier(payParameters)
            buildTradeOrderInfo(payParameters)
        }
        // The arguments are positional and must keep the constructor's order. The show type is
        // DIRECT whenever mAutoOrderChannel has text, and NORMAL otherwise. The version is read
        // from app meta data and may be null.
        return CashierSoltaDexParam(
            payParameters?.mToken ?: "",
            tradeOrderInfo,
            payParameters?.prePayToken,
            PaymentProductCode.APP_CASHIER.type,
            payParameters?.mAttach ?: "",
            (if (!payParameters?.mAutoOrderChannel.isNullOrEmpty()) CashierShowType.DIRECT else CashierShowType.NORMAL).type,
            getMetaData(AppContext.appContext, "PAY_VERSION_NAME"),
            PreLoadUseCase.getHostPlatform(),
            payParameters?.mCountryCode ?: "",
        )
    }

    /**
     * Build order type
     *
     * @param request payRequest
     */
    private fun getOrderType(request: PayRequest?) = when {
        // The first match wins, so a request that is both sign and signAndPay gets SIGN. A null
        // request falls through to PAYMENT.
        request?.isSign()==true -> OrderType.SIGN.type
        request?.isSignAndPay()==true -> OrderType.SIGNANDPAY.type
        request?.isRecharge()==true -> OrderType.RECHARGE.type
        else -> OrderType.PAYMENT.type
    }

    /**
     * Build tradeOrder
     *
     * @param payParameters PayParameters
     */
    private fun buildTradeOrderInfo(payParameters: PayParameters?): TradeOrderInfo {
        // Copies PayParameters into a PayRequest by a JSON round trip through GsonHolder. A null
        // payParameters passes null to parseJson.
        val request = PayRequest.parseJson(
            payParameters?.let {
                GsonHolder.toJson(payParameters)
            }
        )

        // The amount goes to cents and is cut to an Int, so "12.34" becomes 1234 and "1.235"
        // becomes 123, because intValue drops the fraction. The string form of mAmount is parsed,
        // and a missing amount counts as zero.
        val amount = BigDecimal(request?.mAmount?.toString() ?: "0").multiply(BigDecimal(100)).toInt()

        // The arguments are positional. Goods type defaults to a type value of 1, while the coin
        // label defaults to 3. request?.mCount.toString() gives the text "null" when the request
        // or count is missing. mAttach fills both the attach slot and the partner-name slot.
        return TradeOrderInfo(
            request?.mPartnerId ?: "",
            getOrderType(request),
            request?.thirdPartId,
            request?.isAccount,
            request?.mProductDesc ?: "",
            request?.mProductName,
            BizHelper.getGoodsType(request?.mType ?: 1),
            request?.mCount.toString(),
            request?.mPartnerOrder,
            amount.toString(),
            request?.mNotifyUrl,
            BizHelper
                .getCoinAllowedLabel(request?.mType ?: 3),
            request?.creditEnable,
            request?.mAppKey,
            request?.signPartnerOrder,
            request?.renewProductCode,
            null,
            null,
            request?.signAgreementNotifyUrl,
            request?.mCountryCode ?: "",
            request?.mCurrencyCode ?: "",
            request?.mSign,
            request?.mAttach,
            request?.mPackageName,
            request?.mAttach, // partnerName merchantName
            request?.mAppVersion, //appVersion
            request?.mFactor,
            request?.extraInfo,
            PreLoadUseCase.getHostPlatform(),
            request?.acrossScreen,
            request?.mDiscountCode,
            request?.mAcqAddnData
        )
    }

    /**
     * Build marketing parameters
     *
     * @param payParameters       PayRequest
     * @param customerMessage     customerMessage
     * @param isShowRelieveCoupon Whether to display Relieve coupons
     * @param isShowCoupon        Whether to display coupons
     */
    fun buildMarketingParam(
        payParameters: PayParameters?,
        customerMessage: String?,
        isShowRelieveCoupon: Boolean,
        isShowCoupon: Boolean,
        isShowAcrossScreenTips: Boolean? = true,
        isShowDownGradeDialog: Boolean? = true,
        isShowAcrossScreen: Boolean? = true,
        paymentResultExtraInfo: String?,
        cocoinRechargeQuotaList: String?
    ): CashierMarketingParam {
        // Only the across-screen tips flag has null turned into false. The downgrade-dialog and
        // across-screen flags are passed on still nullable.
        val marketingParam = ModuleSwitchParam(
            isShowAcrossScreenTips ?: false,
            isShowDownGradeDialog,
            isShowAcrossScreen,
            isShowRelieveCoupon,
            isShowCoupon
        )
        // Uses the same prePayToken rule as buildSoltaDexParam, but no prepay trace is uploaded
        // here.
        val tradeOrderInfo: TradeOrderInfo? = if (!payParameters?.prePayToken.isNullOrEmpty()
            && payParameters?.prePayToken?.isBlank() == false) {
            null
        } else {
            buildTradeOrderInfo(payParameters)
        }

        // A missing customerMessage is sent as an empty string. Factor and extraInfo are passed
        // through as they are.
        val cashierMarketingParam = CashierMarketingParam(
            payParameters?.mToken ?: "",
            payParameters?.prePayToken,
            marketingParam,
            tradeOrderInfo,
            PaymentProductCode.APP_CASHIER.type,
            payParameters?.mAttach ?: "",
            payParameters?.mFactor,
            PreLoadUseCase.getHostPlatform(),
            payParameters?.extraInfo,
            customerMessage ?: "",
            payParameters?.mCountryCode ?: "",
            paymentResultExtraInfo,
            cocoinRechargeQuotaList
        )

        return cashierMarketingParam
    }

    /**
     * Deal with business merchantInfo info
     *
     * @param payParameters The params requested by the cashier
     * @param merchantInfo  Merchant information
     * @param config        cashierInitInfo
     */
    fun dealWithMerchantInfo(
        payParameters: PayParameters?,
        merchantInfo: MerchantInfo?,
        config: CashierInitInfo?
    ) {
        // Applies merchant settings to payParameters, or falls back to defaults and reports a
        // warning when merchantInfo is null.
        PayLogUtil.logInfoWithTag(TAG, "dealWithMerchantInfo -begin merchantInfo=$merchantInfo")
        // The value is only a flag: Unit when merchant data was applied, null otherwise. The check
        // below relies on that.
        val isHaveMerchant = if (merchantInfo != null) {
            payParameters?.screenType = merchantInfo.screenInfo
            // YES only when the caller asked for across-screen and the merchant allows it. For
            // example, isAcrossScreen true with a merchant value other than YES gives NO.
            payParameters?.acrossScreen =
                if (payParameters?.isAcrossScreen == true && merchantInfo.acrossScreen == RESULT.YES.type)
                    RESULT.YES.type else RESULT.NO.type
            // Outside the China flavor, across-screen overrides the screen type taken from
            // merchant screenInfo. Inside it, screenInfo is kept. The check for YES also proves
            // payParameters is non-null here.
            if (!BizHelper.isFlavorChina && payParameters?.acrossScreen == RESULT.YES.type) {
                payParameters.screenType = ScreenType.ACROSSSCREEN.type
            }
            payParameters?.isAccount = merchantInfo.needLogin
            // allowAssets comes from the init reply's prePayInfo and is null when either one is
            // missing.
            val allowAssets =
                if (config != null && config.prePayInfo != null) config.prePayInfo?.allowAssets
                else null

            // save merchant info
            PreLoadUseCase.saveMerchantConfig(
                payParameters,
                merchantInfo,
                allowAssets,
                config?.cocoinRechargeQuotaList
            )
            Unit
        } else {
            null
        }

        // Fallback path: full screen, across-screen set to "N", then a fail trace and a WARN
        // monitor event.
        if (isHaveMerchant == null) {
            PayLogUtil.logWarnWithTag(TAG, "merchantInfo is nullOrEmpty, set default merchant info")
            payParameters?.screenType = ScreenType.FULLSCREEN.type
            payParameters?.acrossScreen = "N"

            // 1. upload trace
            TradeTraceHelper.uploadFailTrace(
                StatisticScene.GET_CONFIG_FAIL.value, "",
                FailExposure.FAIL_ENTER.value,
                payInfo = payParameters, "merchantInfo is null"
            )

            // 2.upload monitor
            val params = DradaRelReporter.buildCommonMap(
                payParameters,
                BizNode.TRANSACTION_PROCESSING.value, BizResult.WARN.value,
                TransactionProcessStatusCodes.CODE_01_006_0005.statusCode, "update merchant configuration fail"
            )
            // The same monitor map is logged and then uploaded, so both records match.
            PayLogUtil.logEvent(TAG, params)
            TradeTraceHelper.uploadGetPrepayTokenEnd(params)
        }
    }

    /**
     * Deal with Business prePayInfo info
     *
     * @param payParameters The params requested by the cashier
     * @param prePayInfo    PrePayInfo
     */
    fun dealWithPrePayInfo(
        payParameters: PayParameters?,
        prePayInfo: PrePayInfo?,
        cashierInitInfo: CashierInitInfo?,
        notifyPayResultAndFinishFunc: () -> Unit
    ) {
        // Copies prepay data into payParameters. If it is missing while a prepay token exists, the
        // flow ends through the callback.
        PayLogUtil.logInfoWithTag(TAG, "dealWithPrePayInfo")
        // The user fields are copied even when prePayInfo is null, and become null if
        // cashierInitInfo is null.
        payParameters?.tradeTraceUserId = cashierInitInfo?.tradeTraceUserId
        payParameters?.userName = cashierInitInfo?.userName
        if (prePayInfo != null) {
            PayLogUtil.logInfoWithTag(TAG, "prePayInfo  success")
            // The sign-order mapping is saved only when there is no prePayToken. This check runs
            // before fillPayParameters works on the same object.
            if (TextUtils.isEmpty(payParameters?.prePayToken)) {
                prePayInfo.partnerOrder?.let { partnerOrder ->
                    TradeTraceHelper.saveSignOrder(payParameters?.mPartnerOrder, partnerOrder)
                }
            }
            // The fields are filled first, and handleRecombineInfo then reads the updated
            // payParameters, so these two calls stay in this order.
            PrePayParamMapper.fillPayParameters(prePayInfo, payParameters)
            PreLoadUseCase.handleRecombineInfo(payParameters)
        } else {
            PayLogUtil.logWarnWithTag(TAG, "prePayInfo  is empty!")
            // Without a prepay token, an empty prePayInfo is only logged. With a token, it is
            // reported as an ERROR and the flow ends.
            if (!TextUtils.isEmpty(payParameters?.prePayToken)) {
                val params = DradaRelReporter.buildCommonMap(
                    payParameters,
                    BizNode.TRANSACTION_PROCESSING.value,
                    BizResult.ERROR.value,
                    TransactionProcessStatusCodes.CODE_01_006_0004.statusCode,
                    "${OutcomesCode.CODE_5003}--update order params fail"
                )
                PayLogUtil.logEvent(TAG, params)
                TradeTraceHelper.uploadGetPrepayTokenEnd(params)
                PayLogUtil.logErrorWithTag(
                    TAG,
                    "preOrder process finish by prePayInfo  is empty!!"
                )
                // The caller's finish callback runs only after the monitor event has been logged
                // and uploaded.
                notifyPayResultAndFinishFunc()
            }
        }
    }

    /**
     * Get meta data by key
     *
     * @param metaDataKey meta data tag name
     * @return meta data
     */
    private fun getMetaData(context: Context, metaDataKey: String): String? {
        return AppInfo.getMetaDataValue(context, metaDataKey)
    }

    /**
     * Need software update
     *
     * @param bizConfigInfo business config
     * @return true Trigger upgrade dialog
     */
    fun needSoftwareUpdate(bizConfigInfo: BizConfigInfo?): Boolean {
        // True only when the update type equals AUTO_UPDATE and the store switch is YES. A null
        // config or a null autoUpdateInfo gives false.
        val needUpdate = UpdateType.AUTO_UPDATE.value == (if (bizConfigInfo != null && bizConfigInfo.autoUpdateInfo != null) bizConfigInfo.autoUpdateInfo?.updateType else null
            ) && bizConfigInfo?.softwareStoreUpdateSwitch == RESULT.YES.type
        val supportAab = AabModeManager.isProviderAvailable()
        PayLogUtil.logInfoWithTag(TAG, "# needUpdate:${bizConfigInfo?.softwareStoreUpdateSwitch}  checkSupport:$needUpdate supportAab:$supportAab")
        // If the aab supports it, software update is not required
        if (!needUpdate || supportAab) {
            return false
        }

        // Reached only when an update is required and AAB support is missing.
        return true
    }

    /**
     * Process processToken data
     *
     * @param payParameters paymentInit parameter
     * @param processToken  processToken
     * @param notifyPayResultAndFinishFunc notifyPayResultAndFinish
     */
    fun dealWithProcessToken(
        payParameters: PayParameters?,
        processToken: String?,
        notifyPayResultAndFinishFunc: () -> Unit
    ) {

        // Checks the token from the server. An empty token ends the flow; otherwise the token is
        // stored and a success event is reported.
        PayLogUtil.logInfoWithTag(TAG, "dealWithProcessToken -begin processToken=$processToken")

        // 1. upload trace
        TradeTraceHelper.uploadGetProcessTokenRes(payParameters, "success")
        // The "success" trace above is uploaded before this check, so an empty token still records
        // it, and then reports an ERROR event.
        if (processToken.isNullOrEmpty()) {
            PayLogUtil.logErrorWithTag(TAG, "processToken is  null or empty! finish process!")
            val params = DradaRelReporter.buildCommonMap(
                payParameters,
                BizNode.TRANSACTION_PROCESSING.value,
                BizResult.ERROR.value,
                TransactionProcessStatusCodes.CODE_01_006_0006.statusCode,
                "${OutcomesCode.CODE_5005}--processToken is empty"
            )
            PayLogUtil.logEvent(TAG, params)
            TradeTraceHelper.uploadGetPrepayTokenEnd(params)
            // The callback runs after the error event is logged and uploaded, and the method then
            // reaches the end log.
            notifyPayResultAndFinishFunc()
        } else {
            // save new key
            TradeTraceHelper.saveNewKey(
                processToken,
                payParameters?.mPartnerOrder,
                payParameters?.prePayToken
            )
            // The token is saved with the partner order and prepay token as the key before it is
            // written to payParameters.
            payParameters?.processToken = processToken
            val params = DradaRelReporter.buildCommonMap(
                payParameters,
                BizNode.TRANSACTION_PROCESSING.value,
                BizResult.SUCCESS.value,
                TransactionProcessStatusCodes.CODE_01_006_0000.statusCode
            )
            PayLogUtil.logEvent(TAG, params)
            TradeTraceHelper.uploadGetPrepayTokenEnd(params)
        }
        PayLogUtil.logInfoWithTag(TAG, "dealWithProcessToken -end")
    }

    /**
     * Pre-initialize the cashier's business bizConfigInfo
     *
     * @param payParameters PayParameters
     * @param bizConfig bizConfigInfo
     */
    fun initBizConfig(payParameters: PayParameters?, bizConfig: BizConfigInfo) {
        // The key varies only by country code, with the other two parts empty. Calls for the same
        // country therefore save under one key, and a missing country becomes an empty string.
        val configKey = PreLoadUseCase.getConfigKey("",
            payParameters?.mCountryCode ?:"",
            "")
        // A save failure is only reported as a cloud-config init error trace. Missing payment
        // fields in that trace become empty strings.
        ConfigHelper.saveBizConfig(configKey, bizConfig) { errorMsg ->
            AutoTrace.get().upload(
                SplashTraceEvents.buildCloudConfigInitErrorEvent(
                    payParameters?.mSource ?: "",
                    payParameters?.mPartnerOrder ?: "",
                    payParameters?.mPartnerId ?: "",
                    payParameters?.mCountryCode ?: "",
                    errorMsg
                )
            )
        }
    }

    /**
     * Tag shared by every log call in this object.
     */
    private const val TAG = "PayInfoConfigUseCase"
}
