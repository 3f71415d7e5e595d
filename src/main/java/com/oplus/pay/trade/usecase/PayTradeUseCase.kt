/*
 * Builds analytics payloads from a PayRequest and uploads them through AutoTrace, builds the
 * Bundle handed to the settings page, requests marketing actions and banners, broadcasts the
 * pre-pay outcome and handles the exit dialog's buttons. The class holds no fields, so each method
 * works only from its arguments. Most traces send processToken and fall back to mToken when it is
 * null. Both marketing requests reach MarketingManager only when the request isExpend() or
 * isRMBDirect(); otherwise they return a LiveData that already holds a success with null data. The
 * exit-dialog listener records which button was clicked, then either calls normalBack or passes
 * control to handleVoucherAction, which picks a voucher from the combined-order info or from the
 * user's assets.
 */
package com.oplus.pay.trade.usecase

import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.text.TextUtils
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import app.analytics.TradeTrackEvents
import app.analytics.CashierEvents
import com.oplus.pay.basic.PayLogUtil
import com.oplus.pay.basic.Resource
import com.oplus.pay.biz.OrderType
import com.oplus.pay.biz.TransType
import com.oplus.pay.biz.model.BizExt
import com.oplus.pay.marketing.MarketingManager
import com.oplus.pay.marketing.model.request.MarketingActionParam
import com.oplus.pay.marketing.model.request.MarketingParam
import com.oplus.pay.marketing.model.request.MarketingResourceParam
import com.oplus.pay.marketing.model.response.CombineOrderInfo
import com.oplus.pay.marketing.model.response.ExitInfoParam
import com.oplus.pay.marketing.model.response.MarketingActionResponse
import com.oplus.pay.marketing.model.response.MarketingResource
import com.oplus.pay.outcomes.OutcomesHelper
import com.oplus.pay.outcomes.OutcomesParam
import com.oplus.pay.settings.api.model.SettingsExtra
import com.oplus.pay.subscription.model.response.V2Assets
import com.oplus.pay.subscription.model.response.Voucher
import com.oplus.pay.trade.model.PayRequest
import com.oplus.pay.trade.utils.TimeTagUtil
import com.platform.usercenter.trace.rumtime.AutoTrace
import java.math.BigDecimal
import json.GsonHolder
import app.util2.formatCurrentTime

/**
 * 支付订单处理
 */
class PayTradeUseCase {

    /**
     * 交易中心跳转设置页打点
     */
    fun uploadTradeCenterJumpSettingTrace(payReq: PayRequest) {
        // The token field gets processToken when it is set and mToken otherwise, the same fallback
        // used by the submit, result, load-time and dialog-show traces.
        AutoTrace.get().upload(
            CashierEvents.buildTradeCenterJumpSettingParams(
                payReq.mCountryCode,
                payReq.mSource,
                payReq.mPartnerOrder,
                payReq.processToken ?: payReq.mToken,
                payReq.mPartnerId
            )
        )
    }

    /**
     * 构建跳转设置页的 Bundle 参数
     *
     * @param payReq 请求对象
     * @param actualAmount 实付金额
     * @param isExistBankPayTypes 是否存在银行支付方式
     */
    fun buildSettingsBundle(
        payReq: PayRequest,
        actualAmount: String,
        bizExtRequest: String?,
        isExistBankPayTypes: Boolean,
        screenType: String
    ): Bundle {
        val bundle = Bundle()
        // isLogin is "1" only when mToken is non-empty, so both null and "" count as logged out. A
        // null processToken or notifyUrl is sent as an empty string, while the other fields pass
        // through unchanged, nulls included.
        val bizExt = BizExt(
            countryCode = payReq.mCountryCode,
            partnerCode = payReq.mPartnerId,
            partnerOrder = payReq.mPartnerOrder,
            screenType = screenType,
            processToken = payReq.processToken ?: "",
            source = payReq.mSource,
            actualAmount = actualAmount,
            productName = payReq.mProductName,
            prePayToken = payReq.prePayToken,
            currency = payReq.mCurrencyCode,
            notifyUrl = bizExtRequest ?: "",
            isLogin = if (TextUtils.isEmpty(payReq.mToken)) "0" else "1",
            appPackage = payReq.mPackageName
        )
        // putSerializable needs a Serializable value, so SettingsExtra, and the BizExt inside it,
        // reach the settings page through Java serialization rather than as separate Bundle
        // entries.
        bundle.putSerializable(
            "settings_extra",
            SettingsExtra(payReq.mAppId, payReq.mPackageName, "ATLAS", bizExt, payReq.mToken, payReq.mType)
        )
        bundle.putBoolean("isExistBankPayTypes", isExistBankPayTypes)
        return bundle
    }

