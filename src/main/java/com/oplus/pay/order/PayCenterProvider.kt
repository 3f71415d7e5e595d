/*
 * Serves the order module's provider interface by turning order, pre-order, sign and password-free
 * sign requests into repository calls and, once an order exists, opening the payment channel
 * through ChannelManager. Every order or sign method except oldFashionedOrder passes
 * CheckSafeHelper.checkSafeWithResult five lambdas: two write a fingerprint or captcha ticket onto
 * the request and call the repository, one wires the repository LiveData into the outgoing
 * MediatorLiveData, one posts an error, and one uploads a safety trace. On success the wiring
 * posts the order JSON first, then records the order in OrderStoreImpl, fills in bizExt and starts
 * the channel. Query-style methods delegate straight to the single repository field. Request
 * objects and bizExt are changed in place along the way, so tickets, channel data and channel name
 * are written back into the caller's objects.
 */
package com.oplus.pay.order

import android.app.Activity
import android.content.Context
import android.text.TextUtils
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import com.alibaba.android.arouter.facade.annotation.Route
import com.oplus.pay.basic.PayLogUtil
import com.oplus.pay.basic.Resource
import com.oplus.pay.basic.Status
import com.oplus.pay.biz.ScreenType
import com.oplus.pay.biz.TradeType
import com.oplus.pay.biz.TransType
import com.oplus.pay.biz.model.BizExt
import com.oplus.pay.biz.model.ChannelBizExt
import com.oplus.pay.channel.ChannelManager
import com.oplus.pay.channel.model.request.ChannelExtras
import com.oplus.pay.channel.model.request.OpenChannelParams
import com.oplus.pay.order.model.request.AutoRenewPrepareSign
import com.oplus.pay.order.model.request.CocoCoinRechargeInfo
import com.oplus.pay.order.model.request.ConfirmPayParamV2
import com.oplus.pay.order.model.request.FreePassPrepareSign
import com.oplus.pay.order.model.request.FreePwdSignParam
import com.oplus.pay.order.model.request.OldFashionedOrderInfo
import com.oplus.pay.order.model.request.OldFashionedSignInfo
import com.oplus.pay.order.model.request.OrderInfo
import com.oplus.pay.order.model.request.PreCalculateInfo
import com.oplus.pay.order.model.request.PreOrderParam
import com.oplus.pay.order.model.request.SignInfo
import com.oplus.pay.order.model.request.ValidationInfo
import com.oplus.pay.order.model.response.CalculateResponseV2
import com.oplus.pay.order.model.response.ChannelRouteInfo
import com.oplus.pay.order.model.response.CocoinRechargeResponse
import com.oplus.pay.order.model.response.ConfirmPayInfo
import com.oplus.pay.order.model.response.FreePwdSignInfo
import com.oplus.pay.order.model.response.OrderResponse
import com.oplus.pay.order.model.response.OrderResponseV2
import com.oplus.pay.order.provider.IPayCenterProvider
import com.oplus.pay.safe.CheckSafeHelper
import com.oplus.pay.safe.CheckSafeHelper.StaticType
import payment.model.ChannelOrder
import app.pay.repository.OrderRepository
import app.pay.repository.OrderRepositoryImpl
import app.pay.model.PaymentRequest
import pay.model.SafeCenterConfig
import pay.order.OrderStoreImpl

/**
 * ARouter registers this class under "/Order/provider", so other modules get it from the router by
 * that path and call it through IPayCenterProvider.
 */
@Route(path = "/Order/provider")
class PayCenterProvider : IPayCenterProvider {

    /**
     * The one repository that every request and query method goes through. It wraps a second
     * OrderRepositoryImpl and the shared OrderStoreImpl object, and it is built when the provider
     * is constructed, which is why init has nothing to set up.
     */
    private val repository: OrderRepository = OrderRepositoryImpl(order.repository.OrderRepositoryImpl(), OrderStoreImpl)

