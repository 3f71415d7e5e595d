/*
 * Implements OrderRepository by forwarding each call to a Retrofit-generated PayFlowApi. Every
 * method wraps its argument in the matching request class, for example OrderInfo into
 * OrderRequest. It passes that request, together with a country code, to one endpoint inside the
 * createCall of an anonymous NoCacheBoundResource, then returns that resource's asLiveData().
 * NoCacheBoundResource decides when the call starts and how its ApiResponse becomes a Resource.
 * The only state here is the API proxy, built once per repository instance.
 */
package order.repository

import androidx.lifecycle.LiveData
import app.pay.model.PaymentRequest
import com.oplus.pay.basic.Resource
import com.oplus.pay.net.repository.NoCacheBoundResource
import com.oplus.pay.net.response.ApiResponse
import com.oplus.webcontainer.net.response.SuccessResponse
import com.oplus.pay.order.model.request.AutoRenewPrepareSign
import com.oplus.pay.order.model.request.AutoRenewPrepareSignRequest
import com.oplus.pay.order.model.request.ChannelRouteRequest
import com.oplus.pay.order.model.request.CocoCoinRechargeInfo
import com.oplus.pay.order.model.request.CocoCoinRechargeRequest
import com.oplus.pay.order.model.request.ConfirmPayParamV2
import com.oplus.pay.order.model.request.ConfirmPayRequestV2
import com.oplus.pay.order.model.request.FreePassPrepareSign
import com.oplus.pay.order.model.request.FreePassPrepareSignRequest
import com.oplus.pay.order.model.request.FreePwdSignParam
import com.oplus.pay.order.model.request.FreePwdSignRequest
import com.oplus.pay.order.model.request.OldFashionedOrderInfo
import com.oplus.pay.order.model.request.OldFashionedPayRequest
import com.oplus.pay.order.model.request.OldFashionedSignInfo
import com.oplus.pay.order.model.request.OldFashionedSignRequest
import com.oplus.pay.order.model.request.OrderInfo
import com.oplus.pay.order.model.request.OrderRequest
import com.oplus.pay.order.model.request.PreCalculateInfo
import com.oplus.pay.order.model.request.PreCalculateRequestV2
import com.oplus.pay.order.model.request.PreOrderParam
import com.oplus.pay.order.model.request.PreOrderRequest
import com.oplus.pay.order.model.request.SignInfo
import com.oplus.pay.order.model.request.SignRequest
import com.oplus.pay.order.model.response.AutoRenewPrepareSignResponse
import com.oplus.pay.order.model.response.CalculateResponseV2
import com.oplus.pay.order.model.response.ChannelRouteInfo
import com.oplus.pay.order.model.response.CocoinRechargeResponse
import com.oplus.pay.order.model.response.ConfirmPayInfo
import com.oplus.pay.order.model.response.FreePassPrepareSignResponse
import com.oplus.pay.order.model.response.FreePwdSignInfo
import com.oplus.pay.order.model.response.OrderResponse
import com.oplus.pay.order.model.response.OrderResponseV2
import net2.NetClientFactory
import payment.PayFlowApi

/**
 * Internal to the module, so callers outside it reach this only through the OrderRepository type.
 * Its one field is never reassigned.
 */
internal class OrderRepositoryImpl : OrderRepository {
    /**
     * Built when the repository is constructed, from the Retrofit instance that NetClientFactory
     * returns. A failure there surfaces from the constructor, not from a later request.
     */
    private val orderApi: PayFlowApi = NetClientFactory.getRetrofit().create(PayFlowApi::class.java)


    /**
     * Calls the cocoinRecharge endpoint. The country code comes from param.countryCode directly;
     * this is one of three methods here that do not read it from bizExt.
     */
    override fun cocoinRecharge(param: CocoCoinRechargeInfo): LiveData<Resource<SuccessResponse<CocoinRechargeResponse>>> {
        return object : NoCacheBoundResource<SuccessResponse<CocoinRechargeResponse>>() {
            /**
             * The request object is built inside createCall, so it is constructed whenever
             * NoCacheBoundResource invokes this method, not when the anonymous object is created.
             */
            override fun createCall(): LiveData<ApiResponse<SuccessResponse<CocoinRechargeResponse>>> {
                return orderApi.cocoinRecharge(CocoCoinRechargeRequest(param), param.countryCode)
            }
        }.asLiveData()
    }

