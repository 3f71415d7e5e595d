/*
 * Exposes subscription, billing, refund, voucher, points, payment-limit and coin-order requests as
 * LiveData of Resource by forwarding each one to the single SubscriptionApi held in
 * remoteDataSource. Nearly every method builds an anonymous CommonBoundResource whose createSource
 * override makes the data-source call, then returns that object's getLiveData result.
 * verifyIdentity alone hands back the data source's LiveData directly. A fresh wrapper is created
 * on each call, and no method depends on another having run first. Two coin-detail methods are not
 * overrides, so they are reachable only through this concrete class and not through
 * SubscriptionRepository.
 */
package subscription.repository

import androidx.lifecycle.LiveData
import account.CoCoinDetailParam
import account.PageQueryParams
import account.ProcessTokenParams
import com.oplus.pay.basic.Resource
import com.oplus.pay.net.repository.CommonBoundResource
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
import subscription.SubscriptionApi
import subscription.SubscriptionApiImpl

/**
 * Takes no constructor arguments, so the data source is fixed by the field below rather than
 * supplied by the caller.
 */
class SubscriptionRepositoryImpl : SubscriptionRepository {
    /**
     * Created once per repository instance; every method below, verifyIdentity included, sends its
     * request through this same object.
     */
    private val remoteDataSource: SubscriptionApi = SubscriptionApiImpl()

    /**
     * The four strings go to requestAuthorization in exactly this order, so swapping two arguments
     * here would send, for example, the country code in the status position. The result is typed
     * Resource<Any>, so callers get no typed body.
     */
    override fun submitSubscriptionInfo(processToken: String, defaultPaymentCode: String, status: String, countryCode: String): LiveData<Resource<Any>> {
        // Pattern repeated below: createSource supplies the request and the method returns
        // getLiveData from the same anonymous object. Because a new object is built per call, two
        // calls never share a wrapper.
        return object : CommonBoundResource<Any>() {
            override fun createSource() = remoteDataSource.requestAuthorization(processToken, defaultPaymentCode, status, countryCode)
        }.getLiveData()
    }

    /**
     * The data-source method is named queryPoints, not getPoints, which matters when tracing this
     * call to the network layer.
     */
    override fun getPoints(points:Points): LiveData<Resource<PointsResponse>> {
        return object : CommonBoundResource<PointsResponse>() {
            override fun createSource() = remoteDataSource.queryPoints(points)
        }.getLiveData()
    }

    // Passed straight through to the data source without a bound resource.
    override fun verifyIdentity(params: IdentityVerifyParam): LiveData<Resource<IdentityVerifyResponse>> {
        // No CommonBoundResource is built here, so callers receive whatever LiveData the data
        // source returns rather than one produced by getLiveData.
        return remoteDataSource.verifyIdentity(params)
    }

    /**
     * Forwards to getSubscribeMenu, whose name drops the List suffix used by this method.
     */
    override fun getSubscribeMenuList(params: MenuTree): LiveData<Resource<SubscribeMenuListResponse>> {
        return object : CommonBoundResource<SubscribeMenuListResponse>() {
            override fun createSource() = remoteDataSource.getSubscribeMenu(params)
        }.getLiveData()
    }

    /**
     * Takes a RefundProcessParam and returns RefundProcessResponse. It is a different request from
     * applyRefund further down, which has its own parameter and response types.
     */
    override fun processRefund(params: RefundProcessParam): LiveData<Resource<RefundProcessResponse>> {
        return object : CommonBoundResource<RefundProcessResponse>() {
            override fun createSource() = remoteDataSource.processRefund(params)
        }.getLiveData()
    }

    /**
     * Recharge-order detail, distinct from getCoCoinOrderDetail near the end of the class, which
     * uses CoCoinOrderDetailParam.
     */
    override fun getCoCoinRechargeOrderDetail(params: CoCoinRechargeOrderDetailParam): LiveData<Resource<CoCoinRechargeOrderDetailResponse>> {
        return object : CommonBoundResource<CoCoinRechargeOrderDetailResponse>() {
            override fun createSource() = remoteDataSource.getCoCoinRechargeOrderDetail(params)
        }.getLiveData()
    }

    override fun getBillDetail(params: BillDetailParams): LiveData<Resource<BillDetailResponse>> {
        return object : CommonBoundResource<BillDetailResponse>() {
            override fun createSource() = remoteDataSource.getBillDetail(params)
        }.getLiveData()
    }

    /**
     * Returns ProcessTokenInfo. submitSubscriptionInfo and queryDefaultPaymentCode take the token
     * as a plain String, so nothing in this class ties their argument to this call's result.
     */
    override fun getProcessToken(params: ProcessTokenParams): LiveData<Resource<ProcessTokenInfo>> {
        return object : CommonBoundResource<ProcessTokenInfo>() {
            override fun createSource() = remoteDataSource.getProcessToken(params)
        }.getLiveData()
    }

    /**
     * Creates a recharge order; the detail of that order is read through
     * getCoCoinRechargeOrderDetail above.
     */
    override fun createCoCoinRechargeOrder(params: CoCoinRechargeOrderParam): LiveData<Resource<CoCoinRechargeOrderResponse>> {
        return object : CommonBoundResource<CoCoinRechargeOrderResponse>() {
            override fun createSource() = remoteDataSource.createCoCoinRechargeOrder(params)
        }.getLiveData()
    }