    // 创建订单
    override fun createOrder(activity: Activity, orderInfo: OrderInfo): LiveData<Resource<String>> {
        // The first request carries the fingerprint ticket, the one after a captcha the captcha ticket.
        return CheckSafeHelper.checkSafeWithResult(
            activity,
            SafeCenterConfig(CODE_SAFE_ACCOUNT_UNCONSCIOUS, CODE_SAFE_ACCOUNT_HIGH_RISK),
            { orderInfo.fingerprintTicket = it; repository.submitOrder(orderInfo) },
            { orderInfo.captchaTicket = it; repository.submitOrder(orderInfo) },
            { order, result ->
                val validData = ChannelPayExt(
                    payType = orderInfo.payType,
                    appPackage = orderInfo.appPackage,
                    tradeType = orderInfo.combineOrder?.transType,
                    userType = orderInfo.bankCardInfo?.userType,
                    channelRouteId = orderInfo.channelRouteInfo?.channelRouteId,
                    channelBizExt = orderInfo.channelBizExt
                )
                //触发支付流程
                notifyAndStartChannelPay(
                    activity,
                    result,
                    order,
                    validData,
                    orderInfo.bizExt,
                    orderInfo.paymentType,
                    orderInfo.channelBizExt?.channel
                )
            },
            { result, resource ->
                postPayError(result, resource)
                // Error handler for createOrder. The failure is always posted first, with the code
                // defaulting to "-1" and the message to "". A trace is added only when the status
                // is ERROR and the code equals CODE_SAFE_ACCOUNT_HIGH_RISK, so an error with a
                // null code is posted as "-1" and nothing is reported.
                if (resource.status == Status.ERROR && resource.code == CODE_SAFE_ACCOUNT_HIGH_RISK) {
                    // Uses the same reportOrderSafe that the fifth lambda uses for the safe types
                    // CheckSafeHelper hands back, here with ACCOUNT_HIGH_RISK_REJECT_PAY.
                    reportOrderSafe(orderInfo, StaticType.ACCOUNT_HIGH_RISK_REJECT_PAY)
                }
            },
            { safeType -> reportOrderSafe(orderInfo, safeType) }
        )
    }


    //提交预订单
    override fun submitPreOrder(activity: Activity, orderInfo: PreOrderParam): LiveData<Resource<String>> {
        // Tickets are written only when non-empty, and a missing ValidationInfo is created first
        // so the ticket is kept. An empty ticket leaves validationInfo as it was. On success
        // ChannelPayExt is built with tradeType "" and passed to notifyAndStartChannelPayV2.
        // Errors go through postSignV2Error, and the trace takes isLogin from bizExt.isLogin and
        // appPackage from bizExt.
        return CheckSafeHelper.checkSafeWithResult(
            activity,
            SafeCenterConfig(CODE_SAFE_ACCOUNT_UNCONSCIOUS, CODE_SAFE_ACCOUNT_HIGH_RISK),
            { if (!TextUtils.isEmpty(it)) orderInfo.validationInfo = (orderInfo.validationInfo ?: ValidationInfo()).also { v -> v.fingerPrintTicket = it }; repository.createPreOrderV2(orderInfo) },
            { if (!TextUtils.isEmpty(it)) orderInfo.validationInfo = (orderInfo.validationInfo ?: ValidationInfo()).also { v -> v.captchaTicket = it }; repository.createPreOrderV2(orderInfo) },
            { order, result ->
                val validData = ChannelPayExt(
                    payType = orderInfo.paymentCode,
                    appPackage = orderInfo.bizExt.appPackage.orEmpty(),
                    tradeType = "",
                    userType = orderInfo.bankCardInfo?.userType,
                    channelRouteId = orderInfo.channelRouteId,
                    channelBizExt = orderInfo.channelBizExt
                )
                //触发支付流程
                notifyAndStartChannelPayV2(activity, result, order, validData, orderInfo.paymentType, orderInfo.bizExt)
            },
            { result, resource ->
                postSignV2Error(result, resource)
            },
            { safeType ->
                CheckSafeHelper.uploadStaticTrace(
                    staticType = safeType,
                    token = orderInfo.bizExt.processToken,
                    order = orderInfo.bizExt.partnerOrder,
                    partnerId = orderInfo.bizExt.partnerCode,
                    countryCode = orderInfo.bizExt.countryCode,
                    currencyCode = orderInfo.bizExt.currency ?: "",
                    amount = orderInfo.bizExt.actualAmount,
                    source = orderInfo.bizExt.source,
                    packageName = orderInfo.bizExt.appPackage ?: "",
                    productName = orderInfo.bizExt.productName ?: "",
                    "",
                    orderInfo.bizExt.isLogin,
                    orderInfo.bizExt.screenType,
                    if (orderInfo.bizExt.screenType == ScreenType.DIRECTSCREEN.type) "1" else "0",
                    payType = orderInfo.paymentCode,
                    prePayToken = orderInfo.bizExt.prePayToken ?: "",
                    isPrePay = if (orderInfo.bizExt.prePayToken.isNullOrEmpty()) "0" else "1",
                    DefaultPay = orderInfo.bizExt.defaultPayType
                )
            }
        )
    }

