/*
 * Turns a cashier's payment request into order, sign and pre-order request objects, then starts
 * the matching payment call and returns its result as LiveData. buildOrderInfo and buildSignInfo
 * assemble the request bodies from the PayRequest and the selected channel, assets, vouchers and
 * combine-order data, and upload a creation event as they do so. createOrderData sends an
 * OrderInfo either straight to payOrder or, when a pre-pay token exists, to prePay or preOrder
 * with validation tickets attached. goPay, goSignAndPay and routePay start the feature mode and
 * relay results into one MediatorLiveData through goPayAddSource. The remaining helpers format
 * deduction and button text and upload tracking events, and each trace method does nothing for a
 * null request.
 */
package com.oplus.pay.trade.usecase

import android.app.Activity
import android.text.TextUtils
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import com.oplus.pay.R
import com.oplus.pay.basic.AppRuntime
import com.oplus.pay.basic.PayLogUtil
import com.oplus.pay.basic.Resource
import com.oplus.pay.biz.BizResultType
import com.oplus.pay.biz.CashierShowType
import com.oplus.pay.biz.OrderType
import com.oplus.pay.biz.PaymentType
import com.oplus.pay.biz.TransType
import com.oplus.pay.biz.UserType
import com.oplus.pay.biz.model.BizExt
import com.oplus.pay.channel.ChannelManager
import com.oplus.pay.channel.model.response.V2Channel
import com.oplus.pay.channel.provider.IChannelProvider
import com.oplus.pay.marketing.MarketingManager
import com.oplus.pay.marketing.model.request.RechargePopupInfoParam
import com.oplus.pay.marketing.model.response.CombineOrderInfo
import com.oplus.pay.marketing.model.response.RechargePopupInfoResponse
import com.oplus.pay.monitor.api.model.BizNode
import com.oplus.pay.order.PayOrderFacade
import com.oplus.pay.order.model.request.BankCard
import com.oplus.pay.order.model.request.BankCardInfo
import com.oplus.pay.order.model.request.CombineOrder
import com.oplus.pay.order.model.request.OrderInfo
import com.oplus.pay.order.model.request.PreOrderParam
import com.oplus.pay.order.model.request.QuickPayCacheInfo
import com.oplus.pay.order.model.request.RechargeCard
import com.oplus.pay.order.model.request.SignInfo
import com.oplus.pay.order.model.request.ValidationInfo
import com.oplus.pay.order.model.request.VirtualAssets
import com.oplus.pay.subscription.model.response.V2Assets
import com.oplus.pay.subscription.model.response.Voucher
import com.oplus.pay.trade.model.PayRequest
import com.oplus.pay.trade.utils.TicketValidateType
import com.oplus.pay.trade.utils.getHostPlatform
import com.platform.usercenter.trace.rumtime.AutoTrace
import org.json.JSONObject
import java.math.BigDecimal
import java.text.DecimalFormat
import app.analytics.TradeTrackEvents
import json.GsonHolder
import app.aab.AabModeManager

/**
 * 支付动作用例类
 * 封装支付下单相关逻辑，包括构建订单、签约支付、普通支付等流程
 */
object PayActionUseCase {

    /**
     * Log tag used by every PayLogUtil.logInfoWithTag and logDebugWithTag call in this object.
     */
    private const val TAG = "PayActionUseCase"