    /**
     * 上报 appstart trace
     * @param payReq 请求对象
     * @param screenType 屏幕类型
     */
    fun uploadAppStartTrace(payReq: PayRequest, screenType: String) {
        //是否经过设置页
        val isSettingPage = if (TextUtils.isEmpty(payReq.mToken)) {
            "0"
        } else {
            "1"
        }

        //支付中心调起的时间(毫秒)
        val payCenterShowTime = System.currentTimeMillis()
        // The value TimeTagUtil returns for the "key_app_start_time" tag goes out as appTime. The
        // raw wall-clock millis taken just above go out as sdkTime, so the two fields carry
        // different kinds of value.
        val settingConsumingTime = TimeTagUtil.measureElapsedAndRecord(
            "key_app_start_time"
        )

        // isLogin gets the same mToken-based flag that buildSettingsBundle computes. Unlike the
        // other traces, the token here is processToken or an empty string, with no fallback to
        // mToken. isDirect is always "0".
        AutoTrace.get().upload(
            TradeTrackEvents.buildPayCenterExposureParams(
                isLogin = isSettingPage,
                appTime = settingConsumingTime.toString(),
                sdkTime = payCenterShowTime.toString(),
                screenType = screenType,
                countryCode = payReq.mCountryCode,
                source = payReq.mSource,
                order = payReq.mPartnerOrder,
                token = payReq.processToken ?: "",
                partnerId = payReq.mPartnerId,
                currencyCode = payReq.mCurrencyCode,
                amount = payReq.mAmount.toString(),
                systime = formatCurrentTime(),
                packageName = payReq.mPackageName,
                productName = payReq.mProductName,
                appVersion = payReq.mAppVersion,
                contractType = payReq.mAutoRenew.toString(),
                isDirect = "0", //非组合支付
            )
        )
    }

    /**
     * 上报submit事件
     */
    fun uploadSubmitTrace(payReq: PayRequest) {
        // Sends only the country, source, order, token and partner fields, with the same
        // processToken-then-mToken fallback.
        AutoTrace.get().upload(
            TradeTrackEvents.buildSettingClickParams(
                countryCode = payReq.mCountryCode,
                source = payReq.mSource,
                order = payReq.mPartnerOrder,
                token = payReq.processToken ?: payReq.mToken,
                partnerId = payReq.mPartnerId,
            )
        )
    }

    /**
     * 支付结果完成页埋点
     */
    fun uploadOrderTrace(payReq: PayRequest) {
        AutoTrace.get().upload(
            TradeTrackEvents.buildPayResultParams(
                countryCode = payReq.mCountryCode,
                source = payReq.mSource,
                orderId = payReq.mPartnerOrder,
                token = payReq.processToken ?: payReq.mToken,
                partnerId = payReq.mPartnerId,
            )
        )
    }

    /**
     * 直接支付页面接收结果outcome广播转换
     */
    private fun PayResultBroadCastMgr.getPayResultBroadCast(): PayResultBroadCastMgr.PayResultBroadCast {
        // Both registerPayResultReceiver and unregisterPayResultReceiver go through this accessor.
        // Unregistering therefore needs the same manager that was registered, so that the same
        // receiver object is passed.
        return receiver
    }