    // 预订单签约
    override fun createPreOrder(activity: Activity, orderInfo: PreOrderParam): LiveData<Resource<String>> {
        // Tickets are written through validationInfo?., so a request without a ValidationInfo
        // reaches repository.createPreOrder without the ticket. An empty ticket still overwrites
        // an existing one, unlike submitPreOrder. The ChannelPayExt here has no userType,
        // channelRouteId or channelBizExt, so the launch extras carry nulls there, and the
        // channel-name fallback yields "".
        return CheckSafeHelper.checkSafeWithResult(
            activity,
            SafeCenterConfig(CODE_SAFE_ACCOUNT_UNCONSCIOUS, CODE_SAFE_ACCOUNT_HIGH_RISK),
            { orderInfo.validationInfo?.fingerPrintTicket = it; repository.createPreOrder(orderInfo) },
            { orderInfo.validationInfo?.captchaTicket = it; repository.createPreOrder(orderInfo) },
            { order, result ->
                val validData = ChannelPayExt(
                    payType = orderInfo.paymentCode,
                    appPackage = orderInfo.bizExt.appPackage.orEmpty(),
                    tradeType = "",
                    channelBizExt = null
                )
                //触发支付流程
                notifyAndStartChannelPayV2(activity, result, order, validData, orderInfo.paymentType, orderInfo.bizExt)
            },
            { result, resource ->
                postSignV2Error(result, resource)
                println(result)
                println(resource)
            },
            { safeType ->
                CheckSafeHelper.uploadStaticTrace(
                    staticType = safeType,
                    token = orderInfo.bizExt.processToken,
                    order = orderInfo.bizExt.partnerOrder,
                    partnerId = orderInfo.bizExt.partnerCode,
                    countryCode = orderInfo.bizExt.countryCode,
                    currencyCode = orderInfo.bizExt.currency ?: "",
                    amount = orderInfo.bizExt.actualAmount,
                    source = orderInfo.bizExt.source,
                    packageName = orderInfo.bizExt.appPackage ?: "",
                    productName = orderInfo.bizExt.productName ?: "",
                    "",
                    orderInfo.bizExt.isLogin,
                    orderInfo.bizExt.screenType,
                    if (orderInfo.bizExt.screenType == ScreenType.DIRECTSCREEN.type) "1" else "0",
                    payType = orderInfo.paymentCode,
                    prePayToken = orderInfo.bizExt.prePayToken ?: "",
                    isPrePay = if (orderInfo.bizExt.prePayToken.isNullOrEmpty()) "0" else "1",
                    DefaultPay = orderInfo.bizExt.defaultPayType
                )
            }
        )
    }


    /**
     * Returns the sign info itself rather than a JSON string, and opens no channel. The success
     * lambda forwards every emission of the repository LiveData unchanged and never removes that
     * source, so later loading, success and error values all pass straight through.
     */
    override fun freePwdSign(
        activity: Activity,
        freePasswordSign: FreePwdSignParam
    ): LiveData<Resource<FreePwdSignInfo>> {
        // Tickets are set through validationInfo?., so a request without a ValidationInfo reaches
        // signFreePwd without the ticket.
        return CheckSafeHelper.checkSafeWithResult(
            activity,
            SafeCenterConfig(CODE_SAFE_ACCOUNT_UNCONSCIOUS, CODE_SAFE_ACCOUNT_HIGH_RISK),
            { freePasswordSign.validationInfo?.fingerPrintTicket = it; repository.signFreePwd(freePasswordSign) },
            { freePasswordSign.validationInfo?.captchaTicket = it; repository.signFreePwd(freePasswordSign) },
            { order, result -> result.addSource(order) { result.value = it } },
            { result, resource ->
                result.value = Resource.errorWithCode(resource.code ?: "-1", resource.message ?: "")
                // The other flows compare the code directly with CODE_SAFE_ACCOUNT_HIGH_RISK, but
                // this one asks CheckSafeHelper.matchCodeOrFallback. The error has already been
                // posted above, whatever the answer.
                if (resource.status == Status.ERROR
                    && CheckSafeHelper.matchCodeOrFallback(code = resource.code)
                ) {
                    // reportFreePwdSignSafe fills only order, country, currency and payment code.
                    // The rest of the trace is blank.
                    reportFreePwdSignSafe(
                        freePasswordSign,
                        StaticType.ACCOUNT_HIGH_RISK_REJECT_PAY
                    )
                }
            },
            { safeType -> reportFreePwdSignSafe(freePasswordSign, safeType) }

        )
    }

    //获取渠道路由信息
    override fun getChannelRoute(param: PaymentRequest): LiveData<Resource<ChannelRouteInfo>> {
        // Returns the repository LiveData as is: no safety check and no mapping. The caller sees
        // the repository's own loading, success and error states.
        return repository.getChannelRoute(param)
    }

    //预计算金额
    override fun calculateFee(calculateInfo: PreCalculateInfo): LiveData<Resource<CalculateResponseV2>> {
        // The same pass-through as getChannelRoute, here for the pre-calculated price.
        return repository.calculatePrice(calculateInfo)
    }

    //cocoin充值
    override fun cocoinRechargeNew(param: CocoCoinRechargeInfo): LiveData<Resource<CocoinRechargeResponse>> {
        // Pass-through; the recharge response reaches the caller exactly as the repository emits
        // it.
        return repository.cocoinRecharge(param)
    }

    override fun resolveInfo(payOrder: String): String? {
        // Returns at once whatever repository.resolveUrl gives for the order string, including
        // null.
        return repository.resolveUrl(payOrder)
    }

