/*
 * Forwards each SubscriptionApi operation to the matching method of a SubscribeApi client made by
 * Retrofit, and hands back the outcome as LiveData of Resource. Every override has the same shape.
 * It creates an anonymous NoCacheBoundResource subclass whose createCall copies the caller's
 * parameters into a request object. It then passes that object, plus a country code as a separate
 * argument, to one apiService method, and returns asLiveData() of the wrapper. The class holds no
 * state besides apiService, so calls need no particular order, and each call builds its own
 * wrapper object.
 */
package subscription

import androidx.lifecycle.LiveData
import com.oplus.pay.basic.Resource
import com.oplus.pay.net.repository.NoCacheBoundResource
import com.oplus.pay.net.response.ApiResponse
import com.oplus.webcontainer.net.response.SuccessResponse
import com.oplus.pay.subscription.model.ApplyRefundParam
import com.oplus.pay.subscription.model.CoCoinOrderDetailParam
import com.oplus.pay.subscription.model.CoCoinRechargeOrderDetailParam
import com.oplus.pay.subscription.model.CoCoinRechargeOrderParam
import com.oplus.pay.subscription.model.Points
import com.oplus.pay.subscription.model.RefundProcessParam
import com.oplus.pay.subscription.model.SinglePaymentLimitParams
import com.oplus.pay.subscription.model.request.ApplyRefundRequest
import com.oplus.pay.subscription.model.request.AutoRenewUnsign
import com.oplus.pay.subscription.model.request.AutoRenewUnsignRequest
import com.oplus.pay.subscription.model.request.BillDetailParams
import com.oplus.pay.subscription.model.request.BillDetailRequest
import com.oplus.pay.subscription.model.request.BillListParams
import com.oplus.pay.subscription.model.request.BillListRequest
import com.oplus.pay.subscription.model.request.CloseQuickParams
import com.oplus.pay.subscription.model.request.CloseQuickPayRequest
import com.oplus.pay.subscription.model.request.CoCoinDetailRequest
import com.oplus.pay.subscription.model.request.CoCoinOrderDetailRequest
import com.oplus.pay.subscription.model.request.CoCoinRechargeOrderDetailRequest
import com.oplus.pay.subscription.model.request.CoCoinRechargeOrderRequest
import com.oplus.pay.subscription.model.request.FreePwdUnSignParam
import com.oplus.pay.subscription.model.request.FreePwdUnSignRequest
import com.oplus.pay.subscription.model.request.IdentityVerifyParam
import com.oplus.pay.subscription.model.request.IdentityVerifyRequest
import com.oplus.pay.subscription.model.request.MenuTree
import com.oplus.pay.subscription.model.request.MenuTreeRequest
import com.oplus.pay.subscription.model.request.PayTypeSortRequest
import com.oplus.pay.subscription.model.request.PayTypesParam
import com.oplus.pay.subscription.model.request.PayTypesRequest
import com.oplus.pay.subscription.model.request.PointsRequest
import com.oplus.pay.subscription.model.request.QueryDefaultPaymentCodeRequest
import com.oplus.pay.subscription.model.request.RefundProcessRequest
import com.oplus.pay.subscription.model.request.SinglePaymentLimitRequest
import com.oplus.pay.subscription.model.request.SortSignInfoParam
import com.oplus.pay.subscription.model.request.SubProcessTokenRequest
import com.oplus.pay.subscription.model.request.SubscribeInfo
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
import account.CoCoinDetailParam
import account.PageQueryParams
import account.ProcessTokenParams
import app.subscription.SubscribeApi
import net2.NetClientFactory

/**
 * Takes no constructor arguments. Each method reads only its own arguments and the shared
 * apiService field, so one method's result never depends on an earlier call.
 */
class SubscriptionApiImpl : SubscriptionApi {
    /**
     * Retrofit's create returns an implementation of the SubscribeApi interface. It is made once,
     * when this object is constructed, and every method below sends its request through it.
     */
    private val apiService: SubscribeApi = NetClientFactory.getRetrofit().create(SubscribeApi::class.java)