    /**
     * 注册接收结果outcome广播
     */
    fun registerPayResultReceiver(localBroadCastMgr: PayResultBroadCastMgr, context: Context) {
        // Registers the manager's receiver with OutcomesHelper. Each registration should be
        // matched by an unregisterPayResultReceiver call with the same manager and context.
        OutcomesHelper.registerOutcomesReceiver(
            context,
            localBroadCastMgr.getPayResultBroadCast()
        )
    }

    /**
     * 注销接收结果outcome广播
     */
    fun unregisterPayResultReceiver(localBroadCastMgr: PayResultBroadCastMgr, context: Context) {
        // Unregisters the receiver object taken from the manager. A different
        // PayResultBroadCastMgr instance would hand over a different receiver.
        OutcomesHelper.unregisterOutcomesReceiver(
            context,
            localBroadCastMgr.getPayResultBroadCast()
        )
    }

    /**
     * 上报PayCenter耗时
     * @param payReq 请求对象
     * @param screenType 屏幕类型
     */
    fun uploadPayCenterTimeTrace(payReq: PayRequest, screenType: String) {
        // The value returned for the "key_in_paycenter_time" tag is sent as the load time. It is a
        // separate tag from the app-start one, so the two measurements do not share a mark.
        val payCenterLoadTime = TimeTagUtil.measureElapsedAndRecord("key_in_paycenter_time")
        AutoTrace.get().upload(
            TradeTrackEvents.buildPaycenterTimeParams(
                time = payCenterLoadTime.toString(),
                screenType = screenType,
                countryCode = payReq.mCountryCode,
                source = payReq.mSource,
                order = payReq.mPartnerOrder,
                token = payReq.processToken ?: payReq.mToken,
                partnerId = payReq.mPartnerId
            )
        )
    }

    /**
     * 上报dialog显示的信息
     * @param from 调用来源
     */
    fun uploadDialogShowTrace(
        payReq: PayRequest,
        screenType: String,
        isServiceInformation: String, dialogContent: String,
        dialogVoucherId: String, from: String, trackId: String
    ) {
        // All caller-supplied strings pass through unchanged. Only the country, source, order,
        // token and partner fields come from the request.
        AutoTrace.get().upload(
            TradeTrackEvents.buildPayCenterOutDialogExposureParams(
                countryCode = payReq.mCountryCode,
                source = payReq.mSource,
                order = payReq.mPartnerOrder,
                token = payReq.processToken ?: payReq.mToken,
                partnerId = payReq.mPartnerId,
                isServiceInformation = isServiceInformation,
                dialogContent = dialogContent,
                dialogVoucherId = dialogVoucherId,
                from = from,
                screenType = screenType,
                trackId = trackId
            )
        )
    }

    /**
     * 埋点
     * @param dialogClickType 点击的类型
     * @param from 调用来源
     */
    fun uploadDialogClickTrace(
        payReq: PayRequest,
        screenType: String,
        dialogClickType: String,
        from: String,
        trackId: String
    ) {
        // Only processToken is taken from the request and is sent even when null. No country,
        // order or partner fields go with the click.
        AutoTrace.get().upload(
            TradeTrackEvents.buildPayCenterOutDialogClickParams(
                dialogClickType = dialogClickType,
                token = payReq.processToken,
                from = from,
                trackId = trackId
            )
        )
    }

    /**
     * 获取营销事件
     */
    fun getMarketingAction(
        request: PayRequest,
        screenType: String
    ): LiveData<Resource<MarketingActionResponse>> {
        // Marketing actions are fetched only for requests where isExpend() or isRMBDirect() is
        // true. The same check gates getMarketingResource.
        val isFirstHalfOff = request.isExpend() || request.isRMBDirect()
        if (isFirstHalfOff) {
            return MarketingManager.getMarketingAction(
                MarketingActionParam(
                    processToken = request.processToken,
                    partnerCode = request.mPartnerId,
                    partnerOrder = request.mPartnerOrder,
                    bizExt = BizExt(
                        countryCode = request.mCountryCode,
                        partnerCode = request.mPartnerId,
                        partnerOrder = request.mPartnerOrder,
                        screenType = screenType,
                        processToken = request.processToken ?: "",
                        source = request.mSource,
                        prePayToken = request.prePayToken
                    )
                )
            )
        } else {
            // This LiveData is created already holding success(null), so observers get a
            // successful result with no data and must treat null as "no marketing action".
            return MutableLiveData(Resource.success(null))
        }
    }