    //签约并支付
    override fun sign(activity: Activity, signInfo: SignInfo): LiveData<Resource<String>> {
        // Uses the same safety wrapper as createOrder, but the success wiring is written inline.
        // It opens the channel with default ChannelExtras and with null paymentType and channel
        // code, which launchChannel turns into "".
        return CheckSafeHelper.checkSafeWithResult(
            activity,
            SafeCenterConfig(CODE_SAFE_ACCOUNT_UNCONSCIOUS, CODE_SAFE_ACCOUNT_HIGH_RISK),
            { signInfo.fingerprintTicket = it; repository.sign(signInfo) },
            { signInfo.captchaTicket = it; repository.sign(signInfo) },
            { order, result ->
                //触发支付流程
                result.addSource(order) { resource ->
                    when (resource.status) {
                        // LOADING keeps the source attached so the next emission still arrives.
                        // The result shows loading with empty data.
                        Status.LOADING -> postLoading(result)
                        Status.SUCCESS -> {
                            // Detaching first makes success terminal: any later emission of this
                            // order LiveData is ignored.
                            result.removeSource(order)
                            // The order JSON is posted before the channel opens, so observers see
                            // success as soon as the order is created.
                            postOrderResponse(resource.data, result)
                            // With null data both postOrderResponse and launchChannel only log, so
                            // the result keeps its loading value and no channel opens.
                            launchChannel(
                                activity, signInfo.payType, resource.data, signInfo.appPackage,
                                ChannelExtras(),
                                signInfo.bizExt,
                                null,
                                null
                            )
                        }
                        Status.ERROR -> {
                            // Error is terminal too; the code and message are copied into a
                            // String-typed error for the caller.
                            result.removeSource(order)
                            postPayError(result, resource)
                        }
                    }
                }
            },
            { result, resource ->
                postPayError(result, resource)
                // The same high-risk check as createOrder, reported through reportSignSafe with
                // the sign request's own appPackage and payType.
                if (resource.status == Status.ERROR && resource.code == CODE_SAFE_ACCOUNT_HIGH_RISK) {
                    reportSignSafe(signInfo, StaticType.ACCOUNT_HIGH_RISK_REJECT_PAY)
                }
            },
            { safeType -> reportSignSafe(signInfo, safeType) }
        )
    }

    /**
     * 确认支付
     */
    override fun confirmPay(request: ConfirmPayParamV2): LiveData<Resource<ConfirmPayInfo>> {
        // Pass-through of the confirm-pay LiveData, with no safety wrapper and no channel launch.
        return repository.confirmPay(request)
    }

    //是否开启自动续费
    override fun isAutoDebitEnabled(payOrder: String): Boolean {
        // Answers at once from repository.isSignSupported for the same order string.
        return repository.isSignSupported(payOrder)
    }

    //查询订单是否可支付
    override fun isOrderValid(partnerOrder: String): Boolean {
        // Returns at once the result of repository.isTokenValid for the partner order.
        return repository.isTokenValid(partnerOrder)
    }

    //查询订单状态
    override fun resolveOrderStatus(partnerOrder: String): String? {
        // Delegates to repository.encodeParam; a null from the repository reaches the caller
        // unchanged.
        return repository.encodeParam(partnerOrder)
    }

    //上报支付的结果
    override fun reportResult(partnerOrder: String) {
        // Delegates to repository.clearSession; returning its Unit result keeps the
        // single-expression form.
        return repository.clearSession(partnerOrder)
    }


    /**
     * 获取路由信息
     */
    override fun fetchChannelRoute(param: PaymentRequest): LiveData<Resource<ChannelRouteInfo>> {
        // Calls repository.queryChannelRoute, a different repository method from the one
        // getChannelRoute uses, although both take a PaymentRequest and return the same type.
        return repository.queryChannelRoute(param)
    }

    /**
     * Nothing to prepare here: the repository is created together with the provider.
     */
    override fun init(context: Context) {}

    // 旧式支付
    override fun oldFashionedOrder(
        activity: Activity,
        payInfo: OldFashionedOrderInfo
    ): LiveData<Resource<String>> {
        // The one order-creating method here without CheckSafeHelper. The request goes straight to
        // the repository, so no tickets are set and no safety traces are uploaded.
        val order = repository.createOldFashionedOrder(payInfo)
        val result = MediatorLiveData<Resource<String>>()
        // The source is never removed here, so every emission of the order LiveData, including a
        // repeated success, runs this handler again and reaches launchChannel again.
        result.addSource(order) { resource ->
            when (resource.status) {
                Status.LOADING -> postLoading(result)
                Status.SUCCESS -> {
                    // Posting comes before the launch, as in sign. With null data neither happens
                    // and the result stays at loading.
                    postOrderResponse(resource.data, result)
                    // transMode "oldFashioned" is what sets these launches apart from the sign
                    // flow, which opens the channel with default ChannelExtras.
                    launchChannel(
                        activity, payInfo.payType, resource.data, payInfo.appPackage,
                        ChannelExtras(transMode = "oldFashioned"),
                        payInfo.bizExt,
                        null,
                        null
                    )
                }
                Status.ERROR -> {
                    // Code and message are copied with the defaults "-1" and "" when missing. The
                    // source stays attached.
                    postPayError(result, resource)
                }
            }
        }
        // Returned before any emission. As with any MediatorLiveData, its source is observed only
        // while the result itself has an active observer, so nothing happens until the caller
        // observes it.
        return result
    }