    /**
     * 构建下单所需的订单信息，并上报下单埋点
     * @param payRequest 支付请求对象
     * @param payType 支付通道类型
     * @param paymentType 支付类型
     * @param deductibleAmount 可抵扣金额
     * @param deductibleCoin 抵扣欧币
     * @param deductibleCoinAmount 可抵扣欧币金额
     * @param voucherInfo 代金卷信息
     * @param voucherCount 使用代金卷数量
     * @param combineOrderInfo 组合下单信息
     * @param userSelectedVoucher 用户是否选择代金卷
     * @param isCombineOrder 是否为组合下单
     * @param rechargeCard 充值卡信息
     * @param channelInfo 渠道信息
     * @param partnerOrder 商户订单号
     * @param screenType 页面类型
     * @param cacheInfo 快捷支付缓存信息
     * @return 构建好的订单信息对象
     */
    fun buildOrderInfo(
        payRequest: PayRequest,
        payType: String?,
        paymentType: String?,
        assets: V2Assets?,
        deductibleAmount: Float?,
        deductibleCoin: Float?,
        deductibleCoinAmount: Int,
        voucherInfo: Voucher?,
        voucherCount: Int,
        combineOrderInfo: CombineOrderInfo?,
        userSelectedVoucher: Boolean,
        isCombineOrder: Boolean,
        rechargeCard: RechargeCard?,
        channelInfo: V2Channel?,
        partnerOrder: String?,
        screenType: String,
        transactionAmount: String?,
        orderType: OrderType,
        payProductCode: String?,
        loginStatus: Boolean = false,
        cashierShowType: String? = CashierShowType.NORMAL.type,
        bindId: String? = null,
        cacheInfo: QuickPayCacheInfo?,
        extInfo: String?
    ): OrderInfo {
        // Virtual-asset payments always send NORMAL_PAY. Any other payType takes the channel's own
        // payment type, and an empty string when there is no channel or it has none.
        val paymentTypeStr =
            if (payType == "VIRTUAL_ASSETS") PaymentType.NORMAL_PAY.type
            else channelInfo?.paymentType ?: ""

        // The positional arguments must follow the OrderInfo constructor's order. The named
        // arguments after partnerOrder fill the channel, bank-card and BizExt fields, and BizExt
        // carries the tracking and routing context that createOrderData and routePay read later
        // (prePayToken, processToken, screenType, partnerOrder).
        return OrderInfo(
            payRequest.mType,
            payType ?: "",
            resolveSceneType(payRequest),
            getHostPlatform() ?: "",
            paymentType,
            payRequest.mProductName,
            payRequest.mProductDesc,
            payRequest.mNotifyUrl,
            payRequest.mCurrencyCode,
            payRequest.mCurrencyName,
            payRequest.mSource,
            payRequest.mPackageName,
            payRequest.mAppVersion,
            payRequest.mAttach,
            payRequest.mAppId,
            payRequest.mSign,
            payRequest.mChannelId,
            payRequest.mFactor,
            payRequest.mDiscountCode,
            payRequest.mAcqAddnData,
            payRequest.mAttach,
            payRequest.extraInfo,
            // 使用公共方法构建 virtualAssets
            buildVirtualAssets(
                assets, payRequest, deductibleCoinAmount, voucherInfo,
                voucherCount, combineOrderInfo, userSelectedVoucher,
                deductibleAmount, deductibleCoin
            ),
            paymentType,
            payRequest.mCount,
            buildCombineOrder(
                userSelectedVoucher, combineOrderInfo, isCombineOrder, payType ?: ""
            ),
            payRequest.mToken,
            rechargeCard,
            buildBankCard(payType ?: "", channelInfo?.ext),
            payRequest.extraInfo,
            partnerOrder,
            paymentType = paymentTypeStr,
            freePwdInfoSigned = channelInfo?.freePwdInfo?.isSigned,
            showProductDesc = channelInfo?.signingFreePwd?.showProductDesc,
            paymentName = channelInfo?.paymentName,
            transType = resolveTransType(payRequest),
            cashierShowType = cashierShowType,
            bankBindId = bindId,
            bankCardInfo = buildBankCardInfo(channelInfo),
            bindChannelList = channelInfo?.bankCardInfo?.bindChannelList,
            quickPayCacheInfo = cacheInfo,
            bizExt = BizExt(
                countryCode = payRequest.mCountryCode,
                partnerCode = payRequest.mPartnerId,
                partnerOrder = payRequest.mPartnerOrder,
                screenType = screenType,
                processToken = payRequest.processToken,
                source = payRequest.mSource,
                actualAmount = transactionAmount ?: "0",
                productName = payRequest.mProductName,
                contractType = orderType,
                prePayToken = payRequest.prePayToken,
                currency = payRequest.mCurrencyCode,
                appPackage = payRequest.mPackageName,
                isFastPay = loginStatus,
                defaultPayType = payProductCode ?: "unknown",
                isLogin = if (!TextUtils.isEmpty(payRequest.mToken)) "1" else "0",
                pkgNameByBusiness = payRequest.mPackageName,
                mPayId = payRequest.mPayId,
                channelName = channelInfo?.paymentName,
                appSubPackage = payRequest.mAttach,
                bindId = bindId,
                userName = extInfo,
                imgPathDefault = channelInfo?.imgPathDefault,
                imgPathDark = channelInfo?.imgPathDark,
                isChannelPayTradeCenter = payRequest.isChannelPayTradeCenter,
                schemePackageName = payRequest.schemePackageName
            )
        ).apply {
            // The login flag is "1" whenever the request carries a non-empty token, whether or not
            // it is valid. The same rule feeds BizExt.isLogin above.
            val tokenTrackValue = if (!TextUtils.isEmpty(payRequest.mToken)) "1" else "0"
            // The event is uploaded on every call, using the JSON of the fully built OrderInfo.
            // Building an order only to inspect it therefore still reports a create-order event.
            AutoTrace.get().upload(
                TradeTrackEvents.buildCreatePayOrderParams(
                    GsonHolder.toJson(this),
                    payRequest.mPartnerId,
                    payRequest.mCountryCode,
                    payRequest.mSource,
                    payRequest.mPartnerOrder,
                    payRequest.processToken ?: "",
                    tokenTrackValue,
                    payRequest.mCurrencyCode,
                    payRequest.mAmount.toString(),
                    payRequest.mPackageName,
                    payRequest.mProductName,
                    screenType,
                    payRequest.mAppVersion
                )
            )
        }
    }

    /**
     * 构建签约支付所需的SignInfo对象，并上报埋点
     * @param payRequest 支付请求对象
     * @param payType 支付通道类型
     * @param paymentType 支付类型
     * @param deductibleAmount 可抵扣金额
     * @param deductibleCoin 抵扣欧币
     * @param deductibleCoinAmount 可抵扣欧币金额
     * @param voucherInfo 代金卷信息
     * @param voucherCount 使用代金卷数量
     * @param combineOrderInfo 组合下单信息
     * @param userSelectedVoucher 用户是否选择代金卷
     * @param partnerOrder 商户订单号
     * @param screenType 页面类型
     * @return 构建好的签约信息对象
     */
    fun buildSignInfo(
        payRequest: PayRequest,
        payType: String?,
        paymentType: String?,
        assets: V2Assets?,
        deductibleAmount: Float?,
        deductibleCoin: Float?,
        deductibleCoinAmount: Int,
        voucherInfo: Voucher?,
        voucherCount: Int,
        combineOrderInfo: CombineOrderInfo?,
        userSelectedVoucher: Boolean,
        partnerOrder: String?,
        screenType: String,
        transactionAmount: String?,
        orderType: OrderType,
        payProductCode: String?,
        loginStatus: Boolean = false
    ): SignInfo {
        // 获取签约用户信息
        val autoRenewUser = getAutoRenewUser(payRequest)

        // The sign payload takes its third-party id, renew product code and sign partner order
        // from PayRequest getters. The assets type is derived from mType, so mType 1 maps to
        // "COCOIN_ALLOWED" and anything else to "CASH".
        val signInfo = SignInfo(
            payRequest.getThirdPartId(),
            payRequest.getRenewProductCode(),
            payRequest.getSignPartnerOrder(),
            payRequest.mPackageName,
            payRequest.mAppVersion,
            payType ?: "",
            payRequest.signAgreementNotifyUrl,
            payRequest.mCurrencyCode,
            resolveSignTransType(payRequest),
            autoRenewUser.first,
            autoRenewUser.second,
            paymentType,
            payRequest.mProductName,
            payRequest.mProductDesc,
            payRequest.mNotifyUrl,
            getHostPlatform() ?: "",
            payRequest.mAttach,
            buildVirtualAssets(
                assets, payRequest, deductibleCoinAmount, voucherInfo, voucherCount, combineOrderInfo, userSelectedVoucher, deductibleAmount, deductibleCoin
            ),
            resolveAssetsType(payRequest.mType),
            partnerOrder,
            bizExt = BizExt(
                countryCode = payRequest.mCountryCode,
                partnerCode = payRequest.mPartnerId,
                partnerOrder = payRequest.mPartnerOrder,
                screenType = screenType,
                processToken = payRequest.processToken,
                source = payRequest.mSource,
                actualAmount = transactionAmount ?: "0",
                productName = payRequest.mProductName,
                contractType = orderType,
                prePayToken = payRequest.prePayToken,
                currency = payRequest.mCurrencyCode,
                isFastPay = loginStatus,
                defaultPayType = payProductCode ?: "unknown",
                isLogin = if (!TextUtils.isEmpty(payRequest.mToken)) "1" else "0",
                pkgNameByBusiness = payRequest.mPackageName,
                mPayId = payRequest.mPayId,
                appSubPackage = payRequest.mAttach,
                schemePackageName = payRequest.schemePackageName
            )
        )

        // Same token-presence rule as the order path: an empty or null mToken reports "0".
        val tokenTrackValue = if (!TextUtils.isEmpty(payRequest.mToken)) "1" else "0"
        // The event is uploaded before the SignInfo is returned, so the event for every built sign
        // payload records the same JSON that is later sent to signContract.
        AutoTrace.get().upload(
            TradeTrackEvents.buildCreateSignPayOrderParams(
                GsonHolder.toJson(signInfo),
                payRequest.mPartnerId,
                payRequest.mCountryCode,
                payRequest.mSource,
                payRequest.mPartnerOrder,
                payRequest.processToken ?: "",
                tokenTrackValue,
                payRequest.mCurrencyCode,
                payRequest.mAmount.toString(),
                payRequest.mPackageName,
                payRequest.mProductName,
                screenType,
                payRequest.mAppVersion
            )
        )
        // The sign payload is returned unchanged after tracking. goSignAndPay consumes it.
        return signInfo
    }

