/*
 * Declares the subscription-side network operations: menus, goods, payment types, vouchers,
 * points, bills, refunds, quick pay, auto-renew and free-password unsigning, identity checks and
 * CoCoin orders. Each method takes a request model or a few strings and returns LiveData carrying
 * a Resource, so callers observe the result instead of blocking. Every response except
 * verifyIdentity's is wrapped in SuccessResponse.
 */
package subscription

import androidx.lifecycle.LiveData

import com.oplus.pay.basic.Resource
import com.oplus.webcontainer.net.response.SuccessResponse
import com.oplus.pay.subscription.model.ApplyRefundParam
import com.oplus.pay.subscription.model.CoCoinOrderDetailParam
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
import com.oplus.pay.subscription.model.response.CoCoinDetailResponse
import com.oplus.pay.subscription.model.response.CoCoinOrderDetailResponse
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

import account.CoCoinDetailParam
import account.ProcessTokenParams
import account.PageQueryParams

interface SubscriptionApi {
    fun getSubscribeMenu(menuTree: MenuTree): LiveData<Resource<SuccessResponse<SubscribeMenuListResponse>>>

    fun getSubscribeGoods(subscribeInfo: SubscribeInfo): LiveData<Resource<SuccessResponse<SubscribeGoodsResponse>>>

    fun getPayTypes(payTypesParam: PayTypesParam): LiveData<Resource<SuccessResponse<PayTypesInfo>>>

    /**
     * Takes the shared PageQueryParams from the account package rather than a subscription model.
     */
    fun getVouchers(pageQueryParams: PageQueryParams): LiveData<Resource<SuccessResponse<VouListResponse>>>

    /**
     * Takes the order number and product type as plain strings rather than a param model. Both are
     * positional and have the same type, so a swapped pair at a call site still compiles.
     */
    fun queryDefaultPaymentCode(orderNo: String, productType: String): LiveData<Resource<SuccessResponse<QueryDefaultPaymentCodeResponse>>>

    fun queryPoints(points: Points): LiveData<Resource<SuccessResponse<PointsResponse>>>

    /**
     * Unlike every other method here, the result is the bare IdentityVerifyResponse with no
     * SuccessResponse wrapper.
     */
    fun verifyIdentity(identityVerifyParam: IdentityVerifyParam): LiveData<Resource<IdentityVerifyResponse>>

    /**
     * The payload is typed as Any, so no response model is declared for this call.
     */
    fun sortSignInfo(sortSignInfoParam: SortSignInfoParam): LiveData<Resource<SuccessResponse<Any>>>

    /**
     * Also has an untyped Any payload, as do requestAuthorization and unsignAutoRenew.
     */
    fun setSinglePaymentLimit(singlePaymentLimitParams: SinglePaymentLimitParams): LiveData<Resource<SuccessResponse<Any>>>

    fun getBillList(params: BillListParams): LiveData<Resource<SuccessResponse<BillListResponse>>>

    fun getBillDetail(params: BillDetailParams): LiveData<Resource<SuccessResponse<BillDetailResponse>>>

    fun closeQuickPay(closeQuickParams: CloseQuickParams): LiveData<Resource<SuccessResponse<CloseQuickResponse>>>

    /**
     * All four arguments are Strings passed by position, so swapping processToken,
     * defaultPaymentCode, status or countryCode would still compile.
     */
    fun requestAuthorization(processToken: String, defaultPaymentCode: String, status: String, countryCode: String): LiveData<Resource<SuccessResponse<Any>>>

    fun unsignAutoRenew(autoRenewUnsign: AutoRenewUnsign): LiveData<Resource<SuccessResponse<Any>>>

    fun applyRefund(applyRefundParam: ApplyRefundParam): LiveData<Resource<SuccessResponse<ApplyRefundResponse>>>

    /**
     * applyRefund and processRefund take separate param models and return separate response types.
     */
    fun processRefund(refundProcessParam: RefundProcessParam): LiveData<Resource<SuccessResponse<RefundProcessResponse>>>

    fun createCoCoinRechargeOrder(createCoCoinRechargeOrderParam: CoCoinRechargeOrderParam): LiveData<Resource<SuccessResponse<CoCoinRechargeOrderResponse>>>

    /**
     * ProcessTokenParams also comes from the account package. The returned ProcessTokenInfo is a
     * different type from the processToken String that requestAuthorization accepts.
     */
    fun getProcessToken(processTokenParams: ProcessTokenParams): LiveData<Resource<SuccessResponse<ProcessTokenInfo>>>

    fun getCoCoinOrderDetail(coCoinOrderDetailParam: CoCoinOrderDetailParam): LiveData<Resource<SuccessResponse<CoCoinOrderDetailResponse>>>

    /**
     * CoCoinDetailParam is imported from the account package, while the other CoCoin params come
     * from the subscription model package.
     */
    fun getCoCoinDetail(coCoinDetailParam: CoCoinDetailParam): LiveData<Resource<SuccessResponse<CoCoinDetailResponse>>>

    /**
     * Uses the recharge-specific param and response types, which are separate from those of
     * getCoCoinOrderDetail.
     */
    fun getCoCoinRechargeOrderDetail(coCoinOrderDetailParam: CoCoinRechargeOrderDetailParam): LiveData<Resource<SuccessResponse<CoCoinRechargeOrderDetailResponse>>>

    fun unsignFreePassword(freePwdUnSignParam: FreePwdUnSignParam): LiveData<Resource<SuccessResponse<FreePwdUnSignInfo>>>
}