    //旧式签约
    override fun oldFashionedSign(
        activity: Activity,
        signInfo: OldFashionedSignInfo
    ): LiveData<Resource<String>> {
        // Uses the same wrapper and inline wiring as sign, but calls signOldFashioned and launches
        // with transMode "oldFashioned", just like oldFashionedOrder.
        return CheckSafeHelper.checkSafeWithResult(
            activity,
            SafeCenterConfig(CODE_SAFE_ACCOUNT_UNCONSCIOUS, CODE_SAFE_ACCOUNT_HIGH_RISK),
            { signInfo.fingerprintTicket = it; repository.signOldFashioned(signInfo) },
            { signInfo.captchaTicket = it; repository.signOldFashioned(signInfo) },
            { order, result ->
                result.addSource(order) { resource ->
                    when (resource.status) {
                        Status.LOADING -> postLoading(result)
                        Status.SUCCESS -> {
                            result.removeSource(order)
                            postOrderResponse(resource.data, result)
                            launchChannel(
                                activity, signInfo.payType, resource.data, signInfo.appPackage,
                                ChannelExtras(transMode = "oldFashioned"),
                                signInfo.bizExt,
                                null,
                                null
                            )
                        }
                        Status.ERROR -> {
                            result.removeSource(order)
                            postPayError(result, resource)
                        }
                    }
                }
            },
            { result, resource ->
                postPayError(result, resource)
                // A high-risk rejection is reported through reportOldFashionedSignSafe, after the
                // error has been posted.
                if (resource.status == Status.ERROR && resource.code == CODE_SAFE_ACCOUNT_HIGH_RISK) {
                    reportOldFashionedSignSafe(signInfo, StaticType.ACCOUNT_HIGH_RISK_REJECT_PAY)
                }
            },
            { safeType -> reportOldFashionedSignSafe(signInfo, safeType) }
        )
    }

    // 监听下单结果并拉起渠道支付
    private fun notifyAndStartChannelPay(
        activity: Activity,
        result: MediatorLiveData<Resource<String>>,
        order: LiveData<Resource<OrderResponse>>,
        channelPayExt: ChannelPayExt,
        bizExt: BizExt,
        paymentType: String?,
        channelCode: String?
    ): MediatorLiveData<Resource<String>> {
        // Connects a V1 order response to the caller's result. LOADING mirrors loading. SUCCESS
        // detaches, posts the JSON, then launches. ERROR detaches and posts the error. Both
        // terminal cases detach, so the channel is launched at most once per call.
        result.addSource(order) { response ->
            when (response.status) {
                Status.LOADING -> postLoading(result)
                Status.SUCCESS -> {
                    result.removeSource(order)
                    postOrderResponse(response.data, result)
                    // tradeType becomes TradeType.ATTACHSIGNANDPAY.type only when the request's
                    // value equals TransType.SIGNANDPAY.type. Anything else, including null from
                    // an order without combineOrder, becomes TradeType.COMMON.type. userType goes
                    // through toInt, so it must be null or a decimal string such as "1", or the
                    // conversion throws.
                    launchChannel(
                        activity,
                        channelPayExt.payType,
                        response.data,
                        channelPayExt.appPackage,
                        ChannelExtras(
                            userType = channelPayExt.userType?.toInt(),
                            tradeType = if (TransType.SIGNANDPAY.type == channelPayExt.tradeType) TradeType.ATTACHSIGNANDPAY.type else TradeType.COMMON.type,
                            transType = response.data?.transType,
                            channelRouteId = channelPayExt.channelRouteId,
                            channelBizExt = channelPayExt.channelBizExt
                        ),
                        bizExt,
                        paymentType,
                        channelCode
                    )
                }
                Status.ERROR -> {
                    result.removeSource(order)
                    postPayError(result, response)
                }
            }
        }
        // Returns the same result it was given, now wired to the order.
        return result
    }

