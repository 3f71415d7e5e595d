/*
 * Declares the payment center service behind order placement and signing: channel routing,
 * creating and submitting business orders, fee precalculation, payment confirmation, coin
 * recharge, and the fast and password-free signing flows. The route, order, fee and signing calls
 * return LiveData<Resource<...>> for the caller to observe. The order-status and info parsers, the
 * auto-debit and order-validity checks, and reportResult return directly. Only the calls that
 * create, submit or sign something take an Activity. The interface itself fixes no order in which
 * the calls must be made.
 */
package com.oplus.pay.order.provider

import android.app.Activity

import androidx.lifecycle.LiveData

import app.pay.model.PaymentRequest

import com.alibaba.android.arouter.facade.template.IProvider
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

/**
 * Extending ARouter's IProvider lets an implementation be found as a service through ARouter,
 * which calls its init(Context) before handing it out. getChannelRoute and fetchChannelRoute have
 * identical signatures and differ only in their documented purpose.
 */
interface IPayCenterProvider : IProvider {

    /**
     * 签约前极速路由
     */
    fun getChannelRoute(request: PaymentRequest): LiveData<Resource<ChannelRouteInfo>>

    /**
     * 创建业务订单
     */
    fun createPreOrder(activity: Activity, param: PreOrderParam): LiveData<Resource<String>>

    /**
     * 提交业务订单
     */
    fun submitPreOrder(activity: Activity, param: PreOrderParam): LiveData<Resource<String>>

    /**
     * 预计算
     */
    fun calculateFee(info: PreCalculateInfo): LiveData<Resource<CalculateResponseV2>>

    /**
     * 支付确认
     */
    fun confirmPay(info: ConfirmPayParamV2): LiveData<Resource<ConfirmPayInfo>>

    /**
     * 获取订单状态
     */
    fun resolveOrderStatus(data: String): String?

    /**
     * 币充值
     */
    fun cocoinRechargeNew(info: CocoCoinRechargeInfo): LiveData<Resource<CocoinRechargeResponse>>

    /**
     * 极速支付
     */
    fun oldFashionedOrder(activity: Activity, info: OldFashionedOrderInfo): LiveData<Resource<String>>

    /**
     * 极速路由查询
     */
    fun fetchChannelRoute(request: PaymentRequest): LiveData<Resource<ChannelRouteInfo>>

    /**
     * 极速签约
     */
    fun oldFashionedSign(activity: Activity, info: OldFashionedSignInfo): LiveData<Resource<String>>

    /**
     * 短时免密签约
     */
    fun freePwdSign(activity: Activity, param: FreePwdSignParam): LiveData<Resource<FreePwdSignInfo>>
    /**
     * 是否自动扣款
     */
    fun isAutoDebitEnabled(channel: String): Boolean

    /**
     * 创建订单
     */
    fun createOrder(activity: Activity, info: OrderInfo): LiveData<Resource<String>>

    /**
     * 解析信息
     */
    fun resolveInfo(data: String): String?

    /**
     * 签约
     */
    fun sign(activity: Activity, info: SignInfo): LiveData<Resource<String>>

    /**
     * 上报结果
     */
    fun reportResult(data: String)

    /**
     * 验证支付前订单是否有效
     */
    fun isOrderValid(data: String): Boolean
}
