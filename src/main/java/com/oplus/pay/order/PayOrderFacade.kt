/*
 * Gives callers one entry point to the pay center. Each method looks up an IPayCenterProvider
 * through ARouter, forwards its arguments to one provider call, and returns that call's result. No
 * state is kept between calls, because the provider is fetched again on every access. When no
 * provider is found, the methods fall back instead of failing: LiveData methods return an
 * EmptyLiveData, the two check methods return true, the two query methods return an empty string,
 * and cancelPartnerOrder does nothing.
 */
package com.oplus.pay.order

import android.app.Activity
import androidx.lifecycle.LiveData
import com.oplus.pay.basic.Resource
import com.oplus.pay.order.model.request.CocoCoinRechargeInfo
import com.oplus.pay.order.model.request.ConfirmPayParamV2
import com.oplus.pay.order.model.request.FreePwdSignParam
import com.oplus.pay.order.model.request.OldFashionedOrderInfo
import com.oplus.pay.order.model.request.OldFashionedSignInfo
import com.oplus.pay.order.model.request.OrderInfo
import com.oplus.pay.order.model.request.PreCalculateInfo
import com.oplus.pay.order.model.request.PreOrderParam
import com.oplus.pay.order.model.request.SignInfo
import com.oplus.pay.order.model.response.CalculateResponseV2
import com.oplus.pay.order.model.response.ChannelRouteInfo
import com.oplus.pay.order.model.response.CocoinRechargeResponse
import com.oplus.pay.order.model.response.ConfirmPayInfo
import com.oplus.pay.order.model.response.FreePwdSignInfo
import com.oplus.pay.order.provider.IPayCenterProvider
import app.livedata.EmptyLiveData
import app.pay.model.PaymentRequest
import com.alibaba.android.arouter.launcher.ARouter

/**
 * 支付中心对外提供的功能面板
 */
object PayOrderFacade {

    // 每次访问都通过路由重新查找支付中心服务，查找失败时为 null
    private val payCenterProvider: IPayCenterProvider?
        get() {
            // Any exception the router throws during lookup is caught and turned into null, so
            // callers see a missing provider rather than a crash.
            val provider = try {
                ARouter.getInstance().build("/Order/provider").navigation()
            } catch (e: Exception) {
                null
            }
            // navigation() returns an untyped object, and the nullable cast lets a null lookup
            // result pass through as null.
            return provider as IPayCenterProvider?

        }

    /**
     * 创建预下单订单。
     * @param activity 订单所属的UI主体
     * @param orderInfo 订单信息
     * @return LiveData-Resource<String> 创建订单的结果；无可用服务时返回 EmptyLiveData 的结果。
     */
    fun prePay(activity: Activity, orderInfo: PreOrderParam): LiveData<Resource<String>> =
        payCenterProvider?.createPreOrder(activity, orderInfo) ?: EmptyLiveData.create(null)

    /**
     * 提前加载支付中心服务
     */
    fun warmUpProvider() {
        // Reading the property runs the getter and its router lookup; the returned provider is
        // discarded.
        payCenterProvider
    }

    /**
     * 开始支付调用。
     * @return 支付结果；无可用服务时返回 EmptyLiveData 的结果。
     */
    fun payOrder(activity: Activity, orderInfo: OrderInfo): LiveData<Resource<String>> {
        return payCenterProvider?.createOrder(activity, orderInfo) ?: EmptyLiveData.create(null)
    }

    /**
     * Calls submitPreOrder, while prePay above calls createPreOrder with the same parameter type.
     */
    fun preOrder(activity: Activity, orderInfo: PreOrderParam): LiveData<Resource<String>> {
        return payCenterProvider?.submitPreOrder(activity, orderInfo) ?: EmptyLiveData.create(null)
    }

    /**
     * Forwards an old-style order to the provider's oldFashionedOrder, or returns an empty
     * LiveData when there is no provider.
     */
    fun payOldFashionedOrder(activity: Activity, orderInfo: OldFashionedOrderInfo): LiveData<Resource<String>> {
        return payCenterProvider?.oldFashionedOrder(activity, orderInfo) ?: EmptyLiveData.create(null)
    }