    /**
     * The V2 counterpart for OrderResponseV2. Here the payment request id, payment code, channel
     * code, payment scene and server trade type all come from the response rather than from the
     * request, and it calls ChannelManager.pay directly instead of going through launchChannel.
     */
    private fun notifyAndStartChannelPayV2(
        activity: Activity,
        result: MediatorLiveData<Resource<String>>,
        order: LiveData<Resource<OrderResponseV2>>,
        channelPayExt: ChannelPayExt,
        paymentType: String?,
        bizExt: BizExt
    ): MediatorLiveData<Resource<String>> {
        result.addSource(order) { response ->
            when (response.status) {
                Status.LOADING -> postLoading(result)
                Status.SUCCESS -> {
                    result.removeSource(order)
                    postOrderResponseV2(response.data, result)
                    // The V2 response carries no channel URL, so the channel order has an empty
                    // URL and only the channel data, with "" when that is null.
                    val orderItem =
                        ChannelOrder(channelUrl = "", channelData = response.data?.channelData ?: "")
                    // Records four values for the partner order, each "" when missing: request id,
                    // payment code and contract code. The V1 path in launchChannel saves only
                    // three.
                    OrderStoreImpl.saveOrder(
                        bizExt.partnerOrder,
                        response.data?.payReqId ?: "",
                        response.data?.paymentCode ?: "",
                        response.data?.contractCode ?: ""
                    )
                    // Written back into the caller's bizExt before the launch, so the channel
                    // receives contract code and channel data through bizExtra; nulls overwrite
                    // earlier values.
                    bizExt.contractCode = response.data?.contractCode
                    bizExt.channelData = response.data?.channelData
                    // A channel name the caller already set wins. Otherwise the name from
                    // channelBizExt is used, or "" when there is none.
                    if (TextUtils.isEmpty(bizExt.channelName)) {
                        bizExt.channelName = channelPayExt.channelBizExt?.channelName ?: ""
                    }
                    // transType is null and serverTradeType comes from the response, whereas the
                    // V1 path sets transType and a computed tradeType. paymentType falls back to
                    // "".
                    ChannelManager.pay(
                        activity,
                        OpenChannelParams(
                            payReqId = response.data?.payReqId ?: "",
                            paymentCode = response.data?.paymentCode ?: "",
                            channelCode = response.data?.channelCode ?: "",
                            paymentType = paymentType ?: "",
                            channelPaymentScene = response.data?.channelPaymentScene,
                            channelOrder = orderItem,
                            appPackage = channelPayExt.appPackage,
                            channelExtras = ChannelExtras(
                                channelPayExt.userType?.toInt(),
                                serverTradeType = response.data?.tradeType,
                                transType = null,
                                channelRouteId = channelPayExt.channelRouteId,
                                channelBizExt = channelPayExt.channelBizExt
                            ),
                            bizExtra = bizExt
                        )
                    )
                }
                Status.ERROR -> {
                    result.removeSource(order)
                    // Errors in this path are formatted by postFreePwdV2Error, which builds the
                    // same "-1"/"" defaulted error as postSignV2Error.
                    postFreePwdV2Error(result, response)
                }
            }
        }
        return result
    }


    private fun postSignV2Error(
        result: MediatorLiveData<Resource<String>>,
        resource: Resource<OrderResponseV2>
    ) {
        // For example, a response with code null and message "timeout" becomes errorWithCode("-1",
        // "timeout"), so the caller always gets a non-null code.
        result.value =
            Resource.errorWithCode(resource.code ?: "-1", resource.message ?: "")
    }

    private fun postPayError(
        result: MediatorLiveData<Resource<String>>,
        resource: Resource<OrderResponse>
    ) {
        // The same defaulting as postSignV2Error, for V1 order responses.
        result.value =
            Resource.errorWithCode(resource.code ?: "-1", resource.message ?: "")
    }

    private fun postFreePwdV2Error(
        result: MediatorLiveData<Resource<String>>,
        resource: Resource<OrderResponseV2>
    ) {
        // The same defaulting again, used by the V2 channel wiring.
        result.value =
            Resource.errorWithCode(resource.code ?: "-1", resource.message ?: "")
    }

    private fun postLoading(result: MediatorLiveData<Resource<String>>) {
        // Loading carries "" as data, so observers can't tell which step is in progress.
        result.value = Resource.loading("")
    }

    private fun postOrderResponse(
        response: OrderResponse?,
        result: MediatorLiveData<Resource<String>>
    ) {
        // The response is serialized with toJson, and that JSON string is the success value
        // callers receive. A null response is only logged and the result keeps its previous value.
        if (response != null) {
            result.value = Resource.success(response.toJson())
        } else {
            PayLogUtil.logError("order response is null")
        }
    }

    private fun postOrderResponseV2(
        response: OrderResponseV2?,
        result: MediatorLiveData<Resource<String>>
    ) {
        if (response != null) {
            // The same as postOrderResponse, for OrderResponseV2.
            result.value = Resource.success(response.toJson())
        } else {
            PayLogUtil.logError("order response is null")
        }
    }