    /**
     * Forwards to getSubscribeGoods even though this method is named subscribeGoods.
     */
    override fun subscribeGoods(params: SubscribeInfo): LiveData<Resource<SubscribeGoodsResponse>> {
        return object : CommonBoundResource<SubscribeGoodsResponse>() {
            override fun createSource() = remoteDataSource.getSubscribeGoods(params)
        }.getLiveData()
    }

    /**
     * Typed Resource<Any> like the other calls that expose no response model.
     */
    override fun unsignAutoRenew(params: AutoRenewUnsign): LiveData<Resource<Any>> {
        return object : CommonBoundResource<Any>() {
            override fun createSource() = remoteDataSource.unsignAutoRenew(params)
        }.getLiveData()
    }

    /**
     * Takes an ApplyRefundParam and returns ApplyRefundResponse, unlike processRefund above, which
     * uses RefundProcessParam.
     */
    override fun applyRefund(params: ApplyRefundParam): LiveData<Resource<ApplyRefundResponse>> {
        return object :CommonBoundResource<ApplyRefundResponse>(){
            override fun createSource()=remoteDataSource.applyRefund(params)
        }.getLiveData()
    }

    /**
     * Both strings are passed positionally to queryDefaultPaymentCode, processToken first, then
     * countryCode.
     */
    override fun queryDefaultPaymentCode(processToken: String, countryCode: String): LiveData<Resource<QueryDefaultPaymentCodeResponse>> {
        return object :CommonBoundResource<QueryDefaultPaymentCodeResponse>(){
            override fun createSource() = remoteDataSource.queryDefaultPaymentCode(processToken,countryCode)
        }.getLiveData()
    }

    override fun closeQuickPay(params: CloseQuickParams): LiveData<Resource<CloseQuickResponse>> {
        return object :CommonBoundResource<CloseQuickResponse>(){
            override fun createSource() = remoteDataSource.closeQuickPay(params)
        }.getLiveData()
    }

    /**
     * Bill list request; single bills are fetched through getBillDetail with BillDetailParams.
     */
    override fun getBillList(params: BillListParams): LiveData<Resource<BillListResponse>> {
        return object :CommonBoundResource<BillListResponse>(){
            override fun createSource()=remoteDataSource.getBillList(params)
        }.getLiveData()
    }

    /**
     * Takes PageQueryParams from the account package and forwards them to getVouchers.
     */
    override fun getVouList(params: PageQueryParams): LiveData<Resource<VouListResponse>> {
        return object : CommonBoundResource<VouListResponse>() {
            override fun createSource() = remoteDataSource.getVouchers(params)
        }.getLiveData()
    }

    /**
     * The data-source call is setSinglePaymentLimit; the result is Resource<Any>, so only the
     * Resource itself reaches the caller.
     */
    override fun updateSinglePaymentLimit(params: SinglePaymentLimitParams): LiveData<Resource<Any>> {
        return object : CommonBoundResource<Any>() {
            override fun createSource() = remoteDataSource.setSinglePaymentLimit(params)
        }.getLiveData()
    }

    /**
     * Returns PayTypesInfo for the given PayTypesParam.
     */
    override fun getPayTypes(payTypes: PayTypesParam): LiveData<Resource<PayTypesInfo>> {
        return object : CommonBoundResource<PayTypesInfo>() {
            override fun createSource() = remoteDataSource.getPayTypes(payTypes)
        }.getLiveData()
    }

    /**
     * Sends a SortSignInfoParam and, like the other Any-typed methods, returns no typed body.
     */
    override fun sortSignInfo(params: SortSignInfoParam): LiveData<Resource<Any>> {
        return object : CommonBoundResource<Any>() {
            override fun createSource() = remoteDataSource.sortSignInfo(params)
        }.getLiveData()
    }

    /**
     * The parameter is named payTypes but is a FreePwdUnSignParam, passed unchanged to
     * unsignFreePassword.
     */
    override fun unsignFreePassword(payTypes: FreePwdUnSignParam): LiveData<Resource<FreePwdUnSignInfo>> {
        return object : CommonBoundResource<FreePwdUnSignInfo>() {
            override fun createSource() = remoteDataSource.unsignFreePassword(payTypes)
        }.getLiveData()
        }

    /**
     * Has no override modifier, so it is not part of SubscriptionRepository and callers holding
     * only the interface type cannot reach it.
     */
    fun getCoCoinDetail(params: CoCoinDetailParam): LiveData<Resource<CoCoinDetailResponse>> {
        return object : CommonBoundResource<CoCoinDetailResponse>() {
            override fun createSource() = remoteDataSource.getCoCoinDetail(params)
        }.getLiveData()
    }

    /**
     * Also not an override; it uses CoCoinOrderDetailParam, not the recharge-order parameter type
     * used by getCoCoinRechargeOrderDetail.
     */
    fun getCoCoinOrderDetail(params: CoCoinOrderDetailParam): LiveData<Resource<CoCoinOrderDetailResponse>> {
        return object : CommonBoundResource<CoCoinOrderDetailResponse>() {
            override fun createSource() = remoteDataSource.getCoCoinOrderDetail(params)
        }.getLiveData()
    }

}