    /**
     * 获取营销资源
     * @param isOnlySupportMarketingCurrency 是否只支持营销货币种
     */
    fun getMarketingResource(
        request: PayRequest,
        isOnlySupportMarketingCurrency: Boolean,
        screenType: String
    ): LiveData<Resource<MarketingResource>> {
        // A sign is sent as SIGN and a sign-and-pay as SIGNANDPAY. Any other mAutoRenew value is
        // a plain payment, sent as PAY.
        val transType = if (request.mAutoRenew == OrderType.SIGN.ori) {
            TransType.SIGN.type
        } else if (request.mAutoRenew == OrderType.SIGNANDPAY.ori) {
            TransType.SIGNANDPAY.type
        } else {
            TransType.PAY.type
        }
        // Sent as combineOrder inside the marketing parameters: "Y" when only marketing currency
        // is supported, "N" otherwise.
        val virtualFlag = if (isOnlySupportMarketingCurrency) {
            "Y"
        } else {
            "N"
        }

        // transType and virtualFlag are computed before this check, but they are used only when
        // the request passes it.
        val isFirstHalfOff = request.isExpend() || request.isRMBDirect()
        if (!isFirstHalfOff) {
            return MutableLiveData(Resource.success(null))
        }

        // 金额转换为分
        var orderAmount: Long
        // The amount is converted to cents through its decimal text, so 12.34 becomes exactly 1234
        // rather than a value just below it. toLong drops anything past the second decimal: 0.015
        // becomes 1.5 and then 1.
        request.mAmount.toString().toBigDecimal().multiply(BigDecimal(100)).toLong().let {
            orderAmount = it
        }

        // marketingParam is sent as a JSON string built by GsonHolder, not as a nested object.
        // currencySystem is "COCOIN_ALLOWED" only when mType is 1 and "CASH" for every other type.
        return MarketingManager.getMarketingBanner(
            MarketingResourceParam(
                processToken = request.processToken,
                partnerCode = request.mPartnerId,
                marketingParam = GsonHolder.toJson(
                    MarketingParam(
                        partnerOrder = request.mPartnerOrder,
                        price = orderAmount,
                        useCredit = request.creditEnable,
                        partnerAppKey = request.mAppKey,
                        combineOrder = virtualFlag,
                        currencySystem = if (request.mType == 1) {
                            "COCOIN_ALLOWED"
                        } else {
                            "CASH"
                        },
                        appPackage = request.mPackageName,
                        appSubPackage = request.mAttach,
                        transType = transType,
                        factor = request.mFactor,
                        country = request.mCountryCode,
                        currency = request.mCurrencyCode
                    )
                ),
                bizExt = BizExt(
                    countryCode = request.mCountryCode,
                    partnerCode = request.mPartnerId,
                    partnerOrder = request.mPartnerOrder,
                    screenType = screenType,
                    processToken = request.processToken ?: "",
                    source = request.mSource,
                    prePayToken = request.prePayToken
                )
            )
        )
    }

    /**
     * 预支付Outcomes广播结果
     */
    fun submitOutcomes(payReq: PayRequest, screenType: String) {
        // A null channel or package name is sent as an empty string. BizExt fields get the same
        // treatment, except prePayToken and schemePackageName, which pass through unchanged.
        val broadcastJson = payReq.mAutoOrderChannel ?: ""
        val packageName = payReq.mPackageName ?: ""
        val outcomeParam = OutcomesParam(
            broadcastJson,
            packageName,
            bizExt = BizExt(
                countryCode = payReq.mCountryCode ?: "",
                partnerCode = payReq.mPartnerId ?: "",
                partnerOrder = payReq.mPartnerOrder ?: "",
                screenType = screenType,
                processToken = payReq.processToken ?: "",
                source = payReq.mSource ?: "",
                prePayToken = payReq.prePayToken,
                schemePackageName = payReq.schemePackageName
            )
        )
        // Hands the assembled parameters to OutcomesHelper, which announces that the pre-pay order
        // was created.
        OutcomesHelper.notifyCreateDone(outcomeParam)
    }