    /**
     * Builds an UpdateDefaultPaymentCodeRequest from processToken, defaultPaymentCode and status
     * and sends it to updateDefaultPaymentCode. countryCode goes only into the second call
     * argument, never into the body. The payload type is Any, so no typed result is read here.
     */
    override fun requestAuthorization(processToken: String, defaultPaymentCode: String, status: String, countryCode: String): LiveData<Resource<SuccessResponse<Any>>> {
        // A fresh anonymous wrapper is created on every call, and only createCall is overridden.
        // What happens around that call, and what asLiveData emits, comes from
        // NoCacheBoundResource.
        return object : NoCacheBoundResource<SuccessResponse<Any>>() {
            /**
             * The request is built inside createCall, so the argument values are read when
             * createCall runs, not when requestAuthorization returns.
             */
            override fun createCall(): LiveData<ApiResponse<SuccessResponse<Any>>> {
                val request = UpdateDefaultPaymentCodeRequest(
                    processToken = processToken,
                    defaultPaymentCode = defaultPaymentCode,
                    status = status
                )
                // The cast only changes the static type to the one createCall must return. Generic
                // arguments are erased at run time, so the cast checks only that the value is a
                // LiveData. The same cast pattern recurs in every method below.
                return apiService.updateDefaultPaymentCode(request,countryCode) as LiveData<ApiResponse<SuccessResponse<Any>>>
            }
        }.asLiveData()
    }

    /**
     * The whole Points object is wrapped in PointsRequest. Its countryCode field is read again for
     * the separate country argument of getCreditsList.
     */
    override fun queryPoints(points: Points): LiveData<Resource<SuccessResponse<PointsResponse>>> {
        return object : NoCacheBoundResource<SuccessResponse<PointsResponse>>() {
            override fun createCall(): LiveData<ApiResponse<SuccessResponse<PointsResponse>>> {
                return apiService.getCreditsList(PointsRequest(points),points.countryCode) as LiveData<ApiResponse<SuccessResponse<PointsResponse>>>
            }
        }.asLiveData()
    }

    /**
     * Unlike its neighbours, the result type is IdentityVerifyResponse itself, not SuccessResponse
     * of it. The Resource type, the NoCacheBoundResource type argument and the cast must all name
     * the same type, or the createCall override will not compile.
     */
    override fun verifyIdentity(params: IdentityVerifyParam): LiveData<Resource<IdentityVerifyResponse>> {
        return object : NoCacheBoundResource<IdentityVerifyResponse>() {
            override fun createCall(): LiveData<ApiResponse<IdentityVerifyResponse>> {
                return apiService.verifyIdentity(IdentityVerifyRequest(params),params.countryCode) as LiveData<ApiResponse<IdentityVerifyResponse>>
            }
        }.asLiveData()
    }

    /**
     * Wraps the entire MenuTree in MenuTreeRequest, sends it to getMenuList, and reads the country
     * code from the same MenuTree.
     */
    override fun getSubscribeMenu(params: MenuTree): LiveData<Resource<SuccessResponse<SubscribeMenuListResponse>>> {
        return object : NoCacheBoundResource<SuccessResponse<SubscribeMenuListResponse>>() {
            override fun createCall(): LiveData<ApiResponse<SuccessResponse<SubscribeMenuListResponse>>> {
                return apiService.getMenuList(MenuTreeRequest(params),params.countryCode) as LiveData<ApiResponse<SuccessResponse<SubscribeMenuListResponse>>>
            }
        }.asLiveData()
    }

    /**
     * Copies processToken, payReqId and refundId by name into RefundProcessRequest before calling
     * getRefundProcess. Named arguments keep the fields matched even if the constructor's
     * parameter order changes.
     */
    override fun processRefund(params: RefundProcessParam): LiveData<Resource<SuccessResponse<RefundProcessResponse>>> {
        return object : NoCacheBoundResource<SuccessResponse<RefundProcessResponse>>() {
            override fun createCall(): LiveData<ApiResponse<SuccessResponse<RefundProcessResponse>>> {
                val request = RefundProcessRequest(
                    processToken = params.processToken,
                    payReqId = params.payReqId,
                    refundId = params.refundId
                )
                return apiService.getRefundProcess(request,params.countryCode) as LiveData<ApiResponse<SuccessResponse<RefundProcessResponse>>>
            }
        }.asLiveData()
    }

    /**
     * processToken, payReqId and amount are passed by position, so their order must follow the
     * CoCoinRechargeOrderDetailRequest constructor. If two neighbouring parameters share a type, a
     * swap there would still compile.
     */
    override fun getCoCoinRechargeOrderDetail(params: CoCoinRechargeOrderDetailParam): LiveData<Resource<SuccessResponse<CoCoinRechargeOrderDetailResponse>>> {
        return object : NoCacheBoundResource<SuccessResponse<CoCoinRechargeOrderDetailResponse>>() {
            override fun createCall(): LiveData<ApiResponse<SuccessResponse<CoCoinRechargeOrderDetailResponse>>> {
                return apiService.getCocoinRechargeOrderDetail(CoCoinRechargeOrderDetailRequest(params.processToken,params.payReqId,params.amount),params.countryCode) as LiveData<ApiResponse<SuccessResponse<CoCoinRechargeOrderDetailResponse>>>
            }
        }.asLiveData()
    }