    /**
     * 创建订单数据并发起支付
     * 无预支付令牌时直接下单，否则根据订单类型发起预下单
     * @param activity 当前Activity上下文
     * @param orderInfo 订单信息对象
     * @param orderType 订单类型
     * @return 支付结果的LiveData包装对象
     */
    fun createOrderData(
        activity: Activity,
        orderInfo: OrderInfo,
        orderType: OrderType?
    ): LiveData<Resource<String>> {
        // When no pre-pay token exists, the order goes through the direct payOrder call, and none
        // of the ticket or order-type branching below applies.
        return if (TextUtils.isEmpty(orderInfo.bizExt.prePayToken)) {
            // The facade's LiveData is returned as is. Callers such as routePay attach it to their
            // own MediatorLiveData.
            PayOrderFacade.payOrder(activity, orderInfo)
        } else {
            // The ticket type and number are logged first because they decide which ValidationInfo
            // shape is sent.
            PayLogUtil.logInfoWithTag(TAG, "ticketValidateType=" + orderInfo.ticketValidateType
                    + " ticketNo=" + orderInfo.ticketNo)

            // 构建验证信息
            val validationInfo = if (orderInfo.ticketValidateType == TicketValidateType.RISK_VALID_TICKET.value) {
                // For a risk-validation ticket, the ticket number travels as riskTicketNo.
                ValidationInfo(
                    captchaTicket = orderInfo.captchaTicket,
                    fingerPrintTicket = orderInfo.fingerprintTicket,
                    riskTicketNo = orderInfo.ticketNo,
                    payAuthInfo = orderInfo.authInfo
                )
            } else if (!TextUtils.isEmpty(orderInfo.ticketNo)) {
                // For any other type, a non-empty ticket number travels as childTicketNo.
                ValidationInfo(
                    captchaTicket = orderInfo.captchaTicket,
                    fingerPrintTicket = orderInfo.fingerprintTicket,
                    childTicketNo = orderInfo.ticketNo,
                    payAuthInfo = orderInfo.authInfo
                )
            } else {
                // Without a ticket number, only the captcha, fingerprint and auth info are sent.
                ValidationInfo(
                    captchaTicket = orderInfo.captchaTicket,
                    fingerPrintTicket = orderInfo.fingerprintTicket,
                    payAuthInfo = orderInfo.authInfo
                )
            }

            // 根据订单类型选择支付方式
            if (orderType == OrderType.SIGN) {
                // SIGN orders use prePay. The payment type falls back to PERIODIC_PAY when empty,
                // and virtual assets, the recharge amount and the trade type are deliberately left
                // empty.
                PayOrderFacade.prePay(
                    activity,
                    PreOrderParam(
                        orderInfo.token ?: "",
                        orderInfo.bizExt.processToken,
                        orderInfo.paymentProductCode,
                        orderInfo.payType,
                        orderInfo.paymentType.ifEmpty { PaymentType.PERIODIC_PAY.type },
                        validationInfo = validationInfo,
                        virtualAssets = null,
                        cashierShowType = orderInfo.cashierShowType,
                        platform = orderInfo.platform,
                        screenInfo = orderInfo.bizExt.screenType,
                        bindId = orderInfo.bindId ?: orderInfo.bankBindId,
                        cocoinRechargeAmount = null,
                        tradeType = "",
                        bankCardInfo = orderInfo.bankCardInfo,
                        userRealNameInfo = orderInfo.userRealNameInfo,
                        channelRouteId = orderInfo.channelRouteInfo?.channelRouteId,
                        returnUrl = orderInfo.returnUrl,
                        bizExt = orderInfo.bizExt
                    )
                )
            } else {
                // When the order has no payment type, SIGNANDPAY falls back to PERIODIC_PAY and
                // every other order type to NORMAL_PAY. The check compares the OrderType's type
                // string with TransType.SIGNANDPAY's.
                val paymentType = orderInfo.paymentType.ifEmpty {
                    if (orderType?.type == TransType.SIGNANDPAY.type) PaymentType.PERIODIC_PAY.type else PaymentType.NORMAL_PAY.type
                }
                // The fallback payment type computed above is passed here, so a FREEPWD_PAY
                // decision in resolveTradeType sees the effective type.
                val tradeType = resolveTradeType(orderInfo, paymentType, orderType)
                // Non-sign orders use preOrder with positional arguments, including the order's
                // virtual assets and a "Y"/"N" combine flag. The third-from-last slot, the
                // recharge amount, is passed as null.
                PayOrderFacade.preOrder(
                    activity,
                    PreOrderParam(
                        orderInfo.token ?: "",
                        orderInfo.bizExt.processToken,
                        orderInfo.paymentProductCode,
                        orderInfo.payType,
                        paymentType,
                        orderInfo.paymentScene,
                        validationInfo,
                        orderInfo.virtualAssets,
                        orderInfo.cashierShowType,
                        orderInfo.platform,
                        orderInfo.bizExt.screenType,
                        orderInfo.bindId ?: orderInfo.bankBindId,
                        null,
                        tradeType ?: "",
                        orderInfo.bankCardInfo,
                        orderInfo.userRealNameInfo,
                        orderInfo.channelRouteInfo?.channelRouteId,
                        getCombineOrderFlag(orderInfo.combineOrder),
                        bizExt = orderInfo.bizExt
                    )
                )
            }
        }
    }