    private fun launchChannel(
        activity: Activity,
        payType: String,
        response: OrderResponse?,
        appPackage: String,
        extras: ChannelExtras,
        bizExt: BizExt,
        paymentType: String?,
        channelCode: String?
    ) {
        // Saves the order, updates bizExt and opens the channel, in that order. A null response
        // only logs, so nothing is saved or opened.
        if (response != null) {
            // URL and data each fall back to "" when the response leaves them null.
            val channelOrder =
                ChannelOrder(
                    channelUrl = response.channelUrl ?: "",
                    channelData = response.channelData ?: ""
                )
            // Stored under the partner order with the response's payRequestId and the request's
            // payType as the payment code.
            OrderStoreImpl.saveOrder(bizExt.partnerOrder, response.payRequestId, payType)
            // Overwrites the caller's channelData, even with null.
            bizExt.channelData = response.channelData
            // A channel name the caller already set wins. Otherwise the one from
            // extras.channelBizExt is used, or "".
            if (TextUtils.isEmpty(bizExt.channelName)) {
                bizExt.channelName = extras.channelBizExt?.channelName ?: ""
            }
            // channelPaymentScene is always "" here, and paymentCode is the payType from the
            // request rather than a response field.
            ChannelManager.pay(
                activity, OpenChannelParams(
                    payReqId = response.payRequestId,
                    paymentCode = payType,
                    channelCode = channelCode ?: "",
                    paymentType = paymentType ?: "",
                    channelPaymentScene = "",
                    channelOrder = channelOrder,
                    appPackage = appPackage,
                    channelExtras = extras,
                    bizExtra = bizExt
                )
            )
        } else {
            PayLogUtil.logError("order response is null")
        }
    }

    /**
     * Carries request-side fields from the safety-checked flows into the launch helpers. The
     * pre-order flows pass "" for tradeType, which the V2 helper never reads.
     */
    data class ChannelPayExt(
        val payType: String, // 支付方式 code
        val appPackage: String, // 应用报名
        val tradeType: String?, // 交易类型
        val userType: String? = null,//银行卡静默登陆
        val channelRouteId: String? = null,//渠道路由ID
        val channelBizExt: ChannelBizExt? = null, // 渠道相关信息
    )

    // 输出订单上报
    private fun reportOrderSafe(orderInfo: OrderInfo, type: StaticType) {
        /**
         * Fills the trace from bizExt plus the order's appPackage and payType. The login flag is
         * derived from the order token: null or "" gives "0", anything else "1". The direct-screen
         * flag is "1" only when screenType equals ScreenType.DIRECTSCREEN.type, and isPrePay is
         * "1" only for a non-empty prePayToken; for example, a null prePayToken sends prePayToken
         * "" and isPrePay "0".
         */
        CheckSafeHelper.uploadStaticTrace(
            staticType = type,
            token = orderInfo.bizExt.processToken,
            order = orderInfo.bizExt.partnerOrder,
            partnerId = orderInfo.bizExt.partnerCode,
            countryCode = orderInfo.bizExt.countryCode,
            currencyCode = orderInfo.bizExt.currency ?: "",
            amount = orderInfo.bizExt.actualAmount,
            source = orderInfo.bizExt.source,
            packageName = orderInfo.appPackage,
            productName = orderInfo.bizExt.productName ?: "",
            "",
            if (orderInfo.token.isNullOrEmpty()) "0" else "1",
            orderInfo.bizExt.screenType,
            if (orderInfo.bizExt.screenType == ScreenType.DIRECTSCREEN.type) "1" else "0",
            payType = orderInfo.payType,
            prePayToken = orderInfo.bizExt.prePayToken ?: "",
            isPrePay = if (orderInfo.bizExt.prePayToken.isNullOrEmpty()) "0" else "1",
            DefaultPay = orderInfo.bizExt.defaultPayType
        )
    }

    // 输出签约支付上报
    private fun reportSignSafe(signInfo: SignInfo, type: StaticType) {
        // The same mapping as reportOrderSafe, except that the login flag is bizExt.isLogin as
        // given and package and pay type come from the sign request.
        CheckSafeHelper.uploadStaticTrace(
            staticType = type,
            token = signInfo.bizExt.processToken,
            order = signInfo.bizExt.partnerOrder,
            partnerId = signInfo.bizExt.partnerCode,
            countryCode = signInfo.bizExt.countryCode,
            currencyCode = signInfo.bizExt.currency ?: "",
            amount = signInfo.bizExt.actualAmount,
            source = signInfo.bizExt.source,
            packageName = signInfo.appPackage,
            productName = signInfo.bizExt.productName ?: "",
            "",
            signInfo.bizExt.isLogin,
            signInfo.bizExt.screenType,
            if (signInfo.bizExt.screenType == ScreenType.DIRECTSCREEN.type) "1" else "0",
            payType = signInfo.payType,
            prePayToken = signInfo.bizExt.prePayToken ?: "",
            isPrePay = if (signInfo.bizExt.prePayToken.isNullOrEmpty()) "0" else "1",
            DefaultPay = signInfo.bizExt.defaultPayType
        )
    }

