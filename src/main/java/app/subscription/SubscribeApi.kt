package app.subscription

import androidx.lifecycle.LiveData

import com.oplus.pay.net.response.ApiResponse
import com.oplus.webcontainer.net.response.SuccessResponse
import com.oplus.pay.subscription.model.request.ApplyRefundRequest
import com.oplus.pay.subscription.model.request.AutoRenewUnsignRequest
import com.oplus.pay.subscription.model.request.BillDetailRequest
import com.oplus.pay.subscription.model.request.BillListRequest
import com.oplus.pay.subscription.model.request.CloseQuickPayRequest
import com.oplus.pay.subscription.model.request.CoCoinDetailRequest
import com.oplus.pay.subscription.model.request.CoCoinOrderDetailRequest
import com.oplus.pay.subscription.model.request.CoCoinRechargeOrderDetailRequest
import com.oplus.pay.subscription.model.request.CoCoinRechargeOrderRequest
import com.oplus.pay.subscription.model.request.FreePwdUnSignRequest
import com.oplus.pay.subscription.model.request.IdentityVerifyRequest
import com.oplus.pay.subscription.model.request.MenuTreeRequest
import com.oplus.pay.subscription.model.request.PayTypeSortRequest
import com.oplus.pay.subscription.model.request.PayTypesRequest
import com.oplus.pay.subscription.model.request.PointsRequest
import com.oplus.pay.subscription.model.request.QueryDefaultPaymentCodeRequest
import com.oplus.pay.subscription.model.request.RefundProcessRequest
import com.oplus.pay.subscription.model.request.SinglePaymentLimitRequest
import com.oplus.pay.subscription.model.request.SubProcessTokenRequest
import com.oplus.pay.subscription.model.request.SubscribeInfoRequest
import com.oplus.pay.subscription.model.request.UpdateDefaultPaymentCodeRequest
import com.oplus.pay.subscription.model.request.VouListRequest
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

import retrofit2.http.Body
import retrofit2.http.Header
import retrofit2.http.POST

/**
 * Describe 订阅相关的api
 */
interface SubscribeApi {
    /**
     * 订阅中心一级菜单接口
     */
    @POST("/api/app/pay-subscribe/v2/get-menu-list")
    fun getMenuList(
        @Body param: MenuTreeRequest,
        @Header("countryCode") countryCode: String
    ): LiveData<ApiResponse<SuccessResponse<SubscribeMenuListResponse?>>>

    /**
     * Describe 获取订阅商品列表
     *
     * @param param 获取订阅商品列表的model
     * @return 订阅商品列表
     */
    @POST("/api/app/pay-subscribe/v2/get-subscribe-list")
    fun getSubscribeList(
        @Body param: SubscribeInfoRequest,
        @Header("countryCode") countryCode: String
    ): LiveData<ApiResponse<SuccessResponse<SubscribeGoodsResponse?>>>

    /**
     * 查询代扣订单详情
     */
    @POST("/api/app/pay-subscribe/v2/get-order-detail")
    fun getOrderDetail(
        @Body param: BillDetailRequest,
        @Header("countryCode") countryCode: String
    ): LiveData<ApiResponse<SuccessResponse<BillDetailResponse?>>>

    /**
     * Describe 获取账单列表
     * param 获取账单列表model
     * @return 获取账单列表
     */
    @POST("/api/app/pay-subscribe/v2/get-order-list")
    fun getOrderList(
        @Body param: BillListRequest,
        @Header("countryCode") countryCode: String
    ): LiveData<ApiResponse<SuccessResponse<BillListResponse?>?>>

    /**
     * 订阅中心快速支付关闭接口
     */
    @POST("/api/quickpay/v1/close")
    fun closeQuickPay(
        @Body param: CloseQuickPayRequest,
        @Header("countryCode") countryCode: String
    ): LiveData<ApiResponse<SuccessResponse<CloseQuickResponse?>>>

    /**
     * 查询退款进度详情
     */
    @POST("/api/pay-subscribe/v640/get-refund-process")
    fun getRefundProcess(
        @Body param: RefundProcessRequest,
        @Header("countryCode") countryCode: String
    ): LiveData<ApiResponse<SuccessResponse<RefundProcessResponse?>>>

    /**
     * Describe free-pwd查询免密支付类型
     */
    @POST("/api/app/free-pwd/v2/list-pay-types")
    fun listPayTypes(
        @Body param: PayTypesRequest,
        @Header("countryCode") countryCode: String
    ): LiveData<ApiResponse<SuccessResponse<PayTypesInfo?>>>

    /**
     * Describe 查询订阅中心临时鉴权token
     */
    @POST("/api/app/free-pwd/v2/get-process-token")
    fun getProcessToken(
        @Body param: SubProcessTokenRequest,
        @Header("countryCode") countryCode: String
    ): LiveData<ApiResponse<SuccessResponse<ProcessTokenInfo?>>>