    /**
     * 解析交易类型
     * 根据支付类型和订单类型确定具体的交易类型
     * @param orderInfo 订单信息
     * @param paymentType 支付类型
     * @param orderType 订单类型
     * @return 交易类型字符串
     */
    private fun resolveTradeType(
        orderInfo: OrderInfo,
        paymentType: String,
        orderType: OrderType?
    ): String? {
        // Type 0 orders derive the trade type from the payment type. For example, a type 0
        // FREEPWD_PAY order of type RECHARGE becomes PAYMENT, and a type 0 NORMAL_PAY order is
        // always PAYMENT.
        val tradeType = if (orderInfo.type == 0) {
            // Only password-free payments keep the caller's order type, with recharge as the one
            // exception.
            if (paymentType == PaymentType.FREEPWD_PAY.type) {
                // A password-free recharge is reported as a PAYMENT trade.
                if (orderType == OrderType.RECHARGE) {
                    // Example: a FREEPWD_PAY recharge yields OrderType.PAYMENT.type instead of
                    // RECHARGE.
                    OrderType.PAYMENT.type
                } else {
                    // This result may be null when orderType is null. createOrderData turns a null
                    // result into "".
                    orderType?.type
                }
            } else {
                // Every non-password-free payment on a type 0 order is a PAYMENT trade.
                OrderType.PAYMENT.type
            }
        } else {
            // For nonzero order types, the caller's order type is used as is, with "" when it is
            // null.
            orderType?.type ?: ""
        }
        // The resolved value is logged at debug level so the chosen branch can be checked in logs.
        PayLogUtil.logDebugWithTag(TAG, "tradeType:$tradeType")
        // May return null only through the password-free branch when orderType is null.
        return tradeType
    }

    /**
     * 签约并支付
     * 启动AAB功能模式并执行签约支付流程
     * @param activity 当前Activity上下文
     * @param signInfo 签约信息对象
     * @return 支付结果的LiveData包装对象
     */
    fun goSignAndPay(
        activity: Activity,
        signInfo: SignInfo
    ): LiveData<Resource<String>> {
        // The LiveData is returned immediately and stays empty until the feature-mode callback
        // attaches the sign-contract source.
        val liveData = MediatorLiveData<Resource<String>>()
        // The pay type and process token identify the feature mode. Empty strings stand in when
        // either is null.
        AabModeManager.startFeatureMode(
            activity,
            signInfo.payType ?: "",
            signInfo.bizExt.processToken ?: ""
        ) {
            // signContract runs only inside this callback, so no contract call is made until
            // startFeatureMode invokes it.
            goPayAddSource(
                liveData,
                PayOrderFacade.signContract(activity, signInfo),
                partnerOrder = signInfo.bizExt.partnerOrder,
                prePayToken = signInfo.bizExt.prePayToken,
                bizExt = signInfo.bizExt
            )
        }
        // Observers receive results only after the callback has run and the facade has emitted.
        return liveData
    }

    /**
     * 普通支付
     * 启动AAB功能模式并执行普通支付流程
     * @param type 订单类型
     * @param activity 当前Activity上下文
     * @param orderInfo 订单信息对象
     * @return 支付结果的LiveData包装对象
     */
    fun goPay(
        type: OrderType?,
        activity: Activity,
        orderInfo: OrderInfo
    ): LiveData<Resource<String>> {
        // A single MediatorLiveData is shared with GoPayCallback so that later results reach the
        // caller through this instance.
        val liveData = MediatorLiveData<Resource<String>>()

        // The callback receives the order, the shared LiveData and the activity. A null order type
        // defaults to PAYMENT.
        AabModeManager.startFeatureMode(
            activity,
            orderInfo.payType ?: "",
            orderInfo.bizExt.processToken ?: ""
        , GoPayCallback(orderInfo, liveData, activity, type ?: OrderType.PAYMENT))
        // Empty until the callback feeds it. The caller must observe it to see any result.
        return liveData
    }

    /**
     * 将orderInfo.combineOrder转换成组合下单标志
     * @param combineOrder 组合下单信息
     * @return 组合下单标志字符串
     */
    private fun getCombineOrderFlag(combineOrder: CombineOrder?): String {
        // The flag depends only on whether a CombineOrder object exists, not on its contents.
        return if (combineOrder != null) {
            // A non-null combine order sends the "Y" value.
            BizResultType.Y.value // 组合支付
        } else {
            // A null combine order sends the "N" value.
            BizResultType.N.value // 普通支付
        }
    }