    /**
     * Sends to getOrderDetail, passing processToken, transactionStatus and payReqId by position
     * into BillDetailRequest. The order matters in the same way as in the method above.
     */
    override fun getBillDetail(params: BillDetailParams): LiveData<Resource<SuccessResponse<BillDetailResponse>>> {
        return object : NoCacheBoundResource<SuccessResponse<BillDetailResponse>>() {
            override fun createCall(): LiveData<ApiResponse<SuccessResponse<BillDetailResponse>>> {
                return apiService.getOrderDetail(BillDetailRequest(params.processToken,params.transactionStatus,params.payReqId),params.countryCode) as LiveData<ApiResponse<SuccessResponse<BillDetailResponse>>>
            }
        }.asLiveData()
    }

    /**
     * Only params.token reaches the body, wrapped as SubProcessTokenRequest. The result carries
     * ProcessTokenInfo in a SuccessResponse.
     */
    override fun getProcessToken(params: ProcessTokenParams): LiveData<Resource<SuccessResponse<ProcessTokenInfo>>> {
        return object : NoCacheBoundResource<SuccessResponse<ProcessTokenInfo>>() {
            override fun createCall(): LiveData<ApiResponse<SuccessResponse<ProcessTokenInfo>>> {
                return apiService.getProcessToken(SubProcessTokenRequest(params.token),params.countryCode) as LiveData<ApiResponse<SuccessResponse<ProcessTokenInfo>>>
            }
        }.asLiveData()
    }

    /**
     * Forwards processToken, lastRecordTimeStamp and loadSize by position into
     * CoCoinRechargeOrderRequest and calls getCocoinRechargeOrderList, returning
     * CoCoinRechargeOrderResponse.
     */
    override fun createCoCoinRechargeOrder(params: CoCoinRechargeOrderParam): LiveData<Resource<SuccessResponse<CoCoinRechargeOrderResponse>>> {
        return object : NoCacheBoundResource<SuccessResponse<CoCoinRechargeOrderResponse>>() {
            override fun createCall(): LiveData<ApiResponse<SuccessResponse<CoCoinRechargeOrderResponse>>> {
                return apiService.getCocoinRechargeOrderList(CoCoinRechargeOrderRequest(params.processToken,params.lastRecordTimeStamp,params.loadSize),params.countryCode) as LiveData<ApiResponse<SuccessResponse<CoCoinRechargeOrderResponse>>>
            }
        }.asLiveData()
    }

    /**
     * Puts only processToken into SubscribeInfoRequest for getSubscribeList. Any other fields of
     * SubscribeInfo, apart from countryCode, are not sent.
     */
    override fun getSubscribeGoods(params: SubscribeInfo): LiveData<Resource<SuccessResponse<SubscribeGoodsResponse>>> {
        return object : NoCacheBoundResource<SuccessResponse<SubscribeGoodsResponse>>() {
            override fun createCall(): LiveData<ApiResponse<SuccessResponse<SubscribeGoodsResponse>>> {
                return apiService.getSubscribeList(SubscribeInfoRequest(params.processToken),params.countryCode) as LiveData<ApiResponse<SuccessResponse<SubscribeGoodsResponse>>>
            }
        }.asLiveData()
    }

    /**
     * Sends processToken, merchantNo and contractCode by name to autoRenewUnsign. As in
     * requestAuthorization, the payload is typed Any.
     */
    override fun unsignAutoRenew(params: AutoRenewUnsign): LiveData<Resource<SuccessResponse<Any>>> {
        return object : NoCacheBoundResource<SuccessResponse<Any>>() {
            override fun createCall(): LiveData<ApiResponse<SuccessResponse<Any>>> {
                val request = AutoRenewUnsignRequest(
                    processToken = params.processToken,
                    merchantNo = params.merchantNo,
                    contractCode = params.contractCode
                )
                return apiService.autoRenewUnsign(request,params.countryCode) as LiveData<ApiResponse<SuccessResponse<Any>>>
            }
        }.asLiveData()
    }