    /**
     * 获取退出时候dialog的点击监听
     */
    fun createExitClickListener(
        it: ExitInfoParam,
        payReq: PayRequest,
        screenType: String,
        combineOrderInfo: CombineOrderInfo?,
        assets: V2Assets?,
        alertQuitSelectVoucher: (Voucher) -> Unit,
        normalBack: () -> Unit,
        setMarketingAction: () -> Unit
    ): DialogInterface.OnClickListener {
        // The dialog is dismissed before the button is checked. Any button other than negative or
        // positive, such as neutral, only closes the dialog.
        return DialogInterface.OnClickListener { dialog, which ->
            dialog.dismiss()
            when (which) {
                DialogInterface.BUTTON_NEGATIVE -> {
                    // The negative button is recorded as click type "1" and the positive as "2".
                    // Both use the source "server" and the dialog's contentId as the trackId.
                    uploadDialogClickTrace(
                        payReq,
                        screenType,
                        "1",
                        "server",
                        it.contentId
                    )
                    // Runs after the trace upload, so the click is recorded before the normal back
                    // behaviour starts.
                    normalBack()
                }

                DialogInterface.BUTTON_POSITIVE -> {
                    uploadDialogClickTrace(
                        payReq,
                        screenType,
                        "2",
                        "server",
                        it.contentId
                    )
                    // The positive button does not close the page itself. What happens next
                    // depends on the dialog's actionType.
                    handleVoucherAction(
                        it,
                        combineOrderInfo,
                        assets,
                        alertQuitSelectVoucher,
                        setMarketingAction
                    )
                }
            }
        }
    }

    /**
     * 处理优惠券的情况
     */
    fun handleVoucherAction(
        it: ExitInfoParam,
        combineOrderInfo: CombineOrderInfo?,
        assets: V2Assets?,
        alertQuitSelectVoucher: (Voucher) -> Unit,
        setMarketingAction: () -> Unit
    ) {
        // Only "VOUCHER_GRANT_EVENT" and "CONTINUE_PAY_EVENT" are handled; any other actionType
        // makes the positive button do nothing beyond dismissing. For "CONTINUE_PAY_EVENT", a
        // missing voucherId also ends the method silently.
        if (it.actionType == "VOUCHER_GRANT_EVENT") {
            // 营销发券
            setMarketingAction()
        } else if (it.actionType == "CONTINUE_PAY_EVENT") {
            // 退出发券+选中优惠券
            val id = it.voucherId ?: return
            // Only the exact string "Y" counts as virtual. Null or any other value searches the
            // user's assets instead.
            val isVirtualVoucher = it.isVirtualVoucher == "Y"
            if (isVirtualVoucher) {
                // Takes the first voucher in the combined-order list whose id matches; if there is
                // no list or no match, the method returns silently.
                val voucher = combineOrderInfo?.voucherInfos?.find { info -> info.id == id } ?: return
                // index is set to 1 before the usability check, so the shared voucher object is
                // changed even when it is not usable and not selected.
                voucher.index = 1
                // Usability is the string "1". Other values skip the selection here without
                // logging, unlike the asset branch.
                if (voucher.usable == "1") {
                    alertQuitSelectVoucher(voucher)
                }
            } else {
                // Takes the first matching voucher from the user's asset list; if there is no list
                // or no match, the method returns silently. This voucher's index is left
                // unchanged.
                val voucher = assets?.voucherInfoList?.find { info -> info.id == id } ?: return
                if (voucher.usable == "1") {
                    // 有可用优惠券
                    alertQuitSelectVoucher(voucher)
                } else {
                    // An unusable voucher from assets is only logged. alertQuitSelectVoucher is
                    // not called, so the dialog closes with nothing selected.
                    PayLogUtil.d("下发优惠券可用性异常")
                }
            }
        }
    }
}