    /**
     * 路由支付处理
     * 根据渠道配置和支付类型选择不同的支付流程
     * @param payMgr 支付管理器接口
     * @param orderInfo 订单信息
     * @param liveData 支付结果LiveData包装对象
     * @param activity 当前Activity上下文
     * @param orderType 订单类型
     */
    internal fun routePay(
        payMgr: IChannelProvider,
        orderInfo: OrderInfo,
        liveData: MediatorLiveData<Resource<String>>,
        activity: Activity,
        orderType: OrderType?
    ) {

        // 如果有渠道路由信息，查找对应的绑定渠道信息
        if (null != orderInfo.channelRouteInfo) {
            // The route's channel code is matched against the bound channels. The first match
            // supplies the bank bind id, which mutates the caller's OrderInfo.
            orderInfo.channelRouteInfo?.let { routeInfo ->
                orderInfo.bindChannelList?.let { bindList ->
                    val channelRouteInfo = bindList.find {
                        // Matching is by exact channelCode equality. A code that matches no bound
                        // channel leaves bankBindId untouched.
                        it.channelCode == routeInfo.channelCode
                    }
                    // A null result means no bound channel shares the route code.
                    if (channelRouteInfo != null) {
                        // createOrderData prefers orderInfo.bindId, so this overwrite affects the
                        // request only when bindId is null.
                        orderInfo.bankBindId = channelRouteInfo.bindId
                    }
                }
            }
        }
        // 确定用户类型
        val userType = if (orderInfo.bindChannelList !=null && PaymentType.NORMAL_PAY.type == orderInfo.paymentType) {
            // A user counts as an existing user only when a bound-channel list exists and the
            // payment is NORMAL_PAY. Otherwise an empty user type is passed to the provider.
            UserType.OLD_USER.value
        } else {
            ""
        }
        // 检查是否需要额外信息
        val isNeedAdditionalInfo = payMgr.needAdditionalInfo(
            orderInfo.payType,
            orderInfo.paymentType,
            userType
        )

        // The provider decides, from the pay type, payment type and user type, whether details
        // must be collected before paying.
        if (isNeedAdditionalInfo) {
            // Debug trace of the replenish route.
            PayLogUtil.logDebug("goPay ChannelHelper.replenishAndPay")
            // This route skips createOrderData entirely. ChannelManager handles both the extra
            // information and the payment.
            val replenishLiveData = ChannelManager.replenishAndPay(activity, orderInfo)
            // The replenish result feeds the shared LiveData like any other result.
            goPayAddSource(liveData, replenishLiveData, true, orderInfo.bizExt.partnerOrder, orderInfo.bizExt.prePayToken, orderInfo.bizExt)
        } else {
            // Without extra information, the order goes through the normal create/pre-order flow,
            // which uses the bind id possibly set above.
            val payResultLiveData = createOrderData(activity, orderInfo, orderType)
            // Results are relayed to the caller's LiveData.
            goPayAddSource(
                liveData,
                payResultLiveData,
                partnerOrder = orderInfo.bizExt.partnerOrder,
                prePayToken = orderInfo.bizExt.prePayToken,
                bizExt = orderInfo.bizExt
            )
        }
    }

    /**
     * 观察支付数据结果
     * 监听支付结果并更新LiveData
     * @param liveData 支付结果LiveData包装对象
     * @param payResultLiveData 支付结果源LiveData
     * @param isNeedAdditionalInfo 是否需要额外信息
     * @param partnerOrder 商户订单号
     * @param prePayToken 预支付令牌
     */
    private fun goPayAddSource(
        liveData: MediatorLiveData<Resource<String>>,
        payResultLiveData: LiveData<Resource<String>>,
        isNeedAdditionalInfo: Boolean = false,
        partnerOrder: String?,
        prePayToken: String?,
        bizExt: BizExt
    ) {
        // Each emission of the source is copied into the mediator. Adding the same source twice to
        // one mediator with a different observer throws, according to MediatorLiveData's contract.
        liveData.addSource(payResultLiveData) { resource ->
            liveData.value = resource
        }
    }

    /**
     * 是否为组合下单的签约并支付
     */
    fun isSignAndPay(isCombineOrder: Boolean?, transType: String?): Boolean {
        // True only when isCombineOrder is exactly true and the trans type equals SIGNANDPAY. A
        // null flag gives false.
        return isCombineOrder == true && transType == TransType.SIGNANDPAY.type
    }

    /**
     * 解析可抵扣欧币业务类型
     * @param virtualAssetsAmount 请求中的类型值
     * @return V2Assets的type
     */
    private fun resolveAssetsType(virtualAssetsAmount: Int): String {
        // Maps the request's numeric type to the asset type name sent in SignInfo.
        return when (virtualAssetsAmount) {
            // 0 means cash-only payment.
            0 -> "CASH"
            // Example: mType 1 gives "COCOIN_ALLOWED". Any value other than 1, including
            // negatives, ends up as "CASH".
            1 -> "COCOIN_ALLOWED"
            else -> "CASH"
        }
    }

    /**
     * 构建银行卡信息对象
     * @param channelInfo 渠道信息
     * @return 银行卡信息对象，如果无银行卡信息则返回null
     */
    private fun buildBankCardInfo(channelInfo: V2Channel?): BankCardInfo? {
        // Returns null when there is no channel or the channel has no bank card. Card type and
        // number are stringified, so null fields become the text "null".
        return channelInfo?.bankCardInfo?.let { bankInfo ->
            BankCardInfo(
                bankCode = bankInfo.bankCode,
                bankName = bankInfo.bankName,
                cardType = bankInfo.cardType.toString(),
                cardNo = bankInfo.cardNo.toString(),
                userType = UserType.OLD_USER.value
            )
        }
    }

    /**
     * 构建组合订阅订单信息
     * @param isCombineOrder 是否为组合订单
     * @param combineOrderInfo 组合订单信息
     * @param isFixedRenew 是否为固定续费
     * @param payType 支付类型
     * @return 组合订阅订单对象
     */
    private fun buildCombineOrder(
        isCombineOrder: Boolean,
        combineOrderInfo: CombineOrderInfo?,
        isFixedRenew: Boolean,
        payType: String?
    ): CombineOrder? {
        // Combine data is built only when the first flag is true. buildOrderInfo passes
        // userSelectedVoucher into this slot and its own isCombineOrder into isFixedRenew.
        return if (isCombineOrder) {
            // Renew templates are per pay type. The template with a matching payType supplies the
            // product code, description and subject.
            val renewTemplates = combineOrderInfo?.renewTemplates
            // With no matching template, those three fields become empty strings.
            val template = renewTemplates?.find { it.payType == payType }
            // The trans type is copied unchanged from the combine info and may be null.
            val transType = combineOrderInfo?.transType
            // Fixed renewals carry the buy place and sign notify URL. The other branch blanks
            // both.
            if (isFixedRenew) {
                // A missing amount becomes 0.
                CombineOrder(
                    buyPlaceId = combineOrderInfo?.buyPlaceId.orEmpty(),
                    amount = combineOrderInfo?.amount ?: 0,
                    renewProductCode = template?.renewProductCode.orEmpty(),
                    signNotifyUrl = combineOrderInfo?.signNotifyUrl.orEmpty(),
                    transType = transType,
                    desc = template?.desc.orEmpty(),
                    subject = template?.subject.orEmpty()
                )
            } else {
                // Non-fixed renewals send empty buyPlaceId and signNotifyUrl but keep the amount,
                // template fields and trans type.
                CombineOrder(
                    buyPlaceId = "",
                    amount = combineOrderInfo?.amount ?: 0,
                    renewProductCode = template?.renewProductCode.orEmpty(),
                    signNotifyUrl = "",
                    transType = transType,
                    desc = template?.desc.orEmpty(),
                    subject = template?.subject.orEmpty()
                )
            }
        } else {
            // No combine object, so getCombineOrderFlag later yields "N".
            null
        }
    }