    /**
     * Creates an order through the payFlowPay endpoint, with the country code read from
     * orderInfo.bizExt when createCall runs.
     */
    override fun createOrder(orderInfo: OrderInfo): LiveData<Resource<SuccessResponse<OrderResponse>>> {
        return object : NoCacheBoundResource<SuccessResponse<OrderResponse>>() {
            override fun createCall(): LiveData<ApiResponse<SuccessResponse<OrderResponse>>> {
                return orderApi.payFlowPay(OrderRequest(orderInfo), orderInfo.bizExt.countryCode)
            }
        }.asLiveData()
    }

    /**
     * Sends the pre-order request to the preOrder endpoint.
     */
    override fun preOrder(orderInfo: PreOrderParam): LiveData<Resource<SuccessResponse<OrderResponseV2>>> {
        return object : NoCacheBoundResource<SuccessResponse<OrderResponseV2>>() {
            override fun createCall(): LiveData<ApiResponse<SuccessResponse<OrderResponseV2>>> {
                return orderApi.preOrder(PreOrderRequest(orderInfo), orderInfo.bizExt.countryCode)
            }
        }.asLiveData()
    }

    /**
     * Builds the same PreOrderRequest from the same PreOrderParam as preOrder, but sends it to the
     * periodicSign endpoint. The two methods differ only in the endpoint they reach.
     */
    override fun preOrderV2(orderInfo: PreOrderParam): LiveData<Resource<SuccessResponse<OrderResponseV2>>> {
        return object : NoCacheBoundResource<SuccessResponse<OrderResponseV2>>() {
            override fun createCall(): LiveData<ApiResponse<SuccessResponse<OrderResponseV2>>> {
                return orderApi.periodicSign(PreOrderRequest(orderInfo), orderInfo.bizExt.countryCode)
            }
        }.asLiveData()
    }

    /**
     * Calls the autoRenewPrepareSign endpoint, taking the country code from
     * autoRenewPrepareSign.bizExt.
     */
    override fun autoRenewPrepareSign(autoRenewPrepareSign: AutoRenewPrepareSign): LiveData<Resource<SuccessResponse<AutoRenewPrepareSignResponse>>> {
        return object : NoCacheBoundResource<SuccessResponse<AutoRenewPrepareSignResponse>>() {
            override fun createCall(): LiveData<ApiResponse<SuccessResponse<AutoRenewPrepareSignResponse>>> {
                return orderApi.autoRenewPrepareSign(
                    AutoRenewPrepareSignRequest(autoRenewPrepareSign),
                    autoRenewPrepareSign.bizExt.countryCode
                )
            }
        }.asLiveData()
    }

    /**
     * Calls the autoRenewSignAndPay endpoint. It yields the same OrderResponse type as
     * createOrder, so callers can handle both results alike.
     */
    override fun sign(signInfo: SignInfo): LiveData<Resource<SuccessResponse<OrderResponse>>> {
        return object : NoCacheBoundResource<SuccessResponse<OrderResponse>>() {
            override fun createCall(): LiveData<ApiResponse<SuccessResponse<OrderResponse>>> {
                return orderApi.autoRenewSignAndPay(SignRequest(signInfo), signInfo.bizExt.countryCode)
            }
        }.asLiveData()
    }

    /**
     * Sends OldFashionedPayRequest to the avoidPay endpoint, with the country code taken from
     * payInfo.bizExt.
     */
    override fun oldFashionedPay(payInfo: OldFashionedOrderInfo): LiveData<Resource<SuccessResponse<OrderResponse>>> {
        return object : NoCacheBoundResource<SuccessResponse<OrderResponse>>() {
            override fun createCall(): LiveData<ApiResponse<SuccessResponse<OrderResponse>>> {
                return orderApi.avoidPay(OldFashionedPayRequest(payInfo), payInfo.bizExt.countryCode)
            }
        }.asLiveData()
    }