    /**
     * Same forwarding pattern for an old-style signing request, through oldFashionedSign.
     */
    fun signOldFashioned(activity: Activity, signInfo: OldFashionedSignInfo): LiveData<Resource<String>> {
        return payCenterProvider?.oldFashionedSign(activity, signInfo) ?: EmptyLiveData.create(null)
    }

    /**
     * Forwards a contract signing request to the provider's sign call.
     */
    fun signContract(activity: Activity, signInfo: SignInfo): LiveData<Resource<String>> {
        return payCenterProvider?.sign(activity, signInfo) ?: EmptyLiveData.create(null)
    }

    /**
     * Fee calculation needs no Activity; the result arrives through LiveData as a
     * CalculateResponseV2.
     */
    fun calculate(calculateInfo: PreCalculateInfo): LiveData<Resource<CalculateResponseV2>> {
        return payCenterProvider?.calculateFee(calculateInfo) ?: EmptyLiveData.create(null)
    }

    /**
     * Hands the partner order to reportResult and returns nothing, so callers cannot tell whether
     * a provider was present.
     */
    fun cancelPartnerOrder(partnerOrder: String) {
        payCenterProvider?.reportResult(partnerOrder)
    }

    /**
     * 检查合作商下单状态是否可继续，无可用服务时返回 true
     */
    fun checkPartnerOrder(partnerOrder: String): Boolean {
        return payCenterProvider?.isOrderValid(partnerOrder) ?: true
    }

    /**
     * 检查支付中心订单状态是否可继续，无可用服务时返回 true
     */
    fun checkPayOrder(payOrder: String): Boolean {
        // The answer comes from isAutoDebitEnabled for the given pay order.
        return payCenterProvider?.isAutoDebitEnabled(payOrder) ?: true
    }

    /**
     * 查询中心订单状态
     */
    fun queryPartnerOrder(partnerOrder: String): String {
        // The status comes straight from resolveOrderStatus. An empty result may mean either an
        // empty status from the provider or no provider at all.
        return payCenterProvider?.resolveOrderStatus(partnerOrder) ?: ""
    }

    /**
     * 查询支付中心交易信息
     */
    fun queryPayOrder(payOrder: String): String {
        // The result comes from resolveInfo, and an empty string has the same two possible
        // meanings as in queryPartnerOrder.
        return payCenterProvider?.resolveInfo(payOrder) ?: ""
    }

    /**
     * 获取收银台参数信息
     * @param param 订单信息实体
     * @return LiveData 直接监听此数据获取渠道信息
     */
    fun getChannelRouteInfo(param: PaymentRequest): LiveData<Resource<ChannelRouteInfo>> {
        // Uses fetchChannelRoute, while getChannelRouteSecondary below uses getChannelRoute with
        // the same request type.
        return payCenterProvider?.fetchChannelRoute(param) ?: EmptyLiveData.create(null)
    }

    /**
     * 获取收银台参数信息（另一路由接口）
     * @param param 订单信息实体
     * @return LiveData 直接监听此数据获取渠道信息
     */
    fun getChannelRouteSecondary(param: PaymentRequest): LiveData<Resource<ChannelRouteInfo>> {
        return payCenterProvider?.getChannelRoute(param) ?: EmptyLiveData.create(null)
    }

    /**
     * 预支付，统一下单
     * @param request 确认支付请求参数
     * @return LiveData 直接监听此数据获取确认支付结果
     */
    fun confirmPay(request: ConfirmPayParamV2): LiveData<Resource<ConfirmPayInfo>> {
        return payCenterProvider?.confirmPay(request) ?: EmptyLiveData.create(null)
    }

    /**
     * 可可币充值
     * @param param CocoCoinRechargeInfo
     * @return LiveData 可可币充值
     */
    fun rechargeCocoin(param: CocoCoinRechargeInfo): LiveData<Resource<CocoinRechargeResponse>> {
        // Maps to the provider's cocoinRechargeNew call.
        return payCenterProvider?.cocoinRechargeNew(param) ?: EmptyLiveData.create(null)
    }

    /**
     * 免密支付签约
     * @param sign FreePwdSignParam
     * @return LiveData 免密支付签约
     */
    fun signFreePwd(activity: Activity, sign: FreePwdSignParam): LiveData<Resource<FreePwdSignInfo>> {
        return payCenterProvider?.freePwdSign(activity, sign) ?: EmptyLiveData.create(null)
    }
}