    /**
     * 构建虚拟资产信息
     * @param assetsInfo 资产信息
     * @param payReq 支付请求对象
     * @param coinAmount 欧币金额
     * @param voucherInfo 代金卷信息
     * @param voucherCount 代金卷数量
     * @param combineOrderInfo 组合订单信息
     * @param selectedVoucher 是否选择了代金卷
     * @param deductAmount 抵扣金额
     * @param deductCoin 抵扣欧币
     * @return 虚拟资产对象
     */
    fun buildVirtualAssets(
        assetsInfo: V2Assets?,
        payReq: PayRequest,
        coinAmount: Int,
        voucherInfo: Voucher?,
        voucherCount: Int,
        combineOrderInfo: CombineOrderInfo?,
        selectedVoucher: Boolean,
        deductAmount: Float?,
        deductCoin: Float?
    ): VirtualAssets? {
        // An explicit deduction amount wins and is truncated toward zero, so 12.9f becomes 12.
        // Otherwise the coin balance is used, and 0 when that is absent.
        val totalDiscountAmount = deductAmount?.toLong()
            ?: (assetsInfo?.cocoinInfo?.balance ?: 0L)

        // 判断是否需要构建虚拟资产
        return if (payReq.isExpend || coinAmount > 0) {
            // The coin deduction is also truncated, for example 3.7f becomes 3. It stays null when
            // no coin deduction was given.
            val coinDeduction = deductCoin?.toInt()

            // 如果有代金卷使用信息，构建代金卷抵扣
            if (voucherInfo != null && voucherCount > 0) {
                // Only the first voucher in the combine info is compared with the chosen voucher.
                val originalVoucher = combineOrderInfo?.voucherInfos?.getOrNull(0)

                // 判断是否为组合下单
                val isCombineOrder =
                    if (originalVoucher?.id == voucherInfo.id && selectedVoucher && voucherInfo.index > 0) {
                        "Y"
                    } else {
                        "N"
                    }
                // The voucher type string is parsed into the numeric asset type below.
                val voucherType = voucherInfo.type

                // 构建代金卷抵扣信息，代金卷类型为空时不传
                voucherType?.let {
                    // The type is parsed as a decimal integer. When voucherType is null, the let
                    // block yields null and the whole method returns null.
                    val voucherAssetType = Integer.parseInt(it)
                    // Positional order: voucher id, asset type, combine flag, coin deduction,
                    // original voucher id, total discount and the request factor.
                    VirtualAssets(
                        voucherInfo.id!!,
                        voucherAssetType,
                        isCombineOrder,
                        coinDeduction,
                        when {
                            // The original voucher id is sent only for a combine order.
                            isCombineOrder != "Y" -> null
                            // It also requires a non-empty buy place id. Otherwise null is sent.
                            !TextUtils.isEmpty(combineOrderInfo?.buyPlaceId) -> originalVoucher?.id
                            else -> null
                        },
                        totalDiscountAmount,
                        payReq.mFactor
                    )
                }
            } else {
                // 未使用代金卷时，仅构建欧币抵扣
                val discount = VirtualAssets(
                    null,
                    0,
                    "N",
                    coinDeduction,
                    null,
                    totalDiscountAmount,
                    payReq.mFactor
                )
                // Coin-only deduction: asset type 0, no voucher id and combine flag "N".
                discount
            }
        } else {
            // 既没有欧币也没有代金卷，不传
            null
        }
    }

    /**
     * 获取自动续费用户信息
     * @param request 支付请求对象
     * @return 包含用户ID和用户名的Pair
     */
    private fun getAutoRenewUser(request: PayRequest): Pair<String?, String?> {
        // Both values stay null when extraInfo is empty.
        var autoRenewSubUserId: String? = null
        var autoRenewSubUserName: String? = null

        // Keys are read only when extraInfo is non-empty, since JSONObject is parsed from this
        // text.
        if (!TextUtils.isEmpty(request.extraInfo)) {
            // extraInfo must be a JSON object for parsing to succeed.
            val extraInfoJson = JSONObject(request.extraInfo)
            // optString returns "" for a missing key, so a present but keyless extraInfo yields
            // empty strings rather than null.
            autoRenewSubUserId = extraInfoJson.optString("autoRenewSubUserId")
            // Read from the same parsed object as the id.
            autoRenewSubUserName = extraInfoJson.optString("autoRenewSubUserName")
        }

        // first is the sub-user id and second the sub-user name, which buildSignInfo passes in
        // that order.
        return Pair(autoRenewSubUserId, autoRenewSubUserName)
    }

    /**
     * 解析签约支付类型
     * @param request 支付请求对象
     * @return 签约支付类型字符串
     */
    private fun resolveSignTransType(request: PayRequest?): String {
        // A null request, or any mAutoRenew other than SIGN.ori, gives SIGNANDPAY.
        return if (request?.mAutoRenew == OrderType.SIGN.ori) {
            // Pure signing without payment.
            TransType.SIGN.type
        } else {
            // Default for every non-SIGN value.
            TransType.SIGNANDPAY.type
        }
    }

    /**
     * 解析交易类型
     * @param request 支付请求对象
     * @return 交易类型字符串
     */
    private fun resolveTransType(request: PayRequest): String {
        // Unlike resolveSignTransType, unknown values fall back to PAY here.
        return when (request.mAutoRenew) {
            // SIGN.ori maps to SIGN.
            OrderType.SIGN.ori -> TransType.SIGN.type
            // SIGNANDPAY.ori maps to SIGNANDPAY. Every other value becomes PAY.
            OrderType.SIGNANDPAY.ori -> TransType.SIGNANDPAY.type
            else -> TransType.PAY.type
        }
    }

    /**
     * 解析业务场景类型
     * @param request 支付请求对象
     * @return 业务场景类型字符串
     */
    private fun resolveSceneType(request: PayRequest): String {
        // Either flag selects "COMMON". Only requests with both false are "COCOIN" scenes.
        return if (request.isExpend || request.isRMBDirect) {
            "COMMON"
        } else {
            "COCOIN"
        }
    }