    /**
     * Calls the oldFashionedSignAndPay endpoint, with the country code taken from signInfo.bizExt.
     * The result type is OrderResponse.
     */
    override fun oldFashionedSign(signInfo: OldFashionedSignInfo): LiveData<Resource<SuccessResponse<OrderResponse>>> {
        return object : NoCacheBoundResource<SuccessResponse<OrderResponse>>() {
            override fun createCall(): LiveData<ApiResponse<SuccessResponse<OrderResponse>>> {
                return orderApi.oldFashionedSignAndPay(
                    OldFashionedSignRequest(signInfo),
                    signInfo.bizExt.countryCode
                )
            }
        }.asLiveData()
    }

    /**
     * Calls the freePwdSign endpoint. Like cocoinRecharge, it reads the country code from
     * request.countryCode rather than from a bizExt field.
     */
    override fun freePwdSign(request: FreePwdSignParam): LiveData<Resource<SuccessResponse<FreePwdSignInfo>>> {
        return object : NoCacheBoundResource<SuccessResponse<FreePwdSignInfo>>() {
            override fun createCall(): LiveData<ApiResponse<SuccessResponse<FreePwdSignInfo>>> {
                return orderApi.freePwdSign(FreePwdSignRequest(request), request.countryCode)
            }
        }.asLiveData()
    }

    /**
     * Calls the freePassPrepareSign endpoint, taking the country code from
     * freePassPrepareSign.bizExt.
     */
    override fun freePassPrepareSign(freePassPrepareSign: FreePassPrepareSign): LiveData<Resource<SuccessResponse<FreePassPrepareSignResponse>>> {
        return object : NoCacheBoundResource<SuccessResponse<FreePassPrepareSignResponse>>() {
            override fun createCall(): LiveData<ApiResponse<SuccessResponse<FreePassPrepareSignResponse>>> {
                return orderApi.freePassPrepareSign(
                    FreePassPrepareSignRequest(freePassPrepareSign),
                    freePassPrepareSign.bizExt.countryCode
                )
            }
        }.asLiveData()
    }

    /**
     * Wraps the parameter in ConfirmPayRequestV2 and calls the confirmPay endpoint, with the
     * country code taken from request.bizExt.
     */
    override fun confirmPay(request: ConfirmPayParamV2): LiveData<Resource<SuccessResponse<ConfirmPayInfo>>> {
        return object : NoCacheBoundResource<SuccessResponse<ConfirmPayInfo>>() {
            override fun createCall(): LiveData<ApiResponse<SuccessResponse<ConfirmPayInfo>>> {
                return orderApi.confirmPay(ConfirmPayRequestV2(request), request.bizExt.countryCode)
            }
        }.asLiveData()
    }

    /**
     * Wraps the pricing input in PreCalculateRequestV2 and calls the calculateTradeAmount
     * endpoint, with the country code taken from calculateInfo.bizExt.
     */
    override fun calculate(calculateInfo: PreCalculateInfo): LiveData<Resource<SuccessResponse<CalculateResponseV2>>> {
        return object : NoCacheBoundResource<SuccessResponse<CalculateResponseV2>>() {
            override fun createCall(): LiveData<ApiResponse<SuccessResponse<CalculateResponseV2>>> {
                return orderApi.calculateTradeAmount(PreCalculateRequestV2(calculateInfo), calculateInfo.bizExt.countryCode)
            }
        }.asLiveData()
    }

    /**
     * Calls the initChannelRoute endpoint with a ChannelRouteRequest built from the
     * PaymentRequest. The country code comes from param.countryCode, the third method here that
     * does not use bizExt.
     */
    override fun queryChannelRoute(param: PaymentRequest): LiveData<Resource<SuccessResponse<ChannelRouteInfo>>> {
        return object : NoCacheBoundResource<SuccessResponse<ChannelRouteInfo>>() {
            override fun createCall(): LiveData<ApiResponse<SuccessResponse<ChannelRouteInfo>>> {
                return orderApi.initChannelRoute(ChannelRouteRequest(param), param.countryCode)
            }
        }.asLiveData()
    }
}