    /**
     * Builds ApplyRefundRequest from four named fields: processToken, payReqId, refundAmount and
     * refundReason. It sends the request to applyCocoinRechargeRefund with params.countryCode as
     * the separate argument.
     */
    override fun applyRefund(params: ApplyRefundParam): LiveData<Resource<SuccessResponse<ApplyRefundResponse>>> {
        return object : NoCacheBoundResource<SuccessResponse<ApplyRefundResponse>>() {
            override fun createCall(): LiveData<ApiResponse<SuccessResponse<ApplyRefundResponse>>> {
                val request = ApplyRefundRequest(
                    processToken = params.processToken,
                    payReqId = params.payReqId,
                    refundAmount = params.refundAmount,
                    refundReason = params.refundReason
                )
                return apiService.applyCocoinRechargeRefund(request,params.countryCode) as LiveData<ApiResponse<SuccessResponse<ApplyRefundResponse>>>
            }
        }.asLiveData()
    }

    /**
     * Like requestAuthorization, this takes plain strings instead of a parameter object. Only
     * processToken goes into the body, and countryCode is passed beside it.
     */
    override fun queryDefaultPaymentCode(processToken: String, countryCode: String): LiveData<Resource<SuccessResponse<QueryDefaultPaymentCodeResponse>>> {
        return object : NoCacheBoundResource<SuccessResponse<QueryDefaultPaymentCodeResponse>>() {
            override fun createCall(): LiveData<ApiResponse<SuccessResponse<QueryDefaultPaymentCodeResponse>>> {
                return apiService.queryDefaultPaymentCode(QueryDefaultPaymentCodeRequest(processToken),countryCode) as LiveData<ApiResponse<SuccessResponse<QueryDefaultPaymentCodeResponse>>>
            }
        }.asLiveData()
    }

    /**
     * Wraps the whole CloseQuickParams in CloseQuickPayRequest for closeQuickPay, reading the
     * country code from the same object.
     */
    override fun closeQuickPay(params: CloseQuickParams): LiveData<Resource<SuccessResponse<CloseQuickResponse>>> {
        return object : NoCacheBoundResource<SuccessResponse<CloseQuickResponse>>() {
            override fun createCall(): LiveData<ApiResponse<SuccessResponse<CloseQuickResponse>>> {
                return apiService.closeQuickPay(CloseQuickPayRequest(params),params.countryCode) as LiveData<ApiResponse<SuccessResponse<CloseQuickResponse>>>
            }
        }.asLiveData()
    }

    /**
     * Builds BillListRequest from five named fields and calls getOrderList. These are
     * processToken, pageSize, queryType, billingMonth and cursorTimeStamp. countryCode is passed
     * outside the body, as the second argument.
     */
    override fun getBillList(params: BillListParams): LiveData<Resource<SuccessResponse<BillListResponse>>> {
        return object : NoCacheBoundResource<SuccessResponse<BillListResponse>>() {
            override fun createCall(): LiveData<ApiResponse<SuccessResponse<BillListResponse>>> {
                return apiService.getOrderList(
                    BillListRequest(
                        processToken = params.processToken,
                        pageSize = params.pageSize,
                        queryType = params.queryType,
                        billingMonth = params.billingMonth,
                        cursorTimeStamp = params.cursorTimeStamp
                    ),
                    params.countryCode
                ) as LiveData<ApiResponse<SuccessResponse<BillListResponse>>>
            }
        }.asLiveData()
    }

    /**
     * Passes processToken, pageNum, pageSize and status by position into VouListRequest and calls
     * getVoucherList. A change in the constructor's order must be mirrored here.
     */
    override fun getVouchers(params: PageQueryParams): LiveData<Resource<SuccessResponse<VouListResponse>>> {
        return object : NoCacheBoundResource<SuccessResponse<VouListResponse>>() {
            override fun createCall(): LiveData<ApiResponse<SuccessResponse<VouListResponse>>> {
                return apiService.getVoucherList(VouListRequest(params.processToken,params.pageNum,params.pageSize,params.status),params.countryCode) as LiveData<ApiResponse<SuccessResponse<VouListResponse>>>
            }
        }.asLiveData()
    }

    /**
     * Reads params.token rather than a processToken field, together with bindId,
     * singlePaymentLimit and authInfo, all by position. It sends them to updateSinglePaymentLimit,
     * and the payload is typed Any.
     */
    override fun setSinglePaymentLimit(params: SinglePaymentLimitParams): LiveData<Resource<SuccessResponse<Any>>> {
        return object : NoCacheBoundResource<SuccessResponse<Any>>() {
            override fun createCall(): LiveData<ApiResponse<SuccessResponse<Any>>> {
                return apiService.updateSinglePaymentLimit(SinglePaymentLimitRequest(params.token,params.bindId,params.singlePaymentLimit,params.authInfo),params.countryCode) as LiveData<ApiResponse<SuccessResponse<Any>>>
            }
        }.asLiveData()
    }