    /**
     * Describe 解除免密签约
     */
    @POST("/api/app/free-pwd/v2/un-sign")
    fun unsignFreePwd(
        @Body param: FreePwdUnSignRequest,
        @Header("countryCode") countryCode: String
    ): LiveData<ApiResponse<SuccessResponse<FreePwdUnSignInfo?>>>

    /**
     * Describe 自动解除免密签约
     */
    @POST("/api/app/pay-subscribe/v2/auto-renew-unsign")
    fun autoRenewUnsign(
        @Body param: AutoRenewUnsignRequest,
        @Header("countryCode") countryCode: String
    ): LiveData<ApiResponse<SuccessResponse<Any?>?>>

    /**
     * Describe 替换签约排序
     */
    @POST("/api/app/free-pwd/v2/sort-sign-info")
    fun sortSignInfo(
        @Body param: PayTypeSortRequest,
        @Header("countryCode") countryCode: String
    ): LiveData<ApiResponse<SuccessResponse<Any?>?>>

    /**
     * Describe 查询优惠券列表
     */
    @POST("/api/pay-subscribe/v540/get-voucher-list")
    fun getVoucherList(
        @Body param: VouListRequest,
        @Header("countryCode") countryCode: String
    ): LiveData<ApiResponse<SuccessResponse<VouListResponse?>>>

    /**
     * Describe 查询可OK币数量
     */
    @POST("/api/pay-subscribe/v540/get-credits-list")
    fun getCreditsList(
        @Body param: PointsRequest,
        @Header("countryCode") countryCode: String
    ): LiveData<ApiResponse<SuccessResponse<PointsResponse?>>>

    /**
     * Describe 设置单笔限额
     */
    @POST("/api/app/free-pwd/v2/single-payment-limit-update")
    fun updateSinglePaymentLimit(
        @Body param: SinglePaymentLimitRequest,
        @Header("countryCode") countryCode: String
    ): LiveData<ApiResponse<SuccessResponse<Any?>?>>

    /**
     * Describe 修改默认支付方式
     */
    @POST("/api/app/pay-subscribe/v2/update-default-payment-code")
    fun updateDefaultPaymentCode(
        @Body param: UpdateDefaultPaymentCodeRequest,
        @Header("countryCode") countryCode: String
    ): LiveData<ApiResponse<SuccessResponse<Any?>?>>

    /**
     * Describe 查询默认支付方式
     */
    @POST("/api/app/pay-subscribe/v2/query-default-payment-code")
    fun queryDefaultPaymentCode(
        @Body param: QueryDefaultPaymentCodeRequest,
        @Header("countryCode") countryCode: String
    ): LiveData<ApiResponse<SuccessResponse<QueryDefaultPaymentCodeResponse?>>>

    /**
     * 查询可OK币支付详情列表
     *
     * @param param 查询OK币账单model
     * @return OK币账单列表
     */
    @POST("/api/pay-subscribe/v540/get-cocoin-detail")
    fun getCocoinDetail(
        @Body param: CoCoinDetailRequest, @Header("countryCode") countryCode: String
    ) : LiveData<ApiResponse<SuccessResponse<CoCoinDetailResponse?>>>

    /**
     * 查询可OK币支付详情订单详情
     *
     * @param param 查询OK币订单详情model
     * @return OK币订单详情
     */
    @POST("/api/pay-subscribe/v620/get-cocoin-order-detail")
    fun getCocoinOrderDetail(
        @Body param: CoCoinOrderDetailRequest, @Header("countryCode") countryCode: String
    ) : LiveData<ApiResponse<SuccessResponse<CoCoinOrderDetailResponse?>>>

    /**
     * Describe sdk内实人认证接口
     */
    @POST("/api/user-account-oauth/v2/identity-verify")
    fun verifyIdentity(
        @Body param: IdentityVerifyRequest,
        @Header("countryCode") countryCode: String
    ): LiveData<ApiResponse<IdentityVerifyResponse?>>

    /**
     * Describe 查询可OK币充值订单列表
     */
    @POST("/api/pay-subscribe/v640/get-cocoin-recharge-order-list")
    fun getCocoinRechargeOrderList(
        @Body param: CoCoinRechargeOrderRequest, @Header("countryCode") countryCode: String
    ) : LiveData<ApiResponse<SuccessResponse<CoCoinRechargeOrderResponse?>>>

    /**
     * Describe 查询可OK币充值订单详情
     */
    @POST("/api/pay-subscribe/v640/get-cocoin-recharge-order-detail")
    fun getCocoinRechargeOrderDetail(
        @Body param: CoCoinRechargeOrderDetailRequest, @Header("countryCode") countryCode: String
    ) : LiveData<ApiResponse<SuccessResponse<CoCoinRechargeOrderDetailResponse?>>>

    /**
     * Describe 可OK币充值账单退款
     */
    @POST("/api/app/pay-subscribe/v2/cocoin-recharge-refund")
    fun applyCocoinRechargeRefund(
        @Body param: ApplyRefundRequest,
        @Header("countryCode") countryCode: String
    ): LiveData<ApiResponse<SuccessResponse<ApplyRefundResponse?>>>
}
