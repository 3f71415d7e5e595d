/*
 * Declares the payment flow's order, signing, pricing and routing operations as asynchronous
 * calls. Each method takes one request model and returns LiveData carrying a Resource that wraps a
 * SuccessResponse of the matching response model. Callers observe that LiveData to get the
 * outcome, so the result is not available when the method returns. The interface holds no state
 * and enforces no order among its calls.
 */
package order.repository

import androidx.lifecycle.LiveData
import app.pay.model.PaymentRequest
import com.oplus.pay.basic.Resource
import com.oplus.webcontainer.net.response.SuccessResponse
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
import com.oplus.pay.order.model.response.AutoRenewPrepareSignResponse
import com.oplus.pay.order.model.response.CalculateResponseV2
import com.oplus.pay.order.model.response.ChannelRouteInfo
import com.oplus.pay.order.model.response.CocoinRechargeResponse
import com.oplus.pay.order.model.response.ConfirmPayInfo
import com.oplus.pay.order.model.response.FreePassPrepareSignResponse
import com.oplus.pay.order.model.response.FreePwdSignInfo
import com.oplus.pay.order.model.response.OrderResponse
import com.oplus.pay.order.model.response.OrderResponseV2

/**
 * OrderRepositoryImpl maps every method here onto exactly one PayFlowApi endpoint. preOrder and
 * preOrderV2 share argument and result types, but there they reach different endpoints, preOrder
 * and periodicSign.
 */
interface OrderRepository {

    /**
     * Sends a recharge request built from CocoCoinRechargeInfo. Unlike most methods here, the
     * implementation reads the country code from the parameter itself rather than from a bizExt
     * field.
     */
    fun cocoinRecharge(param: CocoCoinRechargeInfo): LiveData<Resource<SuccessResponse<CocoinRechargeResponse>>>

    /**
     * 订单创建
     */
    fun createOrder(orderInfo: OrderInfo): LiveData<Resource<SuccessResponse<OrderResponse>>>

    /**
     * 预下单
     */
    fun preOrder(orderInfo: PreOrderParam): LiveData<Resource<SuccessResponse<OrderResponseV2>>>

    /**
     * 预下单
     */
    fun preOrderV2(orderInfo: PreOrderParam): LiveData<Resource<SuccessResponse<OrderResponseV2>>>

    /**
     * 签约预拉起
     */
    fun autoRenewPrepareSign(autoRenewPrepareSign: AutoRenewPrepareSign): LiveData<Resource<SuccessResponse<AutoRenewPrepareSignResponse>>>

    /**
     * 自动续费签约并付款
     *
     * @param signInfo 签约信息
     */
    fun sign(signInfo: SignInfo): LiveData<Resource<SuccessResponse<OrderResponse>>>

    /**
     * 旧接口签约并支付
     *
     * @param payInfo 签约和支付信息
     */
    fun oldFashionedPay(payInfo: OldFashionedOrderInfo): LiveData<Resource<SuccessResponse<OrderResponse>>>

    /**
     * 旧接口签约并支付
     *
     * @param signInfo 签约和支付信息
     */
    fun oldFashionedSign(signInfo: OldFashionedSignInfo): LiveData<Resource<SuccessResponse<OrderResponse>>>

    /**
     * 免密支付签约
     */
    fun freePwdSign(request: FreePwdSignParam): LiveData<Resource<SuccessResponse<FreePwdSignInfo>>>

    /**
     * 免密支付签约预拉起
     */
    fun freePassPrepareSign(freePassPrepareSign: FreePassPrepareSign): LiveData<Resource<SuccessResponse<FreePassPrepareSignResponse>>>

    /**
     * 订单确认
     */
    fun confirmPay(request: ConfirmPayParamV2): LiveData<Resource<SuccessResponse<ConfirmPayInfo>>>

    /**
     * 算价
     */
    fun calculate(calculateInfo: PreCalculateInfo): LiveData<Resource<SuccessResponse<CalculateResponseV2>>>

    /**
     * 渠道路由初始化
     */
    fun queryChannelRoute(param: PaymentRequest): LiveData<Resource<SuccessResponse<ChannelRouteInfo>>>
}