    /**
     * Here countryCode is written into the request body and also passed as the separate argument
     * to listPayTypes. Both come from payTypes.countryCode, so they always carry the same value.
     */
    override fun getPayTypes(payTypes: PayTypesParam): LiveData<Resource<SuccessResponse<PayTypesInfo>>> {
        return object : NoCacheBoundResource<SuccessResponse<PayTypesInfo>>() {
            override fun createCall(): LiveData<ApiResponse<SuccessResponse<PayTypesInfo>>> {
                // Six fields are copied by name: processToken, paymentProductCode, paymentScene,
                // countryCode, currencyCode and platform.
                val request = PayTypesRequest(
                    processToken = payTypes.processToken,
                    paymentProductCode = payTypes.paymentProductCode,
                    paymentScene = payTypes.paymentScene,
                    countryCode = payTypes.countryCode,
                    currencyCode = payTypes.currencyCode,
                    platform = payTypes.platform
                )
                return apiService.listPayTypes(request,payTypes.countryCode) as LiveData<ApiResponse<SuccessResponse<PayTypesInfo>>>
            }
        }.asLiveData()
    }

    /**
     * Wraps the whole SortSignInfoParam in PayTypeSortRequest and calls sortSignInfo. The payload
     * is typed Any.
     */
    override fun sortSignInfo(params: SortSignInfoParam): LiveData<Resource<SuccessResponse<Any>>> {
        return object : NoCacheBoundResource<SuccessResponse<Any>>() {
            override fun createCall(): LiveData<ApiResponse<SuccessResponse<Any>>> {
                return apiService.sortSignInfo(PayTypeSortRequest(params),params.countryCode) as LiveData<ApiResponse<SuccessResponse<Any>>>
            }
        }.asLiveData()
    }

    /**
     * The country code is read from the nested param.bizExt.countryCode rather than a top-level
     * field. A caller must therefore fill it inside bizExt before createCall runs.
     */
    override fun unsignFreePassword(param: FreePwdUnSignParam): LiveData<Resource<SuccessResponse<FreePwdUnSignInfo>>> {
        return object : NoCacheBoundResource<SuccessResponse<FreePwdUnSignInfo>>() {
            override fun createCall(): LiveData<ApiResponse<SuccessResponse<FreePwdUnSignInfo>>> {
                return apiService.unsignFreePwd(FreePwdUnSignRequest(param),param.bizExt.countryCode) as LiveData<ApiResponse<SuccessResponse<FreePwdUnSignInfo>>>
            }
        }.asLiveData()
    }

    /**
     * Sends processToken, serialNo and operateType by name in CoCoinOrderDetailRequest to
     * getCocoinOrderDetail.
     */
    override fun getCoCoinOrderDetail(params: CoCoinOrderDetailParam): LiveData<Resource<SuccessResponse<CoCoinOrderDetailResponse>>> {
        return object : NoCacheBoundResource<SuccessResponse<CoCoinOrderDetailResponse>>() {
            override fun createCall(): LiveData<ApiResponse<SuccessResponse<CoCoinOrderDetailResponse>>> {
                return apiService.getCocoinOrderDetail(
                    CoCoinOrderDetailRequest(
                        processToken = params.processToken,
                        serialNo = params.serialNo,
                        operateType = params.operateType
                    ),
                    params.countryCode
                ) as LiveData<ApiResponse<SuccessResponse<CoCoinOrderDetailResponse>>>
            }
        }.asLiveData()
    }

    /**
     * Takes the same three fields as createCoCoinRechargeOrder: processToken, lastRecordTimeStamp
     * and loadSize. Here they are passed by name into CoCoinDetailRequest and sent to
     * getCocoinDetail.
     */
    override fun getCoCoinDetail(params: CoCoinDetailParam): LiveData<Resource<SuccessResponse<CoCoinDetailResponse>>> {
        return object : NoCacheBoundResource<SuccessResponse<CoCoinDetailResponse>>() {
            override fun createCall(): LiveData<ApiResponse<SuccessResponse<CoCoinDetailResponse>>> {
                return apiService.getCocoinDetail(
                    CoCoinDetailRequest(
                        processToken = params.processToken,
                        lastRecordTimeStamp = params.lastRecordTimeStamp,
                        loadSize = params.loadSize
                    ),
                    params.countryCode
                ) as LiveData<ApiResponse<SuccessResponse<CoCoinDetailResponse>>>
            }
        }.asLiveData()
    }

}
