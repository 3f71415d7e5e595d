/*
 * Declares the data-access contract behind the subscription and payment screens: menus, goods,
 * sign-up, refunds, bills, vouchers, points, payment types and password-free or quick-pay
 * agreements. Each method takes one request object, or a few plain strings, and returns a LiveData
 * holding a Resource of the matching response type. Results therefore reach the caller
 * asynchronously, by observing that LiveData, rather than as a return value. The interface holds
 * no state and imposes no call order, so any sequencing between calls is left to callers. For
 * example, a caller that needs a process token first gets it from getProcessToken.
 */
package subscription.repository

import account.PageQueryParams
import account.ProcessTokenParams
import androidx.lifecycle.LiveData
import com.oplus.pay.basic.Resource
import com.oplus.pay.subscription.model.ApplyRefundParam
import com.oplus.pay.subscription.model.CoCoinRechargeOrderDetailParam
import com.oplus.pay.subscription.model.CoCoinRechargeOrderParam
import com.oplus.pay.subscription.model.Points
import com.oplus.pay.subscription.model.RefundProcessParam
import com.oplus.pay.subscription.model.SinglePaymentLimitParams
import com.oplus.pay.subscription.model.request.AutoRenewUnsign
import com.oplus.pay.subscription.model.request.BillDetailParams
import com.oplus.pay.subscription.model.request.BillListParams
import com.oplus.pay.subscription.model.request.CloseQuickParams
import com.oplus.pay.subscription.model.request.FreePwdUnSignParam
import com.oplus.pay.subscription.model.request.IdentityVerifyParam
import com.oplus.pay.subscription.model.request.MenuTree
import com.oplus.pay.subscription.model.request.PayTypesParam
import com.oplus.pay.subscription.model.request.SortSignInfoParam
import com.oplus.pay.subscription.model.request.SubscribeInfo
import com.oplus.pay.subscription.model.response.ApplyRefundResponse
import com.oplus.pay.subscription.model.response.BillDetailResponse
import com.oplus.pay.subscription.model.response.BillListResponse
import com.oplus.pay.subscription.model.response.CloseQuickResponse
import com.oplus.pay.subscription.model.response.CoCoinRechargeOrderDetailResponse
import com.oplus.pay.subscription.model.response.CoCoinRechargeOrderResponse
import com.oplus.pay.subscription.model.response.FreePwdUnSignInfo
import com.oplus.pay.subscription.model.response.IdentityVerifyResponse
import com.oplus.pay.subscription.model.response.PayTypesInfo
import com.oplus.pay.subscription.model.response.PointsResponse
import com.oplus.pay.subscription.model.response.ProcessTokenInfo
import com.oplus.pay.subscription.model.response.QueryDefaultPaymentCodeResponse
import com.oplus.pay.subscription.model.response.RefundProcessResponse
import com.oplus.pay.subscription.model.response.SubscribeGoodsResponse
import com.oplus.pay.subscription.model.response.SubscribeMenuListResponse
import com.oplus.pay.subscription.model.response.VouListResponse

/**
 * Implementations decide where each result comes from and when the LiveData emits. Callers should
 * therefore observe the returned LiveData and not assume a value is present at the moment the
 * method returns. Methods typed as Resource<Any>, such as submitSubscriptionInfo, unsignAutoRenew,
 * updateSinglePaymentLimit and sortSignInfo, give callers no typed payload. For those calls only
 * the Resource wrapper itself is meaningful to the caller. Adding or changing a method here
 * requires matching changes in every implementation.
 */
interface SubscriptionRepository {
    /**
     * 获取商品订阅菜单列表
     */
    fun getSubscribeMenuList(param: MenuTree): LiveData<Resource<SubscribeMenuListResponse>>

    /**
     * Sends an identity verification request built from IdentityVerifyParam. The outcome arrives
     * as an IdentityVerifyResponse inside the Resource, so callers can read a typed result here,
     * unlike the Resource<Any> methods. Callers must observe the returned LiveData to get that
     * result, the same as for every other method in this interface.
     */
    fun verifyIdentity(param: IdentityVerifyParam): LiveData<Resource<IdentityVerifyResponse>>
    /**
     * 创建cocoin充值订单
     */
    fun createCoCoinRechargeOrder(param: CoCoinRechargeOrderParam): LiveData<Resource<CoCoinRechargeOrderResponse>>
    /**
     * 获取 processToken
     */
    fun getProcessToken(param: ProcessTokenParams): LiveData<Resource<ProcessTokenInfo>>

    /**
     * 提交订阅信息
     */
    fun submitSubscriptionInfo(
        gradeId: String,
        goodsSubscriptionInstId: String,
        productKey: String,
        productVer: String
    ): LiveData<Resource<Any>>

    /**
     * 查询订阅服务商品列表
     */
    fun subscribeGoods(subscribeInfo: SubscribeInfo): LiveData<Resource<SubscribeGoodsResponse>>

    /**
     * 退订服务
     */
    fun unsignAutoRenew(unsign: AutoRenewUnsign): LiveData<Resource<Any>>

    /**
     * 申请退款
     */
    fun applyRefund(applyRefund: ApplyRefundParam): LiveData<Resource<ApplyRefundResponse>>

    /**
     * 查询用户默认支付方式
     */
    fun queryDefaultPaymentCode(
        productKey: String,
        uToken: String
    ): LiveData<Resource<QueryDefaultPaymentCodeResponse>>

    /**
     * 关闭一键支付信息
     */
    fun closeQuickPay(close: CloseQuickParams): LiveData<Resource<CloseQuickResponse>>

    /**
     * 获取账单列表
     */
    fun getBillList(listParams: BillListParams): LiveData<Resource<BillListResponse>>

    /**
     * 获取代金券列表
     */
    fun getVouList(listParams: PageQueryParams): LiveData<Resource<VouListResponse>>

    /**
     * 更新单笔限额
     */
    fun updateSinglePaymentLimit(params: SinglePaymentLimitParams): LiveData<Resource<Any>>

    /**
     * 获取 查询可用支付方式
     */
    fun getPayTypes(params: PayTypesParam): LiveData<Resource<PayTypesInfo>>
    /**
     * 获取 查询 coCoin 积分
     */
    fun getPoints(params: Points): LiveData<Resource<PointsResponse>>
    /**
     * 获取 查询 coCoin 订单详情
     */
    fun getCoCoinRechargeOrderDetail(params: CoCoinRechargeOrderDetailParam): LiveData<Resource<CoCoinRechargeOrderDetailResponse>>
    /**
     * 获取 查询签约排序信息
     */
    fun sortSignInfo(params: SortSignInfoParam): LiveData<Resource<Any>>
    /**
     * 获取 退款进度
     */
    fun processRefund(params: RefundProcessParam): LiveData<Resource<RefundProcessResponse>>
    /**
     * 获取 查询账单详情
     */
    fun getBillDetail(params: BillDetailParams): LiveData<Resource<BillDetailResponse>>
    /**
     * 解除小额免密签约
     */
    fun unsignFreePassword(params: FreePwdUnSignParam): LiveData<Resource<FreePwdUnSignInfo>>
}