    /**
     * Any exception while parsing ext, such as malformed JSON, is caught, and the method returns
     * null.
     */
    private fun buildBankCard(payType: String, ext: String?): BankCard? = try {
        // ext 为 JSON：{ cardType, cardNo }
        if (payType == "lianlianpay" && ext != null) {
            // Only card type and number are read from ext, with optString giving "" for missing
            // keys. The user is marked as an existing user.
            BankCard(
                UserType.OLD_USER.value,
                null,
                null,
                JSONObject(ext).optString("cardType"),
                JSONObject(ext).optString("cardNo"),
                null,
                null,
                null,
                null,
                null
            )
        } else {
            // Other pay types, or a null ext, send no bank card.
            null
        }
    } catch (e: Throwable) {
        // A parse failure is treated like having no card.
        null
    }

    /**
     * 合计抵扣金额文案，无抵扣时返回空字符串
     */
    fun getTotalDeductionText(
        cocoinDiscount: Int,
        voucherDiscount: Int,
        creditDiscount: Int,
        isCombineVoucherSelected: Boolean,
        hasCombineOrder: Boolean,
        combineOrderDiscount: Int,
        baseDiscount: Int
    ): String {
        // Amounts are in cents. Example: base 50, coin 100, voucher 250, credit 0, with an
        // unselected combine voucher and combine discount 30, total 430.
        val discountTotal = calculateDiscountTotal(
            cocoinDiscount, voucherDiscount, creditDiscount,
            isCombineVoucherSelected, hasCombineOrder, combineOrderDiscount, baseDiscount
        )
        // Zero or negative totals produce no text.
        return if (discountTotal > 0) {
            // 430 divided by 100 at scale 2 with half-up rounding gives "4.30".
            val amount = BigDecimal(discountTotal).divide(
                BigDecimal("100.0"), 2, BigDecimal.ROUND_HALF_UP
            ).toString()
            // The localized template receives the amount as its format argument.
            val format = AppRuntime.getAppContext().getString(R.string.total_deduction)
            // Uses the default locale for formatting.
            String.format(format, amount)
        } else {
            ""
        }
    }

    /**
     * 将以分为单位的金额格式化为保留两位小数的元
     */
    fun formatAmount(actualAmount: String): String {
        // Commas are treated as decimal points before parsing. For example, "1234" becomes 12.34
        // and "12,5" becomes 0.13 after half-up rounding. Non-numeric text makes the BigDecimal
        // constructor throw.
        val amount = BigDecimal(actualAmount.replace(",", "."))
            .divide(BigDecimal("100.0"), 2, BigDecimal.ROUND_HALF_UP)
            .toFloat()
        // The pattern always shows two decimals, and DecimalFormat uses the default locale's
        // symbols.
        val decimalFormat = DecimalFormat("0.00")
        // The value has passed through Float, so the formatted result comes from the float rather
        // than the exact BigDecimal.
        return decimalFormat.format(amount)
    }

    /**
     * 支付按钮文案
     */
    fun getPayButtonText(payRequest: PayRequest, channelInfo: V2Channel?, isCombineSelected: Boolean?): String {
        // The password-free wording is considered only when the combine option is not selected,
        // and a null selection counts as not selected.
        if (isCombineSelected != true) {
            // The channel must be a password-free payment that is not yet signed.
            if (channelInfo?.paymentType == "FREEPWD_PAY"
                && channelInfo?.freePwdInfo?.isSigned == BizResultType.NO.value
            ) {
                // Opening password-free payment and paying in one step.
                return AppRuntime.getAppContext().resources
                    .getString(R.string.opay_paysub_crashier_open_free_and_pay)
            }
        }
        // Signing-only requests show the sign wording. Every other request shows the pay wording.
        return if (payRequest.mAutoRenew == OrderType.SIGN.ori) {
            // mAutoRenew equals SIGN.ori.
            AppRuntime.getAppContext().resources.getString(R.string.open_sign_now)
        } else {
            // Default wording for payment.
            AppRuntime.getAppContext().resources.getString(R.string.pay_now)
        }
    }

    /**
     * 去支付按钮文案
     */
    fun getGoPayText(entranceType: String?, isCombineSelected: Boolean?): String {
        // Only the marketing banner entrance, without a combine selection, gets the password-free
        // wording.
        if (isCombineSelected != true && entranceType == "marketing_banner") {
            // Same string as the password-free button in getPayButtonText.
            return AppRuntime.getAppContext().resources
                .getString(R.string.opay_paysub_crashier_open_free_and_pay)
        }
        // Default go-pay wording for every other entrance.
        return AppRuntime.getAppContext().resources.getString(R.string.opay_paysub_crashier_go_pay_new)
    }

    /**
     * 查询充值弹窗信息
     */
    fun getRechargePopupInfo(payRequest: PayRequest): LiveData<Resource<RechargePopupInfoResponse>> {
        // Only the country, partner, order, process token, source and pre-pay token are filled.
        // The remaining BizExt fields keep their defaults.
        val bizExt = BizExt(
            payRequest.mCountryCode,
            payRequest.mPartnerId,
            payRequest.mPartnerOrder,
            payRequest.processToken,
            payRequest.mSource,
            prePayToken = payRequest.prePayToken
        )
        // The process token is passed both directly and inside BizExt.
        return MarketingManager.getRechargePopupInfo(RechargePopupInfoParam(payRequest.processToken, bizExt))
    }

    /**
     * Sums the four discounts in cents and adds the combine-order discount only when a combine
     * order exists and its voucher is not selected.
     */
    private fun calculateDiscountTotal(
        cocoinDiscount: Int,
        voucherDiscount: Int,
        creditDiscount: Int,
        isCombineVoucherSelected: Boolean,
        hasCombineOrder: Boolean,
        combineOrderDiscount: Int,
        baseDiscount: Int
    ): Int {
        // Plain Int addition, so totals above Int.MAX_VALUE wrap to negative and then produce no
        // text in getTotalDeductionText.
        val discountTotal = baseDiscount + cocoinDiscount + voucherDiscount + creditDiscount
        // 组合下单且未选中组合代金卷时，叠加组合下单抵扣
        return if (hasCombineOrder && !isCombineVoucherSelected) {
            // Example: 400 + 30 = 430 when the combine voucher is unselected.
            discountTotal + combineOrderDiscount
        } else {
            // A selected combine voucher or no combine order leaves the sum unchanged.
            discountTotal
        }
    }