    // 输出旧式签约上报
    private fun reportOldFashionedSignSafe(signInfo: OldFashionedSignInfo, type: StaticType) {
        // The same mapping as reportSignSafe, for the old-fashioned sign request.
        CheckSafeHelper.uploadStaticTrace(
            staticType = type,
            token = signInfo.bizExt.processToken,
            order = signInfo.bizExt.partnerOrder,
            partnerId = signInfo.bizExt.partnerCode,
            countryCode = signInfo.bizExt.countryCode,
            currencyCode = signInfo.bizExt.currency ?: "",
            amount = signInfo.bizExt.actualAmount,
            source = signInfo.bizExt.source,
            packageName = signInfo.appPackage,
            productName = signInfo.bizExt.productName ?: "",
            "",
            signInfo.bizExt.isLogin,
            signInfo.bizExt.screenType,
            if (signInfo.bizExt.screenType == ScreenType.DIRECTSCREEN.type) "1" else "0",
            payType = signInfo.payType,
            prePayToken = signInfo.bizExt.prePayToken ?: "",
            isPrePay = if (signInfo.bizExt.prePayToken.isNullOrEmpty()) "0" else "1",
            DefaultPay = signInfo.bizExt.defaultPayType
        )
    }

    // 输出免密预签约上报
    private fun reportFreePassSafe(signInfo: FreePassPrepareSign, type: StaticType) {
        CheckSafeHelper.uploadStaticTrace(
            staticType = type,
            token = signInfo.bizExt.processToken,
            order = signInfo.bizExt.partnerOrder,
            partnerId = signInfo.bizExt.partnerCode,
            countryCode = signInfo.bizExt.countryCode,
            currencyCode = signInfo.bizExt.currency ?: "",
            amount = signInfo.bizExt.actualAmount,
            source = signInfo.bizExt.source,
            packageName = "",
            productName = signInfo.bizExt.productName ?: "",
            "",
            signInfo.bizExt.isLogin,
            signInfo.bizExt.screenType,
            if (signInfo.bizExt.screenType == ScreenType.DIRECTSCREEN.type) "1" else "0",
            payType = signInfo.payType ?: "",
            prePayToken = signInfo.bizExt.prePayToken ?: "",
            isPrePay = if (signInfo.bizExt.prePayToken.isNullOrEmpty()) "0" else "1",
            DefaultPay = "not_set"
        )
    }

    // 输出自动续费上报
    private fun reportAutoRenewSafe(signInfo: AutoRenewPrepareSign, type: StaticType) {
        CheckSafeHelper.uploadStaticTrace(
            staticType = type,
            token = signInfo.bizExt.processToken,
            order = signInfo.bizExt.partnerOrder,
            partnerId = signInfo.bizExt.partnerCode,
            countryCode = signInfo.bizExt.countryCode,
            currencyCode = signInfo.bizExt.currency ?: "",
            amount = signInfo.bizExt.actualAmount,
            source = signInfo.bizExt.source,
            packageName = signInfo.appPackage ?: "",
            productName = signInfo.bizExt.productName ?: "",
            "",
            signInfo.bizExt.isLogin,
            signInfo.bizExt.screenType,
            if (signInfo.bizExt.screenType == ScreenType.DIRECTSCREEN.type) "1" else "0",
            payType = signInfo.payType ?: "",
            prePayToken = signInfo.bizExt.prePayToken ?: "",
            isPrePay = if (signInfo.bizExt.prePayToken.isNullOrEmpty()) "0" else "1",
            DefaultPay = signInfo.bizExt.defaultPayType ?: "not set"
        )
    }

    /**
     * 输出免密授权支付上报
     * @param signInfo 免密授权信息
     * @param type 底层安全App上报的安全状态
     */
    private fun reportFreePwdSignSafe(signInfo: FreePwdSignParam, type: StaticType) {
        // The password-free request carries no bizExt, so only partner order, country, currency
        // and payment code are sent. Every other field is "", and DefaultPay is the fixed
        // "not_set".
        CheckSafeHelper.uploadStaticTrace(
            staticType = type,
            token = "",
            order = signInfo.partnerOrder,
            partnerId = "",
            countryCode = signInfo.countryCode,
            currencyCode = signInfo.currencyCode ?: "",
            amount = "",
            source = "",
            packageName = "",
            productName = "",
            "",
            "",
            "",
            "",
            payType = signInfo.paymentCode ?: "",
            prePayToken = "",
            isPrePay = "",
            DefaultPay = "not_set"
        )
    }

    /**
     * The codes every safety-checked flow passes to SafeCenterConfig. Only the high-risk one is
     * also compared against response codes in this class.
     */
    companion object {
        private const val CODE_SAFE_ACCOUNT_UNCONSCIOUS = "30007"
        private const val CODE_SAFE_ACCOUNT_HIGH_RISK = "30006"
    }
}