    /**
     * Uploads the pay-click event with fixed second and eighteenth values "true" and "0". A null
     * criticalWarning is sent as an empty string.
     */
    fun traceSignPayShow(
        payReq: PayRequest,
        assets: V2Assets?,
        screenType: String,
        payType: String,
        criticalWarning: String?,
        isQuick: String
    ) {
        // The count comes from the credit info and is 0 when assets or credit info are missing.
        val remainingCoinCount: Int = assets?.creditInfo?.creditCount ?: 0

        // Auto-renew requests are labelled "签约" (sign) and all others "支付" (pay).
        val autoRenewTips = if (payReq.isAutoRenew) {
            "签约"
        } else {
            "支付"
        }

        // Same token-presence login flag as the order builders.
        val hasLoginStatus = if (!TextUtils.isEmpty(payReq.mToken)) "1" else "0"
        // The raw mAutoRenew value is sent as text alongside the derived label.
        AutoTrace.get().upload(
            TradeTrackEvents.buildPayClickParams(
                hasLoginStatus,
                "true",
                payType,
                screenType,
                autoRenewTips,
                remainingCoinCount.toString(),
                payReq.mCountryCode,
                payReq.mSource,
                payReq.mPartnerOrder,
                payReq.processToken ?: "",
                payReq.mPartnerId,
                payReq.mCurrencyCode,
                payReq.mAmount.toString(),
                payReq.mPackageName,
                payReq.mProductName,
                payReq.mAppVersion,
                payReq.mAutoRenew.toString(),
                "0",
                criticalWarning ?: "",
                isQuick
            )
        )
    }

    /**
     * Uploads the coin recharge detail event, with the host app's package name and the given coin
     * count and pay type.
     */
    fun traceCoinScreen(
        request: PayRequest?,
        screenType: String,
        coinCount: String,
        payType: String
    ) {
        // A null request skips the upload.
        request ?: return
        // The empty strings fill event fields with no value available here.
        AutoTrace.get().upload(
            TradeTrackEvents.buildKebiRechargeDetailPayParams(
                request.mCountryCode,
                request.mCurrencyCode,
                request.mAmount.toString(),
                request.mPackageName,
                request.mProductName,
                request.mAppVersion,
                "",
                "",
                if (!TextUtils.isEmpty(request.mToken)) "1" else "0",
                "",
                "",
                "",
                "",
                screenType,
                request.mPartnerOrder,
                request.mPartnerId,
                "",
                AppRuntime.getAppContext().packageName,
                request.processToken,
                coinCount,
                payType
            )
        )
    }

    /**
     * Uploads the transaction-confirmation node of the quick-pay guide event.
     */
    fun traceTransactionConfirm(
        request: PayRequest?,
        criticalWarning: String?,
        criticalWarningDetail: String?
    ) {
        // A null request skips the upload.
        request ?: return

        // A null process token or warning is sent as an empty string.
        AutoTrace.get().upload(
            TradeTrackEvents.buildQuickPayGuideParams(
                request.processToken ?: "",
                BizNode.TRANSACTION_CONFIRMATION.value,
                request.mPartnerOrder,
                request.prePayToken,
                criticalWarning ?: "",
                criticalWarningDetail ?: ""
            )
        )
    }

    /**
     * Uploads the click event of the recharge coupon tips dialog with the given click type.
     */
    fun traceClick(request: PayRequest?, screenType: String, clickType: String) {
        // A null request skips the upload.
        request ?: return
        // Login flag and host package are derived here. The other unavailable fields are empty
        // strings.
        AutoTrace.get().upload(
            TradeTrackEvents.buildRechargeKbcouponTipsDialogClickParams(
                request.mCountryCode,
                request.mCurrencyCode,
                request.mAmount.toString(),
                request.mSource,
                request.mPackageName,
                request.mProductName,
                request.mAppVersion,
                "",
                "",
                if (!TextUtils.isEmpty(request.mToken)) "1" else "0",
                "",
                "",
                "",
                "",
                screenType,
                request.mPartnerOrder,
                request.mPartnerId,
                request.processToken,
                AppRuntime.getAppContext().packageName,
                clickType
            ))
    }

    /**
     * Uploads the exposure event of the recharge coupon tips dialog.
     */
    fun traceScreen(request: PayRequest?, screenType: String) {
        // A null request skips the upload.
        request ?: return

        // Unlike traceClick, no process token, host package or click type is sent.
        AutoTrace.get().upload(
            TradeTrackEvents.buildRechargeKbcouponTipsDialogParams(
                request.mCountryCode,
                request.mCurrencyCode,
                request.mAmount.toString(),
                request.mSource,
                request.mPackageName,
                request.mProductName,
                request.mAppVersion,
                "",
                "",
                if (!TextUtils.isEmpty(request.mToken)) "1" else "0",
                "",
                "",
                "",
                "",
                screenType,
                request.mPartnerOrder,
                request.mPartnerId
            )
        )
    }

    /**
     * Uploads a quick-pay guide click event with the screen, pay type and pay-limit flag.
     */
    fun traceScreenPayType(
        request: PayRequest?,
        screenType: String,
        payType: String,
        hasPayLimit: String?
    ) {
        // A null request skips the upload.
        request ?: return

        // A null process token or pay-limit flag is sent as an empty string.
        AutoTrace.get().upload(
            TradeTrackEvents.buildQuickPayGuideClickParams(
                request.mCountryCode,
                request.mCurrencyCode,
                request.mAmount.toString(),
                request.mSource,
                request.mPackageName,
                request.mProductName,
                screenType,
                request.mPartnerOrder,
                request.mPartnerId,
                request.processToken ?: "",
                payType,
                hasPayLimit ?: ""
            )
        )
    }

    /**
     * Uploads a privacy dialog button event with the action fixed to "click".
     */
    fun traceActionClick(request: PayRequest?, type: String, content: String?) {
        // A null request skips the upload.
        request ?: return

        // A null content is sent as an empty string.
        AutoTrace.get().upload(
            TradeTrackEvents.buildAddPrivacyDialogButtonParams(
                request.mPartnerOrder,
                request.processToken,
                content ?: "",
                type,
                "click"
            )
        )
    }

    /**
     * Uploads a privacy dialog exposure event with the action fixed to "view".
     */
    fun traceActionView(request: PayRequest?, content: String?) {
        // A null request skips the upload.
        request ?: return

        // Same fields as traceActionClick without the button type.
        AutoTrace.get().upload(
            TradeTrackEvents.buildAddPrivacyDialogParams(
                request.mPartnerOrder,
                request.processToken,
                content ?: "",
                "view"
            )
        )
    }
}
